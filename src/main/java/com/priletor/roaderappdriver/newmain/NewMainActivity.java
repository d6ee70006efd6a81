/*
 * Driver home screen. It shows the stored online/offline state, loads the driver profile, persists
 * it, and then builds three job tabs. onCreate sets up the toolbar, reads application-level values
 * and calls initViews before JobStatus, because JobStatus reads the preferences and views that
 * initViews sets. It posts the IMEI to the profile endpoint only when both network and GPS are
 * available. parseResponse fills the header, saves profile fields to the "RoaderDriver"
 * preferences and then creates the TabLayout and ViewPager, so the tabs and the static tabLayout
 * exist only after a non-empty response. Tapping the status icon toggles the stored job flag,
 * together with its icon, notification and snackbar.
 */
package com.priletor.roaderappdriver.newmain;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.Tracker;
import com.priletor.roaderappdriver.LaunchActivity;
import com.priletor.roaderappdriver.WelreNex.WelrenexActivity;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.income.IncomeActivity;
import com.priletor.roaderappdriver.referral.ReferralActivity;
import com.priletor.roaderappdriver.utils.AboutActivity;
import com.priletor.roaderappdriver.utils.Logging;
import com.priletor.roaderappdriver.utils.NewsFeedActivity;
import com.priletor.roaderappdriver.utils.RoundedTransformation;
import com.priletor.roaderappdriver.utils.SupportActivity;
import com.priletor.roaderappdriver.utils.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewMainActivity extends AppCompatActivity  implements View.OnClickListener{

    private static final String TAG = "NewMainActivity";
    /**
     * Preference key for a saved tab position; read in initViews.
     */
    private static final String CURRENT_TAB = "tab";

    /**
     * Keys under which parseResponse stores profile fields; any reader of these preferences must
     * use the same strings.
     */
    private static final String DRV_ID = "id", DRV_PROF = "profile", DRV_NAME = "name", DRV_PHONE = "phone";
    private static final String DRV_EMAIL = "email", DRV_PLATE = "plate", DRV_IC = "ic", DRV_CAR_TYPE = "car_type";
    private static final String DRV_RATE = "rate", DRV_REFERRAL = "referral", DRV_CANCEL = "cancel", VEHICLE_TYPE = "VehicleType";

    private static final String MyPREFERENCES = "RoaderDriver" ;
    /**
     * Holds the job flag; JobStatus handles "true", "false" and "suspended", and ChangeJob writes
     * only "true" or "false".
     */
    private static final String JOB_KEY = "JobKey";


    private MyApplication myApp;
    private Tracker mTracker;

    private String sendURL, taskURL, mainURL, imei, version;
    private String status, reason, profile;
    private String driver_id, driver_email, driver_name, driver_phone, driver_plate;
    private String driver_ic, driver_type_car, driver_type, driver_profile;
    private String driver_prepaid, driver_point, driver_referral, driver_cancel, driver_rate;
    private String driver_butler, driver_delivery;

    private TextView tvName, tvPlate, tvIC;
    private TextView tvCarType, tvPrepaid, tvPoints, tvCancelCounter;
    private TextView tvVersion, tvWarning, tvInternet;

    private ImageView imgProfile, imgStatus;
    private Intent intent;
    private ProgressBar progressBar;

    private SharedPreferences sharedpreferences;
    private String JobStatus, vehicleType;

    private int tab_selected;
    private String tabPosition;
    private Toolbar mToolbar;
    /**
     * One fixed id, so each notify replaces the previous status notification and cancel removes
     * it.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final int SPLASH_TIME = 2000; //2seconds
    /**
     * Static so setTabTitle can reach it without an instance; it is null until parseResponse
     * assigns it.
     */
    public static TabLayout tabLayout;
    /**
     * Set by the first back press and cleared 2000 ms later by a delayed runnable in
     * onBackPressed.
     */
    private boolean doubleBackToExitPressedOnce = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        setUpToolbar();

        myApp = (MyApplication) getApplicationContext();

        imei = myApp.getImei();
        mTracker = myApp.getDefaultTracker();
        mainURL = myApp.mainURL;
        version = myApp.versionName;

        taskURL = getResources().getString(R.string.task_profile);
        sendURL = mainURL + taskURL;


        // Must run before JobStatus, which reads sharedpreferences, imgStatus and tvWarning from
        // this method.
        initViews();

        JobStatus();

        //Check internet
        if(myApp.isNetworkAvailable()){

            // With network but no GPS, no request is sent, so the tabs are never built and only
            // the message is shown.
            if (myApp.isGPSAvailable()) {

                sendJSONRequest();

            } else {

                tvInternet.setVisibility(View.VISIBLE);
                tvInternet.setText("Please turn on GPS");

            }

        } else {

            // No request is sent here either; tvInternet shows whatever text the layout gives it.
            tvInternet.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);

        }


        Log.i(TAG, "Running the job fragment");
    }


    public void initViews() {

        //Initialize SharedPreference
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Returns an empty string when no tab position was ever stored.
        tabPosition = sharedpreferences.getString(CURRENT_TAB,"");

        tvName = (TextView) findViewById(R.id.tvName);
        tvPlate = (TextView) findViewById(R.id.tvPlate);
        tvIC = (TextView) findViewById(R.id.tvIC);
        tvCarType = (TextView) findViewById(R.id.tvCarType);
        tvPrepaid = (TextView) findViewById(R.id.tvPrepaid);
        tvPoints = (TextView) findViewById(R.id.tvPoints);
        tvCancelCounter = (TextView) findViewById(R.id.tvCancelCounter);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvWarning = (TextView) findViewById(R.id.tvWarning);
        tvInternet = (TextView) findViewById(R.id.tvInternet);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // For a versionName of "1.2" this shows "v 1.2 ".
        tvVersion.setText("v "+version+" ");

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgStatus = (ImageView) findViewById(R.id.imgStatus);
        // Clicks are routed to this activity's onClick, which switches on the view id.
        imgStatus.setOnClickListener(this);


    }


    private void setUpToolbar(){

        mToolbar = (Toolbar) findViewById(R.id.toolbar2);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // getSupportActionBar is non-null here because setSupportActionBar was just called
            // with a non-null toolbar.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

    }

    /**
     * Only the IMEI is sent, so the server picks the profile by device rather than by the plate
     * used at login.
     */
    private void sendJSONRequest(){

        //Show progress bar
        progressBar.setVisibility(View.VISIBLE);

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){
                        parseResponse(response);

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError response){

                        // On failure only the spinner is hidden; parseResponse never runs, so no
                        // tabs are created.
                        progressBar.setVisibility(View.INVISIBLE);

                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("imei", imei);
                return params;
            }
        };

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);

    }



    private void parseResponse( String response ) {

        // Hidden first so every path below, including the empty and exception cases, clears the
        // spinner.
        progressBar.setVisibility(View.INVISIBLE);

        if (response != null && response.length() != 0) {

            try {

                JSONObject jObjstats = new JSONObject(response);
                status = jObjstats.getString("return");

                // On a non-success status the reason is stored but not shown, and the tabs are
                // still built below.
                if (!status.equalsIgnoreCase("success")) {

                    reason = jObjstats.getString("reason");

                } else if (status.equalsIgnoreCase("success")) {

                    // getString returns a nested object as its JSON text, which is then parsed
                    // again.
                    profile =  jObjstats.getString("profile");
                    JSONObject jProfile = new JSONObject(profile);

                    // Any missing key throws and skips to the catch, so fields after it keep their
                    // previous values and none of the preferences below are saved.
                    driver_id = jProfile.getString("Driver_ID");
                    driver_name = jProfile.getString("Name");
                    driver_email = jProfile.getString("Email");
                    driver_profile = jProfile.getString("Image_Profile");
                    driver_phone = jProfile.getString("Phone");
                    driver_type = jProfile.getString("Type");
                    driver_type_car = jProfile.getString("Type_Car");
                    driver_prepaid = jProfile.getString("Prepaid");
                    driver_point = jProfile.getString("Point");
                    driver_plate = jProfile.getString("Taxi_No");
                    driver_ic = jProfile.getString("IC");
                    driver_rate = jProfile.getString("Rating");
                    driver_referral = jProfile.getString("Referral");
                    driver_cancel = jProfile.getString("Cancel");

                    //Load the picture; an empty path (no photo) loads nothing, as Picasso refuses it
                    Picasso.with(this).load(driver_profile.isEmpty() ? null : driver_profile)
                            .transform(new RoundedTransformation(100, 5))
                            .resize(100, 100)
                            .centerCrop().into(imgProfile);

                    tvName.setText(driver_name);
                    tvPlate.setText(driver_plate);
                    // For example "Sedan (budget)", the car type followed by the driver type in
                    // brackets.
                    tvCarType.setText(driver_type_car+" ("+driver_type+")");
                    // Prepaid is shown as received, prefixed with the currency, e.g. "MYR 25.00".
                    tvPrepaid.setText("MYR "+driver_prepaid);
                    tvPoints.setText("Points : "+driver_point);
                    tvCancelCounter.setText("Cancel : "+driver_cancel);

                    // Each call commits synchronously, so this block performs twelve separate
                    // preference writes.
                    SavePreferences(DRV_ID, driver_id);
                    SavePreferences(DRV_PROF, driver_profile);
                    SavePreferences(DRV_NAME, driver_name);
                    SavePreferences(DRV_PHONE, driver_phone);
                    SavePreferences(DRV_EMAIL, driver_email);

                    SavePreferences(DRV_PLATE, driver_plate);
                    SavePreferences(DRV_IC, driver_ic);
                    SavePreferences(DRV_CAR_TYPE, driver_type_car);
                    SavePreferences(DRV_RATE, driver_rate);

                    SavePreferences(DRV_REFERRAL, driver_referral);
                    SavePreferences(DRV_CANCEL, driver_cancel);
                    SavePreferences(VEHICLE_TYPE, driver_type);


                }


            } catch (Exception ex) {

                // Logs the raw response with the exception, and execution then carries on to build
                // the tabs.
                Logging.T(this, TAG+"\n" +response+"\n"+ex);


            }

            //Start tab here
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            // Reached after any non-empty response, whether success, server failure or parse
            // error, so the tabs always appear once a body arrives.
            tabLayout.addTab(tabLayout.newTab().setText("ACTIVE"));
            tabLayout.addTab(tabLayout.newTab().setText("JOB LIST"));
            tabLayout.addTab(tabLayout.newTab().setText("HISTORY"));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

            // The tab count of 3 matches the three positions NewMainAdapter.getItem handles.
            NewMainAdapter adapter = new NewMainAdapter
                    (getSupportFragmentManager(), tabLayout.getTabCount());

            //Keep all tabs loaded so the fragments are not reloaded
            viewPager.setOffscreenPageLimit(3);

            viewPager.setAdapter(adapter);
            // Page swipes select the matching tab here, and the listener below moves the pager
            // when a tab is tapped, keeping the two in step.
            viewPager.addOnPageChangeListener(
                    new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            if (tabPosition.length() != 0)
                viewPager.setCurrentItem(Integer.parseInt(tabPosition));


        } else {
            // An empty body is only logged; no tabs are created.
            Logging.t(this, TAG+"\n"+response);

        }


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){

            case R.id.menu_support :

                intent = new Intent(this, SupportActivity.class);
                startActivity(intent);

                break;

            case R.id.menu_about:

                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);

                break;

            case R.id.menu_income:

                // Income, top-up and referral all require the driver type "budget" or "teks1m",
                // case-insensitive; before the profile loads driver_type is null, so these menus
                // show the message instead.
                if (driver_type != null && (driver_type.equalsIgnoreCase("budget") || driver_type.equalsIgnoreCase("teks1m"))) {

                    intent = new Intent(this, IncomeActivity.class);
                    startActivity(intent);

                } else {

                    Logging.t(this,"Currently not available");

                }

                break;

            case R.id.menu_news:

                intent = new Intent(this, NewsFeedActivity.class);
                startActivity(intent);

                break;

            case R.id.menu_topup:

                if (driver_type != null && (driver_type.equalsIgnoreCase("budget") || driver_type.equalsIgnoreCase("teks1m"))) {

                    intent = new Intent(this, WelrenexActivity.class);
                    startActivity(intent);

                } else {

                    Logging.t(this,"Currently not available");

                }

                break;

            case R.id.menu_share:

                if (driver_type != null && (driver_type.equalsIgnoreCase("budget") || driver_type.equalsIgnoreCase("teks1m"))) {

                    intent = new Intent(this, ReferralActivity.class);
                    startActivity(intent);

                } else {

                    Logging.t(this,"Currently not available");

                }

                break;


            default:
                break;
        }


        // Returns the superclass result even for handled items.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reopens the same private preferences file each time and commits synchronously; the boolean
     * result of commit is not checked.
     */
    private void SavePreferences(String key, String value){

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.commit();

    }


    /**
     * Type 0 posts an ongoing notification that the user cannot swipe away; type 1 posts a
     * notification and then cancels the same id, so it ends with none shown.
     */
    private void sendNotification(int type) {

        Intent intent = new Intent(this, LaunchActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so tapping the
        // notification always opens LaunchActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon_online);

        builder.setContentIntent(contentIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_online));
        builder.setContentTitle("Roader Crew");
        builder.setContentText("You are online");
        builder.setSubText("Tap to open the apps");
        if (type == 0) {

            builder.setOngoing(true);

        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_ID, builder.build());

        if (type == 1)
            notificationManager.cancel(NOTIFICATION_ID);


    }


    @Override
    public void onBackPressed() {

        // The second press within 2000 ms of the first falls through to the normal back behaviour
        // and leaves the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Logging.t(this, "Please click BACK again to exit");

        // The Handler is bound to the main looper, so the flag is reset on the UI thread 2000 ms
        // after the first press.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.imgStatus :

                // Only the status icon registers this listener, so this is the only case.
                ChangeJob();

                break;

        }

    }


    @Override
    protected void onStop() {
        super.onStop();

    }


    private void JobStatus(){

        // Defaults to an empty string, which matches no branch below and leaves the layout's icon
        // and any existing notification unchanged.
        JobStatus = sharedpreferences.getString(JOB_KEY,"");

        if (JobStatus.equalsIgnoreCase("true")) {


            imgStatus.setImageResource(R.drawable.icon_online);
            sendNotification(0);


        } else if (JobStatus.equalsIgnoreCase("false")) {

            imgStatus.setImageResource(R.drawable.icon_offline);
            sendNotification(1);

        } else if (JobStatus.equalsIgnoreCase("suspended")) {

            imgStatus.setImageResource(R.drawable.icon_suspend);
            // A suspended driver also sees the warning text, and the status notification is
            // removed.
            tvWarning.setVisibility(View.VISIBLE);
            sendNotification(1);

        }

    }


    private void ChangeJob(){

        // Only "true" and "false" toggle; "suspended" or a missing value makes the tap do nothing.
        JobStatus = sharedpreferences.getString(JOB_KEY,"");

        if (JobStatus.equalsIgnoreCase("true")) {

            imgStatus.setImageResource(R.drawable.icon_offline);
            sendNotification(1);
            // The new value is saved after the icon and notification change, so JobStatus shows
            // the same state on the next launch.
            SavePreferences(JOB_KEY, "false");

            // Attached to the content root so it shows regardless of which tab is visible.
            final Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "You are offline", Snackbar.LENGTH_LONG);
            snackBar.setAction("Dismiss", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    snackBar.dismiss();
                }
            });
            snackBar.setActionTextColor(Color.RED);

            snackBar.show();




        } else if (JobStatus.equalsIgnoreCase("false")) {

            imgStatus.setImageResource(R.drawable.icon_online);
            sendNotification(0);
            SavePreferences(JOB_KEY, "true");

            final Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "You are online", Snackbar.LENGTH_LONG);
            snackBar.setAction("Dismiss", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    snackBar.dismiss();
                }
            });
            snackBar.setActionTextColor(Color.RED);

            snackBar.show();


        }

    }


    /**
     * For counter "4" and tab 1 the title becomes "JOB LIST (4)"; tab values other than 0 to 2 are
     * ignored, and so is a call while tabLayout is null (TabActive hosted by unused.NewBookingActivity
     * before this screen has built its tabs).
     */
    public static void setTabTitle(String counter, int tab) {
        if (tabLayout == null) return;

        if(tab == 0) {

            tabLayout.getTabAt(tab).setText("ACTIVE"+" ("+ counter+")");

        } else if (tab == 1) {

            tabLayout.getTabAt(tab).setText("JOB LIST"+" ("+ counter+")");

        } else if (tab == 2) {

            tabLayout.getTabAt(tab).setText("HISTORY"+" ("+ counter+")");

        }



    }


}
