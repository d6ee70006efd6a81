/*
 * Shows the driver's stored referral code and offers three ways to share an invitation built from
 * it. onCreate reads the name and the referral code once from the "RoaderDriver" preferences into
 * fields. Each click listener builds the same invitation text from those fields when tapped. One
 * sends it to a single fixed messaging package, one lets the user pick any app that accepts plain
 * text, and one copies it to the clipboard.
 */
package com.priletor.roaderappdriver.referral;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.priletor.roaderappdriver.R;

public class ReferralActivity extends Activity {
    private TextView tvReferral, tvFb, tvTwitter, tvMessage, tvMore;
    private SharedPreferences sharedpreferences;
    private static final String TAG = "Referral Activity";
    private static final String DRV_NAME = "name";
    private static final String DRV_REFERRAL = "referral";
    private static final String MyPREFERENCES = "RoaderDriver";
    /**
     * Read once in onCreate with an empty default. If nothing is stored, the code view is blank
     * and the shared texts carry an empty name or code. Values stored later are not seen until the
     * activity is created again.
     */
    private String referral;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView; calling it after content is set throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_referral);
        tvReferral = (TextView) findViewById(R.id.tvReferralCode);
        tvFb = (TextView) findViewById(R.id.tvFb);
        tvTwitter  = (TextView) findViewById(R.id.tvTwitter);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMore = (TextView) findViewById(R.id.tvMore);
        sharedpreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        referral = sharedpreferences.getString(DRV_REFERRAL, "");
        name = sharedpreferences.getString(DRV_NAME, "");
        tvReferral.setText(referral);
        Log.i(TAG, "onCreate");
        tvFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setType("text/plain");
                // Setting the package limits the send to that one app. When that app is not
                // installed, startActivity throws ActivityNotFoundException, and the catch turns
                // it into a toast.
                sendIntent.setPackage("com.facebook.orca");
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, name+" has invited you to join Roader. Use my Roader Referral ID, "+referral+". Download Roader from AppStore and PlayStore now!");
                try
                {
                    startActivity(sendIntent);
                }
                catch (ActivityNotFoundException ex)
                {
                    Toast.makeText(ReferralActivity.this, "Please install Facebook app first", Toast.LENGTH_LONG).show();
                }
            }
        });

        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareSub = "Subject Here";
                String shareBody = name+" has invited you to join Roader. Use my Roader Referral ID, "+referral+". Download Roader from AppStore and PlayStore now!";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick any app that handles ACTION_SEND with text/plain,
                // since no package is fixed here.
                startActivity(Intent.createChooser(sharingIntent, "Hello"));


            }
        });
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Same invitation text as the other two options; the "Subject Here" label is the
                // clip description and is not part of the copied text.
                ClipData clip = ClipData.newPlainText("Subject Here", name+" has invited you to join Roader. Use my Roader Referral ID, "+referral+". Download Roader from AppStore and PlayStore now!");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_LONG).show();
            }
        });

    }
}
