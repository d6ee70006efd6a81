/*
 * Runs the driver's home screen: a navigation drawer whose header shows a profile fetched over
 * HTTP, and a content frame that swaps between news, job, account and top-up fragments. onCreate
 * wires the views, picks the first fragment from a one-shot "go" flag and posts the profile
 * request. parseResponse then fills the header and copies the profile fields into the shared
 * "RoaderDriver" preferences file. The toolbar switch shows an online, offline or suspended status
 * read from that file; the chooser dialog writes a new status, and checkJobStatus redraws it and
 * posts or clears a status notification. JobStatus is set only by checkJobStatus, which first runs
 * from onCreateOptionsMenu, so the suspended checks depend on the options menu having been built.
 */
package com.priletor.roaderappdriver.unused;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.Tracker;
import com.priletor.roaderappdriver.LaunchActivity;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.utils.AboutActivity;
import com.priletor.roaderappdriver.utils.RoundedTransformation;
import com.priletor.roaderappdriver.utils.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Setting key that records whether the drawer has already been shown to the user.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A reference to the drawer
     */
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private MenuItem filterMenuItem;
    private TextView tvSwitch;
    private TextView tvHeader;
    private Toolbar mToolbar;
    /**
     * Index of the chosen drawer entry: 0 news, 1 jobs, 2 find job, 3 account, 4 top-up. It is
     * saved across recreation and used as a menu index in onRestoreInstanceState, so these numbers
     * must follow the menu's item order.
     */
    private int mCurrentSelectedPosition;
    /**
     * Set to true when onCreate receives a saved state.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Mirrors the PREF_USER_LEARNED_DRAWER setting, which is stored as the text "true" or "false"
     * and not as a boolean.
     */
    private boolean mUserLearnedDrawer;
    private TextView name, plate, prepaid;
    private RatingBar rating;
    private ImageView imageTaxi;
    private ImageView imageProfile = null;
    private Bitmap bm;
    private ImageButton btnRefresh;
    /**
     * Taken from MyApplication in onCreate and sent as the only POST parameter of the profile
     * request.
     */
    private String imei;
    private String position = "";

    /**
     * Keys under which parseResponse stores the profile fields in the MyPREFERENCES file; anything
     * that reads these values must use the same strings.
     */
    private static final String DRV_PROF = "profile";
    private static final String DRV_ID = "id";
    private static final String DRV_NAME = "name";
    private static final String DRV_PHONE = "phone";
    private static final String DRV_EMAIL = "email";
    private static final String DRV_PLATE = "plate";
    private static final String DRV_IC = "ic";
    private static final String DRV_CAR_TYPE = "car_type";
    private static final String DRV_RATE = "rate";
    private static final String DRV_REFERRAL = "referral";
    private static final String DRV_CANCEL = "cancel";
    /**
     * Used as both key and expected value: a stored "go" (any case) makes onCreate open the job
     * list instead of the news feed.
     */
    private static final String GO = "go";
    /**
     * Key whose value checkJobStatus reads as "true", "false" or "suspended"; the status dialog
     * writes only the first two.
     */
    private static final String JOB_KEY = "JobKey";
    // Driver table variable declaration
    private String driver_id, driver_name, driver_phone, driver_email;
    private String driver_profile, driver_type_car, driver_point, driver_prepaid;
    private String driver_plate, driver_ic, driver_type, driver_rate;
    private String driver_referral, driver_cancel;

    private TextView tvPoints;

    /**
     * The one preferences file shared by sharedpreferences, SavePreferences and the static
     * helpers, so all keys here share a single namespace.
     */
    private static final String MyPREFERENCES = "RoaderDriver";
    /**
     * Milliseconds that the first back press stays armed in onBackPressed.
     */
    private static final int SPLASH_TIME = 2000;
    private boolean doubleBackToExitPressedOnce = false;
    private SharedPreferences sharedpreferences;

    // Variable declaration for server URL
    private MyApplication myApp;
    /**
     * Base server address; sendURL is this plus the task_profile string resource.
     */
    private String mainURL;
    private URL onLineURL;
    private VolleySingleton singleton;
    private RequestQueue requestQueue;
    /**
     * status and reason hold the last profile reply; JobStatus holds the last value checkJobStatus
     * read from JOB_KEY.
     */
    private String sendURL, taskURL, status, reason, JobStatus;
    private String profile;
    private Tracker mTracker;

    // Variable declaration for notification
    public static final int NOTIFICATION_ID = 1;

    /**
     * Replaced by each ErrDialog call, so it only ever refers to the most recent dialog.
     */
    private AlertDialog.Builder builder;

    /**
     * Builds the screen in dependency order: preferences and app-wide values first, then the
     * toolbar, the first fragment, the drawer, and the header views. The profile request is queued
     * only after the header views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_drawer);

        // Initialize SharedPreferences
        sharedpreferences = this.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

    // Initialize MyApplication to call the class
        myApp = (MyApplication) getApplicationContext();
        // imei must be read before sendJSONRequest, because getParams copies it into the POST
        // body.
        imei = myApp.getImei();
        mTracker = myApp.getDefaultTracker();
    // Initialize variable to call the server URL
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_profile);
        // The profile endpoint is the base URL joined directly to the resource path, so one of
        // them must carry the separating slash.
        sendURL = mainURL + taskURL;
    // Volley Singleton
        singleton = VolleySingleton.getInstance();
        requestQueue = singleton.getRequestQueue();

        // tvHeader below is looked up through this drawer layout, so the drawer must be found
        // first.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer);

        // Must run before setUpNavDrawer, which attaches the drawer icon only when mToolbar was
        // found.
        setUpToolbar();
        tvHeader = (TextView) mDrawerLayout.findViewById(R.id.tvHeader);
        tvHeader.setText("Welcome");

        // Setup default view
        if (savedInstanceState == null) {
            // Check if direct from book fragment
            if (sharedpreferences.getString(GO, "").equalsIgnoreCase(GO)) {
                // One-shot flag from the booking flow: the job list is shown with position 1, and
                // the flag is cleared with a synchronous commit so that the next fresh start shows
                // the news feed.
                mCurrentSelectedPosition = 1;
                tvHeader.setText("Job List");
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame, new JobFragment()).commit();
                sharedpreferences.edit().putString(GO, "").commit();
                // If not display news feed
            } else {
                // Runs only on a fresh start; on recreation the fragment manager restores the
                // fragment that was already in the frame, so no transaction is made.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame, new NewsFragment()).commit();
            }
        }

        // Boolean.valueOf yields true only for "true" in any case, so a missing setting (default
        // "false") or any other text counts as not learned.
        mUserLearnedDrawer = Boolean.valueOf(readSharedSetting(this, PREF_USER_LEARNED_DRAWER, "false"));
        if (savedInstanceState != null) {
            // Restores the drawer position after recreation; onRestoreInstanceState later checks
            // the matching menu item.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
        // On the very first run this opens the drawer and records that it has been shown.
        setUpNavDrawer();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);

        // The header is inflated here in code, so its views must be found inside headerLayout and
        // not through findViewById on the activity.
        View headerLayout = mNavigationView.inflateHeaderView(R.layout.drawer_header);
        name = (TextView) headerLayout.findViewById(R.id.taxi_name);
        plate = (TextView) headerLayout.findViewById(R.id.no_plate);
        prepaid = (TextView) headerLayout.findViewById(R.id.prepaid);
        rating = (RatingBar)headerLayout.findViewById(R.id.rating);
        imageTaxi = (ImageView)headerLayout.findViewById(R.id.taxi_type);
        imageProfile = (ImageView) headerLayout.findViewById(R.id.imgv_profile);
        btnRefresh = (ImageButton)headerLayout.findViewById(R.id.btnRefresh);
        // Every header view must be assigned before the request below is queued, because
        // parseResponse writes straight into them when the reply arrives.
        tvPoints = (TextView)headerLayout.findViewById(R.id.points);

        // request the driver profile
        sendJSONRequest();

        // Each entry records its position, sets the title text and swaps the fragment in
        // R.id.frame. Find Job starts a separate activity instead, unless the driver is suspended.
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Marks the tapped entry as checked so the drawer shows the current
                        // section.
                        menuItem.setChecked(true);

                        // Closing drawer on item click
                        mDrawerLayout.closeDrawers();

                        //Check to see which item was being clicked and perform appropriate action
                        switch (menuItem.getItemId()){

                            // News
                            case R.id.navigation_item_1:
                                // Position 0 matches the first menu item, so a restore after
                                // rotation checks the right entry.
                                mCurrentSelectedPosition = 0;
                                tvHeader.setText("News Feed");
                                Toast.makeText(getApplicationContext(), "News Selected", Toast.LENGTH_SHORT).show();
                                Fragment newsFragment = new NewsFragment();
                                FragmentTransaction newsFT = getSupportFragmentManager().beginTransaction();
                                newsFT.replace(R.id.frame, newsFragment);
                                newsFT.commit();
                                break;

                            // My Job
                            case R.id.navigation_item_2:
                                // Same screen that onCreate opens when the "go" flag is set.
                                mCurrentSelectedPosition = 1;
                                tvHeader.setText("Job List");
                                Toast.makeText(getApplicationContext(), "My Job Selected", Toast.LENGTH_SHORT).show();
                                Fragment myJobFragment = new JobFragment();
                                FragmentTransaction trxJobFragment = getSupportFragmentManager().beginTransaction();
                                trxJobFragment.replace(R.id.frame, myJobFragment);
                                trxJobFragment.commit();
                                break;

                            // Find Job
                            case R.id.navigation_item_3:
                                mCurrentSelectedPosition = 2;
                                // JobStatus is whatever checkJobStatus last read; a suspended
                                // driver gets a dialog instead, and the title and fragment stay as
                                // they were.
                                if (!JobStatus.equalsIgnoreCase("SUSPENDED")) {
                                    Toast.makeText(getApplicationContext(), "Find Job Selected", Toast.LENGTH_SHORT).show();
                                    Intent findJob = new Intent(MainActivity.this, NewBookingActivity.class);
                                    startActivity(findJob);
                                } else {
                                    ErrDialog(null, "Sorry, your account is currently suspended", "Ok", null);
                                }
                                break;

                            // Profile
                            case R.id.navigation_item_4:
                                // Shows the account screen in the shared content frame.
                                mCurrentSelectedPosition = 3;
                                tvHeader.setText("Account");
                                Toast.makeText(getApplicationContext(), "Profile Selected", Toast.LENGTH_SHORT).show();
                                Fragment accountFragment = new ProfileFragment();
                                FragmentTransaction userFT = getSupportFragmentManager().beginTransaction();
                                userFT.replace(R.id.frame, accountFragment);
                                userFT.commit();
                                break;

                            // My Topup
                            case R.id.navigation_item_5:
                                // Shows the top-up screen in the shared content frame.
                                mCurrentSelectedPosition = 4;
                                tvHeader.setText("Topup");
                                Toast.makeText(getApplicationContext(), "My Topup Selected", Toast.LENGTH_SHORT).show();
                                Fragment topUpFragment = new WelrenexFragment();
                                FragmentTransaction topUpFT = getSupportFragmentManager().beginTransaction();
                                topUpFT.replace(R.id.frame, topUpFragment);
                                topUpFT.commit();
                                break;
                        }

                        // Returning true tells NavigationView the selection was handled, so it
                        // keeps the item highlighted.
                        return true;
                    }
                });

        // Lets the driver re-run the same profile request after start-up.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(v);
            }
        });

    }

    /**
     * Queues a form-encoded POST to sendURL carrying the imei. Volley delivers the reply on the
     * main thread, where parseResponse updates the views. The error listener does nothing, so a
     * failed request leaves the header and stored values as they were.
     */
    private void sendJSONRequest() {
        StringRequest jsObjRequest = new StringRequest(
                Request.Method.POST,
                sendURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            // POST parameters of the request
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so the imei is read at send
                // time, not when the request object is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", imei);
                return params;
            }
        };

        // Returns at once; the reply arrives later through the listeners above.
        requestQueue.add(jsObjRequest);
    }

    /**
     * Expects an object whose "return" field is "success" and whose "profile" field holds the
     * driver record. Any other return value only stores reason. On success it fills the header and
     * saves the fields to preferences.
     */
    private void parseResponse(String response) {
        // An empty reply shows a toast with the class-name prefix and no details, and changes
        // nothing else.
        if ((response == null) || (response.length() == 0)) {
            Toast.makeText(getApplicationContext(), "MainActivity\n" + response, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // set all output to JSON format
                JSONObject jObjstats = new JSONObject(response);
                // get return value and data use varible
                status = jObjstats.getString("return");

                // A failed reply only records reason, so the header keeps its earlier content.
                if (!status.equalsIgnoreCase("success")) {
                    // get the reason use variable
                    reason = jObjstats.getString("reason");
                } else if (status.equalsIgnoreCase("success")) {
                    // get the data use variable
                    profile = jObjstats.getString("profile");
                    // get all the data in the variable list
                    JSONObject jProfile = new JSONObject(profile);

                    // Get database id
                    driver_id = jProfile.getString("Driver_ID");
                    // getString throws if a key is missing; the catch below then shows a toast,
                    // and fields read before the missing key are already overwritten while the
                    // views and preferences are not.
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

                    // Picasso loads the profile picture in the background and crops it to a
                    // rounded 100 by 100 image; the text fields below are set without waiting for
                    // it. An empty path (no photo) loads nothing, as Picasso refuses it.
                    Picasso.with(this)
                            .load(driver_profile.isEmpty() ? null : driver_profile)
                            .transform(new RoundedTransformation(50, 4))
                            .resize(100, 100)
                            .centerCrop()
                            .into(imageProfile);
                    name.setText(driver_name);
                    plate.setText(driver_plate);
                    // The server's prepaid and point values are shown as they arrive, behind fixed
                    // text prefixes.
                    prepaid.setText("RM " + driver_prepaid);
                    tvPoints.setText("Points : " + driver_point);

                    // Car Type
                    if (driver_type.equalsIgnoreCase("budget")) {
                        // A Type of "budget" in any case picks the budget icon; every other value,
                        // empty included, falls to the other car icon.
                        imageTaxi.setImageResource(R.drawable.car_budget);
                    } else {
                        imageTaxi.setImageResource(R.drawable.car_teks1m);
                    }

                    // Create Save Shared Preferences
                    SavePreferences(DRV_ID, driver_id);
                    // Each call commits on its own, so these are eleven separate synchronous
                    // writes. The car type stored is Type_Car, while the icon above is chosen from
                    // Type.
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
                }
            } catch (Exception ex) {
                // Any parse error, including a "profile" value that is not a JSON object, lands
                // here and shows the raw reply with the exception.
                Toast.makeText(getApplicationContext(), "MainActivity\n" + response + "\n" + ex, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps the drawer position so the same entry can be checked after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Runs after onCreate, so mNavigationView is already set; the saved index is used directly as
     * a menu position, so it must lie between 0 and the number of menu items minus one.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, 0);
        Menu menu = mNavigationView.getMenu();
        menu.getItem(mCurrentSelectedPosition).setChecked(true);
    }

    /**
     * Attaches the click handler to tvSwitch rather than opening a dialog itself; after it runs,
     * each tap on the switch opens the chooser, or the suspended notice if JobStatus is
     * "suspended".
     */
    public void jobRequestStatus() {
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JobStatus.equalsIgnoreCase("SUSPENDED")) {
                    ErrDialog(null, "Choose your job status :", "Online", "Offline");
                } else {
                    ErrDialog(null, "Sorry, your account is currently suspended", "Ok", null);
                }
            }
        });
    }

    /**
     * Reads JOB_KEY and draws the switch to match. "true" also posts an ongoing notification,
     * while "false" and "suspended" clear it. An empty or unknown value leaves the switch as
     * inflated, with no notification. JobStatus becomes "" rather than null when the key is
     * absent.
     */
    private void checkJobStatus() {
        JobStatus = sharedpreferences.getString(JOB_KEY, "");
        if (JobStatus.equalsIgnoreCase("true")) {
            tvSwitch.setText("ONLINE");
            tvSwitch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green_500));
            tvSwitch.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            // Type 0 keeps the notification ongoing while the driver is online.
            sendNotification(0);
            Toast.makeText(getApplicationContext(), "Hi, now you are online", Toast.LENGTH_SHORT).show();
        } else if (JobStatus.equalsIgnoreCase("false")) {
            tvSwitch.setText("OFFLINE");
            tvSwitch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            tvSwitch.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            // Type 1 removes any online notification that was showing.
            sendNotification(1);
            Toast.makeText(getApplicationContext(), "You are offline, see you soon", Toast.LENGTH_SHORT).show();
        } else if (JobStatus.equalsIgnoreCase("suspended")) {
            tvSwitch.setText("SUSPENDED");
            tvSwitch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
            tvSwitch.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            sendNotification(1);
        }
    }

    /**
     * tvSwitch exists only once this menu is inflated, which is why checkJobStatus first runs here
     * and not in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);


        // make whole view clickable
        filterMenuItem = menu.findItem(R.id.menu_switch_job);
        // An item with a custom action view does not pass its own clicks to onOptionsItemSelected,
        // so this listener forwards them by hand.
        filterMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(filterMenuItem);
            }
        });

        tvSwitch = (TextView) filterMenuItem.getActionView().findViewById(R.id.tvSwitch);
        jobRequestStatus();

        checkJobStatus();

        return true;
    }

    /**
     * Handles the support dialog, the About screen and the status switch; all cases then return
     * the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_support:
                ErrDialog("Support", "Tel No\t:000-0000-0000 \n\n E-mail\t:support@company.example", "Ok", null);
                break;

            case R.id.menu_about:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                break;

            case R.id.menu_switch_job:
                jobRequestStatus();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-sends the profile request; a successful reply overwrites the header and the stored
     * profile values.
     */
    public void refresh(View view) {
        sendJSONRequest();
    }

    /**
     * setSupportActionBar runs only when the toolbar exists; setUpNavDrawer depends on that before
     * it calls getSupportActionBar.
     */
    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
    }

    /**
     * Attaches a navigation icon that opens the drawer from the start edge; this needs the toolbar
     * from setUpToolbar.
     */
    private void setUpNavDrawer() {
        if (mToolbar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationIcon(R.drawable.ic_drawer);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }

        // The drawer opens by itself only until the setting holds "true"; it is written with
        // apply, so the write finishes in the background.
        if (!mUserLearnedDrawer) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            mUserLearnedDrawer = true;
            saveSharedSetting(this, PREF_USER_LEARNED_DRAWER, "true");
        }
    }

    /**
     * Type 0 posts an ongoing notification with id NOTIFICATION_ID. Type 1 builds and posts the
     * same notification and then cancels that id, so only the removal remains. The text always
     * says online, and a tap opens LaunchActivity through a pending intent that
     * FLAG_UPDATE_CURRENT updates in place.
     */
    public void sendNotification(int type) {

        // Intent to start the launch Activity when the notification is tapped
        Intent notificationIntent = new Intent(this, LaunchActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Assign here the Notification Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.car_noti);

        // Set the intent that will fired when the user taps the notification.
        builder.setContentIntent(pendingIntent);
        // Add the large icon
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.car_noti));
        //Here you define the title for the notification on status bar
        builder.setContentTitle("Roader Driver");
        //Here you define the message for the notification
        builder.setContentText("You are online");
        builder.setSubText("Tap to open the apps");
        // Keep the notification while the driver is online
        if (type == 0) {
            builder.setOngoing(true);
        }
        //Here you build the notification with all the parameters above
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());

        if (type == 1) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Writes one string with commit, which blocks until the write is done, into the same file that
     * checkJobStatus reads. A value written just before checkJobStatus is therefore already there.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The button labels choose the behaviour. "Ok" in btn1 gives one button that thanks the user.
     * "Online" with "Offline" gives two buttons that store the job status and redraw the switch.
     * Any other pair gives a dialog with no buttons, which can still be dismissed because it is
     * cancelable. btn1 must not be null; btn2 is read only when btn1 is not "Ok".
     */
    private void ErrDialog(String title, String message, String btn1, String btn2) {
        builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAppDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        if (btn1.equalsIgnoreCase("Ok")) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(), "Thanks", Toast.LENGTH_SHORT).show();
                }
            });
        } else if ((btn1.equalsIgnoreCase("Online")) && (btn2.equalsIgnoreCase("Offline"))) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The value is written before checkJobStatus runs, so the switch and the
                    // notification show the new status at once.
                    SavePreferences(JOB_KEY, "true");
                    checkJobStatus();
                }
            });
            builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SavePreferences(JOB_KEY, "false");
                    checkJobStatus();
                }
            });
        }
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * The first back press arms a flag and shows a hint, and a Handler clears the flag after
     * SPLASH_TIME. For example, presses at 0 ms and 1500 ms exit the screen; presses at 0 ms and
     * 2500 ms only show the hint again.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, SPLASH_TIME);
    }

    /**
     * Static form of the preference write that takes any Context; it uses apply, so unlike
     * SavePreferences it returns before the value reaches storage.
     */
    public static void saveSharedSetting(Context ctx, String settingName, String settingValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(settingName, settingValue);
        editor.apply();
    }

    /**
     * Returns defaultValue when the setting has never been written in the MyPREFERENCES file.
     */
    public static String readSharedSetting(Context ctx, String settingName, String defaultValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return sharedPref.getString(settingName, defaultValue);
    }
}
