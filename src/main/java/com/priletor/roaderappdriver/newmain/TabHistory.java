/*
 * Lists completed jobs in a pull-to-refresh list and puts their count in the title of tab
 * tabIndex. onCreateView reads the saved vehicle type, builds two endpoints and creates only the
 * list and adapter for that type; a posted runnable and onRefresh then call getTaxiComplete or
 * getRiderComplete. Each posts the imei and jobStatus with Volley, and the matching parse method
 * appends one entry per array element, notifies its adapter, stops the spinner and sets the tab
 * title. jobStatus and tabIndex are protected, so a subclass can run the same flow for another
 * status and tab.
 */
package com.priletor.roaderappdriver.newmain;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.job.rider.RiderJob;
import com.priletor.roaderappdriver.job.rider.RiderJobAdapter;
import com.priletor.roaderappdriver.job.taxi.Job;
import com.priletor.roaderappdriver.job.taxi.JobAdapter;
import com.priletor.roaderappdriver.utils.Logging;
import com.priletor.roaderappdriver.utils.Utils;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the history tab (tab index 2). It lists completed jobs: taxi jobs when the vehicle
 * kind (vehicleKind) is 0, rider deliveries when it is 1. Only the list and adapter for the active type
 * are created, so the other pair stays null.
 */
public class TabHistory extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    // The job status this tab lists and its tab index; TabJoblist lists the confirmed jobs in tab 1.
    protected String jobStatus = "completed";
    /**
     * Used only as the index passed to NewMainActivity.setTabTitle by both parse methods.
     */
    protected int tabIndex = 2;

    private final static String TAG = "TabHistoryFragment";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * sendURL is the taxi endpoint and sendURL2 the completed-jobs endpoint used by the rider
     * path; status, reason and booking hold values from the last reply and are overwritten on each
     * parse.
     */
    private String imei, sendURL, sendURL2, taskURL, status, mainURL, taskURL2, reason, booking;
    private JobAdapter jobAdapter;
    /**
     * listJob and jobAdapter are set only for kind 0, and listRider and riderAdapter only for kind
     * 1; each parse method uses just the pair for its own kind.
     */
    private List<Job> listJob;
    /**
     * Scratch holders for the entry being built in each parse loop; a new object replaces them for
     * every array element.
     */
    private Job setJob;
    private List<RiderJob> listRider;
    private RiderJobAdapter riderAdapter;
    private RiderJob setRider;
    private MyApplication myApp;
    private SharedPreferences sharedpreferences;
    /**
     * Preference file and key holding the vehicle type text that Utils.getVehicleType turns into
     * vehicleKind.
     */
    private static final String MyPREFERENCES = "RoaderDriver";
    private static final String VEHICLE_TYPE = "VehicleType";
    private String vehicleType;
    /**
     * 0 selects the taxi path and 1 the rider path; every branch below tests this same value.
     */
    private int vehicleKind;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_job, container, false);
        myApp = (MyApplication) getActivity().getApplicationContext();
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_job_taxi);
        taskURL2 = getResources().getString(R.string.task_job_completed);
        sendURL = mainURL + taskURL;
        // Both URLs are built by plain string concatenation with no separator inserted.
        sendURL2 = mainURL + taskURL2;

        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // An empty string is used when no vehicle type has been saved; the kind it maps to is up
        // to Utils.getVehicleType.
        vehicleType = sharedpreferences.getString(VEHICLE_TYPE, "");

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light
                , android.R.color.holo_green_light, android.R.color.holo_orange_light
                , android.R.color.holo_blue_bright);
        // Computed before the adapter choice, the posted runnable and onRefresh, since all of them
        // branch on it.
        vehicleKind = Utils.getVehicleType(vehicleType);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is chosen once here. Any later code that touches jobAdapter or riderAdapter
        // must check the same vehicleKind value, or it will hit a null.
        if (vehicleKind == 0) {
            listJob = new ArrayList<>();
            jobAdapter = new JobAdapter(listJob, getActivity());
            recyclerView.setAdapter(jobAdapter);
        } else if (vehicleKind == 1) {
            listRider = new ArrayList<>();
            riderAdapter = new RiderJobAdapter(listRider, getActivity());
            recyclerView.setAdapter(riderAdapter);
        }
        // Registered after the adapters exist, so a pull can only reach onRefresh once the list
        // for this kind is ready.
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the spinner shows once the view is laid out. For a vehicleKind other than 0 or 1 no
        // request is made, and the spinner stays on.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Turned on before the branch, so for kinds 0 and 1 it is the request listeners
                // and parse methods that turn it off.
                swipeRefreshLayout.setRefreshing(true);
                if (vehicleKind == 0) {
                    getTaxiComplete();
                } else if (vehicleKind == 1) {
                    getRiderComplete();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart section");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume section");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause section");
    }

    @Override
    public void onRefresh() {
        // Each branch clears its own list and notifies before fetching, because the parse methods
        // only append. No title is set here, so the old count stays until the reply. For any other
        // kind neither branch runs, and the spinner started by the pull is never turned off.
        if (vehicleKind == 0) {
            // The logged count is taken before the clear, so it shows the previous number of jobs.
            Log.i(TAG, "OnSwipeRefreshLayout Taxi " + jobAdapter.getItemCount());
            listJob.clear();
            jobAdapter.notifyDataSetChanged();
            getTaxiComplete();

        } else if (vehicleKind == 1) {
            Log.i(TAG, "OnSwipeRefreshLayout Rider " + riderAdapter.getItemCount());
            listRider.clear();
            riderAdapter.notifyDataSetChanged();
            getRiderComplete();
        }
    }

    /* rider */
    private void getRiderComplete() {
        // Set again because both onRefresh and the posted runnable reach this method; each path
        // below turns it off.
        swipeRefreshLayout.setRefreshing(true);

        // Rider history uses the completed-jobs endpoint (sendURL2). The taxi path uses sendURL,
        // and both send status=jobStatus.
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                sendURL2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponseRider(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                // Only the spinner is stopped on error; the list and tab title keep their previous
                // values.
                Log.d(TAG + " Error Response: ", response.toString());
                Logging.T(getActivity(), response.toString());
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("imei", imei);
                // jobStatus is "completed" unless a subclass changes it, and that changes which
                // jobs the server is asked for.
                params.put("status", jobStatus);
                return params;
            }
        };

        // Volley's default timeout and retry count apply to this request.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        // Sent through the app-wide Volley queue; the listeners above run when it completes.
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }


    private void parseResponseRider(String s) {
        // An empty body is only logged, and the spinner is stopped.
        if (s == null || s.length() == 0) {
            Logging.T(getActivity(),s);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            try {
                JSONObject jObjstats = new JSONObject(s);
                // getString throws if "return" is missing, which goes to the outer catch and
                // leaves the list unchanged.
                status = jObjstats.getString("return");
                if (!status.equalsIgnoreCase("success")) {
                    // If json respond not success handle error
                    reason = jObjstats.getString("reason");
                    // Unlike the taxi parser, the rider reply carries its failure text under a
                    // separate "reason" key; only "No booking Found", ignoring case, shows the
                    // no-booking image, and a missing "reason" goes to the outer catch.
                    if (reason.equalsIgnoreCase("No booking Found")) {
                        // View.setBackground exists from API 16; older releases fall back to
                        // setBackgroundResource.
                        if (Build.VERSION.SDK_INT >= 16) {
                            recyclerView.setBackground(getResources().getDrawable(R.drawable.icon_no_booking));
                        } else {
                            recyclerView.setBackgroundResource(R.drawable.icon_no_booking);
                        }
                    }
                } else if (status.equalsIgnoreCase("success")) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        // A success reply replaces any no-booking image with the plain list
                        // colour.
                        recyclerView.setBackgroundColor(getResources().getColor(R.color.defaultLight));
                    } else {
                        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.defaultLight));
                    }
                    // booking_details is read as text and parsed again; getString on an array
                    // value returns its JSON text, so this yields the same array.
                    booking = jObjstats.getString("booking_details");
                    JSONArray jArray = new JSONArray(booking);
                    for (int i = 0; i < jArray.length(); i++) {
                        setRider = new RiderJob();
                        try {
                            // A missing key throws inside this inner try, so the entry keeps only
                            // the fields set before it; an element without "phone" has its ref,
                            // delivery time and address and coordinates, but no phone, name, price
                            // or later field.
                            JSONObject json = jArray.getJSONObject(i);
                            // Pulling items from the array
                            setRider.setBookingRef(json.getString("booking_ref"));
                            setRider.setDeliveryDate(json.getString("delivery_datetime"));
                            setRider.setDeliveryTime(json.getString("delivery_datetime"));
                            setRider.setCustAdress(json.getString("delivery_address"));
                            setRider.setCustLat(json.getString("delivery_latitude"));
                            setRider.setCustLong(json.getString("delivery_longitude"));
                            setRider.setCustPhone(json.getString("phone"));
                            setRider.setCustName(json.getString("customer_name"));
                            setRider.setTotalPrice(json.getString("total_price"));
                            setRider.setStatus(json.getString("status"));
                            setRider.setPromo(json.getString("promo_code"));
                            setRider.setOrderTag(json.getString("order_tag"));
                        } catch (JSONException e) {
                            Log.i(TAG, e.toString() + "  error");
                            e.printStackTrace();
                        }
                        // Outside the inner try, so each element adds exactly one entry, filled or
                        // not.
                        listRider.add(setRider);
                    }
                    // One notify after the loop redraws the whole list; an empty booking_details
                    // leaves it empty.
                    riderAdapter.notifyDataSetChanged();
                }
                // This is reached for both success and non-success replies; a parse exception
                // runs it in the catch.
                swipeRefreshLayout.setRefreshing(false);
                // tabIndex is this tab's title. It shows the adapter's count.
                NewMainActivity.setTabTitle(String.valueOf(riderAdapter.getItemCount()), tabIndex);
            } catch (Exception e) {
                // Catches any exception from parsing, including a body that is not JSON; the title
                // is then set to whatever the rider list already holds.
                Log.i(TAG, e.toString());
                swipeRefreshLayout.setRefreshing(false);
                NewMainActivity.setTabTitle(String.valueOf(riderAdapter.getItemCount()), tabIndex);
            }
        }
    }

    /* taxi */
    private void getTaxiComplete() {
        // Set again because both onRefresh and the posted runnable reach this method; each path
        // below turns it off.
        swipeRefreshLayout.setRefreshing(true);

        // Posts imei with status=jobStatus to the taxi job endpoint; the reply is handled in
        // parseResponseTaxi.
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                sendURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponseTaxi(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                // Only the spinner is stopped on error; the list and tab title keep their previous
                // values.
                Log.d(TAG + " Error Response: ", response.toString());
                Logging.T(getActivity(), TAG + response.toString());
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Same form fields as the rider request; only the endpoint and the reply parser
                // differ.
                Map<String, String> params = new HashMap<>();
                params.put("imei", imei);
                params.put("status", jobStatus);
                return params;
            }
        };

        // Volley's default timeout and retry count apply to this request.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        // Sent through the app-wide Volley queue; the listeners above run when it completes.
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }


    private void parseResponseTaxi(String s) {
        // A null or empty body is ignored apart from stopping the refresh indicator.
        if (s == null || s.length() == 0) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            try {
                JSONObject jObjstats = new JSONObject(s);
                // getString throws if "return" is missing, which goes to the outer catch and
                // leaves the list unchanged.
                status = jObjstats.getString("return");
                if (!status.equalsIgnoreCase("success")) {
                    // If json respond not success handle error
                    reason = jObjstats.getString("return");
                    // reason is read from the same "return" key as status, so the no-booking image
                    // appears only when the status text itself equals "No Customers Found",
                    // ignoring case; other failures keep the current list and background.
                    if (reason.equalsIgnoreCase("No Customers Found")) {
                        // View.setBackground exists from API 16; older releases fall back to
                        // setBackgroundResource.
                        if (Build.VERSION.SDK_INT >= 16) {
                            recyclerView.setBackground(getResources().getDrawable(R.drawable.icon_no_booking));
                        } else {
                            recyclerView.setBackgroundResource(R.drawable.icon_no_booking);
                        }
                    }
                } else if (status.equalsIgnoreCase("success")) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        // A success reply replaces any no-booking image with the plain list
                        // colour.
                        recyclerView.setBackgroundColor(getResources().getColor(R.color.defaultLight));
                    } else {
                        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.defaultLight));
                    }
                    // booking_list is read as text and parsed again; getString on an array value
                    // returns its JSON text, so this yields the same array.
                    booking = jObjstats.getString("booking_list");
                    JSONArray jArray = new JSONArray(booking);
                    for (int i = 0; i < jArray.length(); i++) {
                        setJob = new Job();
                        try {
                            // A missing key throws inside this inner try, so the job keeps only
                            // the fields set before it; an element without "notes" has its ref,
                            // points, phone and pickup values but no note, tips or later fields,
                            // including the pickup coordinates.
                            JSONObject json = jArray.getJSONObject(i);
                            // Pulling items from the array
                            setJob.setBookingRef(json.getString("booking_ref"));
                            setJob.setFromPoint(json.getString("from_point"));
                            setJob.setDestPoint(json.getString("dest_point"));
                            setJob.setPhone(json.getString("contact"));
                            setJob.setPickupTime(json.getString("pickup_datetime"));
                            setJob.setPickupDate(json.getString("pickup_datetime"));
                            setJob.setNote(json.getString("notes"));
                            setJob.setTips(json.getString("tips"));
                            setJob.setServiceType(json.getString("service_type"));
                            setJob.setTimeTag(json.getString("timetag"));
                            setJob.setStatus(json.getString("status"));
                            setJob.setTaxiTypeID(json.getString("taxi_type_id"));
                            setJob.setBookingTag(json.getString("booking_tag"));
                            setJob.setPromo(json.getString("promo_code"));
                            setJob.setLatPickup(json.getString("picklat"));
                            setJob.setLongPickup(json.getString("picklong"));
                        } catch (JSONException e) {
                            Log.i(TAG, e.toString() + " Volley error");
                            e.printStackTrace();
                        }
                        // Outside the inner try, so each element adds exactly one job, filled or
                        // not.
                        listJob.add(setJob);
                    }
                    // One notify after the loop redraws the whole list; an empty booking_list
                    // leaves it empty and the title becomes 0.
                    jobAdapter.notifyDataSetChanged();
                }
                swipeRefreshLayout.setRefreshing(false);
                // Sets this tab's (tabIndex) title from the taxi adapter count after the list
                // is rebuilt.
                NewMainActivity.setTabTitle(String.valueOf(jobAdapter.getItemCount()), tabIndex);
            } catch (Exception e) {
                // Catches any exception from parsing, including a body that is not JSON; the title
                // is then set to whatever the taxi list already holds.
                Log.i(TAG, e.toString());
                swipeRefreshLayout.setRefreshing(false);
                NewMainActivity.setTabTitle(String.valueOf(jobAdapter.getItemCount()), tabIndex);
            }
        }
    }

}
