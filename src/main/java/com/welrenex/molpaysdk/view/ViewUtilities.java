/*
 * Builds view pieces in code rather than from XML: dividers, background drawables, text styles,
 * and full-size overlay layouts for progress and retry. Sizes go through AndroidUtilities.dp and
 * colours through AndroidUtilities.getColor, so results follow that helper's conversion and
 * palette. The two button drawables share the state arrays declared at the top and add them in the
 * same order. Each overlay layout is returned hidden, so callers add it to their hierarchy and
 * switch its visibility themselves.
 */
package com.welrenex.molpaysdk.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;

/**
 * Utilities class for view components.
 */
public class ViewUtilities {

    /**
     * StateListDrawable uses the first added entry whose states all match, so this
     * pressed-and-enabled set must be added before BUTTON_STATE_NORMAL; otherwise an enabled,
     * pressed button would match the plain enabled entry and never show the pressed look.
     */
    public static final int[] BUTTON_STATE_PRESSED = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] BUTTON_STATE_NORMAL = {android.R.attr.state_enabled};
    /**
     * A negated attribute means the state must be absent, so this matches any view that is not
     * enabled.
     */
    public static final int[] BUTTON_STATE_DISABLED = {-android.R.attr.state_enabled};
    /**
     * Holds only state_focused, without enabled; both button drawables add it after the disabled
     * entry, so a focused but disabled button still gets the disabled colour.
     */
    public static final int[] BUTTON_STATE_FOCUSED = {android.R.attr.state_focused};

    /**
     * Returns a full-width rule one dp tall with 8dp above and below, for separating rows stacked
     * vertically.
     */
    public static View getDivider(Context context) {
        LinearLayout llDivider = new LinearLayout(context);
        llDivider.setOrientation(LinearLayout.VERTICAL);
        llDivider.setBackgroundResource(android.R.color.darker_gray); // colour of divider
        // The params are LinearLayout.LayoutParams, so the view is meant to be added to a
        // LinearLayout parent.
        LinearLayout.LayoutParams llDividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(1));
        llDividerParams.setMargins(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        llDivider.setLayoutParams(llDividerParams);
        return llDivider;
    }

    /**
     * Returns a one-dp-wide rule that fills the parent's height, with 8dp on its left and right,
     * for separating items placed side by side.
     */
    public static View getHorizontalDivider(Context context) {
        LinearLayout llDivider = new LinearLayout(context);
        llDivider.setOrientation(LinearLayout.VERTICAL);
        llDivider.setBackgroundResource(android.R.color.darker_gray); // colour of divider
        LinearLayout.LayoutParams llDividerParams = new LinearLayout.LayoutParams(AndroidUtilities.dp(1), ViewGroup.LayoutParams.MATCH_PARENT);
        llDividerParams.setMargins(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        llDivider.setLayoutParams(llDividerParams);
        return llDivider;
    }

    /**
     * Get background drawable for all views which need design.
     *
     * @return background shape.
     */
    public static Drawable getBackgroundDrawable() {
        // White rectangle with 5dp rounded corners; a new instance is made on each call, so each
        // caller gets its own drawable.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(AndroidUtilities.dp(5));
        shape.setColor(AndroidUtilities.getColor(AndroidUtilities.Colors.WHITE));
        return shape;
    }

    /**
     * Get background drawable for buttons.
     *
     * @return background shape.
     */
    public static Drawable getBtnBackgroundDrawable(int[] btnColors) {
        // A null btnColors falls back to the light and dark purple pair. Otherwise only the first
        // two entries are read, so a shorter array throws ArrayIndexOutOfBoundsException. The
        // pressed state swaps the two colours. Example: btnColors {A, B} draws A at the top fading
        // to B at the bottom normally, and B fading to A when pressed.
        StateListDrawable d = new StateListDrawable();
        int[] colourNormal;
        int[] colourFocused;
        if (btnColors == null) {
            colourNormal = new int[]{AndroidUtilities.getColor(AndroidUtilities.Colors.PURPLE_LIGHT), AndroidUtilities.getColor(AndroidUtilities.Colors.PURPLE)};
            colourFocused = new int[]{AndroidUtilities.getColor(AndroidUtilities.Colors.PURPLE), AndroidUtilities.getColor(AndroidUtilities.Colors.PURPLE_LIGHT)};
        } else {
            colourNormal = new int[]{btnColors[0], btnColors[1]};
            colourFocused = new int[]{btnColors[1], btnColors[0]};
        }

        GradientDrawable normalDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colourNormal);
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setCornerRadius(AndroidUtilities.dp(10));

        GradientDrawable pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colourFocused);
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setCornerRadius(AndroidUtilities.dp(10));

        d.addState(BUTTON_STATE_PRESSED, pressedDrawable);
        // Disabled buttons get a flat colour with no corner radius or gradient.
        d.addState(BUTTON_STATE_DISABLED, new ColorDrawable(AndroidUtilities.getColor(AndroidUtilities.Colors.BLUE_LIGHT)));
        d.addState(BUTTON_STATE_FOCUSED, normalDrawable);
        // Matches enabled buttons that no earlier entry caught.
        d.addState(BUTTON_STATE_NORMAL, normalDrawable);
        return d;
    }

    /**
     * Get default background drawable for buttons.
     *
     * @return background shape.
     */
    public static Drawable getDefaultBtnBackgroundDrawable() {
        // Same state order as the coloured button, but transparent at rest and semi-transparent
        // grey when pressed, with square corners, so only a touch highlight shows.
        StateListDrawable d = new StateListDrawable();
        int[] colourNormal = new int[]{AndroidUtilities.getColor(AndroidUtilities.Colors.TRANSPARENT), AndroidUtilities.getColor(AndroidUtilities.Colors.TRANSPARENT)};
        int[] colourFocused = new int[]{AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_SEMI_TRANSPARENT), AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_SEMI_TRANSPARENT)};

        GradientDrawable normalDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colourNormal);
        normalDrawable.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colourFocused);
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);

        d.addState(BUTTON_STATE_PRESSED, pressedDrawable);
        d.addState(BUTTON_STATE_DISABLED, new ColorDrawable(AndroidUtilities.getColor(AndroidUtilities.Colors.BLUE_LIGHT)));
        d.addState(BUTTON_STATE_FOCUSED, normalDrawable);
        d.addState(BUTTON_STATE_NORMAL, normalDrawable);
        return d;
    }

    /**
     * Set normal text style for EditText
     */
    public static void setNormalTextStyle(EditText et) {
        // Black, bold, 16sp, the same three settings as the TextView overload; EditText is a
        // TextView subclass, and Java picks this more specific overload for EditText arguments.
        et.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.BLACK));
        // SP units scale with the user's font size setting.
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Passing the current typeface keeps its family and only adds bold.
        et.setTypeface(et.getTypeface(), Typeface.BOLD);
    }

    /**
     * Set normal text style for TextView
     */
    public static void setNormalTextStyle(TextView tv) {
        tv.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.BLACK));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
    }

    /**
     * Set large text style for TextView
     */
    public static void setLargeTextStyle(TextView tv) {
        // Same as the normal style but at 48sp.
        tv.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.BLACK));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
    }

    /**
     * Always return a RelativeLayout with a visibility of GONE. It also a wrapping (parent - child) view of a default progress bar.
     *
     * @return a RelativeLayout view.
     */
    public static RelativeLayout getProgressLayout(Context context) {
        // Rejects a null context before creating any views.
        if (context == null)
            throw new IllegalArgumentException();

        RelativeLayout rlProgress = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlPgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Verb-only rules are switched on with RelativeLayout.TRUE.
        rlPgParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlProgress.setLayoutParams(rlPgParam);
        // Hidden and taking no layout space until the caller sets it VISIBLE.
        rlProgress.setVisibility(View.GONE);

        // A ProgressBar built from only a context uses the default indeterminate spinner style,
        // centred in the overlay.
        ProgressBar pg = new ProgressBar(context);
        RelativeLayout.LayoutParams pgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pgParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pg.setLayoutParams(pgParam);
        rlProgress.addView(pg);
        return rlProgress;
    }

    /**
     * Always return a RelativeLayout with a visibility of GONE. It also a wrapping (parent - child) view of an indeterminate horizontal progress bar.
     *
     * @return a RelativeLayout view.
     */
    public static RelativeLayout getHorizontalProgressLayout(Context context) {
        if (context == null)
            throw new IllegalArgumentException();

        RelativeLayout rlProgress = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlPgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlPgParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlProgress.setLayoutParams(rlPgParam);
        rlProgress.setVisibility(View.GONE);

        // The style attribute in the three-argument constructor selects the horizontal bar. It is
        // set indeterminate because no progress value is ever given, and padded 16dp on each side.
        ProgressBar pg = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        pg.setIndeterminate(true);
        pg.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        RelativeLayout.LayoutParams pgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pgParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pg.setLayoutParams(pgParam);
        rlProgress.addView(pg);
        return rlProgress;
    }

    /**
     * Always return a RelativeLayout with a visibility of GONE. It also a wrapping (parent - child) view of a default retry button.
     *
     * @return a RelativeLayout view
     */
    public static RelativeLayout getRetryLayout(Context context) {
        if (context == null)
            throw new IllegalArgumentException();

        RelativeLayout rlProgress = new RelativeLayout(context);
        // Unlike the progress overlays, this one has a white background, so it covers whatever
        // content lies beneath it.
        rlProgress.setBackgroundColor(AndroidUtilities.getColor(AndroidUtilities.Colors.WHITE));
        RelativeLayout.LayoutParams rlPgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlPgParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlProgress.setLayoutParams(rlPgParam);
        rlProgress.setVisibility(View.GONE);

        // No click listener is attached here; as the layout's only child, the button can be
        // reached with getChildAt(0) to wire the retry action.
        Button btnRetry = new Button (context);
        RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btnRetry.setLayoutParams(btnParam);
        btnRetry.setText("Retry");
        rlProgress.addView(btnRetry);
        return rlProgress;
    }
}
