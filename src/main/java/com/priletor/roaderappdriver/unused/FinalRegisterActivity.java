/*
 * Collects three camera photos (profile, IC/licence and driver card), turns each into a Base64
 * JPEG string, and POSTs them to the app's register endpoint. The POST also carries the driver
 * details passed in by the launching intent and device data read from the application object. Each
 * photo button records its slot in `select` and points the camera at one shared file.
 * `onActivityResult` then decodes that file into the chosen slot, and `select` and `fileUri` are
 * saved across recreation so a late camera result still reaches it. Sign-up validates that all
 * three strings exist, shows a blocking progress dialog, queues the request and then parses the
 * reply. A "success" reply opens `LaunchActivity`; any other reply shows its reason in a dialog.
 */
package com.priletor.roaderappdriver.unused;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.LaunchActivity;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FinalRegisterActivity extends AppCompatActivity {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private RequestQueue requestQueue;
    private ProgressDialog loading;
    private MyApplication myApp;
    /**
     * `sendURL` is the application's base URL followed by the `task_register` string resource, and
     * it is the only address this screen posts to.
     */
    private String mainURL, taskURL, sendURL;
    private Bitmap bitmap;
    /**
     * These hold the Base64 JPEG for the profile, IC/licence and driver card slots. They stay null
     * until a capture succeeds, and `validate` needs all three.
     */
    private String image_1, image_2, image_3;
    private String androidVer, phoneModel, versionName;
    private Intent intent;
    private Double lat, longi;

    private ImageView img_Profile, img_IC_License, img_Driver_Card;
    private Button btn_Profile, btn_ic_license, btn_driver_card, btnSignUp;
    private Uri fileUri;
    /**
     * `REQUEST_CAMERA` tags the capture intent so `onActivityResult` can match its reply. `select`
     * holds 0, 1 or 2 to name the slot that reply fills.
     */
    private int REQUEST_CAMERA = 1;
    int select = 0;
    int i = 0;

    // variables
    private String imei, gcmID, name, plate, PSV, taxiType, CarModel, company;
    private String ic, address, email, hp, delivery, butler;
    private String status, reason;
    private static final String TAG = "FinalRegisterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_register);
        // On API 21 and above, the layout is drawn behind a transparent status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        myApp = (MyApplication)getApplicationContext();

        // **** Setup variables ****
        imei = myApp.getImei();
        gcmID = myApp.getGcmId();
        lat = myApp.getLatitude();
        longi = myApp.getLongitude();
        mainURL = myApp.mainURL;
        androidVer = myApp.androidVersion;
        phoneModel = myApp.phoneModel;
        versionName = myApp.versionName;

        taskURL = getResources().getString(R.string.task_register);
        sendURL = mainURL + taskURL;
        // Restoring the pending file and slot lets a result delivered after recreation land in the
        // same image view.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            select = savedInstanceState.getInt("select");
        }

        // The extra keys must match the ones the launching screen used. A missing extra leaves its
        // field null, and that null then reaches the request parameters.
        intent = getIntent();
        plate = intent.getStringExtra("Plate No");
        taxiType = intent.getStringExtra("Taxi Type");
        CarModel = intent.getStringExtra("CarModel");
        PSV = intent.getStringExtra("PSV");
        company = intent.getStringExtra("Company");
        name = intent.getStringExtra("Drv_Name");
        ic = intent.getStringExtra("Drv_Ic");
        address = intent.getStringExtra("Drv_Address");
        hp = intent.getStringExtra("Drv_HP");
        email = intent.getStringExtra("Drv_Email");

        img_Profile = (ImageView) findViewById(R.id.img_Profile);
        img_IC_License = (ImageView) findViewById(R.id.img_IC_License);
        img_Driver_Card = (ImageView) findViewById(R.id.img_Driver_Card);

        btn_Profile = (Button) findViewById(R.id.btn_Profile);
        btn_ic_license = (Button) findViewById(R.id.btn_ic_license);
        btn_driver_card = (Button) findViewById(R.id.btn_driver_card);
        btnSignUp = (Button) findViewById(R.id.btn_signup);

        btn_Profile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFileChooser(0);
            }
        });
        btn_ic_license.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFileChooser(1);
            }
        });
        btn_driver_card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFileChooser(2);
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Signup();
            }
        });
        // Echoes every received value in one long toast, one per line.
        Toast.makeText(this,plate+"\n"+taxiType+"\n"+PSV+"\n"+company+"\n"+name+"\n"+ic+"\n"+address+"\n"+hp+"\n"+email,Toast.LENGTH_LONG).show();
    }

    /**
     * The parameter hides the field `i`. Every slot writes to the same `Pic.jpg` on external
     * storage, so each capture overwrites the last file. Earlier slots are unaffected because
     * their encoded strings are already stored.
     */
    private void showFileChooser(int i) {
        select = i;
        // camera stuff
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File image = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
        Uri uriSavedImage = Uri.fromFile(image);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        fileUri = Uri.fromFile(image);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Compresses at JPEG quality 75. `Base64.DEFAULT` wraps its output with line breaks, so the
     * string can span several lines.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /*
     * Displaying image on the screen
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled captures leave the earlier image and its encoded string as they were.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {

            getContentResolver().notifyChange(fileUri, null);
            getContentResolver();

            // The decode reads the shared file at full size. If it returns null, `getStringImage`
            // throws and the catch only logs it, leaving that slot's string unchanged.
            String strPath = fileUri.getPath().toString();
            try {
                bitmap = BitmapFactory.decodeFile(strPath);
                // Routes the bitmap by the slot recorded when the camera was launched: 0 goes to
                // profile, 1 to IC/licence, 2 to driver card.
                if(select == 0) {
                    img_Profile.setImageBitmap(bitmap);
                    image_1 = getStringImage(bitmap);
                } else if(select == 1) {
                    img_IC_License.setImageBitmap(bitmap);
                    image_2 = getStringImage(bitmap);
                } else if(select == 2) {
                    img_Driver_Card.setImageBitmap(bitmap);
                    image_3 = getStringImage(bitmap);
                }

            } catch (Exception e) {
                Log.i(TAG, "Bitmap :" + e.getMessage());
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen; its result needs the file and the slot.
        outState.putParcelable("fileUri", fileUri);
        outState.putInt("select", select);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // ******** Register start
    private void Signup() {
        // Validation comes first so that no dialog or request is started while a photo is missing.
        Log.d(TAG, "Register");
        // checking form validation
        if (!validate()) {
            onSignupFailed();
            return;
        }
        btnSignUp.setEnabled(false);
        // The progress dialog cannot be cancelled, so it stays until a response or error listener
        // dismisses it.
        loading = ProgressDialog.show(this, null, "Loading...", true, false);
        loading.setCancelable(false);

        onSignupSuccess();
    }
    // ******** Register end

    public void onSignupFailed() {
        Toast.makeText(getBaseContext(), "Please complete your registration", Toast.LENGTH_LONG).show();
        btnSignUp.setEnabled(true);
    }

    private void onSignupSuccess() {
        // The button is enabled again as soon as the request is built, while the progress dialog
        // keeps blocking the screen until the reply arrives.
        btnSignUp.setEnabled(true);
        // ****************** Json Object Request Start ******************
        StringRequest jsObjRequest = new StringRequest(com.android.volley.Request.Method.POST, sendURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                        loading.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                ErrDialog("FinalRegisterActivity", "Volley Error :" + error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // `normal_taxi`, `delivery_taxi` and `butler` are always sent as "1", and `status`
                // is always sent as "verify". For example, a null latitude goes through
                // `String.valueOf(Object)` and is sent as the text "null".
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", imei);
                params.put("ic", ic);
                params.put("name", name);
                params.put("phone", hp);
                params.put("taxi_no", plate);
                params.put("taxi_car_type", CarModel);
                params.put("emel", email);
                params.put("spad_no", PSV);
                params.put("taxi_type", taxiType);
                params.put("company", company);
                params.put("normal_taxi", "1");
                params.put("delivery_taxi","1");
                params.put("butler", "1");
                params.put("status", "verify");
                params.put("address",address);
                params.put("gcm_ID", gcmID);
                params.put("image_profile", image_1);
                params.put("image_license_ic", image_2);
                params.put("image_kadpemandu", image_3);
                params.put("os_version", androidVer);
                params.put("app_version", versionName);
                params.put("model_phone", phoneModel);
                params.put("lat", "" + String.valueOf(lat));
                params.put("long", "" + String.valueOf(longi));
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Passes the network response to Volley's default string parsing without changes.
                return super.parseNetworkResponse(response);
            }
        };
        // The app's one queue, rather than a new one with its own threads for every submit.
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        requestQueue.add(jsObjRequest);

    }

    /**
     * Checks the slots in the order profile, IC/licence, driver card, and stops at the first
     * missing one so only one dialog appears. For example, if `image_1` is set and `image_2` is
     * null, the "IC and License Picture" dialog is shown and the method returns false.
     */
    public boolean validate() {
        boolean valid = true;

        if(image_1 == null || image_1.isEmpty() || image_1.length() == 0) {
            ErrDialog("Profile Picture", "Take your picture", "Ok");
            valid = false;
        }else if(image_2 == null || image_2.isEmpty() || image_2.length() == 0) {
            ErrDialog("IC and License Picture", "Take your picture", "Ok");
            valid = false;
        }else if(image_3 == null || image_3.isEmpty() || image_3.length() == 0) {
            ErrDialog("Driver Card", "Take your picture", "Ok");
            valid = false;
        }

        return valid;
    }

    /* Parse the returned URl json */
    private void parseResponse(String response) {
        // A null or empty body only shows a toast. The response listener still dismisses the
        // progress dialog after this method returns.
        if (response != null && response.length() != 0) {
            try {
                loading.dismiss();
                JSONObject jObjstats = new JSONObject(response);
                // If the "return" or "reason" key is missing, `getString` throws a JSONException.
                // The catch below turns that into an error dialog.
                status = jObjstats.getString("return");

                // Any reply other than "success" shows the reason here, so the "error" branch below
                // is never reached.
                if (!status.equalsIgnoreCase("success")) {
                    reason = jObjstats.getString("reason");
                    ErrDialog("Error", reason, null);
                } else if (status.equalsIgnoreCase("success")) {
                    // Opens `LaunchActivity` without finishing this screen, so this screen stays
                    // underneath it on the back stack.
                    Intent intent = new Intent(this, LaunchActivity.class);
                    startActivity(intent);
                } else if (status.equalsIgnoreCase("error")) {
                    ErrDialog("Error", reason, null);
                }

            } catch (Exception ex) {
                ErrDialog("FinalRegisterActivity", "Volley Error :" + ex, null);
                Log.d(TAG, "Volley Error :" + ex);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Error :" + response, Toast.LENGTH_LONG).show();
        }

    }

    // -------------- Dialog Error
    private void ErrDialog(String title, String msg, String btn1)
    {
        // The dialog uses the `MyAppDialog` style, and its positive button does nothing beyond
        // closing the dialog. Setting it cancelable lets back or an outside tap close it as well.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAppDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        builder.setCancelable(true);
        builder.create().show();

    }


}
