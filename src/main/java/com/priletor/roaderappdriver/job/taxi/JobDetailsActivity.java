/*
 * Shows one taxi booking passed in through intent extras and lets the driver open the pickup on a
 * map, call the customer, complete the job or cancel it. onCreate reads the extras, binds and
 * fills the views, attaches touch and click handlers, and starts a once-a-second blink of the
 * phone number. Completing and cancelling each POST the device imei and booking reference through
 * Volley to a URL built from the application's base URL. Both replies go to parseResponse, which
 * reads the JSON "return" field and either moves to another screen or opens a dialog through
 * ErrDialog. ErrDialog picks its button actions from the first button's label, and the flags
 * arrivedEnabled and cancelEnabled with the shared progDialog link each request to its listeners.
 */
package com.priletor.roaderappdriver.job.taxi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.newmain.NewMainActivity;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Must be started with the EXTRA_* string extras; EXTRA_STATUS, EXTRA_BOOKING_TAG and EXTRA_NOTE
 * have equalsIgnoreCase called on them directly, so a caller has to supply all three.
 */
public class JobDetailsActivity extends AppCompatActivity {

    private static final String TAG = "Job Details Activity";
    /**
     * Supplies the device imei sent with every request and the base URL that both endpoints are
     * built on.
     */
    private MyApplication myApp;
    private String imei;
    private SharedPreferences sharedpreferences;
    /**
     * Preference key written with "2" after a successful completion, just before NewMainActivity
     * is started.
     */
    private static final String CURRENT_TAB = "tab";
    /**
     * Booking state from the launching intent; only "completed" (any case) changes the screen.
     */
    private String statusBook;

    private TextView tvBookingRef, tvPickupAddress, tvDropOff, tvNote, tvPhone, tvPickupDate, tvPickupTime, tvTips;
    private ImageButton btnClose;
    private Button btnArrived, btnCancel;

    /**
     * sendURL is the completion endpoint and sendURL2 the cancel endpoint; taskURL and taskURL2
     * are the resource paths appended to mainURL.
     */
    private String mainURL, taskURL, taskURL2, sendURL, sendURL2;
    /**
     * One field serves both requests, so parseResponse and the error listeners dismiss whichever
     * dialog was shown last.
     */
    private ProgressDialog progDialog;
    private Intent intent;
    /**
     * Holds the "return" value of the latest server reply.
     */
    private String status;
    private AlertDialog.Builder builder;

    public static final String EXTRA_BOOKING_REF = "bookingRef";
    public static final String EXTRA_PICKUP_ADDRESS = "pickupAddress";
    public static final String EXTRA_DROP_OFF = "dropOff";
    public static final String EXTRA_PICKUP_DATE = "deliveryDate";
    public static final String EXTRA_PICKUP_TIME = "deliveryTime";
    public static final String EXTRA_NOTE = "note";
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_TIPS = "tips";
    public static final String EXTRA_SERVICE_TYPE = "serviceType";
    public static final String EXTRA_TIME_TAG = "timetag";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_PICK_LAT = "picklat";
    public static final String EXTRA_PICK_LONG = "picklong";
    public static final String EXTRA_BOOKING_TAG = "bookingTag";

    private String bookingRef, pickupAddress, dropOff, pickupDate, pickupTime, note, phone, tips, serviceType, timeTag, bookingTag;
    private String picklat;
    private String picklong;
    private LinearLayout layer_phone, layer_date;

    private String cancel;
    /**
     * arrivedEnabled and cancelEnabled keep at most one request of each kind in flight; blinking
     * is read by each blink tick to decide whether to schedule the next one.
     */
    private boolean arrivedEnabled = true, cancelEnabled = true, blinking = true;
    /**
     * SharedPreferences file shared by setValues, which reads the cancel count, and
     * SavePreferences.
     */
    private static final String MyPREFERENCES = "RoaderDriver";
    private static final String DRV_CANCEL = "cancel";
    private static final String TRACK_5s = "5s";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details_taxi);

        // The cast holds only if the application object is a MyApplication; otherwise it throws
        // ClassCastException.
        myApp = (MyApplication) getApplicationContext();
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = this.getResources().getString(R.string.task_doCompleted);
        taskURL2 = this.getResources().getString(R.string.task_cancelconfirmed);
        // Plain concatenation adds no separator, so the slash between base and path has to come
        // from one of the two strings.
        sendURL = mainURL + taskURL;
        sendURL2 = mainURL + taskURL2;

        Intent intent = getIntent();

        bookingRef = intent.getStringExtra(EXTRA_BOOKING_REF);
        pickupAddress = intent.getStringExtra(EXTRA_PICKUP_ADDRESS);
        dropOff = intent.getStringExtra(EXTRA_DROP_OFF);
        pickupDate = intent.getStringExtra(EXTRA_PICKUP_DATE);
        pickupTime = intent.getStringExtra(EXTRA_PICKUP_TIME);
        note = intent.getStringExtra(EXTRA_NOTE);
        phone = intent.getStringExtra(EXTRA_PHONE);
        tips = intent.getStringExtra(EXTRA_TIPS);
        serviceType = intent.getStringExtra(EXTRA_SERVICE_TYPE);
        timeTag = intent.getStringExtra(EXTRA_TIME_TAG);
        statusBook = intent.getStringExtra(EXTRA_STATUS);
        picklat = intent.getStringExtra(EXTRA_PICK_LAT);
        picklong = intent.getStringExtra(EXTRA_PICK_LONG);
        bookingTag = intent.getStringExtra(EXTRA_BOOKING_TAG);

        // initViews must run first because setValues, setTouch and setClick all use the view
        // fields it assigns; setValues also loads the cancel count that the cancel dialog shows.
        initViews();
        setValues();
        setTouch();
        setClick();

        // A completed booking keeps only its details: the complete and cancel buttons and the
        // phone row are hidden.
        if (statusBook.equalsIgnoreCase("completed")) {
            btnArrived.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            layer_phone.setVisibility(View.GONE);
        }

        // A bookingTag of "0" marks the date row yellow; both branches give the same colour and
        // differ only in how it is looked up.
        if (bookingTag.equalsIgnoreCase("0")) {
            if (Build.VERSION.SDK_INT >= 16) {
                layer_date.setBackgroundColor(getResources().getColor(R.color.yellow));
            } else
                layer_date.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow));
        } else
            Log.i(TAG, bookingTag);
        // This starts the phone-number blink, which runs until onDestroy; see blink().
        blink();

        Log.i(TAG, bookingRef);

    }

    @Override
    protected void onDestroy() {
        // Stops blink from scheduling further ticks; a tick already posted still toggles tvPhone
        // once and then stops.
        blinking = false;
        super.onDestroy();
    }

    private void setTouch() {
        // Each listener returns false so the event is not consumed and the click listener still
        // fires; ACTION_DOWN greys the view and ACTION_UP restores that view's resting colour.
        btnClose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.GRAY);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.BLACK);
                        break;
                }
                return false;
            }
        });

        btnArrived.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.GRAY);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(getResources().getColor(R.color.red_light));
                        break;
                }
                return false;
            }
        });

        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.GRAY);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(getResources().getColor(R.color.black_trans80));
                        break;
                }
                return false;
            }
        });

        tvPickupAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.GRAY);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                }
                return false;
            }
        });
    }

    private void setClick() {
        // Opens a map view with the pickup latitude and longitude as the destination, taken from
        // EXTRA_PICK_LAT and EXTRA_PICK_LONG.
        tvPickupAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + picklat + "," + picklong));
                startActivity(intent);
            }
        });

        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "Yes"/"No" labels select the ErrDialog branch whose positive button dials
                // the customer's number.
                ErrDialog(null, "You want to call the customer", "Yes", "No");
            }
        });

        btnArrived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arrivedEnabled is cleared after the first tap and set back only when the request fails,
                // so a second tap is ignored while it is pending or after the server answered.
                if (arrivedEnabled) {
                    doArrived();
                    arrivedEnabled = false;
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrDialog("Cancel Booking", "You already cancel " + cancel + " times\nPlease read about the penalty at news feed\nAre you sure want to cancel?", "I'm sure", "No");
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts NewMainActivity and finishes this screen so Back does not return to it.
                intent = new Intent(JobDetailsActivity.this, NewMainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initViews() {
        // Some fields are bound to ids with other names: tvNote shows R.id.tvTotalPrice,
        // btnArrived is R.id.btnCompleted, btnCancel is R.id.btnOTW, and layer_6 and layer_1 are
        // the phone and date rows.
        tvBookingRef = (TextView) findViewById(R.id.tvBookingRef);
        tvPickupAddress = (TextView) findViewById(R.id.tvPickupAddress);
        tvDropOff = (TextView) findViewById(R.id.tvDropOff);
        tvNote = (TextView) findViewById(R.id.tvTotalPrice);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvPickupDate = (TextView) findViewById(R.id.tvPickupDate);
        tvPickupTime = (TextView) findViewById(R.id.tvPickupTime);
        tvTips = (TextView) findViewById(R.id.tvTips);
        btnArrived = (Button) findViewById(R.id.btnCompleted);
        btnCancel = (Button) findViewById(R.id.btnOTW);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        layer_phone = (LinearLayout) findViewById(R.id.layer_6);
        layer_date = (LinearLayout) findViewById(R.id.layer_1);
    }

    private void setValues() {
        tvBookingRef.setText(bookingRef);
        tvPickupAddress.setText(pickupAddress);
        tvDropOff.setText(dropOff);
        // An empty note is replaced by the text "Please call me"; any other note is shown as
        // given.
        if (note.equalsIgnoreCase(""))
            tvNote.setText("Please call me");
        else
            tvNote.setText(note);
        tvPhone.setText(phone);
        tvPickupDate.setText(pickupDate);
        tvPickupTime.setText(pickupTime);
        // Tips are shown with a currency prefix, so a tips extra of "5" is displayed as "RM 5".
        tvTips.setText("RM " + tips);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // Number of past cancellations stored as a string under "cancel"; when nothing was saved
        // the dialog text gets an empty string in its place.
        cancel = sharedpreferences.getString(DRV_CANCEL, "");
    }

    private void blink() {
        // Created on the thread running onCreate, the main thread, so the posted runnable can
        // change tvPhone while the sleep happens off that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int timeToBlink = 1000;    //in milissegunds
                try {
                    // An interrupted sleep is ignored and the tick is posted anyway, only earlier.
                    Thread.sleep(timeToBlink);
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tvPhone.getVisibility() == View.VISIBLE) {
                            tvPhone.setVisibility(View.INVISIBLE);
                        } else {
                            tvPhone.setVisibility(View.VISIBLE);
                        }
                        // Each tick schedules the next by calling blink() again, so tvPhone
                        // toggles visibility once a second until onDestroy clears blinking. Each
                        // cycle starts a new thread.
                        if (blinking) blink();
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the completion request; the reply is handled by parseResponse in mode 0, and a network
     * error dismisses the dialog, re-enables the button and shows a toast.
     */
    private void doArrived() {

        // A non-cancelable dialog blocks the screen until a reply or an error arrives.
        progDialog = new ProgressDialog(this);
        progDialog.setMessage("Completing job..");
        progDialog.setCancelable(false);
        progDialog.show();

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                sendURL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response, 0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d(TAG + " Error Response: ", response.toString());
                progDialog.dismiss();
                arrivedEnabled = true;
                Toast.makeText(JobDetailsActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends these as form parameters in the POST body.
                params.put("imei", imei);
                params.put("booking_ref", bookingRef);
                return params;
            }
        };
        // Uses Volley's default timeout and retry count.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Same flow as doArrived, but against the cancel endpoint with a fixed reason, handled in mode
     * 1, and on error it re-enables cancelEnabled instead.
     */
    private void doCancel() {

        progDialog = new ProgressDialog(this);
        progDialog.setMessage("Canceling job..");
        progDialog.setCancelable(false);
        progDialog.show();

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                sendURL2,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response, 1);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d(TAG + " Error Response: ", response.toString());
                progDialog.dismiss();
                cancelEnabled = true;
                Toast.makeText(JobDetailsActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", imei);
                params.put("booking_ref", bookingRef);
                // Reason is always sent as "0"; the user never chooses one.
                params.put("reason", "0");
                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * i selects the reply type: 0 for completion, 1 for cancellation; any other value only
     * dismisses the dialog.
     */
    private void parseResponse(String response, int i) {
        // Dismiss first so the non-cancelable dialog is gone on every path, including empty bodies
        // and JSON errors. Volley errors never reach this method; the error listeners dismiss it.
        progDialog.dismiss();
        // An empty or null body shows nothing and leaves arrivedEnabled or cancelEnabled cleared.
        if (response == null || response.length() == 0) {
        } else if (i == 0) {
            try {
                JSONObject job = new JSONObject(response);
                // getString throws JSONException when "return" is missing, so the catch below
                // shows an error dialog.
                status = job.getString("return");
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(this, "Have a good day, thank you", Toast.LENGTH_SHORT).show();
                    // The tab value is written with commit before the next screen starts, so it is
                    // stored by the time NewMainActivity is created.
                    SavePreferences(CURRENT_TAB, "2");
                    intent = new Intent(this, NewMainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (status.contains("not confirmed")) {
                    ErrDialog(null, "Booking status not confirmed", "Call support", null);
                } else if (status.equalsIgnoreCase("not arrive yet")) {
                    // The "Ok" button of this dialog finishes the activity.
                    ErrDialog(null, "We detect your location is not nearby to customer", "Ok", null);
                } else if (status.equalsIgnoreCase("driver mismatch")) {
                    ErrDialog(null, "Driver mismatch", "Call support", null);
                }
            } catch (Exception e) {
                // The exception text, such as a JSON parse error, is shown as the dialog message.
                ErrDialog("Error", e.toString(), "Call support", null);
            }
        } else if (i == 1) {
            try {
                JSONObject job = new JSONObject(response);
                status = job.getString("return");
                // A confirmed cancellation goes to LaunchActivity instead of the main screen.
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(this, "You have cancel the booking, you will be suspended for 1 week", Toast.LENGTH_LONG).show();
                    intent = new Intent(this, LaunchActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other reply is shown raw as the dialog message.
                    ErrDialog("Call Support", status, "Call support", null);
                }
            } catch (Exception e) {
                ErrDialog("Error", e.toString(), "Call support", null);
            }
        }
    }

    /**
     * commit writes synchronously and its boolean result is not read; the file is the same one
     * setValues reads from.
     */
    private void SavePreferences(String key,
                                 String value) {
        SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void ErrDialog(String title, String msg, String btn1, String btn2) {
        builder = new AlertDialog.Builder(JobDetailsActivity.this, R.style.MyAppDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Buttons depend on the label of the first button
        if (btn1.equalsIgnoreCase("Call support")) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_DIAL opens the dialer with the number, so it needs no call
                    // permission.
                    intent = new Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:0312345678")
                    );
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        } else if (btn1.equalsIgnoreCase("Ok")) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closing the activity returns the driver to the previous screen after the
                    // location check fails.
                    finish();
                }
            });
        } else if (btn1.equalsIgnoreCase("Yes") && btn2.equalsIgnoreCase("No")) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intent = new Intent(android.content.Intent.ACTION_DIAL);
                    // Dials the phone number from EXTRA_PHONE, the one shown in tvPhone.
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
        } else if (btn1.equalsIgnoreCase("I'm sure") && btn2.equalsIgnoreCase("No")) {
            builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancelEnabled allows only one cancel request at a time. It is set back only when the
                    // request fails, so after a server answer confirming again sends nothing.
                    if (cancelEnabled) {
                        doCancel();
                        cancelEnabled = false;
                    }
                }
            });
            builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
        }
        // Back or a tap outside closes the dialog without running any button action.
        builder.setCancelable(true);
        builder.create().show();
    }
}
