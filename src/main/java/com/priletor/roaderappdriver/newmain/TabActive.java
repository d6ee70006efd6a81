/*
 * Shows the driver's pending taxi jobs in a pull-to-refresh list and puts their count in the title
 * of tab 0. onCreateView reads the saved vehicle type, builds the request URL, wires the
 * RecyclerView to an adapter over listJob and posts the first load. onRefresh clears that list and
 * loads again. getTaxiConfirmed posts the device imei with Volley, and parseResponseTaxi appends
 * one Job per element of the JSON reply, notifies the adapter, stops the spinner and updates the
 * title. listJob is the one list the adapter reads, so it is changed in place and each change is
 * followed by notifyDataSetChanged.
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
import com.priletor.roaderappdriver.job.taxi.Job;
import com.priletor.roaderappdriver.job.taxi.JobNewBookingAdapter;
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
 * Fragment for the active-jobs tab (tab index 0). Taxi drivers (vehicle kind 0) fetch
 * pending jobs from the server; for kind 1 the tab shows a zero count and the no-booking
 * background with no request.
 */
public class TabActive extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private final static String TAG = "TabActiveFragment";
    private MyApplication myApp;
    /**
     * Request settings plus scratch values from the last reply; status and order are overwritten
     * by every parse and are not read anywhere else.
     */
    private String imei, status, order, sendURL, taskURL, mainURL;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private JobNewBookingAdapter adapter;
    /**
     * Created once in onCreateView and handed to the adapter; parseResponseTaxi only appends and
     * onRefresh only clears, so the adapter keeps showing this same list.
     */
    private List<Job> listJob;
    /**
     * Scratch holder for the job being built in the parse loop; a new Job replaces it for each
     * array element.
     */
    private Job setJob;
    private SharedPreferences sharedpreferences;
    /**
     * Preference file and key holding the vehicle type text that Utils.getVehicleType turns into
     * vehicleKind.
     */
    private static final String MyPREFERENCES = "RoaderDriver";
    private static final String VEHICLE_TYPE = "VehicleType";
    private String vehicleType, reason;
    /**
     * Result of Utils.getVehicleType: 0 loads taxi jobs, 1 shows an empty tab without any request,
     * and other values fall through both branches.
     */
    private int vehicleKind;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_job, container, false);
        myApp = (MyApplication) getActivity().getApplicationContext();
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_pending_job);
        // Built by plain string concatenation, with no separator inserted between the base URL and
        // the task path.
        sendURL = mainURL + taskURL;

        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // An empty string is used when no vehicle type has been saved; the kind it maps to is up
        // to Utils.getVehicleType.
        vehicleType = sharedpreferences.getString(VEHICLE_TYPE, "");
        listJob = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light
                , android.R.color.holo_green_light, android.R.color.holo_orange_light
                , android.R.color.holo_blue_bright);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is given listJob itself, so later clear and add calls on listJob change what
        // it shows once it is notified.
        adapter = new JobNewBookingAdapter(listJob, getActivity());
        recyclerView.setAdapter(adapter);
        // Set before the refresh listener is registered and before the posted runnable runs, since
        // both branch on it.
        vehicleKind = Utils.getVehicleType(vehicleType);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the view has been attached, so the spinner set
        // inside the runnable is shown.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                // Any vehicleKind other than 0 or 1 does nothing here, so the spinner stays on until
                // the user pulls to refresh.
                if (vehicleKind == 0) {
                    getTaxiConfirmed();
                } else if (vehicleKind == 1) {
                    // Kind 1 has no active-job request, so the title is set to 0 and the
                    // no-booking image is shown at once.
                    NewMainActivity.setTabTitle("0", 0);
                    recyclerView.setBackgroundResource(R.drawable.icon_no_booking);
                    swipeRefreshLayout.setRefreshing(false);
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
        Log.i(TAG, "OnSwipeRefresh " + adapter.getItemCount());
        // The title is set from the count before the clear, so it keeps the old number until the
        // reply arrives; with 4 jobs listed it stays 4, then a success reply with 2 elements sets
        // it to 2.
        NewMainActivity.setTabTitle(String.valueOf(adapter.getItemCount()), 0);
        // Cleared first because parseResponseTaxi only appends; without this a refresh would add
        // the same jobs a second time.
        listJob.clear();
        adapter.notifyDataSetChanged();
        // As on the first load, kind 1 fetches no taxi jobs.
        if (vehicleKind == 1) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            getTaxiConfirmed();
        }
    }

    private void getTaxiConfirmed() {
        // Set again because both onRefresh and the posted runnable reach this method; each
        // listener and parse path below turns the spinner off.
        swipeRefreshLayout.setRefreshing(true);

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                sendURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponseTaxi(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d(TAG + " Error Response: ", response.toString());
                // Only the spinner is stopped on error; the list and the tab title keep their
                // previous values.
                Logging.T(getActivity(), TAG + response.toString());
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("imei", imei);
                return params;
            }
        };

        // Volley's default timeout and retry count apply to this request.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        // Sent through the app-wide Volley queue; the listeners above run when it completes.
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }


    private void parseResponseTaxi(String s) {
        // An empty or null body is ignored apart from stopping the spinner.
        if (s == null || s.length() == 0) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            try {
                JSONObject jObjstats = new JSONObject(s);
                // getString throws if "return" is missing, which lands in the outer catch and
                // leaves the list unchanged.
                status = jObjstats.getString("return");
                if (!status.equalsIgnoreCase("success")) {
                    // If json respond not success handle error
                    reason = jObjstats.getString("return");
                    // reason is read from the same "return" key as status, so the no-booking image
                    // appears only when the status text itself equals "No Customers Found 2",
                    // ignoring case; other failures keep the current list and background.
                    if (reason.equalsIgnoreCase("No Customers Found 2")) {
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
                    // order_list is read as text and parsed again; getString on an array value
                    // returns its JSON text, so this yields the same array.
                    order = jObjstats.getString("order_list");
                    JSONArray jArray = new JSONArray(order);
                    for (int i = 0; i < jArray.length(); i++) {
                        setJob = new Job();
                        try {
                            // A missing key throws inside this inner try, so the job is still
                            // added with only the fields set before it; an element lacking "tips"
                            // keeps its booking ref, points and pickup values but not tips or any
                            // later field.
                            JSONObject json = jArray.getJSONObject(i);
                            // Pulling items from the array
                            setJob.setBookingRef(json.getString("booking_ref"));
                            setJob.setFromPoint(json.getString("from_point"));
                            setJob.setDestPoint(json.getString("dest_point"));
                            setJob.setPickupTime(json.getString("pickup_datetime"));
                            setJob.setPickupDate(json.getString("pickup_datetime"));
                            setJob.setTips(json.getString("tips"));
                            setJob.setServiceType(json.getString("service_type"));
                            setJob.setTimeTag(json.getString("time_tag"));
                            setJob.setTaxiTypeID(json.getString("taxi_type_id"));
                            setJob.setBookingTag(json.getString("booking_tag"));
                            setJob.setPromo(json.getString("promo_code"));
                        } catch (JSONException e) {
                            Log.i(TAG, e.toString() + " Volley error");
                            e.printStackTrace();
                        }
                        // Outside the inner try, so every element adds one entry: an order_list of
                        // 3 elements gives 3 jobs even if one is partly filled.
                        listJob.add(setJob);
                    }
                    // One notify after the loop redraws the whole list; an empty order_list leaves
                    // it empty and the title becomes 0.
                    adapter.notifyDataSetChanged();
                }
                // These two lines run for both success and non-success replies; when parsing
                // throws, the catch runs them.
                swipeRefreshLayout.setRefreshing(false);
                NewMainActivity.setTabTitle(String.valueOf(adapter.getItemCount()), 0);
            } catch (Exception e) {
                // Catches any exception from parsing, including a body that is not JSON; the title
                // is then set to whatever the list already holds.
                Log.i(TAG, e.toString());
                swipeRefreshLayout.setRefreshing(false);
                NewMainActivity.setTabTitle(String.valueOf(adapter.getItemCount()), 0);
            }
        }
    }

}
