/*
 * Shows the driver's own commission plus three downline levels of counts and commissions, all
 * fetched from the server, and lets the driver start a claim for the summed total. onCreate sets
 * up the toolbar, reads the stored email from the "RoaderDriver" preferences, wires the claim
 * button, and then POSTs the device IMEI. parseResponse fills the views and sets amountClaim,
 * which the claim confirmation reads later. Until a successful response arrives amountClaim stays
 * 0.0, so a claim made then is refused. ErrDialog serves both the error messages and the Yes/No
 * claim prompt, and picks the buttons from their labels.
 */
package com.priletor.roaderappdriver.income;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.claim.ClaimActivity;
import com.priletor.roaderappdriver.utils.Logging;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IncomeActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ProfileActivity";
    private static final String MyPREFERENCES = "RoaderDriver";
    private static final String DRV_EMAIL = "email";
    private String mainURL, taskURL, sendURL, imei, email, status, reason, my_commission, downline1, downline2, downline3,
            first_commission, second_commission, third_commission;
    private MyApplication myApp;
    private AlertDialog.Builder builder;
    private TextView tvCancelCounter, tvQty1, tvQty2, tvQty3, tvTotal1, tvTotal2, tvTotal3, tvGrandTotal;
    private Intent intent;
    private Toolbar mToolbar;
    private SharedPreferences sharedpreferences;
    /**
     * Sum of the four commission figures from the last successful response; the confirmation text
     * and the claim threshold both read it.
     */
    private Double amountClaim = 0.0;
    private AppCompatButton btnClaim;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        // Must come after setContentView, since the toolbar is looked up in the inflated layout.
        setUpToolbar();
        myApp = (MyApplication) getApplicationContext();
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_downline);
        sendURL = mainURL + taskURL;
        // Views are bound before the request is queued, because parseResponse writes to them.
        initViews();
        setOnClick();
        sendJSONRequest();
    }

    private void initViews() {
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        email = sharedpreferences.getString(DRV_EMAIL, "");
        tvCancelCounter = (TextView) findViewById(R.id.tvCancelCounter);
        tvQty1 = (TextView) findViewById(R.id.tvQty1);
        tvQty2 = (TextView) findViewById(R.id.tvQty2);
        tvQty3 = (TextView) findViewById(R.id.tvQty3);
        tvTotal1 = (TextView) findViewById(R.id.tvTotal1);
        tvTotal2 = (TextView) findViewById(R.id.tvTotal2);
        tvTotal3 = (TextView) findViewById(R.id.tvTotal3);
        tvGrandTotal = (TextView) findViewById(R.id.tvGrandTotal);
        btnClaim = (AppCompatButton) findViewById(R.id.btnClaim);
    }

    private void setOnClick() {
        btnClaim.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow just finishes this screen, the same as back, rather than
            // navigating to a parent.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnClaim:

                // Double.toString gives the unrounded form, so a total of 61.5 reads "RM61.5"
                // here, while the grand total view shows "RM 61.50".
                ErrDialog(null, "We very much appreciate your effort!\n" +
                        "Ready to claim your income now RM" + amountClaim.toString() + " ?", "Yes", "No");


                break;
        }
    }

    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void sendJSONRequest() {

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {

                Log.d(TAG + " Error Response: ", response.toString());
                // A missing connection gets its own message; every other Volley failure falls
                // through to the generic one.
                if (response instanceof NoConnectionError) {
                    ErrDialog("No Internet Access", "Check your internet connection", "Ok", null);
                } else {
                    ErrDialog("Call Support", "Something went wrong", "Ok", null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", imei);
                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void parseResponse(String response) {

        // An empty or null body is ignored silently, leaving the layout's default texts and
        // amountClaim at its previous value.
        if (response == null || response.length() == 0) {
            return;
        } else {
            try {
                JSONObject jObjstats = new JSONObject(response);
                status = jObjstats.getString("return");

                if (status.equalsIgnoreCase("success")) {
                    reason = jObjstats.getString("reason");
                    downline1 = jObjstats.getString("total_downline1");
                    downline2 = jObjstats.getString("total_downline2");
                    downline3 = jObjstats.getString("total_downline3");
                    my_commission = jObjstats.getString("my_commission");
                    first_commission = jObjstats.getString("first_level_commission");
                    second_commission = jObjstats.getString("second_level_commission");
                    third_commission = jObjstats.getString("third_level_commission");

                    // The texts are set before any number is parsed, so if a later parse fails the
                    // counts and level totals stay shown but amountClaim and the grand total keep
                    // their old values.
                    tvQty1.setText(downline1);
                    tvQty2.setText(downline2);
                    tvQty3.setText(downline3);
                    tvTotal1.setText(first_commission);
                    tvTotal2.setText(second_commission);
                    tvTotal3.setText(third_commission);

                    // parseDouble throws on non-numeric text, and getString throws on a missing
                    // key; both land in the catch below. Example: "10.00"+"25.50"+"12.25"+"5.00"
                    // gives 52.75, shown as "RM 52.75" and too low to claim.
                    Double myCommission = Double.parseDouble(my_commission);
                    Double total1 = Double.parseDouble(first_commission);
                    Double total2 = Double.parseDouble(second_commission);
                    Double total3 = Double.parseDouble(third_commission);
                    amountClaim = myCommission + total1 + total2 + total3;
                    tvGrandTotal.setText("RM " + String.format("%.2f", amountClaim));

                    Log.i(TAG, reason + "\t" + downline1 + "\t" + downline2 + "\t" + downline3 + "\t" + my_commission + "\t"
                            + first_commission + "\t" + second_commission + "\t" + third_commission);

                } else if (status.equalsIgnoreCase("error")) {
                    reason = jObjstats.getString("reason");
                    ErrDialog("Call Support", "Something went wrong", "Ok", null);
                }

            } catch (Exception e) {
                // btn1 is neither "Ok" nor "Yes", so this dialog gets no buttons and is closed
                // only by cancelling; btn2 being null is safe because the "Yes" test fails first
                // and short-circuits.
                ErrDialog(null, "Unknown account status", "Call support", null);
            }
        }

    }

    /**
     * Buttons come from the labels: "Ok" gives one button that passes "Thanks" to Logging.t, and
     * "Yes" with "No" gives the claim confirmation. Callers passing null for btn2 always use "Ok"
     * or another label, so btn2 is never dereferenced for them.
     */
    private void ErrDialog(String title, String message, String btn1, String btn2) {

        builder = new AlertDialog.Builder(this, R.style.MyAppDialog);
        builder.setTitle(title);
        builder.setMessage(message);

        if (btn1.equalsIgnoreCase("Ok")) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Logging.t(IncomeActivity.this, "Thanks");
                }
            });
        } else if (btn1.equalsIgnoreCase("Yes") && btn2.equalsIgnoreCase("No")) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The check is strictly greater, so exactly 59.0 is refused and 59.01 passes;
                    // the amount goes on as String.valueOf, e.g. "61.5", which ClaimActivity shows
                    // and sends unchanged.
                    if (amountClaim > 59) {
                        intent = new Intent(IncomeActivity.this, ClaimActivity.class);
                        intent.putExtra("claim", String.valueOf(amountClaim));
                        intent.putExtra("email", email);
                        startActivity(intent);
                        Log.i(TAG, email + String.valueOf(amountClaim));
                    } else {
                        Logging.t(IncomeActivity.this, "Sorry, insufficient amount to claim");
                    }

                }
            });

            // "No" only dismisses the dialog.
            builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        builder.setCancelable(true);
        builder.create().show();


    }


}
