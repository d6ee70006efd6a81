package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrenex.molpaysdk.view.ViewUtilities;

/**
 * Builds the Permata Bank receipt: the e-pay receipt with the virtual account under its label
 * (tvVirtualAccountLabel) above the transaction id; the public fields are set by
 * generatePermataBankView.
 */
public class PermataBankView extends EPayView {

    public TextView tvVirtualAccountLabel, tvVirtualAccount;

    public View generatePermataBankView(Context context) {
        View view = generateEPayView(context);
        // after the title and its divider
        LinearLayout ll = (LinearLayout) tvTransactionId.getParent();
        tvVirtualAccountLabel = text(context, "Virtual Account");
        ll.addView(tvVirtualAccountLabel, 2);
        tvVirtualAccount = text(context, null);
        ViewUtilities.setLargeTextStyle(tvVirtualAccount);
        ll.addView(tvVirtualAccount, 3);
        ll.addView(ViewUtilities.getDivider(context), 4);
        return view;
    }
}
