/*
 * Shows a list backed by the news field, then posts the device IMEI to mainURL plus
 * R.string.task_announcement through the shared Volley queue. A success reply replaces the list
 * with one three-line entry per announcement. An error reply, or one that cannot be parsed, leaves
 * "No news at the moment" showing. Each call of onCreateView sends a new request.
 */
package com.priletor.roaderappdriver.unused;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * News: the announcements from R.string.task_announcement, newest as the server orders them.
 */
public class NewsFragment extends Fragment {
    private static final String TAG = "NewsFragment";
    /**
     * The adapter wraps this same list, so the list is changed in place and the adapter is
     * notified instead of being replaced.
     */
    private final List<String> news = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, news);
        ((ListView) rootView.findViewById(R.id.listNews)).setAdapter(adapter);
        sendJSONRequest();
        return rootView;
    }

    private void sendJSONRequest() {
        final MyApplication myApp = (MyApplication) getActivity().getApplicationContext();
        // The task path from resources is appended directly to mainURL.
        String sendURL = myApp.mainURL + getResources().getString(R.string.task_announcement);
        StringRequest request = new StringRequest(Request.Method.POST, sendURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG + " Error Response: ", error.toString());
                // Only the text changes here; any entries from an earlier reply stay in the list.
                tvEmpty.setText("No news at the moment");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", myApp.getImei());
                return params;
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    private void parseResponse(String response) {
        // Cleared first, so a reply whose "return" is not success shows an empty list instead of
        // stale entries.
        news.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("return").equalsIgnoreCase("success")) {
                JSONArray list = jsonObject.getJSONArray("announcements");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // For example, {"title":"A","message":"B","date":"C"} becomes the row
                    // "A\nB\nC"; a missing key throws.
                    news.add(item.getString("title") + "\n" + item.getString("message") + "\n" + item.getString("date"));
                }
            }
        } catch (Exception e) {
            // Entries added before the exception stay. For example, if the third item lacks
            // "date", the first two still show.
            Log.e(TAG, response, e);
        }
        // Set from the list after parsing, so the empty text is cleared only when at least one
        // entry was added.
        tvEmpty.setText(news.isEmpty() ? "No news at the moment" : "");
        adapter.notifyDataSetChanged();
    }
}
