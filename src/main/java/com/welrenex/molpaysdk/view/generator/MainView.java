/*
 * Builds the order summary screen in code. A scroll view wraps a relative layout, in which a
 * bordered vertical column holds the order id row, the currency and amount, the channel logo and
 * four borderless billing fields. The Proceed button is ruled below that column, and a progress
 * overlay sits on top. The button's colours come from btnColorArray through ViewUtilities. The
 * public fields are the handles the caller fills, reads and wires; they stay null until
 * generateMainFragmentView runs, and each call replaces them with fresh views.
 */
package com.welrenex.molpaysdk.view.generator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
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
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.component.AutoLoadImageView;
import com.welrenex.molpaysdk.view.ViewUtilities;

import static com.welrenex.molpaysdk.AndroidUtilities.dp;

/**
 * Builds the order summary form: order id, amount, the selected channel's logo, the four billing
 * fields and the Proceed button; the public fields are set by generateMainFragmentView.
 */
public class MainView
{
    public TextView tvOrderId, tvCurrency, tvAmount;
    public AutoLoadImageView ivChannel;
    public EditText etName, etEmail, etPhoneNumber, etDetails;
    public Button btnProceed;
    public RelativeLayout rlProgress;

    @SuppressLint("NewApi")
    public View generateMainFragmentView(Context context, int[] btnColorArray)
    {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout rl = new RelativeLayout(context);
        // The 48dp bottom padding leaves space under the Proceed button at the end of the scroll.
        rl.setPadding(0, 0, 0, dp(48));
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout ll = new LinearLayout(context);
        // Id 1 is the anchor for the Proceed button's BELOW rule.
        ll.setId(1);
        ll.setPadding(dp(16),dp(16),dp(16),dp(16));
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        // The margins set the column apart from the screen edges, and the padding above keeps the
        // text off its drawn border.
        llParams.setMargins(dp(16),dp(16),dp(16),dp(16));
        ll.setLayoutParams(llParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ll.setBackground(ViewUtilities.getBackgroundDrawable());
        else
            ll.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());

        // ll1 keeps the LinearLayout default horizontal orientation, so the ORDER ID label and its
        // value share one row.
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
        // Zero width with weight 1 makes the order id take all the space left after the label, and
        // END gravity pushes its text to the far edge.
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
        // Gravity on the layout params centres the amount view within the column, whereas
        // setGravity would only align the text inside its own box.
        tvAmountParams.gravity = Gravity.CENTER;
        tvAmount.setLayoutParams(tvAmountParams);

        // The channel logo starts hidden until a channel is known; tapping it changes the channel.
        ivChannel = new AutoLoadImageView(context);
        // A fixed 48dp height with adjustViewBounds lets the width follow the logo's aspect ratio;
        // for example, a 200x100 image shows 96dp wide.
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        ivParams.gravity = Gravity.CENTER;
        ivChannel.setLayoutParams(ivParams);
        ivChannel.setAdjustViewBounds(true);
        ivChannel.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivChannel.setClickable(true);
        ivChannel.setVisibility(View.GONE);

        // The input types pick the soft keyboard: a name layout, an email layout, a phone pad, and
        // plain text for the description.
        etName = billingField(context, "NAME", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        etEmail = billingField(context, "EMAIL", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etPhoneNumber = billingField(context, "MOBILE NUMBER", InputType.TYPE_CLASS_PHONE);
        etDetails = billingField(context, "DESCRIPTION", InputType.TYPE_CLASS_TEXT);

        btnProceed = new Button(context);
        btnProceed.setId(2);
        btnProceed.setGravity(Gravity.CENTER);
        btnProceed.setText("Proceed");
        btnProceed.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.WHITE));
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // ll.getId() already returns 1 here because setId ran earlier; the rule is read from the
        // id at this moment.
        btnParams.addRule(RelativeLayout.BELOW,ll.getId());
        btnParams.setMargins(dp(16),0,dp(16),dp(16));
        btnProceed.setLayoutParams(btnParams);
        // A 60dp minimum height keeps the button a large tap target whatever the text size.
        btnProceed.setMinimumHeight(dp(60));
        // setBackground needs API 16, so older devices fall back to the deprecated setter, which
        // is why the NewApi lint warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            btnProceed.setBackground(ViewUtilities.getBtnBackgroundDrawable(btnColorArray));
        else
            btnProceed.setBackgroundDrawable(ViewUtilities.getBtnBackgroundDrawable(btnColorArray));

        // The tree is put together only after every view is configured. The order of the addView
        // calls on ll is the top-to-bottom order on screen.
        scrollView.addView(rl);
        rl.addView(ll);
        ll.addView(ll1);
        ll1.addView(tv);
        ll1.addView(tvOrderId);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(tvCurrency);
        ll.addView(tvAmount);
        ll.addView(ivChannel);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(etName);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(etEmail);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(etPhoneNumber);
        ll.addView(ViewUtilities.getDivider(context));
        ll.addView(etDetails);
        rl.addView(btnProceed);
        rlProgress = ViewUtilities.getProgressLayout(context);
        // Added last so the progress layer draws over the form and button.
        rl.addView(rlProgress);
        return scrollView;
    }

    /**
     * Billing inputs drop the default background and padding so they sit flush between the
     * dividers; setBackgroundResource(0) removes the underline entirely.
     */
    private EditText billingField(Context context, String hint, int inputType) {
        EditText et = new EditText(context, null, android.R.attr.editTextStyle);
        ViewUtilities.setNormalTextStyle(et);
        et.setHint(hint);
        et.setPadding(0, 0, 0, 0);
        et.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        et.setBackgroundResource(0);
        et.setInputType(inputType);
        return et;
    }
}
