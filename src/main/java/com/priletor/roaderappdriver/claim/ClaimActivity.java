/*
 * Collects bank details for a payout whose amount and email arrive as the intent extras "claim"
 * and "email". The account number is regrouped into blocks of four as the user types. On submit,
 * validate reads and checks the three fields, then a form POST carries them with the amount and
 * email through the shared Volley queue. A non-cancelable progress dialog covers the screen
 * meanwhile. Any successful response, whatever its body, goes to parseResponse, which opens
 * MainActivity and closes this screen; a network error dismisses the dialog and shows a retry
 * message.
 */
package com.priletor.roaderappdriver.claim;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.unused.MainActivity;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class ClaimActivity extends Activity {
    private static final String TAG = "Claim Activity";
    private TextView tvRM;
    private EditText edtName, edtAccount, edtBankName;
    private String mainURL, taskURL, sendURL, email, bank, name, imei, amountClaim, account, status;
    private MyApplication myApp;
    private AppCompatButton btnSubmit;
    private ProgressDialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim);
        myApp = (MyApplication) getApplicationContext();
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_redeem);
        sendURL = mainURL + taskURL;

        edtName = (EditText) findViewById(R.id.edtName);
        edtAccount = (EditText) findViewById(R.id.edtAccount);
        edtBankName = (EditText) findViewById(R.id.edtBankName);
        tvRM = (TextView) findViewById(R.id.tvRM);
        btnSubmit = (AppCompatButton) findViewById(R.id.btnSubmit);

        Intent receiveIntent = getIntent();
        amountClaim = receiveIntent.getStringExtra("claim");
        email = receiveIntent.getStringExtra("email");
        tvRM.setText("RM " + amountClaim);

        // setFilters replaces any filters from the layout with the one that upper-cases typed
        // letters.
        edtName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        edtBankName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        edtAccount.addTextChangedListener(new TextWatcher() {
            private static final char space = ' ';

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Rebuilds the "dddd dddd dddd dddd" layout after every edit. Editing s here calls
            // this watcher again, but by then the text is already well formed, so the nested call
            // changes nothing and the recursion ends. For example, typing "12345" becomes "1234
            // 5", and the nested pass keeps the space at index 4 and inserts nothing.
            @Override
            public void afterTextChanged(Editable s) {

                // Remove spaces that are not at a group boundary or that trail the text
                int pos = 0;
                while (pos < s.length()) {
                    // A space may only sit at index 4, 9, 14… (where pos+1 is a multiple of 5) and
                    // never as the last character; e.g. "1234 " loses its trailing space once the
                    // digit after it is deleted. After a delete, pos is not advanced because the
                    // next character has shifted into it.
                    if (space == s.charAt(pos) && ((pos + 1) % 5 != 0 || pos + 1 == s.length())) {
                        s.delete(pos, pos + 1);
                    } else {
                        pos++;
                    }
                }
                // Insert a space before each digit that starts a new group of four
                for (pos = 4; pos < s.length(); pos += 5) {
                    char c = s.charAt(pos);
                    if ("0123456789".indexOf(c) >= 0) {
                        s.insert(pos, String.valueOf(space));
                    }
                }

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });
    }

    /**
     * validate must run first because it fills name, account and bank, which getParams reads only
     * when Volley builds the request body.
     */
    private void submitData() {

        if (validate()) {

            progDialog = new ProgressDialog(this);
            progDialog.setMessage("Submitting..");
            progDialog.setCancelable(false);
            progDialog.show();

            StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError response) {
                    progDialog.dismiss();
                    // A null title shows the dialog with a message only; the user can submit again
                    // since nothing else changes.
                    ErrDialog(null, "Something went wrong, please try again", "Ok");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("bank_name", bank);
                    params.put("holder_name", name);
                    params.put("account_no", account);
                    // The amount is sent as the unchanged "claim" string from the intent.
                    params.put("amount", amountClaim + "");
                    params.put("email", email);
                    return params;
                }
            };
            // Uses Volley's default timeout and retry count.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
            VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
        }
    }


    /**
     * The response text is not inspected; any successful HTTP reply is treated as an accepted
     * claim.
     */
    private void parseResponse(String response) {
        progDialog.dismiss();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

        Toast.makeText(this, "Your request is submitted. We will contact you shortly", Toast.LENGTH_LONG).show();

    }

    /**
     * Checks run in order and stop at the first failure, so only one dialog shows at a time. The
     * account check accepts exactly 19 characters, which is sixteen digits in four groups once the
     * watcher has formatted them.
     */
    private Boolean validate() {
        Boolean valid = true;

        name = edtName.getText().toString();
        account = edtAccount.getText().toString();
        bank = edtBankName.getText().toString();


        if (name.isEmpty() || name.length() < 3) {
            ErrDialog("Account Holder Name", "At least 3 characters", "Ok");
            valid = false;
        } else if (account.isEmpty() || account.length() != 19) {
            ErrDialog("Account Number", "Do not leave empty", "Ok");
            valid = false;
        } else if (bank.isEmpty()) {
            ErrDialog("Bank Name", "Do not leave empty", "Ok");
            valid = false;
        }

        return valid;
    }

    /**
     * The single button only dismisses the dialog, which can also be cancelled with back or an
     * outside tap.
     */
    private void ErrDialog(String title, String msg, String btn1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAppDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

}
