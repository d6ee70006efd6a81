/*
 * Shows a list of Job objects in a RecyclerView, inflating one fragment_list_job_taxi row per
 * item. For each bound row it picks an icon from the service type and taxi type, sets the status
 * badge, and shows or hides the promo. It also highlights the date area from the booking tag and
 * fills the text views. Tapping a row opens JobDetailsActivity with the job's values as extras and
 * then finishes the hosting activity. The hosting context must therefore be an Activity.
 */
package com.priletor.roaderappdriver.job.taxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priletor.roaderappdriver.R;

import java.util.ArrayList;
import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.ViewHolderJob> {

    private static final String TAG = "JobAdapter";
    private LayoutInflater mInflater;
    /**
     * The empty ArrayList is replaced by the constructor's argument, which is kept by reference,
     * so later changes to that list show after the adapter is notified.
     */
    private List<Job> jobs = new ArrayList<>();

    /**
     * Used for colour lookups and cast to Activity in the click handler, so passing a non-Activity
     * Context fails on the first tap.
     */
    private Context context;


    public JobAdapter(List<Job> jobs, Context c) {
        this.mInflater = LayoutInflater.from(c);
        this.jobs = jobs;
        this.context = c;

    }

    @Override
    public ViewHolderJob onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the row XML's layout params and leaves
        // attaching the view to the RecyclerView.
        View v = mInflater.inflate(R.layout.fragment_list_job_taxi, parent, false);
        ViewHolderJob viewHolder = new ViewHolderJob(v);
        Log.i(TAG, "onCreateViewHolder: ");
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolderJob holder, int position) {
        // Declared final so the click listener below can capture the job bound at this position.
        final Job job = jobs.get(position);
        Log.i(TAG, "onBindViewHolder: " + position);

        // Example: serviceType "101" with taxiTypeID "1" gets the budget icon and "0" gets the
        // second icon, while "201" ignores the taxi type. Any other combination, such as "101"
        // with "2", matches no branch. The icon and status then remain whatever the recycled row
        // last showed.
        if (job.getServiceType().equalsIgnoreCase("101") && job.getTaxiTypeID().equalsIgnoreCase("1")) {

            holder.FABserviceType.setImageResource(R.drawable.icon_budget);
            showStatus(holder, job.getStatus());
        } else if (job.getServiceType().equalsIgnoreCase("101") && job.getTaxiTypeID().equalsIgnoreCase("0")) {
            holder.FABserviceType.setImageResource(R.drawable.icon_teks1m);
            showStatus(holder, job.getStatus());
        } else if (job.getServiceType().equalsIgnoreCase("201")) {

            holder.FABserviceType.setImageResource(R.drawable.icon_kitchen);
            showStatus(holder, job.getStatus());
        }

        // INVISIBLE hides the promo row but keeps its space, so row height does not change with
        // the promo.
        if (job.getPromo().equalsIgnoreCase("")) {
            holder.layPromo.setVisibility(View.INVISIBLE);
        } else {
            holder.layPromo.setVisibility(View.VISIBLE);
            holder.tvPromo.setText(job.getPromo());

        }

        /*change color for date*/
        if (job.getBookingTag().equalsIgnoreCase("0")) {
            // Both branches set a colour, so a recycled row never keeps the previous job's
            // highlight.
            holder.layDate.setBackgroundColor(context.getResources().getColor(R.color.yellow));
        } else {
            holder.layDate.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.tvServiceType.setText(job.getServiceType());
        holder.tvFromPoint.setText(job.getFromPoint());
        holder.tvDestPoint.setText(job.getDestPoint());
        holder.tvPickupDate.setText(job.getPickupDate());
        holder.tvPickupTime.setText(job.getPickupTime());
        // String concatenation turns a null tip into the text "RM null".
        holder.tvTips.setText("RM " + job.getTips());
        holder.tvPromo.setText(job.getPromo());

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = v.getContext();
                // The extra keys differ from the field names, for example pickupDate is sent as
                // "deliveryDate". The date and time sent are the converted values from Job's
                // setters. Promo, fares, distance and taxi type are not passed.
                Intent intent = new Intent(ctx, JobDetailsActivity.class);
                intent.putExtra("bookingRef", job.getBookingRef());
                intent.putExtra("pickupAddress", job.getFromPoint());
                intent.putExtra("dropOff", job.getDestPoint());
                intent.putExtra("deliveryDate", job.getPickupDate());
                intent.putExtra("deliveryTime", job.getPickupTime());
                intent.putExtra("serviceType", job.getServiceType());
                intent.putExtra("note", job.getNote());
                intent.putExtra("phone", job.getPhone());
                intent.putExtra("tips", job.getTips());
                intent.putExtra("timetag", job.getTimeTag());
                intent.putExtra("status", job.getStatus());
                intent.putExtra("picklat", job.getLatPickup());
                intent.putExtra("picklong", job.getLongPickup());
                intent.putExtra("bookingTag", job.getBookingTag());
                // The list activity is finished right after the details screen starts, so going
                // back does not return to this list.
                ctx.startActivity(intent);
                ((Activity) context).finish();


            }
        });
    }

    /**
     * Status colours are set for "completed" and "canceled", and cleared for "confirmed"; other
     * statuses keep the previous background of a recycled row.
     */
    private void showStatus(ViewHolderJob holder, String status) {
        // Matching ignores case and the text is shown as received, so "canceled" matches but the
        // spelling "cancelled" falls through unchanged.
        if (status.equalsIgnoreCase("completed")) {
            holder.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.blue_grey_500));
            holder.tvStatus.setText(status);
        } else if (status.equalsIgnoreCase("confirmed")) {
            holder.tvStatus.setBackgroundColor(Color.TRANSPARENT);
            holder.tvStatus.setText(status);
        } else if (status.equalsIgnoreCase("canceled")) {
            holder.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.dark_red));
            holder.tvStatus.setText(status);
        }
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }


    /**
     * Looks up each child view once when a row is inflated, so binding only sets values on cached
     * references.
     */
    static class ViewHolderJob extends RecyclerView.ViewHolder {
        public final View mView;

        public TextView tvPickupTime;
        public TextView tvPickupDate;
        public TextView tvStatus;
        public TextView tvServiceType;
        public TextView tvFromPoint;
        public TextView tvDestPoint;
        public TextView tvTips;
        public TextView tvPromo;
        public RelativeLayout mainLayout;
        public LinearLayout layDate;
        public LinearLayout layPromo;
        public FloatingActionButton FABserviceType;

        public ViewHolderJob(View itemView) {
            super(itemView);
            mView = itemView;
            FABserviceType = (FloatingActionButton) mView.findViewById(R.id.serviceType);
            tvServiceType = (TextView) mView.findViewById(R.id.tvServiceType);
            tvFromPoint = (TextView) mView.findViewById(R.id.tvFromPoint);
            tvDestPoint = (TextView) mView.findViewById(R.id.tvDestPoint);
            tvPickupDate = (TextView) mView.findViewById(R.id.tvPickupDate);
            tvPickupTime = (TextView) mView.findViewById(R.id.tvPickupTime);
            tvStatus = (TextView) mView.findViewById(R.id.tvStatus);

            tvTips = (TextView) mView.findViewById(R.id.tvTips);
            tvPromo = (TextView) mView.findViewById(R.id.tvPromo);

            mainLayout = (RelativeLayout) mView.findViewById(R.id.mainLayout);
            layPromo = (LinearLayout) mView.findViewById(R.id.layPromo);
            // The date highlight is applied to the view with id layer_3.
            layDate = (LinearLayout) mView.findViewById(R.id.layer_3);
        }


    }
}
