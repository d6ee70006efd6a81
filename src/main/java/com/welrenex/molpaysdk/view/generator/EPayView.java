/*
 * Builds the e-pay receipt screen in code: a scroll view holds a relative layout, and inside it a
 * padded, bordered vertical column of label and value text rows sits beneath a progress overlay.
 * The caller fills tvTransactionId, tvAmount, tvDescription and tvPayBefore and shows or hides
 * rlProgress. These fields stay null until generateEPayView has run, and each call replaces them
 * with new views.
 */
package com.welrenex.molpaysdk.view.generator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.view.ViewUtilities;

import static com.welrenex.molpaysdk.AndroidUtilities.dp;

/**
 * Builds the e-pay receipt: transaction id, payable amount, description and the pay-before line;
 * the public fields are set by generateEPayView.
 */
public class EPayView {

    public TextView tvTransactionId, tvAmount, tvDescription, tvPayBefore;
    public RelativeLayout rlProgress;

    @SuppressLint("NewApi")
    public View generateEPayView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout ll = new LinearLayout(context);
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(dp(16), dp(16), dp(16), dp(16));
        ll.setLayoutParams(llParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(dp(16), dp(16), dp(16), dp(16));
        // setBackground only exists from API 16, which is why the NewApi lint warning is
        // suppressed above. Older devices take the deprecated setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ll.setBackground(ViewUtilities.getBackgroundDrawable());
        else
            ll.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());

        TextView tvTitle = text(context, "Payment receipt");
        tvTitle.setGravity(Gravity.CENTER);
        ll.addView(tvTitle);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(text(context, "Transaction ID"));
        tvTransactionId = text(context, null);
        ll.addView(tvTransactionId);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(text(context, "Payable Amount"));
        tvAmount = text(context, null);
        ll.addView(tvAmount);
        ll.addView(ViewUtilities.getDivider(context));
        // The description and pay-before rows start with placeholder text that the caller is
        // expected to overwrite.
        tvDescription = text(context, "* Please pay the amount above before the time below");
        ll.addView(tvDescription);
        ll.addView(ViewUtilities.getDivider(context));
        tvPayBefore = text(context, "** Please pay before .......");
        ll.addView(tvPayBefore);

        rl.addView(ll);
        // Added after the column, so the progress overlay is drawn on top of the receipt.
        rlProgress = ViewUtilities.getProgressLayout(context);
        rl.addView(rlProgress);
        scrollView.addView(rl);
        return scrollView;
    }

    /**
     * Shared row factory: full width, dark grey normal text and 4dp vertical padding. A null text
     * leaves the row empty for a later setText. It is package-visible, so other generators in this
     * package can reuse it.
     */
    static TextView text(Context context, String text) {
        TextView tv = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tv);
        tv.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setPadding(0, dp(4), 0, dp(4));
        tv.setText(text);
        return tv;
    }
}
