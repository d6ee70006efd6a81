/*
 * Binds a list of KitchenItem objects to kitchen rows, and gives each row its own MealListAdapter
 * over that kitchen's meals. The row's view holder sets up the inner RecyclerView with a vertical
 * LinearLayoutManager once. Each bind then puts in a new meal adapter, so a recycled row shows the
 * meals of whichever kitchen it is bound to now. Taps on the address and phone start activities
 * through the context passed to the constructor.
 */
package com.priletor.roaderappdriver.job.rider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priletor.roaderappdriver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists kitchens, each row holding its own nested vertical list of meals. Tapping the address
 * opens a maps route to the kitchen, and tapping the phone opens the dialer with its number.
 */
public class KitchenListAdapter extends RecyclerView.Adapter<KitchenListAdapter.VHKitchenList> {
    private static final String TAG = "KitchenListAdapter";
    /**
     * After construction this is the caller's own list, not a copy, so changes to it show only
     * once the adapter is notified.
     */
    private List<KitchenItem> kitchenItems=new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Shared by both click listeners and replaced on each tap, so it only holds the last intent
     * started.
     */
    private Intent intent;

    /**
     * Refers to the meal adapter made by the most recent bind, whichever row that was.
     */
    private MealListAdapter mealAdapter;

    public KitchenListAdapter(List<KitchenItem> kitchenItems, Context ctx) {
        context = ctx;
        // A null list fails here at construction rather than later, when getItemCount calls
        // size().
        if (kitchenItems == null) {
            throw new IllegalArgumentException("KitchenList must not be null");
        }
        mInflater = LayoutInflater.from(ctx);
        this.kitchenItems=kitchenItems;
    }

    @Override
    public VHKitchenList onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_row_list_kitchen, parent, false);
        VHKitchenList vhKitchenList= new VHKitchenList(v);
        Log.i(TAG, "onCreateViewHolder: ");
        return vhKitchenList;
    }

    @Override
    public void onBindViewHolder(VHKitchenList holder, int position) {

        // Declared final so the click listeners below capture this row's kitchen. A recycled row
        // gets new listeners on its next bind, and these replace the old ones.
        final KitchenItem kitchenItem =kitchenItems.get(position);
        holder.tvKitchenName.setText(kitchenItem.getKitchenName());
        holder.tvKitchenAddress.setText(kitchenItem.getKitchenAddress());
        holder.tvKitchenPhone.setText(kitchenItem.getKitchenPhone());
        holder.tvKitchenAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a directions link with the kitchen as the destination. For example, lat
                // "3.1" and long "101.6" give daddr=3.1,101.6.
                intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
                        +kitchenItem.getKitchenLat()+","+kitchenItem.getKitchenLong()));
                context.startActivity(intent);
            }
        });
        holder.tvKitchenPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number, so it needs no call permission.
                intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+kitchenItem.getKitchenPhone()));
                context.startActivity(intent);
            }
        });

        // A null meal list makes this constructor throw IllegalArgumentException, which fails the
        // whole row bind.
        mealAdapter= new MealListAdapter(kitchenItem.getMealList(),context);
        holder.rvMealItem.setAdapter(mealAdapter);
    }

    @Override
    public int getItemCount() {
        return kitchenItems.size();
    }

    public static class VHKitchenList extends RecyclerView.ViewHolder{

        TextView tvKitchenName;
        TextView tvKitchenAddress;
        TextView tvKitchenPhone;
        RecyclerView rvMealItem;
        public VHKitchenList(View itemView) {
            super(itemView);
            tvKitchenName=(TextView) itemView.findViewById(R.id.kitchenName);
            tvKitchenAddress=(TextView) itemView.findViewById(R.id.kitchenAddress);
            tvKitchenPhone=(TextView)itemView.findViewById(R.id.kitchenPhone);
            rvMealItem=(RecyclerView)itemView.findViewById(R.id.rv_meal_item);
            rvMealItem.setHasFixedSize(true);
            // The layout manager is set once per holder, because a RecyclerView shows no items
            // without one. Binds only replace the adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(),LinearLayoutManager.VERTICAL,false);
            rvMealItem.setLayoutManager(layoutManager);
        }
    }

}
