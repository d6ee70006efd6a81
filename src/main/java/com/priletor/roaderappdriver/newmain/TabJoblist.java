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
 * Fragment for the job list tab (tab index 1): the driver's confirmed jobs. Taxi drivers (vehicle
 * type result 0) get their confirmed taxi jobs with the pickup coordinates, riders (result 1)
 * their confirmed and on-the-way deliveries. Tapping a row opens the details screen.
 */
public class TabJoblist extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private final static String TAG = "TabJoblistFragment";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String imei, sendURL, sendURL2, taskURL, status, mainURL, taskURL2, reason, booking;
    private JobAdapter jobAdapter;
    private List<Job> listJob;
    private Job setJob;
    private List<RiderJob> listRider;
    private RiderJobAdapter riderAdapter;
    private RiderJob setRider;
    private MyApplication myApp;
    private SharedPreferences sharedpreferences;
    private static final String MyPREFERENCES = "RoaderDriver";
    private static final String VEHICLE_TYPE = "VehicleType";
    private String vehicleType;
    private int result;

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
        sendURL2 = mainURL + taskURL2;

        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        vehicleType = sharedpreferences.getString(VEHICLE_TYPE, "");

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light
                , android.R.color.holo_green_light, android.R.color.holo_orange_light
                , android.R.color.holo_blue_bright);
        result = Utils.getVehicleType(vehicleType);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (result == 0) {
            listJob = new ArrayList<>();
            jobAdapter = new JobAdapter(listJob, getActivity());
            recyclerView.setAdapter(jobAdapter);
        } else if (result == 1) {
            listRider = new ArrayList<>();
            riderAdapter = new RiderJobAdapter(listRider, getActivity());
            recyclerView.setAdapter(riderAdapter);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                if (result == 0) {
                    getTaxiConfirmed();
                } else if (result == 1) {
                    getRiderConfirmed();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onRefresh() {
        if (result == 0) {
            Log.i(TAG, "OnSwipeRefreshLayout Taxi " + jobAdapter.getItemCount());
            listJob.clear();
            getTaxiConfirmed();
        } else if (result == 1) {
            Log.i(TAG, "OnSwipeRefreshLayout Rider " + riderAdapter.getItemCount());
            listRider.clear();
            getRiderConfirmed();
        }
    }

    /* rider */
    private void getRiderConfirmed() {
        swipeRefreshLayout.setRefreshing(true);

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                sendURL2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponseRider(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d(TAG + " Error Response: ", response.toString());
                Logging.T(getActivity(), response.toString());
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("imei", imei);
                params.put("status", "confirmed");
                return params;
            }
        };

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void parseResponseRider(String s) {
        if (s == null || s.length() == 0) {
            Logging.T(getActivity(), s);
        } else {
            try {
                JSONObject jObjstats = new JSONObject(s);
                status = jObjstats.getString("return");
                if (!status.equalsIgnoreCase("success")) {
                    reason = jObjstats.getString("reason");
                    if (reason.equalsIgnoreCase("No booking Found")) {
                        recyclerView.setBackgroundResource(R.drawable.icon_no_booking);
                    }
                } else {
                    recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.defaultLight));
                    booking = jObjstats.getString("booking_details");
                    JSONArray jArray = new JSONArray(booking);
                    for (int i = 0; i < jArray.length(); i++) {
                        setRider = new RiderJob();
                        try {
                            JSONObject json = jArray.getJSONObject(i);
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
                        }
                        listRider.add(setRider);
                    }
                }
                riderAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                NewMainActivity.setTabTitle(String.valueOf(riderAdapter.getItemCount()), 1);
            } catch (Exception e) {
                Log.i(TAG, String.valueOf(e));
            }
        }
    }

    /* taxi */
    private void getTaxiConfirmed() {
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
                Logging.T(getActivity(), TAG + response.toString());
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("imei", imei);
                params.put("status", "confirmed");
                return params;
            }
        };

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void parseResponseTaxi(String s) {
        if (s == null || s.length() == 0) {
        } else {
            try {
                JSONObject jObjstats = new JSONObject(s);
                status = jObjstats.getString("return");
                if (!status.equalsIgnoreCase("success")) {
                    reason = jObjstats.getString("return");
                    if (reason.equalsIgnoreCase("No Customers Found")) {
                        recyclerView.setBackgroundResource(R.drawable.icon_no_booking);
                    }
                } else {
                    recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.defaultLight));
                    booking = jObjstats.getString("booking_list");
                    JSONArray jArray = new JSONArray(booking);
                    for (int i = 0; i < jArray.length(); i++) {
                        setJob = new Job();
                        try {
                            JSONObject json = jArray.getJSONObject(i);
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
                            setJob.setLatPickup(json.getString("picklat"));
                            setJob.setLongPickup(json.getString("picklong"));
                            setJob.setTaxiTypeID(json.getString("taxi_type_id"));
                            setJob.setBookingTag(json.getString("booking_tag"));
                            setJob.setPromo(json.getString("promo_code"));
                        } catch (JSONException e) {
                            Log.i(TAG, e.toString() + " Volley error");
                        }
                        listJob.add(setJob);
                    }
                }
                jobAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                NewMainActivity.setTabTitle(String.valueOf(jobAdapter.getItemCount()), 1);
            } catch (Exception e) {
                Log.i(TAG, String.valueOf(e));
            }
        }
    }

}
