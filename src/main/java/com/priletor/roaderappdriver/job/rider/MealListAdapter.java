/*
 * Shows one kitchen's meals as rows of name, quantity and price. KitchenListAdapter builds one for
 * each kitchen row it binds. The adapter keeps the given list without copying it and reads it by
 * position on each bind.
 */
package com.priletor.roaderappdriver.job.rider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priletor.roaderappdriver.R;

import java.util.ArrayList;
import java.util.List;

public class MealListAdapter extends RecyclerView.Adapter<MealListAdapter.VHMealList> {
    private static final String TAG = "MealListAdapter";
    private List<MealItem> mealItems=new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;

    public MealListAdapter(List<MealItem> mealItems, Context ctx) {
        // Rejecting null here lets getItemCount call size() without a check.
        if(mealItems==null){
            throw new IllegalArgumentException("mealLists must not be null");
        }
        mInflater=LayoutInflater.from(ctx);
        this.mealItems=mealItems;
    }

    @Override
    public VHMealList onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=mInflater.inflate(R.layout.item_row_list_meal, parent,false);
        VHMealList vhMealList= new VHMealList(v);
        return vhMealList;
    }

    @Override
    public void onBindViewHolder(VHMealList holder, int position) {

        MealItem mealItem =mealItems.get(position);
        holder.tvMealName.setText(mealItem.getMealName());
        // The quantity is prefixed with "x " and the price with "MYR ", so a quantity of 2 shows
        // as "x 2" and a price of "12.50" as "MYR 12.50".
        holder.tvMealQty.setText("x "+mealItem.getMealQuantity());
        holder.tvMealPrice.setText("MYR "+mealItem.getMealPrice());
    }

    @Override
    public int getItemCount() {

        return mealItems.size();
    }

    public static class VHMealList extends RecyclerView.ViewHolder{

        TextView tvMealName;
        TextView tvMealQty;
        TextView tvMealPrice;
        public VHMealList(View itemView) {
            super(itemView);
            tvMealName=(TextView) itemView.findViewById(R.id.tvMealName);
            tvMealQty=(TextView) itemView.findViewById(R.id.tvMealQty);
            tvMealPrice=(TextView)itemView.findViewById(R.id.tvMealPrice);
        }
    }
}
