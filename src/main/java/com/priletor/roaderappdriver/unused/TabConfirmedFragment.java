/*
 * Lists the driver's confirmed taxi bookings, and fetches them only while some network is active.
 * onCreateView sets up an empty RecyclerView and calls getData when getStatus reports a
 * connection. getData shows a progress dialog and posts the imei with status "confirmed".
 * parseResponse closes the dialog and builds Job items from booking_list, including pickup
 * coordinates, into a new JobAdapter. On the "No Customers Found" result it shows a no-booking
 * background. With no active network nothing is requested and the list stays empty with no
 * message.
 */
package com.priletor.roaderappdriver.unused;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.job.taxi.Job;
import com.priletor.roaderappdriver.job.taxi.JobAdapter;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfirmedFragment extends Fragment {

    private View rootView;
    private static final String TAG = "TabConfirmedFragment";
    private RecyclerView recyclerView;
    /**
     * Null until the first successful reply, so the list starts empty.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<Job> listJob;
    private MyApplication myApp;
    private String imei, mainURL, taskURL, sendURL, status, reason, booking;
    private RequestQueue requestQueue;
    private VolleySingleton singleton;
    private ProgressDialog progDialog;


    public TabConfirmedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.list_job, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        myApp = (MyApplication) getActivity().getApplicationContext();

        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_job_taxi);
        sendURL = mainURL + taskURL;
        singleton = VolleySingleton.getInstance();
        requestQueue = singleton.getRequestQueue();

        // Starts empty on each view creation, and successful replies append to it.
        listJob = new ArrayList<>();

        // The check runs once at view creation. A connection that appears later does not trigger a
        // fetch.
        if(this.getStatus()){
            getData();
        }



        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });


        Log.i(TAG, "2");
        return rootView;
    }

    private void getData() {
        // parseResponse or the error listener dismisses this dialog. It can also be cancelled.
        progDialog = new ProgressDialog(getActivity());
        progDialog.setMessage("Getting your booking..");
        progDialog.setCancelable(true);
        progDialog.show();
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        parseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError response) {
                        Log.d(TAG + " Error Response: ", response.toString());
                        progDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Block for POST mode
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", imei);
                // This value picks the confirmed list from the shared task URL.
                params.put("status", "confirmed");
                return params;

            }
        };
        requestQueue.add(jsObjRequest);

    }

    private void parseResponse(String response) {
        // Closing first means every reply path, including an empty one, removes the dialog.
        progDialog.dismiss();
        if (response == null || response.length() == 0) {

        } else {
            try {
                JSONObject jObjstats = new JSONObject(response);
                status = jObjstats.getString("return");

                if (status.equalsIgnoreCase("success")) {

                } else {
                    // reason comes from the same "return" key, so the match is on the status text
                    // itself.
                    reason = jObjstats.getString("return");
                    if (reason.equalsIgnoreCase("No Customers Found")) {
                        // setBackground exists from API 16. Older devices use
                        // setBackgroundResource with the same drawable.
                        if (Build.VERSION.SDK_INT >= 16) {
                            recyclerView.setBackground(getResources().getDrawable(R.drawable.icon_no_booking));
                        } else {
                            recyclerView.setBackgroundResource(R.drawable.icon_no_booking);
                        }
                    }
                }


                if (status.equalsIgnoreCase("success")) {


                    booking = jObjstats.getString("booking_list");

                    // The booking_list text must parse as a JSON array. Otherwise the outer catch
                    // logs it and nothing is listed.
                    JSONArray jArray = new JSONArray(booking);

                    for (int i = 0; i < jArray.length(); i++) {
                        Job setJob = new Job();
                        // A missing key stops filling this Job, but the partly filled item is
                        // still added. Because picklat and picklong come early, a reply without
                        // them leaves every later field unset.
                        try {
                            JSONObject json = jArray.getJSONObject(i);

                            setJob.setBookingRef(json.getString("booking_ref"));
                            setJob.setFromPoint(json.getString("from_point"));
                            setJob.setDestPoint(json.getString("dest_point"));
                            setJob.setPhone(json.getString("contact"));
                            setJob.setPickupTime(json.getString("pickup_datetime"));
                            // Both setters receive the same full pickup_datetime text.
                            setJob.setPickupDate(json.getString("pickup_datetime"));
                            setJob.setNote(json.getString("notes"));
                            setJob.setTips(json.getString("tips"));
                            setJob.setServiceType(json.getString("service_type"));
                            setJob.setTimeTag(json.getString("timetag"));
                            setJob.setStatus(json.getString("status"));
                            // Only this tab reads the pickup coordinates, so confirmed replies
                            // must carry "picklat" and "picklong" for a full item.
                            setJob.setLatPickup(json.getString("picklat"));
                            setJob.setLongPickup(json.getString("picklong"));
                            setJob.setTaxiTypeID(json.getString("taxi_type_id"));
                            setJob.setBookingTag(json.getString("booking_tag"));
                            setJob.setPromo(json.getString("promo_code"));

                        } catch (JSONException e) {
                            Log.i(TAG, e.toString() + " Volley error");
                            e.printStackTrace();
                        }

                        listJob.add(setJob);

                    }


                    // Each successful reply replaces the adapter with a new one over the whole
                    // list.
                    adapter = new JobAdapter(listJob, getActivity());
                    recyclerView.setAdapter(adapter);


                }

            } catch (Exception e) {
                // Malformed JSON or a missing "return" or "booking_list" is only logged.
                Log.i(TAG, e.toString());
            }
        }
    }
    /**
     * Returns true for any active network of any type. For example, Wi-Fi, mobile data and any
     * other type all reach a true return, and it returns false only when getActiveNetworkInfo
     * gives null.
     */
    private Boolean getStatus() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) { // connected to the internet

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // connected to wifi
                return true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // connected to the mobile provider's data plan
                return true;
            }
            return true;
        }
        return false;
    }
    /**
     * These overrides only log and do not reload the list.
     */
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
}
