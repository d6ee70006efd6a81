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

import com.welrenex.molpaysdk.view.ViewUtilities;

import static com.welrenex.molpaysdk.AndroidUtilities.dp;
import static com.welrenex.molpaysdk.view.generator.EPayView.text;

/**
 * Builds the Permata Bank receipt: the virtual account under its label (tvSecond), transaction id,
 * payable amount, description and the pay-before line; the public fields are set by
 * generatePermataBankView.
 */
public class PermataBankView {

    public TextView tvSecond, tvVirtualAccount, tvTransactionId, tvAmount, tvDescription, tvPayBefore;
    public RelativeLayout rlProgress;

    @SuppressLint("NewApi")
    public View generatePermataBankView(Context context) {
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
        if (Build.VERSION.SDK_INT >= 16)
            ll.setBackground(ViewUtilities.getBackgroundDrawable());
        else
            ll.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());

        TextView tvTitle = text(context, "Pay at any ATM or internet banking to the account below");
        tvTitle.setGravity(Gravity.CENTER);
        ll.addView(tvTitle);
        ll.addView(ViewUtilities.getDivider(context));
        tvSecond = text(context, "Virtual Account");
        ll.addView(tvSecond);
        tvVirtualAccount = text(context, null);
        ViewUtilities.setLargeTextStyle(tvVirtualAccount);
        tvVirtualAccount.setTextSize(28);
        ll.addView(tvVirtualAccount);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(text(context, "Transaction ID"));
        tvTransactionId = text(context, null);
        ll.addView(tvTransactionId);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(text(context, "Payable Amount"));
        tvAmount = text(context, null);
        ll.addView(tvAmount);
        ll.addView(ViewUtilities.getDivider(context));
        tvDescription = text(context, null);
        ll.addView(tvDescription);
        ll.addView(ViewUtilities.getDivider(context));
        tvPayBefore = text(context, "** Please pay before .......");
        ll.addView(tvPayBefore);

        rl.addView(ll);
        rlProgress = ViewUtilities.getProgressLayout(context);
        rl.addView(rlProgress);
        scrollView.addView(rl);
        return scrollView;
    }
}
