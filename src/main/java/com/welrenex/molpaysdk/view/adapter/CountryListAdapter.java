/*
 * Shows country names as single-line text rows and narrows them with a case-insensitive substring
 * filter on each country's name. The adapter keeps the full list of CountryModel objects and a
 * shown list. The shown list starts as the same object, and each published filter result replaces
 * it with a new list. Count, item and row lookups read only the shown list, so getItem returns the
 * model itself and the caller can use more than its name. Installing a new list with
 * setCountryList drops any active filter.
 */
package com.welrenex.molpaysdk.view.adapter;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.model.CountryModel;
import com.welrenex.molpaysdk.view.ViewUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CountryListAdapter extends BaseAdapter implements Filterable {

    /**
     * The list that getCount, getItem and getView read; it is the same object as countryList until
     * a filter result replaces it.
     */
    List<CountryModel> filteredCountryList;
    /**
     * The complete list that every filter pass searches.
     */
    List<CountryModel> countryList;

    public CountryListAdapter(List<CountryModel> countryModelList) {
        // Both references point at one list, so every country is shown at first.
        countryList = countryModelList;
        filteredCountryList = countryList;
    }

    /**
     * Rejects null so that setCountryList cannot leave the adapter without a list.
     */
    private void validateCountryList(Collection<CountryModel> countryModels) {
        if (countryModels == null)
            throw new IllegalArgumentException("The list cannot be null");
    }

    @Override
    public int getCount() {
        return filteredCountryList.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredCountryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the shown list, so a given country's id changes when the
        // filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // A row is built only when nothing is recycled; recycled views are always TextViews made
        // here.
        if (convertView == null) {
            // Reads the theme's preferred list item height as the row's minimum height; an unset
            // attribute yields 0.
            int[] attrs = new int[]{android.R.attr.listPreferredItemHeight};
            TypedArray ta = parent.getContext().getTheme().obtainStyledAttributes(attrs);
            int textViewHeight = (int) ta.getDimension(0, 0);
            ta.recycle();

            tv = new TextView(parent.getContext(), null, android.R.attr.textViewStyle);
            tv.setMaxLines(1);
            tv.setMinimumHeight(textViewHeight);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            ViewUtilities.setNormalTextStyle(tv);


            convertView = tv;
            // AbsListView.LayoutParams are required because the parent is a list; the row is full
            // width and as tall as its content, but never below the minimum height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            tv.setGravity(Gravity.CENTER_VERTICAL);

            // A 16dp left inset is converted to pixels for the device density.
            int textPadding = AndroidUtilities.dp(16f);
            tv.setPadding(textPadding, 0, 0, 0);
        } else {
            tv = (TextView) convertView;
        }
        // Only the country name is displayed; the text is reset on every call so recycled rows do
        // not keep an earlier name.
        tv.setText(filteredCountryList.get(position).getCountryName());
        return convertView;
    }

    /**
     * Replaces both lists and redraws, so a filter applied earlier no longer limits what is shown.
     */
    public void setCountryList(List<CountryModel> countryModelList) {
        validateCountryList(countryModelList);

        countryList = countryModelList;
        filteredCountryList = countryModelList;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces the shown list with the list built by
                // performFiltering.
                filteredCountryList = (List<CountryModel>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query and each name are lowercased before comparing, so "mal" matches
                // "Malaysia"; an empty query keeps every country.
                String query = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                // Uses whichever full list is set when filtering starts and writes the matches
                // into a new list, leaving the full list unchanged.
                List<CountryModel> fullList = countryList;
                int count = fullList.size();
                final List<CountryModel> nlist = new ArrayList<CountryModel>(count);

                CountryModel filterableItem;

                for (int i = 0; i < count; i++) {
                    filterableItem = fullList.get(i);
                    if (filterableItem.getCountryName().toLowerCase().contains(query)) {
                        nlist.add(filterableItem);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }
        };
        return filter;
    }

}
