/*
 * Registration step where the driver takes a picture and uploads it, after which registration is
 * marked complete. Tapping the image starts the camera on a fixed external file; onActivityResult
 * decodes a reduced bitmap from it, shows it in img_Kad and keeps its base64 text in imgKad. Next
 * validates, checks the network and, through sendJSONRequest, posts imei and the picture under
 * driver_photo. parseResponse, on a "success" return, stores JobKey as "true", opens
 * LaunchActivity and finishes; any other status is shown in a dialog. sendEnabled blocks duplicate
 * posts until the reply or the error listener resets it, and Back and Up both return to
 * LicenseRegisterActivity, leaving the captured picture behind.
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

public class SPADRegisterActivity extends AppCompatActivity {

    private Utils utils = new Utils();

    private Button btnNext;
    private ImageView img_Kad;

    private Intent intent;
    private Toolbar mToolbar;

    private MyApplication myApp;
    private SharedPreferences sharedPreferences;

    private String imei, vehicleType;
    private String sendURL, mainURL, taskURL;
    /**
     * imgKad is null until a capture succeeds, and validate relies on that; status keeps the last
     * response's "return" value.
     */
    private String imgKad, status;

    private ProgressDialog progDialog;
    private TextView tvTerm, tvPrivacy;

    private static final String TAG = "KadRegisterActivity";
    private static final String MyPREFERENCES = "RoaderDriver";

    private static final String VEHICLE_TYPE = "VehicleType";
    /**
     * Written as the string "true", not as a boolean, once the server accepts the upload.
     */
    private static final String JOB_KEY = "JobKey";

    /**
     * sendEnabled is cleared when a request is queued and restored when its reply or error
     * arrives, so repeated taps on Next send at most one request at a time.
     */
    private boolean sendEnabled = true, unusedFlag = true;
    /**
     * Request code compared in onActivityResult to pick out the camera result.
     */
    private static int REQUEST_CAMERA = 1;
    /**
     * The camera writes to this file because of EXTRA_OUTPUT, so the handler reads the picture
     * from here rather than from the returned Intent.
     */
    private Uri imageToUploadUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_spad);

        setUpToolbar();

        myApp = (MyApplication) getApplicationContext();

        imei = myApp.getImei();
        mainURL = myApp.mainURL;

        taskURL = getResources().getString(R.string.task_register2);
        // Endpoint built once per creation by direct concatenation, with no separator added.
        sendURL = mainURL + taskURL;

        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        vehicleType = sharedPreferences.getString(VEHICLE_TYPE, "");
        if (savedInstanceState != null) {
            imageToUploadUri = savedInstanceState.getParcelable("imageToUploadUri");
        }

        btnNext = (Button) findViewById(R.id.btn_Next);
        img_Kad = (ImageView) findViewById(R.id.img_PSV);

        img_Kad.setOnClickListener(new View.OnClickListener() {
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
                intent = new Intent(SPADRegisterActivity.this, TermPrivacyActivity.class);
                intent.putExtra("terms", "terms");
                startActivity(intent);
            }
        });

        tvPrivacy = (TextView) findViewById(R.id.tvText3);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(SPADRegisterActivity.this, TermPrivacyActivity.class);
                intent.putExtra("terms", "policy");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen; its result needs the file it was given.
        outState.putParcelable("imageToUploadUri", imageToUploadUri);
    }

    private void Next() {

        // validate runs first and shows its own dialog, so an empty picture never reaches the
        // network check or the request.
        if (validate()) {
            if (myApp.isNetworkAvailable()) {

                if (sendEnabled){
                    sendJSONRequest();
                    // Callbacks arrive later on the main thread, so clearing the flag after
                    // queueing still takes effect before any response.
                    sendEnabled = false;
                }
            } else {
                ErrDialog("No Internet Access", "Check your internet connection", "Ok");
            }
        }
    }

    private void OpenCamera() {
        final Intent chooserIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file name matches the profile step, so a capture here overwrites whatever that file
        // held before.
        File f = new File(getExternalFilesDir(null), "POST_IMAGE.jpg");
        chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f));
        imageToUploadUri = Uri.fromFile(f);
        startActivityForResult(chooserIntent, REQUEST_CAMERA);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A cancelled capture does nothing and keeps any picture taken earlier.
            if (resultCode == Activity.RESULT_OK) {
                if (imageToUploadUri != null) {
                    getContentResolver().notifyChange(imageToUploadUri, null);

                    // The file path goes to Utils.getBitmap; a null result counts as a failed
                    // capture and leaves imgKad unchanged.
                    Bitmap reducedSizeBitmap = utils.getBitmap(imageToUploadUri.getPath(), this);

                    if (reducedSizeBitmap != null) {
                        img_Kad.setImageBitmap(reducedSizeBitmap);
                        imgKad = utils.encodeTobase64(reducedSizeBitmap);
                    } else {
                        Logging.T(this, "Error while capturing image");
                    }
                } else {
                    Logging.T(this, "Error while capturing image");
                }
            }
        }
    }

    public boolean validate() {
        boolean valid = true;

        // Null means nothing was ever captured; an empty string means encoding produced no text.
        if (imgKad == null || imgKad.isEmpty() || imgKad.length() == 0) {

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
            case android.R.id.home:
                // Up starts a new LicenseRegisterActivity and finishes this one, then the item
                // still goes to the default handler.
                intent = new Intent(this, LicenseRegisterActivity.class);
                startActivity(intent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back skips super.onBackPressed and instead opens a new LicenseRegisterActivity and
        // closes this screen, so the picture in imgKad is dropped.
        intent = new Intent(this, LicenseRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    private void sendJSONRequest() {

        progDialog = new ProgressDialog(this);
        progDialog.setMessage("Finalizing registration..");
        // Not cancelable: the screen stays blocked until parseResponse or the error listener
        // dismisses it.
        progDialog.setCancelable(false);
        progDialog.show();

        // Form POST built from getParams; Volley calls both listeners on the main thread.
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
                ErrDialog("KadRegisterActivity", "" + response, "Ok");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Only imei and the picture are sent here; vehicleType is read in onCreate but is
                // not part of this body.
                Map<String, String> params = new HashMap<>();
                params.put("imei", imei);
                params.put("driver_photo", imgKad);

                return params;
            }
        };

        // Default Volley timeout and retries; a retry resends the whole base64 picture.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void parseResponse(String response) {

        // Closing first ensures the dialog goes away on every path, including an empty body.
        progDialog.dismiss();
        sendEnabled = true;

        // Example: {"return":"SUCCESS"} also passes, since the match ignores case;
        // {"return":"error"} shows "error" in a dialog; a body that is not JSON, or lacks
        // "return", is caught and the exception text is shown.
        if (response != null && response.length() != 0) {
            try {
                status = new JSONObject(response).getString("return");

                if (status.equalsIgnoreCase("success")) {

                    Logging.t(this, "Thank you for registration");
                    // Saved before LaunchActivity starts; commit writes synchronously, so the flag
                    // is stored by then.
                    SavePreferences(JOB_KEY, "true");
                    intent = new Intent(this, LaunchActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    ErrDialog("KadRegisterActivity", status, "Ok");
                }

                Log.i(TAG, "Kad Register" + status);

            } catch (Exception ex) {
                ErrDialog("KadRegisterActivity", "" + ex, "Ok");
            }
        }
    }

    private void SavePreferences(String key, String value) {
        // Reopens the same preferences file and replaces the field with that instance; commit
        // blocks until the write finishes and reports success as a boolean, which is ignored here.
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Simple message dialog; its button has no action beyond closing, and it can also be dismissed
     * by back or an outside tap.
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
