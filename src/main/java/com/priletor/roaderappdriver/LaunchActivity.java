/*
 * Acts as the app's entry screen: after a one-second delay it checks network and GPS, posts the
 * device IMEI to a status endpoint, and routes on the server's reply to the main screen,
 * registration, onboarding or an error dialog. onCreate starts GCM registration when Play Services
 * is available and then calls Launch. onRestart calls Launch again, so the checks rerun whenever
 * the activity returns from the background. ErrDialog is the shared way failures are reported; it
 * picks its buttons by matching label text, and shows only while mIsRunning, which onResume and
 * onPause toggle. A job flag in the private RoaderDriver preferences records the account's active
 * or suspended state.
 */
package com.priletor.roaderappdriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.priletor.roaderappdriver.login.LoginActivity;
import com.priletor.roaderappdriver.newmain.NewMainActivity;
import com.priletor.roaderappdriver.notification.RegistrationIntentService;
import com.priletor.roaderappdriver.register.PersonalInfoActivity;
import com.priletor.roaderappdriver.register.ProfileRegisterActivity;
import com.priletor.roaderappdriver.tracker.LocationFunction;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LaunchActivity extends AppCompatActivity {

    /**
     * Set by the first back press and cleared 2000 ms later by onBackPressed; a second press while
     * it is true lets the activity exit.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Request code handed to the Play Services error dialog so its result can be told apart from
     * other requests.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "LaunchActivity";
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only listens
     * while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Points at the private RoaderDriver preferences; SavePreferences reassigns it to the same
     * file before each write.
     */
    private SharedPreferences sharedPreferences;
    private static final String MyPREFERENCES = "RoaderDriver";
    private Intent intent;
    /**
     * imei is read once in onCreate and sent as the only POST parameter; status, reason and
     * JobStatus hold fields of the last parsed server reply.
     */
    private String status,mainURL,taskURL,imei,reason,JobStatus;
    private AlertDialog.Builder builder;
    private String sendURL;
    /**
     * Delay in milliseconds between a successful status check and opening the main screen.
     */
    private static final int SPLASH_TIME = 2000;
    private MyApplication myApp;
    /**
     * Preference key for the job flag, which parseResponse sets to "true", "false" or "SUSPENDED".
     */
    private static final String JOB_KEY = "JobKey";
    private static final int REQUEST_READ_PHONE_STATE_PERMISSION = 225;
    private String JobPref;
    /**
     * Starts true and is flipped by onResume and onPause; ErrDialog builds its dialog either way
     * but shows it only while this is true, so a reply arriving in the background pops no dialog.
     */
    private Boolean mIsRunning = true;
    public static final int NOTIFICATION_ID = 1;
    private Tracker mTracker;
    private GoogleApiClient client;

    /**
     * sendURL and the preferences are set up before Launch posts its delayed check, and client is
     * built after it; both are ready before onStart connects client, because onStart only runs
     * once onCreate returns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        myApp = (MyApplication) getApplicationContext();
        imei = myApp.getImei();
        //Obtain the shared Tracker instance.
        mTracker = myApp.getDefaultTracker();

        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_check_imei);
        // The endpoint is the application's base URL followed directly by the task path from
        // string resources, with no separator added between them.
        sendURL = mainURL + taskURL;

        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        //Make Status Bar transparent and lay out behind it
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the layout extend under the status bar
            // while keeping insets steady; the transparent color then lets the layout show
            // through.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Only logs once the registration service broadcasts completion and the default
        // preferences say the token was sent; it changes no state of this activity.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Log.i("GCM Toast","");
                }
            }
        };
        // If Play Services is missing or needs fixing, GCM registration is skipped, but Launch
        // below still runs.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        Launch();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    //Check for internet and GPS
    private void Launch() {
        //Make LaunchActivity for 1 second
        new Handler().postDelayed(new Runnable() {
            // Runs on the main thread after 1000 ms. Network is checked before GPS, so with both
            // off the user sees only the internet dialog, and the server is contacted only when
            // both checks pass.
            @Override
            public void run() {
                //Check whether mobile is connected to internet or not
                if (myApp.isNetworkAvailable()) {
                    // Check whether GPS tracker is enabled or not
                    if (myApp.isGPSAvailable()) {
                        //If GPS is enabled
                        sendJSONRequest();
                    } else {
                        //If GPS is Disabled
                        ErrDialog("GPS", "Enable GPS in your settings for receiving active location details.", "Settings", null);
                    }
                } else {
                    //If internet is not connected
                    ErrDialog("No Internet Access", "Check your internet connection", "Ok", null);
                }
            }
        }, 1000);
    }

    /*
        Checks whether Google Play Services is available.
        Shows an error dialog if the user can resolve the problem.
     */
    public boolean checkPlayServices() {
        // Returns true only for SUCCESS; any other code returns false, after showing the Play
        // Services fix-up dialog when the user can resolve it, or just logging when not.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Connects the app indexing client and starts a view action that onStop ends; it also hands
     * this activity to a new LocationFunction on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        client.connect();

        LocationFunction myTrackerAPI = new LocationFunction();
        myTrackerAPI.setTrackerService(this);


        // onStop rebuilds this action with the same title and URIs, so the end call describes the
        // same action as this start.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Launch Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.priletor.roaderappdriver/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts with the action "registrationComplete" reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        mIsRunning = true;
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the register in onResume, so each registration is matched
        // by one removal.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
        Log.i(TAG,"onPause");
        mIsRunning = false;
    }

    /**
     * Posts the IMEI as a form field and hands the raw string body to parseResponse. Volley
     * delivers both callbacks on the main thread, which is why they can start activities and show
     * dialogs directly.
     */
    private void sendJSONRequest() {
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d(TAG + " Error Response: ", response.toString());
                //Display error msg on screen. Check for no internet access
                if (response instanceof NoConnectionError) {
                    ErrDialog("No Internet Access", "Check your internet connection", "Ok", null);
                } else {
                    ErrDialog(null, "Something went wrong, please try again", "Ok", null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body, so the server receives a single
                // imei field.
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", imei);
                return params;
            }
        };
        // Uses Volley's default timeout, retry count and backoff.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        // Requests go through the one shared queue held by VolleySingleton.
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * A null or empty body is ignored, leaving the launch screen with no dialog. Otherwise the
     * JSON "return" field picks the route: success, verify, suspended or "imei not found",
     * compared case-insensitively. Any other value falls through to the logging and analytics
     * alone. Bad JSON or a missing key throws and lands in the catch.
     */
    protected void parseResponse(String response) {
        if (response != null && (response.length() != 0)) {
            //Parsing JSON
            try {
                JSONObject jObjstats = new JSONObject(response);
                //Get value of "return" key
                status = jObjstats.getString("return");
                if (status.equalsIgnoreCase("success")) {
                    //Get job order status from server
                    JobStatus = jObjstats.getString("status");
                    // Only an active job touches the flag: a stored "true", "suspended" (any case,
                    // so it matches the "SUSPENDED" written below) or unset value becomes "true";
                    // "false" stays "false"; any other stored value is left alone. Splash runs
                    // whether or not the job is active.
                    if (JobStatus.equalsIgnoreCase("active")) {
                        //Get job preference
                        JobPref = sharedPreferences.getString(JOB_KEY, "");
                        //If job preference is true or suspended or empty string
                        if (JobPref.equalsIgnoreCase("true") || JobPref.equalsIgnoreCase("suspended") || JobPref.equalsIgnoreCase("")) {
                            SavePreferences(JOB_KEY,"true");
                        } else if (JobPref.equalsIgnoreCase("false")) {
                            SavePreferences(JOB_KEY,"false");
                        }
                    }
                    //Call Splash Screen
                    Splash();
                } else if (status.equalsIgnoreCase("verify")) {
                    //Get reason from server
                    reason = jObjstats.getString("reason");
                    //If account is not complete
                    if (reason.contains("complete")) {
                        // A reason containing "complete" anywhere, for example "incomplete
                        // profile", sends the driver to ProfileRegisterActivity; any other reason
                        // shows the not-yet-active dialog, whose button dials support.
                        Toast.makeText(LaunchActivity.this,"Please complete your registration",Toast.LENGTH_LONG).show();
                        intent = new Intent(this, ProfileRegisterActivity.class);
                        // finish removes this screen, so Back from the next one does not return to
                        // the launch checks.
                        startActivity(intent);
                        //Transition of the activity
                        finish();
                    } else {
                        //If account not active yet
                        ErrDialog(null, "Thank you for registering with us \n Account not activate", "Call support", null);
                    }

                } else if (status.equalsIgnoreCase("suspended")){
                    //If account suspended
                    //Set job preference as suspended
                    SavePreferences(JOB_KEY,"SUSPENDED");
                    // The flag is stored before the dialog appears. "Continue" opens the main
                    // screen without finishing this activity, while "Call support" opens the
                    // dialer.
                    ErrDialog(null, "Account been suspended", "Continue", "Call support");
                } else if (status.equalsIgnoreCase("imei not found")){
                    //If device is not registered
                    intent = new Intent(this, OnBoardActivity.class);
                    // An unregistered device goes to onboarding, and this screen is finished.
                    startActivity(intent);
                    //Transition of the activity
                    finish();
                }

                // Reached for every status that parsed, including unrecognised ones; the analytics
                // screen name carries the raw status, for example "Login : suspended". On success
                // it runs before Splash's delayed navigation.
                Log.i(TAG,"Login : "+status);
                mTracker.setScreenName("Login : "+ status);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                // Covers invalid JSON and missing "return", "status" or "reason" keys; the single
                // "Call support" button opens the dialer.
                ErrDialog(null, "Unknown account status", "Call support", null);
            }
        }
    }

    // Make Launching App for 2 seconds
    private void Splash() {
        //Wait for SplashTime
        new Handler().postDelayed(new Runnable() {
            // Fires SPLASH_TIME (2000 ms) after a successful check. That delay adds to the
            // one-second wait in Launch and the network round trip.
            @Override
            public void run() {
                //Open New Main Activity
                intent = new Intent(LaunchActivity.this, NewMainActivity.class);
                startActivity(intent);
                //Transition of the activity
                finish();
            }
        }, SPLASH_TIME);
    }

    /**
     * Ends the indexing action begun in onStart while client is still connected, then disconnects
     * it.
     */
    @Override protected void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Launch Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.priletor.roaderappdriver/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);

        Log.i(TAG,"onStop");
        client.disconnect();
    }

    /**
     * Returning from the background reruns Launch, so network, GPS and account status are checked
     * again; this is how a user coming back from the GPS settings screen gets a fresh check.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG,"onRestart");
        Launch();
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a hint and arms the flag for 2000 ms; a second press within
        // that window performs the normal back, which finishes the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * commit writes synchronously and blocks until the value is stored, so the flag is saved
     * before the caller's next step runs.
     */
    private void SavePreferences(String key, String value) {
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Buttons are chosen by matching btn1, and btn2 for the two-button dialogs, case-insensitively
     * against fixed labels; a btn1 matching no branch leaves the dialog without buttons. title may
     * be null, which gives an untitled dialog.
     */
    private void ErrDialog(String title, String msg, String btn1, String btn2) {
        builder = new AlertDialog.Builder(this, R.style.MyAppDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        if (btn1.equalsIgnoreCase("Call support")) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_DIAL opens the dialer with the number and needs no run-time permission.
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0300000000"));
                    startActivity(intent);
                    dialog.dismiss();
                }

            });
        } else if (btn1.equalsIgnoreCase("Settings")) {
            //Open GPS Setting Page
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The settings screen opens on top of this one; when the user comes back,
                    // onRestart runs Launch again.
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        } else if (btn1.equalsIgnoreCase("Continue") && btn2.equalsIgnoreCase("Call support")) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the main screen but leaves this activity in the back stack.
                    intent = new Intent(LaunchActivity.this, NewMainActivity.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Call Company support number
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0300000000"));
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        } else if (btn1.equalsIgnoreCase("Ok")) {
            // "Ok" serves connectivity and request failures; because it closes the activity, the
            // user must start the app again to retry.
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Close the launcher activity
                    finish();
                }
            });
        }else if(btn1.equalsIgnoreCase("I have an account") && btn2.equalsIgnoreCase("Register")){
            // The positive button leads to login and the negative to PersonalInfoActivity; neither
            // one finishes this activity.
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Go to Login Activity
                    intent = new Intent(LaunchActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Call Register Activity
                    intent = new Intent(LaunchActivity.this, PersonalInfoActivity.class);
                    startActivity(intent);
                }
            });
        }
        // Non-cancelable, so Back or an outside tap cannot dismiss it; show is skipped while
        // paused, since onPause clears mIsRunning.
        builder.setCancelable(false);
        if (mIsRunning) {
            builder.create().show();
        }
    }

}
