/*
 * Builds a main screen entirely in code, with no XML layout: a vertical LinearLayout holding a
 * fixed-height action bar above a content frame. generateMainActivityView creates every public
 * view field, so they are null until it runs, and each call builds a fresh tree and overwrites
 * them. The fixed IDs let callers find the views and let the action bar's RelativeLayout rules
 * place the search box between the navigation button and the close button. The search box and
 * close button start GONE, leaving only the navigation button visible until something shows them.
 */
package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.component.CustomEditText;
import com.welrenex.molpaysdk.view.ViewUtilities;

public class MainActivityView {
    /**
     * The RIGHT_OF and LEFT_OF rules below refer to these IDs, so they must be set on the views
     * and must differ from each other.
     */
    public final static int MAIN_CONTENT_ID = 77;
    public final static int NAVIGATION_VIEW_ID = 88;
    public final static int CLOSE_VIEW_ID = 99;
    public final static int SEARCH_VIEW_ID = 111;
    public final static int ACTION_BAR_ID = 222;

    /**
     * Assigned by generateMainActivityView; the caller reads them after that call to wire up
     * behaviour.
     */
    public FrameLayout mainContent;
    public RelativeLayout navigationView;
    public RelativeLayout closeView;

    public RelativeLayout rlActionBar;
    public CustomEditText etSearch;

    public MainActivityView() {
    }

    public View generateMainActivityView(Context mContext) {
        // Reads the theme's action bar height in pixels. The bar, the square navigation button and
        // the close button all use it, and it falls back to 0 if the theme has no value.
        TypedArray styledAttributes = mContext.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
        // recycle hands the TypedArray back for reuse, so it must come after the dimension is
        // read.
        styledAttributes.recycle();

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
        ll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mainContent = new FrameLayout(mContext);
        mainContent.setId(MainActivityView.MAIN_CONTENT_ID);
        mainContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        rlActionBar = new RelativeLayout(mContext, null, android.R.style.Theme_WithActionBar);
        rlActionBar.setId(MainActivityView.ACTION_BAR_ID);
        rlActionBar.setBackgroundColor(AndroidUtilities.getColor(AndroidUtilities.Colors.PURPLE_LIGHT));
        rlActionBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mActionBarSize));

        navigationView = new RelativeLayout(mContext);
        navigationView.setId(MainActivityView.NAVIGATION_VIEW_ID);
        // A square button, actionBarSize on each side, pinned to the left edge of the bar.
        RelativeLayout.LayoutParams nvParams = new RelativeLayout.LayoutParams(mActionBarSize, mActionBarSize);
        nvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // setBackground exists from API 16 (JELLY_BEAN); older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            navigationView.setBackground(ViewUtilities.getDefaultBtnBackgroundDrawable());
        } else {
            navigationView.setBackgroundDrawable(ViewUtilities.getDefaultBtnBackgroundDrawable());
        }
        navigationView.setLayoutParams(nvParams);
        navigationView.setClickable(true);

        ImageView iv = new ImageView(mContext);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ivParams.setMargins(AndroidUtilities.dp(8), 0, 0, 0);
        iv.setLayoutParams(ivParams);
        // Decodes the embedded base64 image at the screen's density, so the icon needs no drawable
        // resource.
        iv.setImageBitmap(Utils.getInstance().base64ToBitmap("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAQAAABIkb+zAAAAn0lEQVR4Ae3VzQ3CQAyFQRcAPUIf/Lg3oK6Fm+9IUfSiGTfwvUM2BQAAsJGuzs5fv+vo/NwJkz8TYvNnQmD+3DU7/1Un+f+QL1++fPny5cuXL1++fPny5e9z6fkrPX/l5RuwwQQfsWc04UdmggkmmPA+zgQTTDDhfIwJJphgwscEE4YJOzPhUpU84VYjcMK9AnV2/kx4VLCuZwEAAGziC7zEJcYhd/CuAAAAAElFTkSuQmCC", mContext, mContext.getResources().getDisplayMetrics().densityDpi));
        // Filtering smooths any scaling, and SRC_ATOP with white paints every opaque pixel white
        // while keeping the image's transparency.
        iv.getDrawable().setFilterBitmap(true);
        iv.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        closeView = new RelativeLayout(mContext);
        closeView.setId(MainActivityView.CLOSE_VIEW_ID);
        closeView.setMinimumHeight(mActionBarSize);
        closeView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        // Height matches the bar, width wraps the CLOSE label plus padding, and the button is
        // pinned to the right edge.
        RelativeLayout.LayoutParams cvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mActionBarSize);
        cvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeView.setBackground(ViewUtilities.getDefaultBtnBackgroundDrawable());
        } else {
            closeView.setBackgroundDrawable(ViewUtilities.getDefaultBtnBackgroundDrawable());
        }
        closeView.setLayoutParams(cvParams);
        closeView.setClickable(true);
        closeView.setVisibility(View.GONE);

        TextView tv = new TextView(mContext, null, android.R.style.TextAppearance_Widget_TextView);
        tv.setText("CLOSE");
        // END follows the layout direction, so the label sits at the trailing side in both
        // left-to-right and right-to-left locales.
        tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ViewUtilities.setNormalTextStyle(tv);
        tv.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.WHITE));
        tv.setLayoutParams(tvParam);

        etSearch = new CustomEditText(mContext);
        etSearch.setId(MainActivityView.SEARCH_VIEW_ID);
        etSearch.setHint("Search ...");

        // Context.getDrawable needs API 21 (LOLLIPOP); older versions use the Resources form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null);
        } else {
            etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null);
        }

        RelativeLayout.LayoutParams etParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The search box fills the width between the navigation button and the close button, and
        // is vertically centred in the bar.
        etParam.addRule(RelativeLayout.RIGHT_OF, navigationView.getId());
        etParam.addRule(RelativeLayout.LEFT_OF, closeView.getId());
        etParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        etSearch.setLayoutParams(etParam);
        etSearch.setGravity(Gravity.CENTER_VERTICAL);
        etSearch.setVisibility(View.GONE);

        // The RelativeLayout rules, not the order of addView calls, decide the horizontal
        // positions inside the bar.
        navigationView.addView(iv);
        closeView.addView(tv);

        rlActionBar.addView(navigationView);
        rlActionBar.addView(etSearch);
        rlActionBar.addView(closeView);

        // Adding the action bar first places it above mainContent in the vertical LinearLayout.
        ll.addView(rlActionBar);
        ll.addView(mainContent);
        return ll;
    }
}
