/*
 * Builds the payment-method selection screen: a white panel with a list above a Continue button
 * pinned to the bottom, inside a FrameLayout that stacks a progress overlay and a retry overlay
 * above it. The caller gives listView an adapter, shows or hides rlProgress and rlRetry, and
 * attaches handlers to btnProceed and btnRetry. All fields are null until
 * generateChannelFragmentView runs, and each call replaces them.
 */
package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.view.ViewUtilities;

/**
 * Class for Channel List
 */
public class ChannelView {

    public ListView listView;
    public Button btnProceed, btnRetry;
    public RelativeLayout rlProgress, rlRetry;

    /**
     * Generate a view of channel list
     *
     * @param context       context of a view
     * @param btnColorArray colors for the proceed button background
     *
     * @return a view of list of payment methods
     */
    public View generateChannelFragmentView(Context context, int[] btnColorArray) {

        FrameLayout fl;
        RelativeLayout rl;

        // A FrameLayout stacks its children in the same space, so the overlays can cover the whole
        // panel.
        fl = new FrameLayout(context);
        fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        rl = new RelativeLayout(context);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        rl.setBackgroundColor(AndroidUtilities.getColor(AndroidUtilities.Colors.WHITE));

        btnProceed = new Button(context);
        // The id lets the list's ABOVE rule refer to the button, and it must be set before lvParam
        // reads it.
        btnProceed.setId(1);
        btnProceed.setGravity(Gravity.CENTER);
        btnProceed.setText("Continue");
        btnProceed.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.WHITE));
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        btnParams.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16),
                AndroidUtilities.dp(16));
        btnProceed.setLayoutParams(btnParams);
        btnProceed.setMinimumHeight(AndroidUtilities.dp(60));

        // setBackground exists only from Jelly Bean; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnProceed.setBackground(ViewUtilities.getBtnBackgroundDrawable(btnColorArray));
        } else {
            btnProceed.setBackgroundDrawable(ViewUtilities.getBtnBackgroundDrawable(btnColorArray));
        }

        listView = new ListView(context);
        RelativeLayout.LayoutParams lvParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The list is set to fill the parent, but the ABOVE rule ends it at the button's top, so
        // it takes the space left and scrolls instead of covering the button.
        lvParam.addRule(RelativeLayout.ABOVE, btnProceed.getId());
        listView.setLayoutParams(lvParam);

        rlProgress = ViewUtilities.getProgressLayout(context);
        rlRetry = ViewUtilities.getRetryLayout(context);
        // The cast assumes that the first child of the retry layout is a Button, or it throws
        // ClassCastException. With no children, getChildAt returns null and btnRetry stays null.
        btnRetry = (Button) rlRetry.getChildAt(0);

        rl.addView(btnProceed);
        rl.addView(listView);
        fl.addView(rl);
        // Later FrameLayout children are drawn on top, so the retry layout covers the progress
        // layout, which covers the list.
        fl.addView(rlProgress);
        fl.addView(rlRetry);

        return fl;
    }
}
