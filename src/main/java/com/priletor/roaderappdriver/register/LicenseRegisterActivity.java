/*
 * Captures a photo of the driver's license, uploads it and moves to the next registration step.
 * onCreate builds the upload address from the application's base URL plus a string resource and
 * reads the stored vehicle type. Tapping the image starts the camera with a fixed output file, and
 * onActivityResult decodes that file through Utils and keeps a Base64 copy in imgLicense. Next
 * checks that a photo exists and the network is up, then posts imei, photo and vehicle type with
 * Volley. parseResponse reads the "return" field and opens SPADRegisterActivity for taxis or
 * LaunchActivity otherwise.
 */
package com.priletor.roaderappdriver.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.LaunchActivity;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.utils.Logging;
import com.priletor.roaderappdriver.utils.TermPrivacyActivity;
import com.priletor.roaderappdriver.utils.Utils;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LicenseRegisterActivity extends AppCompatActivity {

    private static final String TAG = "LicenseRegisterActivity";
    private static final String MyPREFERENCES = "RoaderDriver";
    private static final String VEHICLE_TYPE = "VehicleType";
    /**
     * sendEnabled lets only one upload be in flight: Next clears it when sending, and the error listener
     * and parseResponse set it back, so Next can send again after a failed or refused upload.
     */
    private boolean sendEnabled = true, unusedFlag = true;
    private Toolbar mToolbar;
    private SharedPreferences sharedPreferences;
    private Intent intent;
    private ProgressDialog progDialog;
    private MyApplication myApp;
    private ImageView img_License;
    private Button btnNext;
    private TextView tvTerm, tvPrivacy;
    /**
     * imgLicense stays null until a capture succeeds, and validate relies on that to block Next.
     */
    private String imgLicense, vehicleType;
    private String imei;
    private String sendURL, mainURL, taskURL;
    private String status;
    /**
     * Kept in a field because the camera writes to the EXTRA_OUTPUT file, and onActivityResult
     * needs the same path to read it back.
     */
    private Uri imageToUploadUri;
    private static int REQUEST_CAMERA = 1;
    private Utils utils = new Utils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_license);
        setUpToolbar();
        myApp = (MyApplication)getApplicationContext();
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_register3);
        // Plain concatenation with no separator added, so mainURL and the task string have to join
        // into a valid address as they stand.
        sendURL = mainURL+taskURL;
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Empty when no type is stored. Any value other than "Taxi" (in any letter case) takes the
        // non-taxi path in both the progress text and parseResponse.
        vehicleType = sharedPreferences.getString(VEHICLE_TYPE, "");
        if (savedInstanceState != null) {
            imageToUploadUri = savedInstanceState.getParcelable("imageToUploadUri");
        }

        btnNext = (Button)findViewById(R.id.btn_Next);
        img_License = (ImageView)findViewById(R.id.img_PSV);
        img_License.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenCamera();

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Next();

            }
        });
        tvTerm = (TextView) findViewById(R.id.tvText1);
        tvTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(LicenseRegisterActivity.this, TermPrivacyActivity.class);
                intent.putExtra("terms","terms");
                startActivity(intent);
            }
        });
        tvPrivacy = (TextView) findViewById(R.id.tvText3);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(LicenseRegisterActivity.this, TermPrivacyActivity.class);
                intent.putExtra("terms","policy");
                startActivity(intent);
            }
        });
    }

    private void Next(){
        if(validate()) {
            if (myApp.isNetworkAvailable()) {
                // The network check comes before the flag, so a missing connection shows a dialog
                // without using up the single send.
                if (sendEnabled) {
                    sendJSONRequest();
                    sendEnabled = false;
                }
            } else {
                ErrDialog("No Internet Access", "Check your internet connection", "Ok");
            }
        }
    }

    private void OpenCamera(){
            Intent chooserIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File f = new File(getExternalFilesDir(null), "POST_IMAGE.jpg");
            // The camera saves the full photo to this file instead of returning a thumbnail, and
            // each capture overwrites the same file name in the app's external files directory.
            chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f));
            imageToUploadUri = Uri.fromFile(f);
            startActivityForResult(chooserIntent,REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns another result code and leaves imgLicense and the preview
        // unchanged.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK)
        {
            if (imageToUploadUri != null)
            {
                // Tells content observers of this URI that its data changed after the camera wrote
                // it.
                getContentResolver().notifyChange(imageToUploadUri, null);
                Bitmap reducedSizeBitmap = utils.getBitmap(imageToUploadUri.getPath(),this);
                if(reducedSizeBitmap != null)
                {
                    img_License.setImageBitmap(reducedSizeBitmap);
                    // The Base64 text of the reduced bitmap is what gets posted, so the size
                    // produced by getBitmap decides the request size.
                    imgLicense = utils.encodeTobase64(reducedSizeBitmap);

                }
                else
                {
                    Logging.T(this, "Error while capturing image");
                }
            }
            else
            {
                Logging.T(this,"Error while capturing image");
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen; its result needs the file it was given.
        outState.putParcelable("imageToUploadUri", imageToUploadUri);
    }

    public boolean validate() {
        boolean valid = true;

        // A null or an empty string both fail, and only this one dialog is shown per tap.
        if (imgLicense == null || imgLicense.isEmpty() || imgLicense.length() == 0) {
            ErrDialog("License Picture", "Take a picture", "Ok");
            valid = false;
        }

        return valid;
    }

        private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Navigates explicitly to the profile step and finishes this one instead of
                // relying on the back stack; onBackPressed does the same.
                intent = new Intent(this, ProfileRegisterActivity.class);
                startActivity(intent);
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        intent = new Intent(this, ProfileRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    //Volley
    private void sendJSONRequest() {
        // Status
        progDialog = new ProgressDialog(this);
        if (vehicleType.equalsIgnoreCase("Taxi")) {
            progDialog.setMessage("Storing photo..");
        } else {
            progDialog.setMessage("Finalizing registration..");
        }
        // Not cancelable, so the driver cannot act while the request runs. It is dismissed in
        // parseResponse or in the error listener.
        progDialog.setCancelable(false);
        progDialog.show();
        // Request a string response from the provided URL.
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response)
                    {
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d("Response: ", response.toString());
                // close the dialog and allow another attempt
                progDialog.dismiss();
                // Re-arms Next so the driver can try again after a timeout or a server error.
                sendEnabled = true;
                ErrDialog("LicenseRegisterActivity", "" + response, "Ok");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("imei", imei);
                // Sent as form parameters; the photo travels as the Base64 string produced in
                // onActivityResult.
                params.put("license_ic_photo", imgLicense);
                params.put("vehicle_type", vehicleType);
                return params;
            }
        };
        // Uses Volley's default timeout and retry settings, so a retried POST sends the same
        // parameters again.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    //Response
    private void parseResponse(String response) {
        progDialog.dismiss();
        sendEnabled = true;
        // A null or empty body only dismisses the progress dialog: there is no navigation and no
        // message.
        if (response == null) {
        } else {
            if (response.length() == 0) {
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    // JSONObject throws on text that is not JSON, and getString throws when
                    // "return" is absent. Both are caught below and shown as the exception text.
                    // Any value other than "success" is shown as the dialog message.
                    status = jsonResult.getString("return");
                    if (status.equalsIgnoreCase("success")) {
                        // Taxi drivers go on to one more step; for other types this upload ends
                        // registration.
                        if (vehicleType.equalsIgnoreCase("Taxi")) {
                            intent = new Intent(this, SPADRegisterActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            intent = new Intent(this, LaunchActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        ErrDialog("LicenseRegisterActivity", status, "Ok");
                    }
                    Log.i(TAG, "License Register" + status);
                } catch (Exception ex) {
                    ErrDialog("LicenseRegisterActivity", "" + ex, "Ok");
                }

            }
        }
    }

    private void ErrDialog(String title, String msg, String btn1) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this,R.style.MyAppDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        // The listener is empty, so the button only dismisses the dialog, and with
        // setCancelable(true) the back key also closes it.
        builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
