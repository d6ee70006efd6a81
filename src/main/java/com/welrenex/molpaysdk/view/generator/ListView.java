/*
 * Builds, in code, a full-screen searchable list with loading and retry overlays, and returns its
 * root. generateListView stacks three layers in a FrameLayout: a vertical column with the search
 * field above the list, then the progress layout, then the retry layout. Later children draw on
 * top, so changing the two overlays' visibility changes what covers the list. The public fields
 * are null until the method runs.
 */
package com.welrenex.molpaysdk.view.generator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.component.CustomEditText;
import com.welrenex.molpaysdk.view.ViewUtilities;

import static com.welrenex.molpaysdk.AndroidUtilities.dp;

public class ListView
{
    public android.widget.ListView listView;
    public CustomEditText etSearch;
    public Button btnRetry;
    public RelativeLayout rlProgress, rlRetry;

    @SuppressLint("NewApi")
    public View generateListView(Context context)
    {
        FrameLayout fl = new FrameLayout(context);
        // The 1000dp minimums keep the white background at least that large in each direction.
        fl.setMinimumHeight(dp(1000));
        fl.setMinimumWidth(dp(1000));
        fl.setBackgroundColor(AndroidUtilities.getColor(AndroidUtilities.Colors.WHITE));
        fl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));


        etSearch = new CustomEditText(context);
        etSearch.setHint("Search ...");
        // Puts a close icon in the right-hand compound slot. Context.getDrawable exists from API
        // 21 (LOLLIPOP), so older devices go through Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null);
        else
            etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null);
        RelativeLayout.LayoutParams etParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        etParam.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        etSearch.setLayoutParams(etParam);
        etSearch.setGravity(Gravity.CENTER_VERTICAL);

        listView = new android.widget.ListView(context);
        RelativeLayout.LayoutParams lvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(lvParam);

        rlProgress = ViewUtilities.getProgressLayout(context);
        rlRetry = ViewUtilities.getRetryLayout(context);
        // Expects the retry layout's first child to be a Button; anything else at index 0 makes
        // this cast throw ClassCastException.
        btnRetry = (Button) rlRetry.getChildAt(0);

        fl.addView(ll);
        ll.addView(etSearch);
        // MATCH_PARENT height in the vertical column gives the list the height left below the
        // search field.
        ll.addView(listView);
        // Added after the column, so progress draws over the list and retry draws over both.
        fl.addView(rlProgress);
        fl.addView(rlRetry);

        return fl;
    }
}
