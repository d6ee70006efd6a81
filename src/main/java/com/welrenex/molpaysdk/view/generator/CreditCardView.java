/*
 * Builds, in code, a card payment form in which the card number is chosen from a spinner rather
 * than typed. A type icon sits beside the spinner, followed by a CVV input, text rows for expiry
 * date, country and bank, and an Add Card link. generateCreditCardView uses the same nesting as
 * the typed-card form: a ScrollView around a RelativeLayout holding the form card (id 1), the Pay
 * button placed below it (id 2) and a progress overlay added last. The public fields are null
 * until that method runs and are replaced on each call.
 */
package com.welrenex.molpaysdk.view.generator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.view.ViewUtilities;

import static com.welrenex.molpaysdk.AndroidUtilities.dp;

public class CreditCardView
{
    /**
     * Text rows for the caller to fill; tvCountry and tvBank get no hint here, and tvAddCard is
     * clickable with a blue label.
     */
    public TextView tvOrderId, tvCurrency, tvExpiryDate, tvCountry, tvBank, tvAmount, tvAddCard;
    /**
     * No adapter is set here, so its entries come from the caller.
     */
    public Spinner spinnerCreditNumber;
    /**
     * Icon slot, 48dp square, beside the spinner; no image is set here.
     */
    public ImageView ivCreditType;
    public EditText etCVV;
    public Button btnProceed;
    public RelativeLayout rlProgress;

    /**
     * Builds the tree and returns the ScrollView root. btnColorArray goes unchanged to
     * ViewUtilities.getBtnBackgroundDrawable. The version checks use setBackground on API 16 and
     * up and setBackgroundDrawable below.
     */
    @SuppressLint("NewApi")
    public View generateCreditCardView(Context context, int[] btnColorArray)
    {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout rl = new RelativeLayout(context);
        rl.setPadding(0, 0, 0, dp(48));
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout ll = new LinearLayout(context);
        // Id 1 is what the Pay button's BELOW rule points at; both views must stay children of rl
        // for it to resolve.
        ll.setId(1);
        ll.setPadding(dp(16),dp(16),dp(16),dp(16));
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The TRUE rule value pins the form card to the top.
        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        llParams.setMargins(dp(16),dp(16),dp(16),dp(16));
        ll.setLayoutParams(llParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ll.setBackground(ViewUtilities.getBackgroundDrawable());
        else
            ll.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());

        LinearLayout ll1 = new LinearLayout(context);
        ll1.setPadding(0,0,0, dp(8));
        ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tv = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tv);
        tv.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        tv.setText("ORDER ID");
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        tvOrderId = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvOrderId);
        tvOrderId.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        // Width 0 with weight 1 gives the order id all the header width left after the label, and
        // END gravity aligns it to the far side.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.weight = 1;
        tvOrderId.setGravity(Gravity.END);
        tvOrderId.setLayoutParams(tvParams);

        tvCurrency = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvCurrency);
        tvCurrency.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        tvCurrency.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        tvAmount = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setLargeTextStyle(tvAmount);
        tvAmount.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));
        LinearLayout.LayoutParams tvAmountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        tvAmountParams.gravity = Gravity.CENTER;
        tvAmount.setLayoutParams(tvAmountParams);

        LinearLayout ll2 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        // Vertically centres the spinner against the taller 48dp icon in the same row.
        ll2.setGravity(Gravity.CENTER_VERTICAL);
        ll2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // spinnerDropDownItemStyle is passed as the default style attribute, so the closed spinner
        // takes that style.
        spinnerCreditNumber = new Spinner(context, null, android.R.attr.spinnerDropDownItemStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            spinnerCreditNumber.setBackground(ViewUtilities.getDefaultBtnBackgroundDrawable());
        else
            spinnerCreditNumber.setBackgroundDrawable(ViewUtilities.getDefaultBtnBackgroundDrawable());
        spinnerCreditNumber.setClickable(true);
        // Width 0 with weight 1 (the three-argument constructor) lets the spinner take the row
        // width left after the 48dp icon and its 8dp right margin.
        spinnerCreditNumber.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1));

        ivCreditType = new ImageView(context);
        RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48));
        ivParam.setMargins(0,0,dp(8),0);
        ivCreditType.setLayoutParams(ivParam);

        // Row for the CVV and the expiry date.
        LinearLayout ll3 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        etCVV = new EditText(context,null,android.R.attr.editTextStyle);
        ViewUtilities.setNormalTextStyle(etCVV);
        // Shared by etCVV and tvExpiryDate, each with weight 1, so the two split the row evenly
        // around the divider between them.
        LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
        etParam.weight = 1;
        etCVV.setHint("CVV");
        // At most 4 characters, and TYPE_CLASS_NUMBER below brings up a numeric keyboard.
        etCVV.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
        etCVV.setGravity(Gravity.CENTER);
        etCVV.setLayoutParams(etParam);
        etCVV.setBackgroundResource(0);
        etCVV.setPadding(0, 0, 0, 0);
        etCVV.setMaxLines(1);
        etCVV.setInputType(InputType.TYPE_CLASS_NUMBER);

        tvExpiryDate = new TextView(context,null,android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvExpiryDate);
        tvExpiryDate.setLayoutParams(etParam);
        tvExpiryDate.setGravity(Gravity.CENTER);
        // A solid white background, unlike the other cells, which use no background or the button
        // drawable.
        tvExpiryDate.setBackgroundColor(AndroidUtilities.getColor(AndroidUtilities.Colors.WHITE));

        tvCountry = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvCountry);
        tvCountry.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        tvBank = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvBank);
        tvBank.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        tvAddCard = new TextView(context, null , android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvAddCard);
        tvAddCard.setText("Add Card");
        tvAddCard.setGravity(Gravity.CENTER);
        // Made clickable so it can take a click listener.
        tvAddCard.setClickable(true);
        tvAddCard.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.BLUE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            tvAddCard.setBackground(ViewUtilities.getDefaultBtnBackgroundDrawable());
        else
            tvAddCard.setBackgroundDrawable(ViewUtilities.getDefaultBtnBackgroundDrawable());
        tvAddCard.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        //Proceed Button
        btnProceed = new Button(context);
        btnProceed.setId(2);
        btnProceed.setGravity(Gravity.CENTER);
        btnProceed.setText("Pay");
        btnProceed.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.WHITE));
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the button directly under the card with id 1.
        btnParams.addRule(RelativeLayout.BELOW,ll.getId());
        btnParams.setMargins(dp(16),0,dp(16),dp(16));
        btnProceed.setLayoutParams(btnParams);
        btnProceed.setMinimumHeight(dp(60));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            btnProceed.setBackground(ViewUtilities.getBtnBackgroundDrawable(btnColorArray));
        else
            btnProceed.setBackgroundDrawable(ViewUtilities.getBtnBackgroundDrawable(btnColorArray));

        //add view to scrollview
        scrollView.addView(rl);
        //add all views to layout
        rl.addView(ll);
        ll.addView(ll1);
        ll1.addView(tv);
        ll1.addView(tvOrderId);

        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(tvCurrency);
        ll.addView(tvAmount);
        ll.addView(ViewUtilities.getDivider(context));

        // The spinner row goes in after the amount, with the icon to the right of the spinner.
        ll.addView(ll2);
        ll2.addView(spinnerCreditNumber);
        ll2.addView(ivCreditType);
        ll.addView(ViewUtilities.getDivider(context));

        ll.addView(ll3);
        ll3.addView(etCVV);
        // A vertical divider between the CVV and expiry cells, and full-width dividers between the
        // rows of the card.
        ll3.addView(ViewUtilities.getHorizontalDivider(context));
        ll3.addView(tvExpiryDate);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(tvCountry);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(tvBank);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(tvAddCard);
        rl.addView(btnProceed);
        // Added last, so the overlay is drawn above the card and the button.
        rlProgress = ViewUtilities.getProgressLayout(context);
        rl.addView(rlProgress);
        // The caller attaches this root and reaches the widgets through the public fields.
        return scrollView;
    }

    public void proceed(Bundle args){}

}
