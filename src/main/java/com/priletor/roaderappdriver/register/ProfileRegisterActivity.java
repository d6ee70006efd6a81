/*
 * Registration step where the driver takes their own photo and uploads it before going on to the
 * licence step. Tapping the image starts the camera, which writes to a fixed external file;
 * onActivityResult loads a reduced bitmap from that file, shows it and keeps its base64 text in
 * imgProfile. Next checks that text and the network, then sendJSONRequest posts imei, photo and
 * the stored vehicle type. parseResponse reads the "return" field and, on "success", opens
 * LicenseRegisterActivity and finishes. Back only shows a message, so this screen is normally left
 * through a successful upload.
 */
package com.priletor.roaderappdriver.register;

import android.app.Activity;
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

public class ProfileRegisterActivity extends AppCompatActivity {

    private Utils utils = new Utils();

    private Button btnNext;
    private ImageView img_Profile;
    private TextView tvTerm, tvPrivacy;

    private Intent intent;
    private Toolbar mToolbar;

    private MyApplication myApp;
    private SharedPreferences sharedPreferences;

    /**
     * vehicleType comes from the "RoaderDriver" preferences in onCreate and is an empty string
     * when the key is absent.
     */
    private String imei, vehicleType;
    private String sendURL, mainURL, taskURL;
    /**
     * imgProfile stays null until a capture succeeds, and validate treats that as "no photo
     * taken"; status holds the last response's "return" value.
     */
    private String imgProfile, status;

    private ProgressDialog progDialog;

    private static final String TAG = "ProfileRegisterActivity";
    private static final String MyPREFERENCES = "RoaderDriver";

    private static final String VEHICLE_TYPE = "VehicleType";

    /**
     * sendEnabled is cleared once a request is queued and set again when its reply or error
     * arrives, so repeated taps on Next cannot post the photo twice while it is in flight.
     */
    private boolean sendEnabled = true, unusedFlag = true;
    /**
     * Request code that onActivityResult matches to recognise the camera's result.
     */
    private static int REQUEST_CAMERA = 1;
    /**
     * With EXTRA_OUTPUT the picture is written to this file instead of being returned in the
     * Intent, so the result handler reads it from here.
     */
    private Uri imageToUploadUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_profile);

        setUpToolbar();

        myApp = (MyApplication) getApplicationContext();

        imei = myApp.getImei();
        mainURL = myApp.mainURL;

        taskURL = getResources().getString(R.string.task_register1);
        // Plain concatenation: no separator is inserted between the base URL and the task path.
        sendURL = mainURL + taskURL;

        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        vehicleType = sharedPreferences.getString(VEHICLE_TYPE, "");
        if (savedInstanceState != null) {
            imageToUploadUri = savedInstanceState.getParcelable("imageToUploadUri");
        }

        btnNext = (Button) findViewById(R.id.btn_Next);
        img_Profile = (ImageView) findViewById(R.id.img_Profile);

        tvTerm = (TextView) findViewById(R.id.tvText1);
        tvPrivacy = (TextView) findViewById(R.id.tvText3);

        img_Profile.setOnClickListener(new View.OnClickListener() {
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

        tvTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(ProfileRegisterActivity.this, TermPrivacyActivity.class);
                // The "terms" extra, "terms" or "policy", is the only difference between the two
                // links.
                intent.putExtra("terms", "terms");
                startActivity(intent);
            }
        });

        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(ProfileRegisterActivity.this, TermPrivacyActivity.class);
                intent.putExtra("terms", "policy");
                startActivity(intent);
            }
        });

    }

    private void OpenCamera() {
        final Intent chooserIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The same file name is used on every capture, so each new photo overwrites the last one.
        File f = new File(getExternalFilesDir(null), "POST_IMAGE.jpg");
        chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f));
        imageToUploadUri = Uri.fromFile(f);
        startActivityForResult(chooserIntent, REQUEST_CAMERA);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A cancelled capture (any result other than RESULT_OK) is ignored and keeps any
            // earlier photo.
            if (resultCode == Activity.RESULT_OK) {
                if (imageToUploadUri != null) {
                    getContentResolver().notifyChange(imageToUploadUri, null);

                    // getPath turns the file URI into a filesystem path for Utils.getBitmap; a
                    // null bitmap is treated as a failed capture.
                    Bitmap reducedSizeBitmap = utils.getBitmap(imageToUploadUri.getPath(), this);

                    if (reducedSizeBitmap != null) {
                        img_Profile.setImageBitmap(reducedSizeBitmap);
                        // The base64 text is what gets uploaded; on failure imgProfile keeps its
                        // previous value, so an earlier good photo stays valid.
                        imgProfile = utils.encodeTobase64(reducedSizeBitmap);
                    } else {
                        Logging.T(this, "Error while capturing image");
                    }
                } else {
                    Logging.T(this, "Error while capturing image");
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen; its result needs the file it was given.
        outState.putParcelable("imageToUploadUri", imageToUploadUri);
    }

    private void Next() {

        // Order matters: validate shows its own dialog and stops here before any network check or
        // request.
        if (validate()) {
            if (myApp.isNetworkAvailable()) {
                if (sendEnabled){
                    sendJSONRequest();
                    // Clearing after the call is enough because Volley delivers its callbacks
                    // later on the main thread, not inside sendJSONRequest.
                    sendEnabled = false;
                }

            } else {
                ErrDialog("No Internet Access", "Check your internet connection", "Ok");
            }
        }
    }

    public boolean validate() {
        boolean valid = true;

        if (imgProfile == null || imgProfile.isEmpty() || imgProfile.length() == 0) {

            ErrDialog("Profile Picture", "Take your picture", "Ok");
            valid = false;
        }

        return valid;
    }

    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed mToolbar, so getSupportActionBar returns it here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up shows the message and then still hands the item to the default handling
                // below.
                Logging.t(this, "Your account already register, please complete the registration");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back keeps the user on this screen.
        Logging.t(this, "Your account already register, please complete the registration");
    }

    private void sendJSONRequest() {

        progDialog = new ProgressDialog(this);
        progDialog.setMessage("Storing photo..");
        // Not cancelable, so the user cannot act until parseResponse or the error listener
        // dismisses it.
        progDialog.setCancelable(false);
        progDialog.show();

        // POST whose form body comes from getParams; the listeners run on the main thread, so they
        // may touch views and fields directly.
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d("Response: ", response.toString());
                // Close the blocking dialog and allow another attempt
                progDialog.dismiss();
                sendEnabled = true;
                ErrDialog("ProfileRegisterActivity", "" + response, "Ok");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Values are read when Volley builds the body, so the photo sent is the one held
                // at send time.
                params.put("imei", imei);
                params.put("driver_photo", imgProfile);
                params.put("vehicle_type", vehicleType);

                return params;
            }
        };

        // Volley's default timeout and retry count; a retry sends the same photo again.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void parseResponse(String response) {

        // Dismissed first so the dialog closes on every path, including an empty response.
        progDialog.dismiss();
        sendEnabled = true;

        // An empty response only closes the dialog. Example: {"return":"success"} opens
        // LicenseRegisterActivity; {"return":"fail"} shows "fail" in a dialog; a body without
        // "return" throws and the exception text is shown.
        if (response != null && response.length() != 0) {
            try {
                status = new JSONObject(response).getString("return");

                if (status.equalsIgnoreCase("success")) {

                    intent = new Intent(this, LicenseRegisterActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    ErrDialog("ProfileRegisterActivity", status, "Ok");
                }

                Log.i(TAG, " Response Volley: " + status);

            } catch (Exception ex) {
                ErrDialog("ProfileRegisterActivity", "" + ex, "Ok");
            }
        }
    }

    /**
     * Informational dialog whose single button only closes it; back or an outside tap also closes
     * it.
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

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
