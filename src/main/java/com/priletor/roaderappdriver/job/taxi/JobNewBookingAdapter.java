/*
 * Lists pending taxi bookings in a RecyclerView, one card per Job, each with Accept and Decline
 * buttons. onBindViewHolder fills the card and wires both buttons to ErrDialog, which asks for
 * confirmation. Declining only removes the row locally. Accepting POSTs imei and booking_ref to
 * the pick-customer endpoint, and parseResponse shows a toast and either opens NewMainActivity or
 * removes the row. The adapter keeps the caller's list reference, so removeAt changes that list as
 * well.
 */
package com.priletor.roaderappdriver.job.taxi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JobNewBookingAdapter extends RecyclerView.Adapter<JobNewBookingAdapter.ViewHolderNewBooking>{
    private static final String MyPREFERENCES = "RoaderDriver"; //shared preferences file name
    private MyApplication myApp;
    private static final String TAG = "NewBookingAdapter";
    /**
     * status and error are shared by all rows and overwritten by each accept reply.
     */
    private String imei, mainURL, sendURL, taskURL, error, status;
    private Context context;
    private AlertDialog.Builder builder;
    private SharedPreferences sharedPreferences;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<Job> jobs = new ArrayList<>();
    private LayoutInflater mInflater;

    /**
     * Looks up the card's views once per inflated row so that binding does not repeat
     * findViewById; layBookType is the view with id layer_3 and layBackground is linear1.
     */
    public class ViewHolderNewBooking extends RecyclerView.ViewHolder {

        public final View mView;
        public TextView tvServiceType, tvFromPoint, tvDestPoint, tvPickupDate,tvPickupTime,tvTips,tvPromo;
        public FloatingActionButton FABserviceType;
        public LinearLayout layBackground,layPromo;
        public RelativeLayout mainLayout;
        public AppCompatButton btnAccept, btnDecline;
        public LinearLayout layBookType;

        public ViewHolderNewBooking(View itemView) {
            super(itemView);
            mView = itemView;
            FABserviceType =(FloatingActionButton) itemView.findViewById(R.id.serviceType);
            tvServiceType = (TextView) itemView.findViewById(R.id.tvServiceType);
            tvFromPoint = (TextView) itemView.findViewById(R.id.tvFromPoint);
            tvDestPoint = (TextView) itemView.findViewById(R.id.tvDestPoint);
            tvPickupDate = (TextView) itemView.findViewById(R.id.tvPickupDate);
            tvPickupTime = (TextView) itemView.findViewById(R.id.tvPickupTime);
            tvTips = (TextView) itemView.findViewById(R.id.tvTips);
            tvPromo = (TextView) itemView.findViewById(R.id.tvPromo);
            btnAccept = (AppCompatButton) itemView.findViewById(R.id.btnAccept);
            btnDecline = (AppCompatButton) itemView.findViewById(R.id.btnDecline);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            layPromo = (LinearLayout) itemView.findViewById(R.id.layPromo);
            layBookType = (LinearLayout) itemView.findViewById(R.id.layer_3);
            layBackground = (LinearLayout) itemView.findViewById(R.id.linear1);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public JobNewBookingAdapter(List<Job> myDataset, Context context) {
        // The stored context is also used for toasts, colour resources and starting
        // NewMainActivity.
        mInflater = LayoutInflater.from(context);
        jobs = myDataset;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolderNewBooking onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        // create a new view
        View v =
                mInflater.inflate(R.layout.fragment_new_booking, parent, false);
        // set the view's size, margins, paddings and layout parameters
        ViewHolderNewBooking viewHolder = new ViewHolderNewBooking(v);

        // Rebuilds the same URL on every holder creation. AcceptBooking reads sendURL and imei,
        // and a holder must exist before any button can be tapped, so both are set by then.
        myApp = (MyApplication) context.getApplicationContext();
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = context.getResources().getString(R.string.task_pickcustomer);
        sendURL = mainURL +  taskURL;

        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolderNewBooking holder, final int position) {

        // Holders are recycled, so any property set here for only some cases keeps its value from
        // the job the card showed before.
        final Job job = jobs.get(position);

        // Service type "101" with taxi type "1" shows the budget icon, and with "0" the other
        // icon. Any other combination shows no icon.
        if(job.getServiceType().equalsIgnoreCase("101") && job.getTaxiTypeID().equalsIgnoreCase("1")){ //ID:1 = budget
            holder.FABserviceType.setImageResource(R.drawable.icon_budget);
        }else if(job.getServiceType().equalsIgnoreCase("101") && job.getTaxiTypeID().equalsIgnoreCase("0")){
            holder.FABserviceType.setImageResource(R.drawable.icon_teks1m);
        }else{
            holder.FABserviceType.setImageDrawable(null);
        }

        //check if immediate booking or future booking to put different color of background
        if(job.getBookingTag().equalsIgnoreCase("0")){
            holder.layBookType.setBackgroundColor(context.getResources().getColor(R.color.yellow));
        }else {
            holder.layBookType.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        //if got promo
       if(job.getPromo().equalsIgnoreCase("")){
            holder.layPromo.setVisibility(View.GONE);
            holder.layPromo.setVisibility(View.INVISIBLE);
        }else{
            holder.tvPromo.setText(job.getPromo());
            holder.layPromo.setVisibility(View.VISIBLE);
        }
        holder.tvServiceType.setText(job.getServiceType());
        holder.tvFromPoint.setText(job.getFromPoint());
        holder.tvDestPoint.setText(job.getDestPoint());
        holder.tvPickupDate.setText(job.getPickupDate());
        holder.tvPickupTime.setText(job.getPickupTime());
        holder.tvTips.setText("Tips : RM " + job.getTips());

       // position is fixed at bind time. After a removal, removeAt's range notice rebinds the
       // following rows so their listeners capture their shifted positions.
       holder.btnAccept.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // The booking reference becomes the dialog title and is passed back from there as
               // the booking to accept.
               ErrDialog(job.getBookingRef(),"Are you sure want to ACCEPT this job ?","Yes", "No", v,position);

           }
       });
        holder.btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ErrDialog(job.getBookingRef(),"Are you sure want to DECLINE this job ?","Yes", "No", v,position);
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return jobs.size();
    }

    /**
     * Posts imei and the given booking reference, and passes the card's position at reply time
     * (-1 once it is gone) to the reply handler so the matching card can be removed; a network
     * failure is shown as a toast.
     */
    private void AcceptBooking(final String bookingRef){
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        int at = -1;
                        for (int i = 0; i < jobs.size(); i++)
                            if (jobs.get(i).getBookingRef().equals(bookingRef)) at = i;
                        parseResponse(response, at);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Volley " + error.toString());
                Toast.makeText(context, "Check your internet connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", imei); //key,value
                params.put("booking_ref", bookingRef);
                return params;
            }
        };
        //Adding the string request to the queue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Handles the accept reply for the card at pos. Null or empty text is ignored, and parse
     * errors are caught and logged.
     */
    private void parseResponse(String response, int pos){
        if (!(response == null) && !(response.length() == 0)) {
            try {
                JSONObject jObjstats = new JSONObject(response);
                status = jObjstats.getString("return");
                if (!status.equalsIgnoreCase("success")) {
                    // Reasons (or "" when none is sent) are matched by substring in the order
                    // "4 hour", "prepaid", "point", and the first match picks the toast.
                    error = jObjstats.optString("reason");
                }
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(context, "Congratulations, you get the job \n Please call customer", Toast.LENGTH_LONG).show();

                    // On success the card stays in the list and NewMainActivity is started from
                    // the adapter's context.
                    Intent intent = new Intent(context, NewMainActivity.class);
                    context.startActivity(intent);
                } else {
                    // Error
                    if (error.contains("4 hour")) {
                        Toast.makeText(context, "You already have pickup less than 4 hours", Toast.LENGTH_LONG).show();
                    }else if(error.contains("prepaid")){
                        Toast.makeText(context, "Insufficient prepaid, Please reload", Toast.LENGTH_LONG).show();
                    }else if(error.contains("point")){
                        Toast.makeText(context, "Insufficient point, Please read at news feed", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(context, "Didnt get the job", Toast.LENGTH_LONG).show();
                        Log.i(TAG, "Didnt get the job:" + status);
                        // Only this fallback removes the card; the three named reasons leave it in
                        // the list.
                        removeAt(pos);
                    }
                }
                Log.i(TAG, "Login : " + status + " "+pos);

            } catch (Exception ex) {
                Log.i(TAG, "Catch Error:" + ex);
            }
        }
    }

    /**
     * Removes the job from the shared list, then notifies which row left and which rows from there
     * need rebinding. For example, removing index 1 from three jobs moves the old index 2 to 1,
     * and it is rebound with that position.
     */
    public void removeAt(int position) {
        jobs.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, jobs.size());
    }

    /**
     * Reopens the RoaderDriver file on each call and commits synchronously.
     */
    private void SavePreferences(String key, String value){
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Builds the confirmation dialog, and the message text picks the action. If it contains
     * "DECLINE", Yes calls removeAt with no server call; if it contains "ACCEPT", Yes calls
     * AcceptBooking with title as the booking reference. Buttons are attached only when the labels
     * are Yes and No, ignoring case.
     */
    private void ErrDialog(final String title, String message, String btn1, String btn2, final View v, final int position) {

        //Set Dialog
        builder = new AlertDialog.Builder(v.getContext(), R.style.MyAppDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        //check if DECLINE or ACCEPT for dialog
        if(message.contains("DECLINE")) {
            if(btn1.equalsIgnoreCase("Yes") && btn2.equalsIgnoreCase("No")){
                builder.setPositiveButton(btn1, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context,"You decline the job",Toast.LENGTH_SHORT).show();
                        removeAt(position);

                    }
                });
                builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            // Not cancelable, so back press and outside touches do not close the dialog; only its
            // buttons do.
            builder.setCancelable(false);
            builder.create().show();

        }else if(message.contains("ACCEPT")){
            if(btn1.equalsIgnoreCase("Yes") && btn2.equalsIgnoreCase("No")){
                builder.setPositiveButton(btn1, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AcceptBooking(title);

                    }
                });
                builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(v.getContext(),"You decline the job",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            builder.setCancelable(false);
            builder.create().show();
        }

    }
}
