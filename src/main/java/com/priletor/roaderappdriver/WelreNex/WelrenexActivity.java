/*
 * Runs a driver wallet top-up in two server round trips around an external payment screen.
 * Pressing 10, 20 or 50 calls TopupReq, which posts the order. A "success" reply makes
 * parseResponse start the payment activity with request code 10001. onActivityResult maps the
 * returned status code, shows a summary and calls AfterTopup to post the outcome, and
 * parseResponse handles that reply as type 1. order_ID, statusMOL and progDialog are fields shared
 * across these steps. order_ID is made once in onCreate, so every attempt from the same screen
 * instance uses the same order ID.
 */
package com.priletor.roaderappdriver.WelreNex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrenex.molpaysdk.WelreNexActivity;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelrenexActivity extends AppCompatActivity {
    private static final String TAG = "WelrenexActivity";

    /**
     * status and reason hold the fields of the most recent server reply parsed.
     */
    private String status, reason, mainURL,order_ID,driver_ID,drive_plate,taskURL,sendURL,taskURL2,sendURL2, imei,amount;
    private String  driver_email,driver_phone;
    private AppCompatButton btn10,btn20,btn50;
    private Toolbar mToolbar;
    private Boolean isSecureMode = false;
    private MyApplication myApp;
    /**
     * Sent as "status" by TopupReq. onActivityResult overwrites it with the payment outcome, so a
     * later top-up from the same instance sends that outcome instead of "process".
     */
    private String statusMOL="process";
    private ProgressDialog progDialog;

    // SharedPreferences file name
    private static final String MyPREFERENCES = "RoaderDriver";
    /**
     * Keys in the RoaderDriver preferences; setValue reads each one with an empty-string default.
     */
    private static final String DRV_ID = "id";
    private static final String DRV_PLATE = "plate";
    private static final String DRV_EMAIL = "email";
    private static final String DRV_PHONE = "phone";

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_welrenex);
        setUpToolbar();

        myApp = (MyApplication) getApplicationContext();
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_topupRequest);
        // The base URL and the resource path are joined with no separator, so they must already
        // fit together.
        sendURL = mainURL + taskURL;
        taskURL2 = getResources().getString(R.string.task_topupAfterRequest);
        sendURL2 = mainURL + taskURL2;

        btn10 = (AppCompatButton) findViewById(R.id.btn10);
        btn20 = (AppCompatButton) findViewById(R.id.btn20);
        btn50 = (AppCompatButton) findViewById(R.id.btn50);

        // Must run before any button can fire, because both requests read order_ID and driver_ID
        // from the fields it sets.
        setValue();

        btn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopupReq("10.00");
            }
        });

        btn20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopupReq("20.00");
            }
        });

        btn50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopupReq("50.00");
            }
        });
    }

    private void setValue(){
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        long date = System.currentTimeMillis();
        // The order ID is "Roader-" plus the current epoch millis, e.g. 1500000000000 gives
        // "Roader-1500000000000".
        order_ID = "Roader-"+String.valueOf(date);
        driver_ID = sharedpreferences.getString(DRV_ID, "");
        drive_plate = sharedpreferences.getString(DRV_PLATE, "");
        driver_email = sharedpreferences.getString(DRV_EMAIL, "");
        driver_phone = sharedpreferences.getString(DRV_PHONE, "");
    }


    private void TopupReq(final String amount) {
        progDialog = new ProgressDialog(WelrenexActivity.this);
        progDialog.setMessage("Redirect to payment..");
        // The dialog can't be dismissed by the user, so the screen stays blocked until a Volley
        // listener dismisses it; on error it is only dismissed, and no message is shown.
        progDialog.setCancelable(false);
        progDialog.show();

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response,amount,0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", driver_ID);
                params.put("order_id",order_ID);
                params.put("status",statusMOL);
                params.put("amount",amount);
                params.put("currency","MYR");
                return params;
            }
        };
        // Uses Volley's default timeout and retry count, so a slow POST may be sent more than
        // once.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * The statusMOL and amount parameters shadow the fields of the same names, so getParams sends
     * the values passed in here.
     */
    private void AfterTopup(final String statusMOL,final String amount,final String channel,final String trans_id) {
        progDialog = new ProgressDialog(WelrenexActivity.this);
        progDialog.setMessage("Getting payment status..");
        progDialog.setCancelable(false);
        progDialog.show();

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response,amount,1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", order_ID);
                params.put("amount",amount);
                params.put("status",statusMOL);
                params.put("channel",channel);
                params.put("trans_id",trans_id);
                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * type 0 is the reply to TopupReq and type 1 is the reply to AfterTopup; the progress dialog
     * is dismissed first in every case.
     */
    private void parseResponse(String response, String Amount,int type){
        progDialog.dismiss();
        JSONObject jObjstats = null;
        if(response == null || response.length() == 0){
            // An empty or null body shows the tag followed by an empty or "null" line.
            Toast.makeText(WelrenexActivity.this, TAG + "\n" + response, Toast.LENGTH_SHORT).show();
        }else {
            if (type == 0) {//Welrenex  request
                try {
                    jObjstats = new JSONObject(response);
                    // getString throws if "return" is missing; the catch below then shows the raw
                    // response and the exception.
                    status = jObjstats.getString("return");

                    // Any value other than "success", compared case-insensitively, is treated as a
                    // failure, and its "reason" is shown; a missing "reason" also lands in the
                    // catch.
                    if (!status.equalsIgnoreCase("success")) {
                        reason = jObjstats.getString("reason");
                        Toast.makeText(WelrenexActivity.this, TAG + "\n" + reason, Toast.LENGTH_LONG).show();
                    } else if (status.equalsIgnoreCase("success")) {
                        isSecureMode = true;
                        if(isSecureMode){
                            // The extras carry merchant settings, the shared order_ID, the chosen
                            // amount, the driver's email and phone from preferences, and toolbar
                            // and button colours for the payment screen.
                            Intent intent = new Intent(this,WelreNexActivity.class);

                            intent.putExtra("mp_merchant_ID", "YOUR_MERCHANT_ID");
                            intent.putExtra("mp_app_name", "RoaderCrew");
                            intent.putExtra("mp_verification_key", "YOUR_VERIFICATION_KEY");
                            intent.putExtra("mp_username", "YOUR_API_USERNAME");
                            intent.putExtra("mp_password", "YOUR_API_PASSWORD");
                            intent.putExtra("mp_order_ID", order_ID);
                            intent.putExtra("mp_country", "MY");
                            intent.putExtra("mp_amount", Amount);
                            intent.putExtra("mp_bill_name", "Roader Topup MYR "+Amount);
                            intent.putExtra("mp_bill_email", driver_email);
                            intent.putExtra("mp_bill_mobile", driver_phone);
                            intent.putExtra("mp_bill_description", "Purchase Topup for Roader");
                            intent.putExtra("mp_currency", "MYR");
                            intent.putExtra("mp_channel", "multi");
                            intent.putExtra("mp_editing_enabled", false);
                            intent.putExtra("mp_receipt_enabled", true);
                            intent.putExtra("mp_secure_mode_enabled", false);
                            intent.putExtra("mp_is_escrow", false);
                            intent.putExtra("mp_navigation_bar_tint_color", getResources().getColor(R.color.primary_material_dark));
                            intent.putExtra("mp_button_pressed_color", getResources().getColor(R.color.material_blue_grey_950));
                            intent.putExtra("mp_button_normal_color", getResources().getColor(R.color.material_blue_grey_800));
                            // 10001 must match the request code checked in onActivityResult.
                            startActivityForResult(intent, 10001);
                        }
                    }

                } catch (Exception ex) {
                    Toast.makeText(WelrenexActivity.this, TAG + "\n" + response+"\n"+ex, Toast.LENGTH_LONG).show();
                }
            } else if (type == 1) {//Welrenex after
                try {
                    jObjstats = new JSONObject(response);
                    status = jObjstats.getString("return");

                    // For the second request, only a non-success reply gives the user feedback
                    // here.
                    if (!status.equalsIgnoreCase("success")) {
                        reason = jObjstats.getString("reason");
                        Toast.makeText(WelrenexActivity.this, TAG + "\n" + reason, Toast.LENGTH_LONG).show();
                    } else{

                    }

                } catch (Exception ex) {
                    Toast.makeText(WelrenexActivity.this, TAG + "\n" + response+"\n"+ex, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back just closes this screen, with no confirmation.
        finish();
    }

    private void setUpToolbar() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; without it, no up button is shown.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            //show home button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen just like Back, and the item is still passed to
            // super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for 10001 is handled; any other result code posts nothing to the server.
        if(requestCode ==10001  && resultCode == Activity.RESULT_OK) {

            try {
                // If mp_status_code is absent, the status mapping below throws; the catch logs it
                // and AfterTopup is never called.
                TextView result = (TextView) findViewById(R.id.result);

                // "00" is success, "11" is failure, anything else is pending
                statusMOL = (data.getStringExtra("mp_status_code").equals("00")) ? "successful"
                        : (data.getStringExtra("mp_status_code").equals("11")) ? "failed"
                        : "pending";

                // String.format prints any missing extra as "null", so the summary still renders.
                String resultText = String.format("Name: %s \n Mobile: %s \n Email: %s \n Description: %s \n" +
                                "Channel: %s \n Payment status: %s \n Transaction ID: %s \n Amount: %s %s",
                        data.getStringExtra("mp_bill_name"),
                        data.getStringExtra("mp_bill_mobile"),
                        data.getStringExtra("mp_bill_email"),
                        data.getStringExtra("mp_bill_description"),
                        data.getStringExtra("mp_channel"),
                        statusMOL,
                        data.getStringExtra("mp_transaction_id"),
                        data.getStringExtra("mp_amount"),
                        data.getStringExtra("mp_currency")
                );

                result.setText(resultText );

                // Every mapped status (successful, failed or pending) is posted through AfterTopup
                // with the returned amount, channel and transaction ID under the current order_ID.
                if(statusMOL.equalsIgnoreCase("successful")){
                    AfterTopup(statusMOL
                            , data.getStringExtra("mp_amount")
                            , data.getStringExtra("mp_channel")
                            , data.getStringExtra("mp_transaction_id"));
                }else{
                    AfterTopup(statusMOL
                            , data.getStringExtra("mp_amount")
                            , data.getStringExtra("mp_channel")
                            , data.getStringExtra("mp_transaction_id"));

                }


            } catch (Exception e) {
                // The failure is printed and also logged at info level under TAG.
                e.printStackTrace();
                Log.i(TAG, e.toString());
            }

        }
    }
}
