/*
 * Welcome screen with two ways forward and two legal links. Register opens PersonalInfoActivity
 * and "have an account" opens LoginActivity; both finish this screen, so Back does not return to
 * it. The terms and privacy texts open TermPrivacyActivity with the "terms" extra set to "terms"
 * or "policy" and leave this screen on the back stack. The shared intent field is just reassigned
 * on each click.
 */
package com.priletor.roaderappdriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import com.priletor.roaderappdriver.login.LoginActivity;
import com.priletor.roaderappdriver.register.PersonalInfoActivity;
import com.priletor.roaderappdriver.utils.TermPrivacyActivity;

public class OnBoardActivity extends AppCompatActivity {
    private static final String TAG = "OnBoardActivity";

    private TextView tvTerm, tvPrivacy;
    private AppCompatButton btnRegister, btnHave;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        btnRegister = (AppCompatButton) findViewById(R.id.btnRegister);
        btnHave = (AppCompatButton) findViewById(R.id.btnHave);
        // The terms and privacy links are the layout views tvText1 and tvText3.
        tvTerm = (TextView) findViewById(R.id.tvText1);
        tvPrivacy = (TextView) findViewById(R.id.tvText3);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(OnBoardActivity.this, PersonalInfoActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnHave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(OnBoardActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        tvTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(OnBoardActivity.this, TermPrivacyActivity.class);
                // TermPrivacyActivity picks its content from this extra: "terms" here, "policy"
                // for the privacy link.
                intent.putExtra("terms", "terms");
                startActivity(intent);
            }
        });


        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(OnBoardActivity.this, TermPrivacyActivity.class);
                intent.putExtra("terms", "policy");
                startActivity(intent);
            }
        });
    }
}
