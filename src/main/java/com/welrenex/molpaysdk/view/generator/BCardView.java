/*
 * Builds the scrollable BCard payment form: a bordered card showing the order id, the currency and
 * amount, a points-rate line with a points value, a card-number row and a PIN field, with a
 * proceed button below the card and a progress overlay. The public fields expose the views the
 * caller fills in, reads input from or attaches listeners to. They are null until
 * generateBCardView runs, and each call replaces them. Every view is created first and attached in
 * one block at the end, and the order of that block sets the order on screen.
 */
package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.component.CreditCardEditText;
import com.welrenex.molpaysdk.view.ViewUtilities;

/**
 * Class for BCard UI
 */
public class BCardView {

    /**
     * The caller sets the order id, currency, amount and points texts; this method sets none of
     * them.
     */
    public TextView tvOrderId, tvCurrency, tvBCardRateDesc, tvPoints, tvAmount;
    public CreditCardEditText etBCardNumber;
    public EditText etPin;
    public Button btnProceed;
    public RelativeLayout rlProgress;

    /**
     * Generate BCard fragment view
     *
     * @param context     context of a view
     * @param btnColorArray colors for the proceed button background
     *
     * @return a view of BCard fragment
     */
    public View generateBCardView(Context context, int[] btnColorArray) {

        ScrollView scrollView;
        RelativeLayout rl;

        // A ScrollView accepts a single child, so everything is placed inside the RelativeLayout
        // rl, which is the only view added to it.
        scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        rl = new RelativeLayout(context);
        // The bottom padding leaves empty space under the proceed button inside the scrolling
        // area.
        rl.setPadding(0, 0, 0, AndroidUtilities.dp(48));
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout ll = new LinearLayout(context);
        // The fixed id 1 lets the button's BELOW rule refer to this card. The id must be set
        // before btnParams reads ll.getId(), and it differs from the button's id 2 in the same
        // RelativeLayout.
        ll.setId(1);
        ll.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                AndroidUtilities.dp(16));
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        llParams.setMargins(AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        ll.setLayoutParams(llParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        // setBackground exists only from Jelly Bean; older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ll.setBackground(ViewUtilities.getBackgroundDrawable());
        } else {
            ll.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());
        }

        LinearLayout ll1 = new LinearLayout(context);
        ll1.setPadding(0, 0, 0, AndroidUtilities.dp(8));
        ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tv = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tv);
        tv.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        tv.setText("ORDER ID");
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tvOrderId = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvOrderId);
        // Zero width with weight 1 plus END gravity pushes the order id to the right edge of the
        // row, opposite the fixed "ORDER ID" label.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.weight = 1;
        tvOrderId.setGravity(Gravity.END);
        tvOrderId.setLayoutParams(tvParams);

        tvCurrency = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvCurrency);
        tvCurrency.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        tvCurrency.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tvAmount = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setLargeTextStyle(tvAmount);
        // The amount wraps its content and is centred through layout gravity within the vertical
        // card.
        LinearLayout.LayoutParams tvAmountParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvAmountParams.gravity = Gravity.CENTER;
        tvAmount.setLayoutParams(tvAmountParams);

        tvBCardRateDesc = new TextView(context, null, android.R.attr.textViewStyle);
        // The label states the rate of RM1 = 100 points, so RM2.50 corresponds to 250 points. This
        // method only shows the text and computes no points.
        tvBCardRateDesc.setText("Use BCARD points (RM1 = 100 BCard Points)");
        tvBCardRateDesc.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        tvBCardRateDesc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The points view spans the full width and centres its own text, unlike tvAmount, which is
        // centred as a whole view.
        tvPoints = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setLargeTextStyle(tvPoints);
        LinearLayout.LayoutParams tvPointsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvAmountParams.gravity = Gravity.CENTER;
        tvPoints.setGravity(Gravity.CENTER);
        tvPoints.setLayoutParams(tvPointsParams);

        // A horizontal row that puts the fixed prefix label tv1 directly before the card-number
        // field.
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tv1 = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tv1);
        tv1.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        // The right padding separates the prefix text from the digits typed after it.
        tv1.setPadding(0, 0, AndroidUtilities.dp(8), 0);
        tv1.setText("6298 43");
        tv1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The LengthFilter stops input at 10 characters, matching the hint. With no background and
        // zero padding, the field sits inline with the prefix, and the dividers mark the sections.
        etBCardNumber = new CreditCardEditText(context, null, android.R.attr.editTextStyle);
        ViewUtilities.setNormalTextStyle(etBCardNumber);
        etBCardNumber.setHint("Last 10-digit BCARD No.");
        etBCardNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        etBCardNumber.setBackgroundResource(0);
        etBCardNumber.setPadding(0, 0, 0, 0);
        etBCardNumber.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The PIN is limited to 6 characters, brings up a numeric keyboard and is masked. Its
        // background is removed in the same way as the card field's.
        etPin = new EditText(context, null, android.R.attr.editTextStyle);
        ViewUtilities.setNormalTextStyle(etPin);
        etPin.setHint("PIN");
        // setFilters replaces the whole filter array, so the length cap is the only filter on this
        // field.
        etPin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        etPin.setPadding(0, 0, 0, 0);
        etPin.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        etPin.setBackgroundResource(0);
        etPin.setMaxLines(1);
        etPin.setGravity(Gravity.CENTER);
        etPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        btnProceed = new Button(context);
        btnProceed.setId(2);
        btnProceed.setGravity(Gravity.CENTER);
        btnProceed.setText("Proceed");
        btnProceed.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.WHITE));
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The button lays out below the card through its id and is a sibling of the card in rl,
        // not a child of the card.
        btnParams.addRule(RelativeLayout.BELOW, ll.getId());
        btnParams.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        btnProceed.setLayoutParams(btnParams);
        btnProceed.setMinimumHeight(AndroidUtilities.dp(60));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnProceed.setBackground(ViewUtilities.getBtnBackgroundDrawable(btnColorArray));
        } else {
            btnProceed.setBackgroundDrawable(ViewUtilities.getBtnBackgroundDrawable(btnColorArray));
        }

        // A View can have only one parent, so each divider position takes the result of a separate
        // getDivider call rather than reusing one view.
        scrollView.addView(rl);
        rl.addView(ll);
        ll.addView(ll1);
        ll1.addView(tv);
        ll1.addView(tvOrderId);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(tvCurrency);
        ll.addView(tvAmount);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(tvBCardRateDesc);
        ll.addView(tvPoints);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(ll2);
        ll2.addView(tv1);
        ll2.addView(etBCardNumber);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(etPin);
        rl.addView(btnProceed);

        // Added last to rl, the progress layout is drawn above the card and the button. The caller
        // toggles rlProgress while a request runs.
        rlProgress = ViewUtilities.getProgressLayout(context);
        rl.addView(rlProgress);

        // The ScrollView is the root the caller attaches, not rl.
        return scrollView;
    }
}
