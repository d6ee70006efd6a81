/*
 * Shows the driver's profile and referral earnings, and lets the driver start a claim.
 * onCreateView fills the name, plate, IC, car type and cancel counter from the "RoaderDriver"
 * shared preferences, and loads the profile photo with Picasso. It then posts the device's imei to
 * the downline task URL. On a "success" reply, parseResponse fills the three quantity and total
 * rows and adds the four commission values into amountClaim, which it shows as the grand total.
 * The claim button reads amountClaim through ErrDialog. The request is tagged with the fragment so
 * that onDestroyView can cancel it.
 */
package com.priletor.roaderappdriver.unused;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.claim.ClaimActivity;
import com.priletor.roaderappdriver.referral.ReferralActivity;
import com.priletor.roaderappdriver.utils.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private View rootView;
    private static final String TAG = "Profile Fragment";
    private ImageView imgProfile = null;
    private MyApplication myApp;
    private RatingBar rate;
    private TextView tvName, tvPlate, tvIC, tvCarType, tvCancelCounter;
    private TextView tvQty1, tvQty2, tvQty3, tvTotal1, tvTotal2, tvTotal3, tvGrandTotal;
    private AppCompatButton btnReferal, btnClaim;
    private SharedPreferences sharedpreferences;
    /**
     * Filled once from shared preferences in onCreateView. email is passed on to ClaimActivity
     * when a claim goes ahead.
     */
    private String profile, name, plate, ic, car_type, rating, referral,cancel,email;
    /**
     * Keys in the MyPREFERENCES file. Each one is read with getString and a "" default, so a
     * missing key shows as an empty field, and a key stored as another type would throw
     * ClassCastException.
     */
    private static final String DRV_PROF = "profile";
    private static final String DRV_NAME = "name";
    private static final String DRV_PLATE = "plate";
    private static final String DRV_IC = "ic";
    private static final String DRV_CAR_TYPE = "car_type";
    private static final String DRV_RATE = "rate";
    private static final String DRV_REFERRAL = "referral";
    private static final String DRV_CANCEL = "cancel";
    private static final String DRV_EMAIL = "email";
    private static final String MyPREFERENCES = "RoaderDriver";
    private URL onLineURL;
    private String status, reason, imei, mainURL;
    /**
     * Hold the raw strings from the latest "success" reply. Each new reply overwrites them.
     */
    private String taskURL, sendURL,downline1, downline2,downline3,my_commission,first_commission,second_commission,third_commission;
    private RequestQueue requestQueue;
    private VolleySingleton singleton;
    private AlertDialog.Builder builder;
    /**
     * The sum of the four commissions from the last successful reply. It starts at 0.0, so a claim
     * tapped before the reply arrives offers RM0.0.
     */
    private Double amountClaim = 0.0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // The cast only holds when the app's Application class is MyApplication.
        myApp = (MyApplication) getActivity().getApplicationContext();

        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_downline);

        // Plain string concatenation with no separator added, so the task string must fit onto
        // mainURL as it stands.
        sendURL = mainURL + taskURL;
        singleton = VolleySingleton.getInstance();
        requestQueue = singleton.getRequestQueue();

        initViews();
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        profile = sharedpreferences.getString(DRV_PROF, "");
        name = sharedpreferences.getString(DRV_NAME, "");
        plate = sharedpreferences.getString(DRV_PLATE, "");
        ic = sharedpreferences.getString(DRV_IC, "");
        car_type = sharedpreferences.getString(DRV_CAR_TYPE, "");
        rating = sharedpreferences.getString(DRV_RATE, "");
        referral = sharedpreferences.getString(DRV_REFERRAL, "");
        cancel = sharedpreferences.getString(DRV_CANCEL, "");
        email = sharedpreferences.getString(DRV_EMAIL, "");

        //Set Component
        // An empty path (no photo) loads nothing; Picasso refuses it.
        Picasso.with(getActivity())
                .load(profile.isEmpty() ? null : profile)
                .resize(280, 280)
                .centerCrop()
                .into(imgProfile);

        tvName.setText(name);
        tvPlate.setText(plate);
        tvIC.setText(ic);
        tvCarType.setText(car_type);
        // With no stored value this reads "Cancel Counter = " with nothing after it.
        tvCancelCounter.setText("Cancel Counter = " + cancel);

        // The request runs in the background, so amountClaim stays 0 until parseResponse
        // handles a "success" reply.
        sendJSONRequest();

        // Opens ReferralActivity with no extras.
        btnReferal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReferralActivity.class);
                startActivity(intent);
            }
        });

        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount shown is the sum worked out in parseResponse, 0 until then.
                ErrDialog(null, "We very much appreciate your effort!\nReady to claim your income now RM" + amountClaim.toString() + " ?", "Yes", "No");
            }
        });


        return rootView;
    }

    /**
     * Looks each view up once from rootView. It must run after the layout is inflated and before
     * any setText call, or the view fields are still null.
     */
    private void initViews() {
        imgProfile = (ImageView) rootView.findViewById(R.id.imgProfile);
        tvName = (TextView) rootView.findViewById(R.id.tvName);
        tvPlate = (TextView) rootView.findViewById(R.id.tvPlate);
        tvIC = (TextView) rootView.findViewById(R.id.tvIC);
        tvCarType = (TextView) rootView.findViewById(R.id.tvCarType);
        tvCancelCounter = (TextView) rootView.findViewById(R.id.tvCancelCounter);
        rate = (RatingBar) rootView.findViewById(R.id.rating);
        tvQty1 = (TextView) rootView.findViewById(R.id.tvQty1);
        tvQty2 = (TextView) rootView.findViewById(R.id.tvQty2);
        tvQty3 = (TextView) rootView.findViewById(R.id.tvQty3);
        tvTotal1 = (TextView) rootView.findViewById(R.id.tvTotal1);
        tvTotal2 = (TextView) rootView.findViewById(R.id.tvTotal2);
        tvTotal3 = (TextView) rootView.findViewById(R.id.tvTotal3);
        tvGrandTotal = (TextView) rootView.findViewById(R.id.tvGrandTotal);
        btnReferal = (AppCompatButton) rootView.findViewById(R.id.btnReferal);
        btnClaim = (AppCompatButton) rootView.findViewById(R.id.btnClaim);

    }

    private void sendJSONRequest() {

        // A form-encoded POST whose body comes from getParams. The reply reaches parseResponse as
        // a raw string.
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        parseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError response) {
                        Log.d(TAG + " Error Response: ", response.toString());

                        // Only a missing connection is reported to the driver. Timeouts, server
                        // errors and other failures are only logged.
                        if (response instanceof NoConnectionError) {
                            ErrDialog("No Internet Access", "Check your internet connection", "Ok", null);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Block for POST mode
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", imei);
                return params;

            }
        };
        // The fragment itself is the tag, so cancelAll(this) in onDestroyView removes only this
        // fragment's requests.
        jsObjRequest.setTag(this);
        requestQueue.add(jsObjRequest);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply for a view that is gone would build its dialog on no activity.
        requestQueue.cancelAll(this);
    }

    /**
     * Expects a JSON object whose "return" is "success" or "error". Any other "return" value
     * changes nothing and shows nothing.
     */
    private void parseResponse(String response) {

        if (response == null || response.length() == 0) {

        } else {
            try {
                JSONObject jObjstats = new JSONObject(response);
                status = jObjstats.getString("return");
                // A "success" reply must carry all eight keys. getString throws on any missing
                // one, which sends control to the catch below.
                if (status.equalsIgnoreCase("success")) {
                    reason = jObjstats.getString("reason");
                    downline1 = jObjstats.getString("total_downline1");
                    downline2 = jObjstats.getString("total_downline2");
                    downline3 = jObjstats.getString("total_downline3");
                    my_commission = jObjstats.getString("my_commission");
                    first_commission = jObjstats.getString("first_level_commission");
                    second_commission = jObjstats.getString("second_level_commission");
                    third_commission = jObjstats.getString("third_level_commission");

                    // The counts and level totals are shown before the numbers are parsed. A
                    // non-numeric value therefore leaves these texts on screen while the catch
                    // shows its dialog and amountClaim keeps its old value.
                    tvQty1.setText(downline1);
                    tvQty2.setText(downline2);
                    tvQty3.setText(downline3);
                    tvTotal1.setText(first_commission);
                    tvTotal2.setText(second_commission);
                    tvTotal3.setText(third_commission);

                    Double myCommission = Double.parseDouble(my_commission);
                    Double total1 = Double.parseDouble(first_commission);
                    Double total2 = Double.parseDouble(second_commission);
                    Double total3 = Double.parseDouble(third_commission);

                    // Example: my_commission "10.50" with level values "20", "5.25" and "0" gives
                    // 35.75, shown as "RM 35.75".
                    amountClaim = myCommission + total1+ total2+ total3;
                    // %.2f rounds to two decimals for display only. amountClaim keeps full
                    // precision for the claim check and the extra.
                    tvGrandTotal.setText("RM "+String.format("%.2f", amountClaim));

                    Log.i(TAG, reason + "\t" + downline1 + "\t" + downline2 + "\t" + downline3 + "\t" + my_commission + "\t" + first_commission + "\t" + second_commission + "\t" + third_commission);
                } else if (status.equalsIgnoreCase("error")) {
                    // reason is stored but the dialog shows a fixed message instead.
                    reason = jObjstats.getString("reason");
                    ErrDialog("Call Support", "Something went wrong", "Ok", null);
                }
            } catch (Exception e) {
                // Reached on malformed JSON, a missing key or a non-numeric commission. "Call
                // support" matches neither button branch in ErrDialog, so this dialog has no
                // buttons and closes only by being cancelled.
                ErrDialog(null, "Unknown account status", "Call support", null);
            }
        }
    }

    /**
     * Builds and shows a dialog whose buttons depend on the text of btn1. "Ok" gives one button
     * that shows a "Thanks" toast, "Yes" with "No" gives the claim choice, and any other btn1
     * gives no buttons. btn1 must be non-null, and btn2 is read only when btn1 is "Yes".
     */
    private void ErrDialog(String title, String message, String btn1, String btn2) {
        builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        if (btn1.equalsIgnoreCase("Ok")) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getActivity(), "Thanks", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (btn1.equalsIgnoreCase("Yes") && btn2.equalsIgnoreCase("No")) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The amount must be strictly greater than 59. For example 59.0 shows the
                    // toast and 59.01 opens ClaimActivity.
                    if(amountClaim > 59){
                        Intent intent = new Intent(getActivity(), ClaimActivity.class);
                        // Sent as Double's text form, for example "35.75" or "60.0", not the
                        // two-decimal text shown on screen.
                        intent.putExtra("claim", String.valueOf(amountClaim));
                        intent.putExtra("email", email);
                        startActivity(intent);

                        Log.i(TAG, email + String.valueOf(amountClaim));

                    } else{
                        Toast.makeText(getContext(), "Sorry, insufficient amount to claim", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            // "No" only closes the dialog.
            builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        // The driver can close any of these dialogs with back or an outside touch, which is the
        // only way out of the no-button case.
        builder.setCancelable(true);
        builder.create().show();
    }
}
