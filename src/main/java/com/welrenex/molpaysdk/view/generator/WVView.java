/*
 * Builds a web page screen in code as a FrameLayout that stacks, bottom to top, a full-size
 * WebView, a full-size transparent container and two progress overlays. FrameLayout draws later
 * children on top, so the overlays, both GONE at first, cover the page when made visible.
 * generateWebViewFragmentView assigns the fields it builds, so those are null until it runs, and
 * each call replaces them.
 */
package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.view.ViewUtilities;

public class WVView {
    public WebView mWebView;
    public FrameLayout webViewContainer;
    public RelativeLayout rlProgress;
    public RelativeLayout rlHorizontalProgress;
    public WebView childView;

    public View generateWebViewFragmentView(Context context) {
        FrameLayout fl = new FrameLayout(context);
        fl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mWebView = new WebView(context);
        LinearLayout.LayoutParams wbParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(wbParam);

        webViewContainer = new FrameLayout(context);
        // Transparent, so while it is empty the WebView beneath stays visible through it.
        webViewContainer.setBackgroundResource(android.R.color.transparent);
        FrameLayout.LayoutParams wbContainerParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewContainer.setLayoutParams(wbContainerParam);

        rlProgress = ViewUtilities.getProgressLayout(context);
        rlProgress.setVisibility(View.GONE);
        rlProgress.setBackgroundColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));

        rlHorizontalProgress = ViewUtilities.getHorizontalProgressLayout(context);
        rlHorizontalProgress.setVisibility(View.GONE);
        rlHorizontalProgress.setBackgroundColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY_DARK));

        // Add order sets stacking: each later view draws above the ones added before it.
        fl.addView(mWebView);
        fl.addView(webViewContainer);
        fl.addView(rlProgress);
        fl.addView(rlHorizontalProgress);
        return fl;
    }
}
