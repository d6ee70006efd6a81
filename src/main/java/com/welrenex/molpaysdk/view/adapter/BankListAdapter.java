/*
 * Shows bank names as single-line text rows and narrows them with a case-insensitive substring
 * filter. The adapter keeps two references: the full list, which only the constructor and
 * setBankList replace, and the shown list. The shown list starts as that same object and is
 * swapped for a new list whenever a filter result is published. Count, item and row lookups all
 * read the shown list, so installing a new full list drops any active filter until the next filter
 * call.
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
import com.welrenex.molpaysdk.view.ViewUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BankListAdapter extends BaseAdapter implements Filterable {

    /**
     * The list that getCount, getItem and getView read; it is the same object as bankList until a
     * filter result replaces it.
     */
    List<String> filteredList;
    /**
     * The complete list that every filter pass searches.
     */
    List<String> bankList;

    /**
     * Both references point at one list, so the first display shows every bank.
     */
    public BankListAdapter(List<String> _bankList) {
        filteredList = _bankList;
        bankList = _bankList;
    }

    /**
     * Rejects null so that setBankList cannot leave the adapter without a list to count or filter.
     */
    private void validateBankList(Collection<String> bankList) {
        if (bankList == null)
            throw new IllegalArgumentException("The list cannot be null");
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the shown list, so the same bank gets a different id once a
        // filter changes what is shown.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // A fresh row is built only when there is no recycled view; any recycled view is a
        // TextView made by this branch, so the cast below holds.
        if (convertView == null) {
            // Reads the theme's preferred list item height so rows match the platform's list rows;
            // an unset attribute gives 0, which adds no minimum height.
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
            // AbsListView.LayoutParams are used because the row's parent is a list; full width
            // with height from content, with the minimum height above as the floor.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            tv.setGravity(Gravity.CENTER_VERTICAL);

            // A 16dp left inset is converted to pixels for the screen's density.
            int textPadding = AndroidUtilities.dp(16f);
            tv.setPadding(textPadding, 0, 0, 0);
        } else {
            tv = (TextView) convertView;
        }
        // The text is set on every call, for new and recycled rows alike, because a recycled row
        // still shows its previous bank.
        tv.setText(filteredList.get(position));
        return convertView;
    }

    /**
     * Replaces both the full and the shown list, so any active filter is discarded and all banks
     * are shown again.
     */
    public void setBankList(List<String> bankList) {
        validateBankList(bankList);

        filteredList = bankList;
        this.bankList = bankList;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering, replacing the shown list with the
                // new match list.
                filteredList = (List<String>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lowercased, so "may" matches "Maybank"; an empty query matches
                // every name because contains("") is true, which restores the full list.
                String query = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                // Reads whichever full list is set when filtering starts; the loop builds a new
                // list and leaves the full list unchanged.
                List<String> fullList = bankList;
                int count = fullList.size();
                final List<String> nlist = new ArrayList<String>(count);

                String filterableItem;

                for (int i = 0; i < count; i++) {
                    filterableItem = fullList.get(i);
                    if (filterableItem.toLowerCase().contains(query)) {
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
