/*
 * Shows rider delivery jobs as rows with status, customer address, delivery date and time, and an
 * optional promo. Each bind colours the status by its value and hides the promo block when the
 * promo text is empty. Tapping a row copies the job's fields into string extras, starts
 * RiderJobDetailsActivity and finishes the hosting activity, so the constructor's context must be
 * an Activity. A null list is not rejected here; it fails later, when getItemCount calls size().
 */
package com.priletor.roaderappdriver.job.rider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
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

public class RiderJobAdapter extends RecyclerView.Adapter<RiderJobAdapter.VHRiderJob> {
    private static final String TAG = "RiderJobAdapter";
    /**
     * The constructor replaces this empty list with the caller's list reference.
     */
    private List<RiderJob> riderJobs=new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;


    public RiderJobAdapter(List<RiderJob> RiderJobs, Context ctx) {
        mInflater=LayoutInflater.from(ctx);
        riderJobs=RiderJobs;
        context=ctx;
    }

    @Override
    public VHRiderJob onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=mInflater.inflate(R.layout.fragment_list_job_rider, parent,false);
        VHRiderJob vhRiderJob= new VHRiderJob(v);
        Log.i(TAG, "onCreateViewHolder: ");
        return vhRiderJob;
    }

    @Override
    public void onBindViewHolder(VHRiderJob holder, int position) {
        final RiderJob riderJob =riderJobs.get(position);
        // An empty promo hides the block with INVISIBLE, which keeps its space, so rows stay the
        // same height. A null promo throws NullPointerException here.
        if(riderJob.getPromo().equalsIgnoreCase("")){
            holder.layPromo.setVisibility(View.INVISIBLE);
        }else {
            holder.layPromo.setVisibility(View.VISIBLE);
            holder.tvPromo.setText(riderJob.getPromo());
        }
        // A status other than completed, confirmed or otw gets no background colour.
        if(riderJob.getStatus().equalsIgnoreCase("completed")){
            // Matching ignores case, so "Completed" and "COMPLETED" both get blue grey. A null
            // status throws NullPointerException on the first comparison.
            holder.tvStatus.setBackgroundColor(ContextCompat.getColor(context,R.color.blue_grey_500));
        }else if(riderJob.getStatus().equalsIgnoreCase("confirmed")){
            holder.tvStatus.setBackgroundColor(ContextCompat.getColor(context,android.R.color.darker_gray));
        }else if(riderJob.getStatus().equalsIgnoreCase("otw")){
            holder.tvStatus.setBackgroundColor(ContextCompat.getColor(context,android.R.color.holo_green_dark));
        }else{
            // Setting transparent explicitly also clears a colour that an earlier job left on a
            // recycled row.
            holder.tvStatus.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));
        }
        // The status text is shown exactly as given, for example "otw", whatever colour branch was
        // taken.
        holder.tvStatus.setText(riderJob.getStatus());
        holder.tvCustomerAddress.setText(riderJob.getCustAdress());
        // Date and time arrive already converted by RiderJob's setters, so they are shown without
        // further formatting.
        holder.tvPickupDate.setText(riderJob.getDeliveryDate());
        holder.tvPickupTime.setText(riderJob.getDeliveryTime());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The details activity starts from the clicked view's context, but the adapter's
                // own context is the one finished below. The cast there throws ClassCastException
                // if that context is not an Activity.
                Context ctx = view.getContext();
                Intent intent = new Intent(ctx, RiderJobDetailsActivity.class);
                // The key names are set here and differ from some field names: the address goes
                // under "addressCustomer" and the order tag under "orderTag".
                intent.putExtra("bookingRef",riderJob.getBookingRef());
                intent.putExtra("deliveryDate",riderJob.getDeliveryDate());
                intent.putExtra("deliveryTime",riderJob.getDeliveryTime());
                intent.putExtra("status",riderJob.getStatus());
                intent.putExtra("totalPrice",riderJob.getTotalPrice());
                intent.putExtra("addressCustomer",riderJob.getCustAdress());
                intent.putExtra("custName",riderJob.getCustName());
                intent.putExtra("custPhone",riderJob.getCustPhone());
                intent.putExtra("custLat",riderJob.getCustLat());
                intent.putExtra("custLong",riderJob.getCustLong());
                intent.putExtra("promo",riderJob.getPromo());
                intent.putExtra("orderTag",riderJob.getOrderTag());
                // The list activity is finished right after the details activity starts, so it
                // leaves the back stack and Back from the details screen does not return to it.
                ctx.startActivity(intent);
                ((Activity)context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return riderJobs.size();
    }


    public static final class VHRiderJob extends RecyclerView.ViewHolder {
        TextView tvStatus;
        TextView tvCustomerAddress;
        TextView tvPickupTime;
        TextView tvPickupDate;
        TextView tvPromo;
        LinearLayout layPromo;
        RelativeLayout mainLayout;

        public VHRiderJob (View itemView) {
            super(itemView);
            tvStatus=(TextView)itemView.findViewById(R.id.tvStatus);
            tvCustomerAddress=(TextView) itemView.findViewById(R.id.tvCustomerAddress);
            tvPickupTime=(TextView)itemView.findViewById(R.id.tvPickupTime);
            tvPickupDate=(TextView) itemView.findViewById(R.id.tvPickupDate);
            tvPromo=(TextView) itemView.findViewById(R.id.tvPromo);
            layPromo=(LinearLayout) itemView.findViewById(R.id.layPromo);
            mainLayout=(RelativeLayout)itemView.findViewById(R.id.mainLayout);
        }
    }
}
