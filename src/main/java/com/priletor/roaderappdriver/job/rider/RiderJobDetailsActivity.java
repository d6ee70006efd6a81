/*
 * Shows one rider job: booking details arrive as String extras on the launching Intent, are copied
 * into fields and shown, and the booking reference is posted to a menu endpoint whose reply fills
 * a RecyclerView of kitchens, each holding its meals. Two bottom buttons post the device imei and
 * booking reference to an OTW or a completed endpoint. Once a reply parses, the screen passes a
 * message to Logging.t, opens NewMainActivity and finishes. All three URLs are built in onCreate
 * from myApp.mainURL plus string resources, and every request goes through the VolleySingleton
 * queue.
 */
package com.priletor.roaderappdriver.job.rider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.newmain.NewMainActivity;
import com.priletor.roaderappdriver.utils.Logging;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiderJobDetailsActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Prefix for Log output and for the empty-response text passed to Logging.t.
     */
    private static final String TAG = "RiderJobDetailsActivity";
    private MyApplication myApp;
    private String mainURL;
    /**
     * Each pair holds a path from string resources and that path appended to mainURL: the plain
     * pair is the menu list, 2 is OTW and 3 is completed.
     */
    private String taskURL, sendURL;
    private String taskURL2, sendURL2;
    private String taskURL3, sendURL3;
    private Intent intent;
    private TextView tvBookingRef,tvPickupDate,tvPickupTime,
            tvCustomerName,tvCustomerAddress,tvTotalPrice,tvCustomerPhone;
    /**
     * Filled by getValue from Intent extras; a missing extra leaves the field null.
     */
    private String bookingRef,pickupDate,pickupTime,customerName,customerAddress,totalPrice;
    private String customerPhone;
    /**
     * status and reason are shared by all three parsers, so they hold whatever the latest reply
     * set; bookingDetails and meals keep raw JSON text before it is parsed again as arrays.
     */
    private String status, reason, bookingDetails, meals;
    private ProgressBar progressBar, progBottom;
    private String custLat, custLong;
    private String imei;
    /**
     * One-shot guards: otwEnabled for OTW and completedEnabled for Completed are cleared on the first tap and
     * set back only when the request or its reply fails, so after an answer later taps send
     * nothing.
     */
    private Boolean otwEnabled = true, completedEnabled = true;
    /**
     * statusBooking decides in onCreate which bottom buttons stay visible.
     */
    private String orderTag, promo, statusBooking;
    private ImageButton btnClose;
    private AppCompatButton btnOTW, btnCompleted;

    private RecyclerView rvKitchen;

    /**
     * Keys the launching code must use; getStringExtra reads them only as Strings, so an extra
     * stored under another type comes back null.
     */
    public static final String EXTRA_BOOKING_REF = "bookingRef";
    public static final String EXTRA_PICKUP_DATE = "deliveryDate";  //we name pickup date
    public static final String EXTRA_PICKUP_TIME = "deliveryTime";  //we name pickup time
    public static final String EXTRA_CUST_NAME = "custName";
    public static final String EXTRA_CUST_ADDRESS = "addressCustomer";
    public static final String EXTRA_CUST_PHONE = "custPhone";
    public static final String EXTRA_TOTAL_PRICE = "totalPrice";
    public static final String EXTRA_ORDER_TAG = "orderTag";
    public static final String EXTRA_PROMO = "promo";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_CUST_LAT = "custLat";
    public static final String EXTRA_CUST_LONG = "custLong";

    /**
     * Backing list shared with kitchenAdapter; parseResponseMenu appends to this same instance and
     * then notifies the adapter.
     */
    private List<KitchenItem> listKitchen;
    private KitchenListAdapter kitchenAdapter;
    /**
     * setKitchen and setMeal are scratch references, replaced by a new object on each pass of the
     * parse loops.
     */
    private KitchenItem setKitchen;

    private List<MealItem> listMeal;
    private MealListAdapter mealAdapter;
    private MealItem setMeal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details_rider);

        // The cast holds only while the application object is a MyApplication; imei and mainURL
        // are read once here.
        myApp = (MyApplication) getApplicationContext();
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        // For menu list
        taskURL = getResources().getString(R.string.task_list_menu);
        sendURL = mainURL + taskURL;

        // For OTW
        taskURL2 = getResources().getString(R.string.task_do_OTW);
        sendURL2 = mainURL + taskURL2;

        // For completed
        taskURL3 = getResources().getString(R.string.task_do_Completed);
        sendURL3 = mainURL + taskURL3;

        // Order matters: views must be found before setValue writes to them, and setRecycler must
        // create listKitchen before any menu reply can append to it.
        initViews();
        getValue();
        setValue();
        setRecycler();

        // Case-insensitive match on the status extra: "Completed" hides both buttons, "OTW" hides
        // OTW and shows Completed, and any other value keeps the visibility set in the layout.
        if ( statusBooking.equalsIgnoreCase("completed") )
        {
            // to remove the bottom btn
            btnOTW.setVisibility(View.GONE);
            btnCompleted.setVisibility(View.GONE);
        }
        else{
            if ( statusBooking.equalsIgnoreCase("otw") )
            {
                btnOTW.setVisibility(View.GONE);
                btnCompleted.setVisibility(View.VISIBLE);
            }
        }


        // With no network the menu request is not sent and the kitchen list stays empty; nothing
        // here retries later.
        if( myApp.isNetworkAvailable() ) JSONMenuRequest();
    }

    private void initViews()
    {
        tvBookingRef = (TextView) findViewById(R.id.tvBookingRef);
        tvPickupDate = (TextView) findViewById(R.id.tvPickupDate);
        tvPickupTime = (TextView) findViewById(R.id.tvPickupTime);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progBottom = (ProgressBar) findViewById(R.id.progBottom);

        tvCustomerPhone = (TextView) findViewById(R.id.tvPhone);
        tvCustomerPhone.setOnClickListener(this); //set to call customer

        tvCustomerAddress = (TextView) findViewById(R.id.tvCustomerAddress);
        tvCustomerAddress.setOnClickListener(this); //to open google map

        btnClose = (ImageButton) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        btnOTW = (AppCompatButton) findViewById(R.id.btnOTW);
        btnOTW.setOnClickListener(this);

        btnCompleted = (AppCompatButton) findViewById(R.id.btnCompleted);
        btnCompleted.setOnClickListener(this);
    }

    private void getValue()
    {
        intent = getIntent();
        bookingRef = intent.getStringExtra(EXTRA_BOOKING_REF);
        pickupDate = intent.getStringExtra(EXTRA_PICKUP_DATE);
        pickupTime = intent.getStringExtra(EXTRA_PICKUP_TIME);
        customerName = intent.getStringExtra(EXTRA_CUST_NAME);
        customerAddress = intent.getStringExtra(EXTRA_CUST_ADDRESS);
        customerPhone = intent.getStringExtra(EXTRA_CUST_PHONE);
        totalPrice = intent.getStringExtra(EXTRA_TOTAL_PRICE);
        orderTag = intent.getStringExtra(EXTRA_ORDER_TAG);
        promo = intent.getStringExtra(EXTRA_PROMO);
        statusBooking = intent.getStringExtra(EXTRA_STATUS);
        custLat =  intent.getStringExtra(EXTRA_CUST_LAT);
        custLong =  intent.getStringExtra(EXTRA_CUST_LONG);
    }

    private void setValue()
    {
        tvBookingRef.setText(bookingRef);
        tvPickupDate.setText(pickupDate);
        tvPickupTime.setText(pickupTime);
        tvCustomerName.setText(customerName);
        tvCustomerAddress.setText(customerAddress);
        tvCustomerPhone.setText(customerPhone);
        // The total is shown with a currency prefix, so the extra "25.50" displays as "MYR 25.50".
        tvTotalPrice.setText("MYR " + totalPrice);
    }

    private void setRecycler()
    {
        rvKitchen = (RecyclerView) findViewById(R.id.rv_list_kitchen);
        // Vertical list; each KitchenItem row gets its meal list from setMealList in
        // parseResponseMenu.
        rvKitchen.setLayoutManager(new LinearLayoutManager(this));
        listKitchen = new ArrayList<>();
        kitchenAdapter = new KitchenListAdapter(listKitchen, this);
        rvKitchen.setAdapter(kitchenAdapter);
    }

    @Override
    public void onClick(View v)
    {
        // The intent field is reused for whichever screen or action this tap launches.
        switch (v.getId())
        {
            case R.id.btnClose:
                // Returns to NewMainActivity, and finish removes this screen from the back stack.
                intent = new Intent(this,NewMainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btnOTW:
                // The flag is cleared right after the request is queued; a failure sets it back.
                if(otwEnabled)
                {
                    doOTW();
                    otwEnabled =  false;
                }
                break;
            case R.id.tvCustomerAddress:
                // Opens a maps web URL whose daddr parameter is "lat,long" from the extras, for
                // directions to the customer.
                intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?daddr=" +  custLat + "," + custLong ));
                startActivity(intent);
                break;
            case R.id.tvPhone:
                // ACTION_DIAL opens the dialer with the number, so it needs no call permission.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerPhone));
                startActivity(intent);
                break;
            case R.id.btnCompleted:
                if(completedEnabled)
                {
                    doCompleted();
                    completedEnabled =  false;
                }


                break;
        }
    }

    private void JSONMenuRequest()
    {
        // The spinner stays up until parseResponseMenu or the error listener hides it.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                new Response.Listener<String>()
                {
                    public void onResponse(String response)
                    {
                        parseResponseMenu(response);
                    }
                },
                new Response.ErrorListener()
                {
                    public void onErrorResponse(VolleyError error)
                    {
                        progressBar.setVisibility(View.INVISIBLE);
                        Logging.t(RiderJobDetailsActivity.this,String.valueOf(error.getMessage()));
                    }
                })
        {
            // Volley sends these entries as the form body of the POST; the menu call needs only
            // booking_ref.
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                params.put("booking_ref", bookingRef);
                return params;
            }
        };
        // Volley's default timeout and retry count.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Expects {"return": ..., "booking_details": [...]}, where each kitchen object carries
     * kitchen_* fields and a "meals" array of meal_name, meal_quantity and meal_price. A reply
     * with two kitchens holding three and one meals yields two KitchenItems with meal lists of
     * size three and one.
     */
    private void parseResponseMenu(String response)
    {
        progressBar.setVisibility(View.INVISIBLE);
        // A null or empty body only passes the tag to Logging.t; the list stays empty.
        if(response == null || response.length() == 0)
        {
            Logging.t(this, TAG + "\n" + response);
        }
        else
        {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("return");
                // Any value other than "success" keeps only reason and leaves the list untouched.
                if(!status.equalsIgnoreCase("success"))
                {
                    reason = jsonObject.getString("reason");
                }
                else if(status.equalsIgnoreCase("success"))
                {
                    bookingDetails = jsonObject.getString("booking_details");
                    // getString returns the array as text, so it is parsed again into a JSONArray
                    // here.
                    JSONArray jsonArray = new JSONArray(bookingDetails);

                    for ( int i = 0; i < jsonArray.length(); i++ )
                    {
                        setKitchen = new KitchenItem();
                        // Per-kitchen try: one bad kitchen is logged and the loop moves on to the
                        // next.
                        try
                        {
                            JSONObject json = jsonArray.getJSONObject(i);

                            setKitchen.setKitchenName(json.getString("kitchen_name"));
                            setKitchen.setKitchenAddress(json.getString("kitchen_fulladdress"));
                            setKitchen.setKitchenPhone(json.getString("kitchen_phone"));
                            setKitchen.setKitchenLat(json.getString("kitchen_latitude"));
                            setKitchen.setKitchenLong(json.getString("kitchen_longitude"));

                            meals = json.getString("meals");

                            ArrayList<MealItem> mealItems = new ArrayList<>();

                            JSONArray mealArray = new JSONArray(meals);

                            for ( int j = 0; j < mealArray.length(); j++ )
                            {
                                setMeal = new MealItem();
                                // Per-meal try, nested so a bad meal does not drop its kitchen.
                                try
                                {
                                    // The loop variable json is reassigned to the meal object; the
                                    // kitchen fields were read before this point.
                                    json = mealArray.getJSONObject(j);
                                    setMeal.setMealName(json.getString("meal_name"));
                                    setMeal.setMealQuantity(json.getString("meal_quantity"));
                                    setMeal.setMealPrice(json.getString("meal_price"));
                                }
                                catch (Exception e)
                                {
                                    Log.i(TAG, e.toString() + "  Meal error");
                                    e.printStackTrace();
                                }
                                // Added even after an exception, so a meal with a missing key
                                // appears with only the fields set before the failure.
                                mealItems.add(setMeal);
                            }
                            setKitchen.setMealList(mealItems);
                        }
                        catch (Exception e)
                        {
                            Log.i(TAG, e.toString() + "  Kitchen error");
                            e.printStackTrace();
                        }
                        // Added even when its try failed, with only the values set before the
                        // exception and possibly no meal list.
                        listKitchen.add(setKitchen);
                    }
                    // One notify after all kitchens are appended, so the list redraws once per
                    // reply.
                    kitchenAdapter.notifyDataSetChanged();


                }
            }
            catch (Exception e)
            {
                // Reached when the body is not a JSON object or lacks "return" or
                // "booking_details".
                Log.i(TAG, e.getMessage());
            }
        }
    }

    private void doOTW()
    {
        // The OTW button is hidden as soon as the request is queued, and progBottom shows in its
        // place.
        btnOTW.setVisibility(View.GONE);
        progBottom.setVisibility(View.VISIBLE);

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL2,
                new Response.Listener<String>()
                {
                    public void onResponse(String response)
                    {
                        parseResponseOTW(response);
                    }
                },
                new Response.ErrorListener()
                {
                    public void onErrorResponse(VolleyError error)
                    {
                        // String.valueOf turns a null error message into the text "null" before it
                        // goes to Logging.t.
                        Logging.t(RiderJobDetailsActivity.this,String.valueOf(error.getMessage()));
                        progBottom.setVisibility(View.GONE);
                        btnOTW.setVisibility(View.VISIBLE);
                        otwEnabled = true;
                    }
                })
        {
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                // imei comes from MyApplication and booking_ref from the Intent; both are posted
                // with the OTW and completed calls.
                params.put("imei", imei);
                params.put("booking_ref", bookingRef);
                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Both branches end by opening NewMainActivity and finishing; they differ only in the text
     * passed to Logging.t. The visibility changes on success happen just before finish.
     */
    private void parseResponseOTW(String response)
    {
        progBottom.setVisibility(View.GONE);
        if(response == null || response.length() == 0)
        {
            Logging.t(this, TAG + "\n" + response);
        }
        else
        {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("return");
                if(!status.equalsIgnoreCase("success"))
                {
                    // The server's reason is passed on as the message for Logging.t.
                    reason = jsonObject.getString("reason");
                    Logging.t(this,reason);
                    intent = new Intent(this, NewMainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if(status.equalsIgnoreCase("success"))
                {
                    btnOTW.setVisibility(View.GONE);
                    btnCompleted.setVisibility(View.VISIBLE);
                    Logging.t(this,"Safe ride");
                    intent = new Intent(this, NewMainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
            catch (Exception e)
            {
                Log.i(TAG, e.getMessage());
                btnOTW.setVisibility(View.VISIBLE);
                otwEnabled = true;
            }
        }

    }

    /**
     * Unlike doOTW, no button or progress view changes before sending. A failed request is shown
     * and sets completedEnabled back, so Completed can be tapped again.
     */
    private void doCompleted()
    {
        StringRequest jsRequest = new StringRequest(Request.Method.POST,sendURL3,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        parseResponseCompleted(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Logging.t(RiderJobDetailsActivity.this,String.valueOf(error.getMessage()));
                        completedEnabled = true;
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                params.put("imei", imei);
                params.put("booking_ref", bookingRef);
                return params;
            }
        };
        jsRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsRequest);
    }

    /**
     * Same rules as parseResponseOTW, but an empty body is not logged; any parsed reply opens
     * NewMainActivity and finishes.
     */
    private void parseResponseCompleted(String response)
    {
        if(response != null && response.length() != 0)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("return");
                if(!status.equalsIgnoreCase("success"))
                {
                    reason = jsonObject.getString("reason");
                    Logging.t(this,reason);
                    intent = new Intent(this, NewMainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if(status.equalsIgnoreCase("success"))
                {
                    btnOTW.setVisibility(View.GONE);
                    btnCompleted.setVisibility(View.VISIBLE);
                    Logging.t(this,"Completed, thanks");
                    intent = new Intent(this, NewMainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
            catch (Exception e)
            {
                // Reached when the body is not JSON or lacks "return", or lacks "reason" on a
                // non-success reply.
                Log.i(TAG, e.getMessage());
                completedEnabled = true;
            }
        }
    }

}
