/*
 * Lists the driver's completed taxi bookings. onCreateView sets up an empty RecyclerView and
 * starts getData at once. getData shows a progress dialog and posts the imei with status
 * "completed" to the taxi job task URL. parseResponse closes the dialog. On "success" it turns
 * each entry of booking_list into a Job, appends it to listJob and installs a new JobAdapter. On
 * the "No Customers Found" result it shows an empty-list background instead.
 */
package com.priletor.roaderappdriver.unused;

import android.app.ProgressDialog;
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

public class TabCompletedFragment extends Fragment {

    private View rootView;
    private static final String TAG = "TabCompletedFragment";
    private RecyclerView recyclerView;
    /**
     * Null until the first successful reply. Setting null at view creation leaves the list empty
     * until then.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<Job> listJob;
    private MyApplication myApp;
    private String imei, mainURL, taskURL, sendURL, status, reason, booking;
    private RequestQueue requestQueue;
    private VolleySingleton singleton;
    private ProgressDialog progDialog;

    public TabCompletedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.list_job, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setHasFixedSize(true);


        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        myApp = (MyApplication) getActivity().getApplicationContext();

        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_job_taxi);
        sendURL = mainURL + taskURL;
        singleton = VolleySingleton.getInstance();
        requestQueue = singleton.getRequestQueue();

        // A new list each time the view is created. Each successful reply after that appends to
        // it.
        listJob = new ArrayList<>();

            // Runs without any network check. With no connection, the error listener only closes
            // the dialog.
            getData();



        Log.i(TAG, "2");
        return rootView;
    }



    private void getData() {
        // A new dialog is made for each fetch; parseResponse or the error listener dismisses it.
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
                // The same task URL serves both booking tabs. The "status" value picks the
                // completed list here.
                params.put("imei", imei);
                params.put("status", "completed");
                return params;

            }
        };
        requestQueue.add(jsObjRequest);

    }

    private void parseResponse(String response) {
        // The dialog is closed before any check, so an empty or unparsable reply still removes it.
        progDialog.dismiss();
        if (response == null || response.length() == 0) {

        } else {
            try {
                JSONObject jObjstats = new JSONObject(response);
                status = jObjstats.getString("return");

                if (status.equalsIgnoreCase("success")) {

                } else {
                    // This reads the "return" key again, so reason is the status text itself. The
                    // background is set only when the server's "return" is exactly "No Customers
                    // Found", ignoring case.
                    reason = jObjstats.getString("return");
                    if(reason.equalsIgnoreCase("No Customers Found")){
                        recyclerView.setBackground(getResources().getDrawable(R.drawable.bg_joblist_sadface));
                    }
                }

                if (status.equalsIgnoreCase("success")) {

                    // getString gives the text of booking_list, which JSONArray then parses. A
                    // value that is not array text throws, and the outer catch only logs it.
                    booking = jObjstats.getString("booking_list");

                    JSONArray jArray = new JSONArray(booking);

                    for (int i = 0; i < jArray.length(); i++) {
                        Job setJob = new Job();
                        // A missing key stops filling this Job, but it is still added with the
                        // fields set before the failure. For example, a missing "tips" leaves tips
                        // and every later field unset.
                        try {
                            JSONObject json = jArray.getJSONObject(i);

                            setJob.setBookingRef(json.getString("booking_ref"));
                            setJob.setFromPoint(json.getString("from_point"));
                            setJob.setDestPoint(json.getString("dest_point"));
                            setJob.setPhone(json.getString("contact"));
                            setJob.setPickupTime(json.getString("pickup_datetime"));
                            // Time and date both get the full pickup_datetime value.
                            setJob.setPickupDate(json.getString("pickup_datetime"));
                            setJob.setNote(json.getString("notes"));
                            setJob.setTips(json.getString("tips"));
                            setJob.setServiceType(json.getString("service_type"));
                            setJob.setTimeTag(json.getString("timetag"));
                            setJob.setStatus(json.getString("status"));
                            setJob.setTaxiTypeID(json.getString("taxi_type_id"));
                            setJob.setBookingTag(json.getString("booking_tag"));
                            setJob.setPromo(json.getString("promo_code"));

                        } catch (JSONException e) {
                            Log.i(TAG, e.toString()+ " Volley error");
                            e.printStackTrace();
                        }
                        listJob.add(setJob);
                    }

                    // A new adapter over the whole list replaces the old one on every successful
                    // reply.
                    adapter = new JobAdapter(listJob, getActivity());
                    recyclerView.setAdapter(adapter);
                }


            } catch (Exception e) {
                // Logs the failure only, so the driver sees an empty list with no message.
                Log.i(TAG, e.toString());
            }
        }
    }

    /**
     * These lifecycle overrides only log, and they neither fetch nor refresh.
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
