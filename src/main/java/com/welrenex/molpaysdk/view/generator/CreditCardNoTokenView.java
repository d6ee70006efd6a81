/*
 * Builds, in code, the card payment form where the payer types a new card's details, and returns
 * its root view for the caller to attach. generateCreditCardView creates each widget and keeps the
 * ones the caller needs in the public fields. It then nests them: a ScrollView holds a
 * RelativeLayout, which holds the form card, the Pay button placed below it, and a progress
 * overlay. The fields stay null until the method runs, and each call makes new widgets and
 * overwrites them, so read the fields only after the call that built the view on screen.
 */
package com.welrenex.molpaysdk.view.generator;

import android.annotation.SuppressLint;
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
import com.welrenex.molpaysdk.component.ClickToSelectEditText;
import com.welrenex.molpaysdk.component.CreditCardEditText;
import com.welrenex.molpaysdk.component.Item;
import com.welrenex.molpaysdk.view.ViewUtilities;

import static com.welrenex.molpaysdk.AndroidUtilities.dp;

public class CreditCardNoTokenView
{
    /**
     * Text rows for the caller to fill; tvCountry and tvBank carry only hints and the default
     * button background, and tvBank starts hidden.
     */
    public TextView tvOrderId, tvCurrency, tvCountry, tvBank, tvAmount;
    /**
     * Free-text inputs; etBank starts GONE along with tvBank, so neither bank control takes space
     * until the caller changes its visibility.
     */
    public EditText etCVV, etName, etBank;
    /**
     * Card number input, capped at 19 characters by the filter set in generateCreditCardView.
     */
    public CreditCardEditText etCreditNumber;
    /**
     * Expiry year and month fields; no choices are given to them here.
     */
    public ClickToSelectEditText<Item> etYear;
    public ClickToSelectEditText<Item> etMonth;
    public Button btnProceed;
    /**
     * Progress overlay from ViewUtilities, added as the last child of the RelativeLayout so it is
     * drawn above the card and the button.
     */
    public RelativeLayout rlProgress;

    /**
     * Builds the whole tree and returns the ScrollView root. btnColorArray is passed unchanged to
     * ViewUtilities.getBtnBackgroundDrawable for the Pay button. Each Build.VERSION check sends
     * setBackground to API 16 (JELLY_BEAN) and up, and setBackgroundDrawable below that.
     */
    @SuppressLint("NewApi")
    public View generateCreditCardView(Context context, int[] btnColorArray)
    {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout rl = new RelativeLayout(context);
        // The 48dp bottom padding leaves empty space under the Pay button at the end of the
        // scroll.
        rl.setPadding(0, 0, 0, dp(48));
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout ll = new LinearLayout(context);
        // Id 1 lets the Pay button's BELOW rule find this card. That rule resolves only because
        // both are children of the same RelativeLayout rl, and btnProceed takes id 2 so the two
        // ids differ.
        ll.setId(1);
        ll.setPadding(dp(16),dp(16),dp(16),dp(16));
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The TRUE rule value pins the form card to the top.
        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        // Margins set the card 16dp in from rl's edges, while the padding above keeps its contents
        // 16dp inside its own background.
        llParams.setMargins(dp(16),dp(16),dp(16),dp(16));
        ll.setLayoutParams(llParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ll.setBackground(ViewUtilities.getBackgroundDrawable());
        else
            ll.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());

        // Header row with the ORDER ID label and the order id value side by side; a LinearLayout
        // is horizontal by default.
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
        // Width 0 with weight 1 gives the value all the row width left after the label, and END
        // gravity pushes its text to the far side: label at the start, id aligned to the end.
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
        // Centres the amount horizontally inside the vertical card.
        tvAmountParams.gravity = Gravity.CENTER;
        tvAmount.setLayoutParams(tvAmountParams);

        etName = new EditText(context, null, android.R.attr.editTextStyle);
        ViewUtilities.setNormalTextStyle(etName);
        etName.setHint("HOLDER NAME");
        // Zero padding and, below, no background make the field sit flush between the dividers
        // that separate the rows.
        etName.setPadding(0, 0, 0,0);
        etName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        etName.setBackgroundResource(0);
        etName.setMaxLines(1);
        // The plain text class without the multi-line flag keeps the name on one line.
        etName.setInputType(InputType.TYPE_CLASS_TEXT);

        etCreditNumber = new CreditCardEditText(context, null, android.R.attr.editTextStyle);
        ViewUtilities.setNormalTextStyle(etCreditNumber);
        etCreditNumber.setHint("CARD NUMBER");
        // setFilters replaces the whole filter array, so this 19-character cap is the only
        // InputFilter left on the view, and it counts every character in the text.
        etCreditNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(19)});
        etCreditNumber.setBackgroundResource(0);
        etCreditNumber.setPadding(0, 0, 0, 0);
        etCreditNumber.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // Row holding CVV, month and year, with thin vertical dividers between the cells.
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        etCVV = new EditText(context,null,android.R.attr.editTextStyle);
        ViewUtilities.setNormalTextStyle(etCVV);
        // One LayoutParams object is shared by etCVV, etMonth and etYear. Each gets width 0 and
        // weight 1, so the three split the row width left after the two dividers equally. Editing
        // etParam later changes all three at once.
        LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
        etParam.weight = 1;
        etCVV.setHint("CVV");
        etCVV.setGravity(Gravity.CENTER);
        // At most 4 characters, and TYPE_CLASS_NUMBER brings up a numeric keyboard.
        etCVV.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
        etCVV.setLayoutParams(etParam);
        etCVV.setBackgroundResource(0);
        etCVV.setPadding(0, 0, 0, 0);
        etCVV.setMaxLines(1);
        etCVV.setInputType(InputType.TYPE_CLASS_NUMBER);

        etMonth = new ClickToSelectEditText<>(context,null,android.R.attr.editTextStyle);

        ViewUtilities.setNormalTextStyle(etMonth);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                etMonth.setBackground(ViewUtilities.getDefaultBtnBackgroundDrawable());
            else
            etMonth.setBackgroundDrawable(ViewUtilities.getDefaultBtnBackgroundDrawable());
        etMonth.setPadding(0, 0, 0, 0);

        etMonth.setBackgroundResource(0);
        etMonth.setHint("MONTH");

        etMonth.setLayoutParams(etParam);

        etYear = new ClickToSelectEditText<>(context, null, android.R.attr.editTextStyle);

        ViewUtilities.setNormalTextStyle(etYear);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                etYear.setBackground(ViewUtilities.getDefaultBtnBackgroundDrawable());
        else
            etYear.setBackgroundDrawable(ViewUtilities.getDefaultBtnBackgroundDrawable());

        etYear.setPadding(0, 0, 0,0);

        etYear.setBackgroundResource(0);
        etYear.setHint("YEAR");

        etYear.setLayoutParams(etParam);

        tvCountry = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvCountry);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                tvCountry.setBackground(ViewUtilities.getDefaultBtnBackgroundDrawable());
            else
                tvCountry.setBackgroundDrawable(ViewUtilities.getDefaultBtnBackgroundDrawable());
        // Only a hint is set; the chosen country text is left for the caller to fill in.
        tvCountry.setHint("SELECT COUNTRY");
        tvCountry.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        tvBank = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvBank);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                tvBank.setBackground(ViewUtilities.getDefaultBtnBackgroundDrawable());
            else
                tvBank.setBackgroundDrawable(ViewUtilities.getDefaultBtnBackgroundDrawable());
        tvBank.setHint("SELECT BANK NAME");
        tvBank.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts GONE, so it takes no space in the card until its visibility is changed; etBank
        // below starts the same way.
        tvBank.setVisibility(View.GONE);

        etBank = new EditText(context, null , android.R.attr.editTextStyle);

        ViewUtilities.setNormalTextStyle(etBank);
        etBank.setHint("TYPE BANK NAME");
        etBank.setPadding(0,0,0,0);
        etBank.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        etBank.setBackgroundResource(0);
        etBank.setMaxLines(1);
        etBank.setInputType(InputType.TYPE_CLASS_TEXT);
        etBank.setVisibility(View.GONE);

        //proceed btn
        btnProceed = new Button(context);
        // Id 2 keeps the button's id apart from the card's id 1 inside rl.
        btnProceed.setId(2);
        btnProceed.setGravity(Gravity.CENTER);
        btnProceed.setText("Pay");
        btnProceed.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.WHITE));
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the button directly under the card. This depends on ll carrying id 1 and being a
        // sibling in rl.
        btnParams.addRule(RelativeLayout.BELOW,ll.getId());
        // No top margin, so the only gap between card and button is the card's own 16dp bottom
        // margin.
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
        // Rows in the card, from top to bottom: order id header, currency, amount, holder name,
        // card number, the CVV/month/year row, country, then the two bank controls. A full-width
        // divider from getDivider separates most of the rows.
        ll.addView(ll1);
        ll1.addView(tv);
        ll1.addView(tvOrderId);

        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(tvCurrency);
        ll.addView(tvAmount);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(etName);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(etCreditNumber);
        ll.addView(ViewUtilities.getDivider(context));

        ll2.addView(etCVV);
        // getHorizontalDivider goes between the cells of a horizontal row, and getDivider goes
        // between the rows of the vertical card.
        ll2.addView(ViewUtilities.getHorizontalDivider(context));
        ll2.addView(etMonth);
        ll2.addView(ViewUtilities.getHorizontalDivider(context));
        ll2.addView(etYear);

        ll.addView(ll2);
        ll.addView(ViewUtilities.getDivider(context));

        ll.addView(tvCountry);
        ll.addView(ViewUtilities.getDivider(context));

        // Both bank controls share the slot after the last divider; only a visible one takes
        // space.
        ll.addView(tvBank);
        ll.addView(etBank);

        rl.addView(btnProceed);
        // Added after the button, so it is drawn on top of every other child of rl.
        rlProgress = ViewUtilities.getProgressLayout(context);
        rl.addView(rlProgress);
        // The caller attaches this root and reaches the widgets inside through the public fields.
        return scrollView;
    }

}
