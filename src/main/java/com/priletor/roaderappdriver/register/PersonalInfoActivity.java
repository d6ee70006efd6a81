/*
 * Collects the driver's personal details as the first registration step and hands them to
 * VehicleInfoActivity. onCreate binds the views through InitView and forces upper case on name and
 * address. Next calls validate, which trims the five inputs into fields and checks them in order,
 * showing one dialog for the first failure. Only when all checks pass are the fields sent as
 * intent extras and this screen finished. Back and Up return to OnBoardActivity.
 */
package com.priletor.roaderappdriver.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priletor.roaderappdriver.OnBoardActivity;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.utils.TermPrivacyActivity;

public class PersonalInfoActivity extends AppCompatActivity {

    private static final String TAG = "PersonalInfoActivity";
    private Toolbar mToolbar;
    private EditText reg_Name, reg_IC, reg_Address, reg_HP, reg_Email;
    private TextView tvTerm,tvPrivacy;
    private Button btnNext;
    private Intent intent;
    /**
     * Filled by validate, not by the listeners. Next reads them right after validate, so they hold
     * the trimmed text from the current tap.
     */
    private String name, ic, address, hp, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        setUpToolbar();
        InitView();
        // AllCaps turns entered text into upper case as it goes into the field, so the name and
        // address sent on are already upper case.
        reg_Name.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        reg_Address.setFilters(new InputFilter[]{new InputFilter.AllCaps()});


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Next();

            }
        });
        tvTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(PersonalInfoActivity.this, TermPrivacyActivity.class);
                intent.putExtra("terms","terms");
                startActivity(intent);
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(PersonalInfoActivity.this, TermPrivacyActivity.class);
                intent.putExtra("terms","policy");
                startActivity(intent);
            }
        });
    }

    private void Next(){
        Log.d(TAG, "Register");
        if (validate()) {
                intent = new Intent(this, VehicleInfoActivity.class);
                // The receiving screen has to use these exact keys, including the space in "Full
                // name".
                intent.putExtra("Full name", name);
                intent.putExtra("IC", ic);
                intent.putExtra("Address", address);
                intent.putExtra("HP", hp);
                intent.putExtra("Email", email);
                startActivity(intent);
                // Finishing drops this screen, so the entered values live on only in these extras.
                finish();
        }
    }

    public boolean validate() {
        boolean valid = true;

        // Trimming first means spaces alone count as empty. For example, "  Al " becomes "Al",
        // which has length 2 and fails the name check.
        name = reg_Name.getText().toString().trim();
        ic = reg_IC.getText().toString().trim();
        address = reg_Address.getText().toString().trim();
        hp = reg_HP.getText().toString().trim();
        email = reg_Email.getText().toString().trim();

        // Each check is else-if, so checking stops at the first failure and later fields are not
        // looked at on that tap.
        if (name.isEmpty() || name.length() < 3) {
            ErrDialog("Name","At least 3 characters","Ok");
            valid = false;
        } else if (ic.isEmpty() || ic.length() < 12) {
            ErrDialog("IC No","At least 12 characters","Ok");
            valid = false;
        } else if (address.isEmpty() || address.length() < 5) {
            ErrDialog("Address","At least 6 characters","Ok");
            valid = false;
        }else if (hp.isEmpty() || hp.length() < 10) {
            ErrDialog("Phone No","At least 10 characters","Ok");
            valid = false;
        }else if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ErrDialog("Email","Enter a valid email address","Ok");
            valid = false;
        }

        return valid;
    }

    @Override
    public void onBackPressed() {
        // Explicitly opens the onboarding screen and finishes this one; the toolbar Up button does
        // the same.
        intent = new Intent(this, OnBoardActivity.class);
        startActivity(intent);
        finish();
    }

    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void InitView(){
        reg_Name = (EditText) findViewById(R.id.reg_Name);
        reg_IC = (EditText) findViewById(R.id.reg_IC);
        reg_Address = (EditText) findViewById(R.id.reg_Address);
        reg_HP = (EditText) findViewById(R.id.reg_HP);
        reg_Email = (EditText) findViewById(R.id.reg_Email);
        tvTerm = (TextView) findViewById(R.id.tvText1);
        tvPrivacy = (TextView) findViewById(R.id.tvText3);
        btnNext = (Button) findViewById(R.id.btn_next);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                intent = new Intent(this, OnBoardActivity.class);
                startActivity(intent);
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void ErrDialog(String title, String msg, String btn1) {
        AlertDialog.Builder builder;
            // Uses the app's dialog style; the positive button's listener is empty, so tapping it
            // just closes the dialog.
            builder = new AlertDialog.Builder(this,R.style.MyAppDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
