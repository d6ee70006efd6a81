/*
 * Collects a plate number and IC number, posts them with device details cached on the application
 * object to the login endpoint, and opens the launch screen when the server accepts them. onCreate
 * wires the two click handlers and builds sendURL. processLogin relies on that, because its
 * request reads sendURL and the cached device fields. The Volley success callback hands the body
 * to parseJSONResponse, which closes the progress dialog that processLogin opened and then either
 * shows the server's "return" value in a dialog or moves on. ErrDialog is the shared alert helper
 * for validation, server and contact messages.
 */
package com.priletor.roaderappdriver.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.LaunchActivity;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.OnBoardActivity;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{


    /**
     * Used as the log tag and also as the dialog title when the response body cannot be parsed as
     * JSON.
     */
    protected static final String TAG = "LoginActivity";

    private Button btnLogin;
    private TextView tvForgot;
    private EditText edtPlate, edtIC;
    private String plate_no, ic_no, sendURL, taskURL, mainURL;
    private String imei, gcmID, androidVer, phoneModel, versionName;
    /**
     * status holds the last "return" value read from a login response.
     */
    private String status, reason;
    private ProgressDialog progDialog;

    private Double lat, longi;
    private AlertDialog.Builder builder;
    private MyApplication myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        btnLogin = (Button)findViewById(R.id.btnLogin);
        edtPlate = (EditText)findViewById(R.id.edtPlate);
        edtIC = (EditText)findViewById(R.id.edtIC);
        tvForgot = (TextView)findViewById(R.id.tvForgot);

        // AllCaps upper-cases letters as they are typed, so "wxa1234" is entered, and later sent
        // as username, as "WXA1234".
        edtPlate.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        btnLogin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                // The plate is checked before the IC, so when both are empty only the plate
                // message is shown.
                if (edtPlate.length() > 0 ) {
                    if (edtIC.length() > 0) {

                        plate_no = edtPlate.getText().toString();
                        ic_no = edtIC.getText().toString();

                        processLogin(plate_no, ic_no);

                    } else {
                        ErrDialog(null, "IC number is required", "Ok");
                    }

                } else {
                    ErrDialog(null, "Plate number is required", "Ok");
                }
            }
        });

        tvForgot.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){

                ErrDialog(null, "Contact our administrator for assistance", "Call Support");

            }
        });


        // The cast assumes the manifest's application class is MyApplication; otherwise it throws
        // ClassCastException.
        myApp = (MyApplication) getApplicationContext();

        // These values are copied once at creation, so a location or token that changes later is
        // not sent until the activity is recreated.
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        gcmID =  myApp.getGcmId();
        lat = myApp.getLatitude();
        longi = myApp.getLongitude();
        androidVer = myApp.androidVersion;
        phoneModel = myApp.phoneModel;
        versionName = myApp.versionName;

        taskURL = getResources().getString(R.string.task_login);
        // Plain concatenation with no separator added, so any slash between base URL and path must
        // already be in one of the two strings.
        sendURL = mainURL + taskURL;



    }



    /**
     * Both arguments are final because the anonymous request reads them later, when Volley calls
     * getParams.
     */
    private void processLogin(final String plate, final String password ){

        progDialog = new ProgressDialog(this);
        progDialog.setMessage("Logging in..");
        // Not cancelable, so the user cannot tap login again while a request is pending; it is
        // closed only by the error listener or parseJSONResponse.
        progDialog.setCancelable(false);
        progDialog.show();

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){
                        parseJSONResponse(response);

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError response){
                        progDialog.dismiss();
                        Log.d("Response: ", response.toString());
                        ErrDialog("Error", "Something went wrong, please try again", "Ok");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley calls this when it builds the POST body and form-encodes the map.
                        Map<String,String> params = new HashMap<String, String>();
                        params.put("username", plate);
                        params.put("password", password);
                        params.put("imei", imei);
                        params.put("os_version", androidVer);
                        params.put("app_version", versionName);
                        params.put("model_phone", phoneModel);
                        // String.valueOf on a null Double yields the text "null", which is then
                        // sent as the value.
                        params.put("latitude", ""+String.valueOf(lat));
                        params.put("longitude", ""+String.valueOf(longi));
                        params.put("gcm", gcmID);
                        return params;
                    }
                };

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }



    private void parseJSONResponse(String response){

        progDialog.dismiss();

        if (response != null && response.length() != 0) {

            try{
                JSONObject jObjstats = new JSONObject(response);
                // getString throws JSONException when "return" is missing, which lands in the
                // catch below.
                status = jObjstats.getString("return");

                // Case-insensitive, so "SUCCESS" also passes; any other value is shown as the
                // dialog message.
                if (!status.equalsIgnoreCase("success")) {

                    ErrDialog("Error", status, "Ok");

                } else if (status.equalsIgnoreCase("success")){

                    Intent intent = new Intent(this, LaunchActivity.class);
                    startActivity(intent);
                    // finish removes the login screen so back from LaunchActivity does not return
                    // here.
                    finish();

                }

            } catch(JSONException ex){

                ErrDialog(TAG, "Volley Error :"+ex, "Ok");
                Log.d(TAG, "Volley Error :"+ex);

            }

        } else {
            // Reached for a null or empty body, so the toast reads "Error :null" or "Error :".
            Toast.makeText(getApplicationContext(), "Error :"+response, Toast.LENGTH_LONG).show();

        }


    }


    @Override
    public void onBackPressed() {
        // Back always goes to the onboarding screen and closes this one, rather than returning to
        // whatever was below it.
        Intent intent = new Intent(this, OnBoardActivity.class);
        startActivity(intent);
        finish();
    }



    /**
     * A null title leaves the dialog untitled.
     */
    private void ErrDialog(String title, String msg, String btn1)
    {
        builder = new AlertDialog.Builder(this, R.style.MyAppDialog);

        builder.setTitle(title);
        builder.setMessage(msg);

        // Matched case-insensitively, so the "Call Support" label from the forgot link is the only
        // one that gets the dialer action.
        if (btn1.equalsIgnoreCase("Call support")) {

            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog,int which){

                    // ACTION_DIAL opens the dialer with the number and needs no run-time permission.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0123456789"));
                    startActivity(intent);

                    dialog.dismiss();

                }
            });

        } else {

            // The empty listener still adds the button; AlertDialog closes itself when it is
            // tapped.
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog,int which){

                }
            });

        }



        builder.create().show();

    }


}
