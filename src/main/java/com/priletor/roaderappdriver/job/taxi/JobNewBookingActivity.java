/*
 * Shows one incoming taxi booking over the lock screen and lets the driver accept it before a
 * countdown runs out. onCreate reads the booking reference from the launching intent and binds the
 * views. It then POSTs imei and booking_ref to the booking details endpoint, and parseResponse
 * copies the "pending" JSON into string fields that setValues writes into the views. A 30-second
 * CountDownTimer closes the screen unless it is cancelled first. Tapping Accept POSTs to the
 * pick-customer endpoint, and parseResponseAccept either stores tab "1" and opens NewMainActivity,
 * or shows a toast matching the server's reason.
 */
package com.priletor.roaderappdriver.job.taxi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.newmain.NewMainActivity;
import com.priletor.roaderappdriver.utils.Utils;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JobNewBookingActivity extends AppCompatActivity {

    // LogCat tag
    private static String TAG = "JobAppearActivity";

    /**
     * Same preferences file name as the adapter uses; CURRENT_TAB is the key written after a
     * successful accept.
     */
    private static final String MyPREFERENCES = "RoaderDriver"; //shared preferences file name
    private static final String CURRENT_TAB = "tab";
    private MyApplication myApp;
    /**
     * Booking fields are written by parseResponse and read by setValues, and status, reason and
     * error hold the latest server reply. sendURL is the details endpoint and sendURL2 the accept
     * endpoint; each is mainURL followed by a string resource.
     */
    private String imei, mainURL, sendURL, sendURL2, taskURL, taskURL2,BookingRef, PickupDate, PickupTime, PickupAddress, DropOff, Distance, TimeTag, Tips,TaxiType,
            error, pending, status, reason, ServiceType, BookingTag, Est, Note, EstMax;
    private ProgressBar progressBar;
    private TextView tvBookingRef, tvPickupDate, tvPickupTime, tvPickupAddress, tvDropOff, tvDistance, tvEstimate, tvNote, tvTips, tvTimer;

    private AppCompatButton btnCancel, btnAccept;
    private Utils utils;
    private SharedPreferences sharedPreferences;
    /**
     * acceptEnabled makes only the first Accept tap send a request; only a failed request sets it
     * back to true.
     */
    private boolean acceptEnabled = true, extraFlag = true;
    /**
     * Both values are in milliseconds, so 30000 / 1000 gives about 30 ticks, and onTick divides by
     * the step to show whole seconds.
     */
    private static int COUNT_DOWN_TOTAL_TIME = 30000, // 30 sec in total
            COUNT_DOWN_STEP_VALUE = 1000; // every 1 sec we take some action
    private LinearLayout layer_date; //layer for booking tag
    /**
     * Created in startCountDown and cancelled on Cancel, on a successful accept and in onDestroy,
     * so onTick and onFinish stop once the screen is left.
     */
    private CountDownTimer cdt; //closes the screen when the time to accept runs out

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_appear);

        // The application object supplies the imei and the base URL, and both endpoint URLs are
        // built once here and reused by getData and AcceptBooking.
        myApp = (MyApplication) getApplicationContext();
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_bookingDetails);
        taskURL2 = getResources().getString(R.string.task_pickcustomer);
        sendURL = mainURL +  taskURL;
        sendURL2 = mainURL + taskURL2;
        utils = new Utils();
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        //to make this screen visible over the screen lock //
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //--- Extract the booking reference from the intent --///
       try{
            // With no extras, BookingRef stays null until a details reply sets it, and any
            // exception while reading extras is only logged.
            Bundle extra =getIntent().getExtras();
            if (extra != null) {
                BookingRef =extra.getString("booking_ref");
            }

        }catch (Exception ex){
            Log.e("Shortcut Extra",ex.toString());
        }

        // Views are bound first because the details reply and the timer both write into them.
        // startCountDown runs before setOnClick, so cdt exists by the time Cancel can call
        // cdt.cancel().
        InitViews();
        getData();
        SoundNotification();
        startCountDown();
        setOnClick();
    }

    @Override
    protected void onDestroy() {
        cdt.cancel();
        super.onDestroy();
    }

    /**
     * Sends imei and booking_ref as form parameters to the details endpoint. A failure is only
     * logged, so the screen stays unfilled until the timer closes it.
     */
    private void getData(){
        // Creating volley request obj
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG + " Error Response: ", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", imei); //key,value
                params.put("booking_ref", BookingRef);
                return params;
            }
        };
        //Adding the string request to the queue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Handles the details reply. Null or empty text is ignored, and a JSON error or a missing key
     * is caught and logged, which leaves the views unfilled.
     */
    private void parseResponse(String response){
        // parsing json object response
        // response will be a json object
        if (!(response == null) && !(response.length() == 0)) {
            try {
                JSONObject jObjstats = new JSONObject(response);
                status = jObjstats.getString("return");

                // For any "return" other than success, the same value is compared with "No
                // Customers Found", ignoring case. Only that text shows a toast and closes the
                // screen; any other value leaves the screen and timer running.
                if(!status.equalsIgnoreCase("success")) {
                    reason = jObjstats.getString("return");

                    if(reason.equalsIgnoreCase("No Customers Found")){
                        Toast.makeText(JobNewBookingActivity.this, "No booking at current time", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                else if (status.equalsIgnoreCase("success")) {
                    pending = jObjstats.getString("pending");
                    // "pending" is read with getString and parsed a second time, which works
                    // whether the server sends a nested object or JSON text.
                    JSONObject jBooking = new JSONObject(pending); //pending booking

                    //assign json into string
                    BookingRef = jBooking.getString("booking_ref");
                    PickupAddress = jBooking.getString("from_point");
                    DropOff = jBooking.getString("dest_point");
                    // PickupTime and PickupDate both start from the same pickup_datetime value;
                    // utils then converts one with Time12hrs and the other with DateFormat.
                    PickupTime  = jBooking.getString("pickup_datetime");
                    PickupDate  = jBooking.getString("pickup_datetime");
                    Tips  = jBooking.getString("tips");
                    ServiceType  = jBooking.getString("service_type");
                    TimeTag = jBooking.getString("time_tag");
                    TaxiType = jBooking.getString("taxi_type_id");
                    Distance = jBooking.getString("distance");
                    BookingTag = jBooking.getString("booking_tag");
                    Est = jBooking.getString("est_fare");
                    EstMax = jBooking.getString("est_fare_max");
                    Note = jBooking.getString("notes");
                    //change the pickup time to 12hrs time
                    PickupTime = utils.Time12hrs(PickupTime);
                    PickupDate = utils.DateFormat(PickupDate);

                    // setValues runs only after every field is assigned, because it calls
                    // equalsIgnoreCase on BookingTag.
                    setValues();
                }
            } catch (Exception e) {
                Log.i(TAG,e.getMessage());
            }
        }
    }

    private void setOnClick(){
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared right after the request is queued, so a second tap while the
                // first reply is pending sends nothing.
                if(acceptEnabled) {
                    AcceptBooking();
                    acceptEnabled = false;
                }
            }
        });

        // Cancel stops the timer before finish, so onTick and onFinish no longer run against a
        // closed screen; it does not tell the server anything.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdt.cancel(); //to stop the timer when hit cancel
                finish();
            }
        });
    }

    private void startCountDown() {

        cdt = new CountDownTimer(COUNT_DOWN_TOTAL_TIME,
                COUNT_DOWN_STEP_VALUE) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 29400 ms left, integer division by 1000 shows "29".
                tvTimer.setText("" + millisUntilFinished/COUNT_DOWN_STEP_VALUE);
            }

            @Override
            public void onFinish() {
                // Running out of time only closes the screen; no decline is sent to the server.
                finish();
            }
        };
        cdt.start();
    }

    /**
     * Adds units and currency labels to the values. For example, Distance "12.5" shows "12.5 KM",
     * and Est "20" with EstMax "30" shows "MYR (20 - 30)".
     */
    private void setValues(){
        tvBookingRef.setText(BookingRef);
        tvPickupDate.setText(PickupDate);
        tvPickupTime.setText(PickupTime);
        tvDistance.setText(Distance + " KM");
        tvTips.setText("TIPS: MYR " + Tips);
        tvPickupAddress.setText(PickupAddress);
        tvEstimate.setText("MYR (" + Est + " - " + EstMax + ")");
        tvNote.setText(Note);
        tvDropOff.setText(DropOff);
        progressBar.setVisibility(View.GONE);

        // check if booking tag is 1 = Immediate Booking, 0 = Future Booking for mileage and date color display
        if(BookingTag.equalsIgnoreCase("0")){
            layer_date.setBackgroundColor(getResources().getColor(R.color.yellow));
        }

    }

    private void InitViews() {
        tvBookingRef = (TextView)  findViewById(R.id.tvBookingRef);
        tvPickupDate = (TextView) findViewById(R.id.tvPickupDate);
        tvPickupTime = (TextView) findViewById(R.id.tvPickupTime);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvTips = (TextView) findViewById(R.id.tvTips);
        tvPickupAddress = (TextView) findViewById(R.id.tvPickupAddress);
        tvEstimate = (TextView) findViewById(R.id.tvEstimate);
        // The notes text is shown in the view with id tvTotalPrice, and btnCancel below is the
        // view with id btnOTW.
        tvNote = (TextView) findViewById(R.id.tvTotalPrice);
        tvDropOff = (TextView) findViewById(R.id.tvDropOff);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        layer_date = (LinearLayout) findViewById(R.id.layer_1);
        btnCancel = (AppCompatButton) findViewById(R.id.btnOTW);
        btnAccept = (AppCompatButton) findViewById(R.id.btnAccept);

        progressBar =(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the default notification sound once. A missing ringtone or a playback error is caught
     * and printed, so onCreate carries on.
     */
    private void SoundNotification(){
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends imei and the current BookingRef to the pick-customer endpoint; a network failure is
     * shown and Accept can be tapped again.
     */
    private void AcceptBooking(){
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponseAccept(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Volley " + error.toString());
                acceptEnabled = true;
                Toast.makeText(JobNewBookingActivity.this, "Check your internet connection", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", imei); //key,value
                params.put("booking_ref", BookingRef);
                return params;
            }
        };
        //Adding the string request to the queue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Handles the accept reply. Null or empty text is ignored, and parse errors are caught and
     * logged.
     */
    private void parseResponseAccept(String response){
        if (!(response == null) && !(response.length() == 0)) {
            try {
                JSONObject jObjstats = new JSONObject(response);
                status = jObjstats.getString("return");
                if (!status.equalsIgnoreCase("success")) {
                    // Any status other than success reads "reason" (or "") into error. Reasons are
                    // matched by substring in the order "4 hour", "prepaid", "point", and the first
                    // match picks the toast, so a reason mentioning both prepaid and point shows
                    // the prepaid message.
                    error = jObjstats.optString("reason");
                }
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(this, "Congratulations, you get the job \n Please call customer", Toast.LENGTH_LONG).show();
                    // Stores "1" under key "tab" in the RoaderDriver file before NewMainActivity
                    // starts. commit writes synchronously, so the write has finished by then.
                    SavePreferences(CURRENT_TAB, "1");
                    cdt.cancel(); //to stop the timer when hit cancel

                    Intent intent = new Intent(this, NewMainActivity.class);
                    startActivity(intent);

                    finish();
                } else {
                    // Error
                    if (error.contains("4 hour")) {
                        Toast.makeText(this, "You already have pickup less than 4 hours", Toast.LENGTH_LONG).show();
                    }else if(error.contains("prepaid")){
                        Toast.makeText(this, "Insufficient prepaid, Please reload", Toast.LENGTH_LONG).show();
                    }else if(error.contains("point")){
                        Toast.makeText(this, "Insufficient point, Please read at news feed", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(this, "Didnt get the job", Toast.LENGTH_LONG).show();
                        Log.i(TAG, "Didnt get the job:" + status);
                    }
                }
                Log.i(TAG, "Login : " + status);

            } catch (Exception ex) {
                Log.i(TAG, "Catch Error:" + ex);
            }
        }
    }

    /**
     * Reopens the preferences file on each call, and commit blocks the calling thread until the
     * write is done.
     */
    private void SavePreferences(String key, String value){
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
