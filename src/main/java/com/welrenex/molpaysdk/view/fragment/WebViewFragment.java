/*
 * Shows a payment page in an Android WebView and returns its outcome to the host activity. setupUI
 * runs from onCreateView: it loads the page from the "WEB_CONTENT" argument and sets up popup
 * handling. Each window.open puts a new child WebView on top of the container and hides the view
 * that opened it; the webs list records those openers so closing a popup can restore them.
 * onPageFinished injects a window.close override and any per-page scripts from the "jscf"
 * argument. When an exit URL finishes loading, the URL goes to WebViewPresenter, which reports
 * back through closeAlert, returnResults and viewReceipt. The presenter is only created in
 * onActivityCreated, after setupUI has already started the load.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.presenter.WebViewPresenter;
import com.welrenex.molpaysdk.view.WVView;
import com.welrenex.molpaysdk.view.generator.MainActivityView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter calls back through the WVView methods, and the host activity receives receipts
 * through WebViewListener.
 */
public class WebViewFragment extends BaseFragment implements WVView {
    WebViewListener webViewListener;
    WebViewPresenter webViewPresenter;

    /**
     * Result-page prefixes. isExitURL matches by prefix, so a URL with a query string after either
     * prefix still counts as an exit URL.
     */
    private String exitURL = "https://www.gateway.example/nb/result.php";
    private String exitURL2 = "https://www.gateway.example/main/result.php";

    /**
     * Both views belong to the host activity's action bar and are found by id in
     * onActivityCreated. While this fragment is resumed, closeView is shown and navigationView is
     * hidden; onPause swaps them back.
     */
    private View closeView;
    private View navigationView;
    
    /**
     * Parsed from the "jscf" argument. It stays null when the key is missing, the string is empty
     * or the JSON is malformed. While null, every WebView gets globalScale as its initial scale
     * and no page scripts run.
     */
    private JSONArray jscfArray;

    /**
     * Used only on the "credit" channel, where it lets the first onPageStarted show the spinner
     * and makes later ones hide it. It is shared by the main view and all popups and is never
     * reset.
     */
    private int count;

    /**
     * Passed to setInitialScale, which takes a percentage. Example: a screen 1080 px wide gives
     * 1080 / 700 = 1.5429, times 100 = 154.29, rounded up to 155.
     */
    private double globalScale;
    private static final int ORIG_APP_W = 700;
    /**
     * Set on every popup WebView so that onPageFinished can tell popups from the main view.
     */
    private static final int CHILD_WEBVIEW_ID = 431284764;
    /**
     * Stack of WebViews that are hidden behind popups, with the main view at the bottom. With no
     * popup it holds only the main view (size 1). When the main view opens one popup it becomes
     * [main, main] (size 2), because onCreateWindow pushes the opener. closeWindow pops the last
     * entry.
     */
    private ArrayList<WebView> webs = new ArrayList<>();

    /**
     * Factory that stores the bundle as arguments. The code reads "WEB_CONTENT", "mp_sr_channel"
     * (a ChannelModel), "mp_channel" and, optionally, "jscf" from it.
     */
    public static WebViewFragment Instance(Bundle bundle) {
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    /**
     * Builds the view tree and holds its parts: mWebView, webViewContainer, the two progress
     * layouts and childView. childView always refers to the newest popup, and the popup bridge and
     * key handlers read it at the moment they run.
     */
    com.welrenex.molpaysdk.view.generator.WVView fragmentView = new com.welrenex.molpaysdk.view.generator.WVView();

    /**
     * Both onAttach overloads set the listener, so it is set whichever one the platform calls. It
     * stays null when the host is not WelreNexActivity, and viewReceipt then does nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WelreNexActivity) {
            webViewListener = (WelreNexActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WelreNexActivity) {
            webViewListener = (WelreNexActivity) activity;
        }
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Takes the context from the container, so a container must be passed. setupUI starts
        // loading the page before the view is returned.
        View view = fragmentView.generateWebViewFragmentView(viewGroup.getContext());
        setupUI();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        showToastMessage("Please do not close the page until it's loaded");

        // The first child of the activity's content root is the host layout, and the action bar is
        // searched among its direct children. initSearchView must find the close view, or the
        // listener set below fails.
        ViewGroup mainContentView = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        initNavigationView(mainContentView);
        initSearchView(mainContentView);
        // Creates the presenter. The lifecycle methods below call it, and the platform calls them
        // only after this method has run.
        initialize();

        // The close button does not close anything directly; it opens the confirmation dialog, and
        // only a confirmation reaches the presenter.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAlert();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        webViewPresenter.resume();
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
        if (navigationView != null) {
            navigationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webViewPresenter.pause();
        if (closeView != null) {
            closeView.setVisibility(View.GONE);
        }
        if (navigationView != null) {
            navigationView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webViewPresenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loading a blank page when the view is destroyed navigates the payment page away, so its
        // content stops running.
        if (fragmentView.mWebView != null) {
            fragmentView.mWebView.loadUrl("about:blank");
        }
    }

    @Override
    public void showLoading() {
        // Chooses the horizontal bar for four channel mask names, compared without regard to case,
        // and the spinner for all other channels. Example: a mask of "CASH" shows the horizontal
        // bar.
        ChannelModel channelModel = (ChannelModel) getArguments().getSerializable("mp_sr_channel");
        if ("epay".equalsIgnoreCase(channelModel.getMaskName()) || "cash".equalsIgnoreCase(channelModel.getMaskName()) || "pointbcard".equalsIgnoreCase(channelModel.getMaskName())|| "Cash-PermataBank".equalsIgnoreCase(channelModel.getMaskName())) {
            fragmentView.rlHorizontalProgress.setVisibility(View.VISIBLE);
            fragmentView.rlProgress.setVisibility(View.GONE);
        } else {
            fragmentView.rlHorizontalProgress.setVisibility(View.GONE);
            fragmentView.rlProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        fragmentView.rlProgress.setVisibility(View.GONE);
        fragmentView.rlHorizontalProgress.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {

    }

    @Override
    public void hideRetry() {

    }

    @Override
    public void showError(String title, String message) {
        // The alert gets no click listener, so dismissing it has no other effect.
        Utils.getInstance().showAlert(getActivity(), title, message, null);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Looks at the direct children for the action bar id, casts that child to RelativeLayout, then
     * scans its children for the close view id. The inner break ends the inner loop and the check
     * below stops the outer loop. closeView stays null if nothing matches.
     */
    private void initSearchView(ViewGroup mainContentView) {
        int childCount = mainContentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (mainContentView.getChildAt(i).getId() == MainActivityView.ACTION_BAR_ID) {
                int actionBarChildCount = ((RelativeLayout) mainContentView.getChildAt(i)).getChildCount();
                for (int j = 0; j < actionBarChildCount; j++) {
                    if (((RelativeLayout) mainContentView.getChildAt(i)).getChildAt(j).getId() == MainActivityView.CLOSE_VIEW_ID) {
                        closeView = ((RelativeLayout) mainContentView.getChildAt(i)).getChildAt(j);
                        break;
                    }
                }
            }
            if (closeView != null) {
                break;
            }
        }
    }

    /**
     * Same search as initSearchView, but for the navigation view id.
     */
    private void initNavigationView(ViewGroup mainContentView) {
        int childCount = mainContentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (mainContentView.getChildAt(i).getId() == MainActivityView.ACTION_BAR_ID) {
                int actionBarChildCount = ((RelativeLayout) mainContentView.getChildAt(i)).getChildCount();
                for (int j = 0; j < actionBarChildCount; j++) {
                    if (((RelativeLayout) mainContentView.getChildAt(i)).getChildAt(j).getId() == MainActivityView.NAVIGATION_VIEW_ID) {
                        navigationView = ((RelativeLayout) mainContentView.getChildAt(i)).getChildAt(j);
                        break;
                    }
                }
            }
            if (navigationView != null) {
                break;
            }
        }
    }


    void initialize() {
        // The presenter gets the same arguments bundle. setView lets it call back into this
        // fragment.
        webViewPresenter = new WebViewPresenter(getArguments());
        webViewPresenter.setView(this);
    }

    @SuppressLint("JavascriptInterface")
    private void setupUI() {
    	// A missing "jscf" key or an empty string leaves jscfArray null. Malformed JSON is printed
    	// and also leaves it null, so the page then loads with scaling and without scripts.
    	if(getArguments() != null) {
    		Bundle args = getArguments();
    		try {
    			String scf = "";
    			if(args.containsKey("jscf"))
    				scf = args.getString("jscf");
    			if((scf != null) && (!scf.isEmpty())) {
            	    jscfArray = new JSONArray(scf);
    			}
       	    } catch (JSONException e) {
      		  e.printStackTrace();
        	}
    	}

        // Layout used by every popup WebView, so that each popup fills the container on top of the
        // view that opened it.
        final FrameLayout.LayoutParams FILL =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Width in pixels of the default display of the host window.
        int w = displaymetrics.widthPixels;
        // The screen width as a percentage of the 700 px the pages are laid out for, rounded up.
        globalScale = Math.ceil(((double) w / ORIG_APP_W) * 100);

        fragmentView.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);        // <- Disable Cache
        fragmentView.mWebView.getSettings().setDatabaseEnabled(false);                // <- Disable Suggestion
        fragmentView.mWebView.getSettings().setSaveFormData(false);                    // <- Disable Suggestion
        fragmentView.mWebView.getSettings().setBuiltInZoomControls(true);            // <- Enable Zoom
        fragmentView.mWebView.getSettings().setJavaScriptEnabled(true);                // <- Enable Javascript
        fragmentView.mWebView.getSettings().setDomStorageEnabled(true);                // <- Enable LocalStorage
        fragmentView.mWebView.getSettings().setSupportMultipleWindows(true);        // <- Enable App "window.open" Method
        fragmentView.mWebView.getSettings().setAppCacheEnabled(false);                // <- Disable App Cache
        fragmentView.mWebView.getSettings().setAllowFileAccess(true);
        fragmentView.mWebView.getSettings().setGeolocationEnabled(true);
        fragmentView.mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        fragmentView.mWebView.getSettings().setUseWideViewPort(true);
        fragmentView.mWebView.getSettings().setLoadWithOverviewMode(true);
        // With page scripts configured, the page keeps its default scale.
        if(jscfArray == null){
            fragmentView.mWebView.setInitialScale((int) globalScale);
        }
        // Handles the main view's back key on ACTION_DOWN. It goes back when there is history and
        // no popup, and asks to close when there is neither. While a popup is open (webs larger
        // than 1), it returns false so the event is not consumed. Every other action, including
        // the back key's release, returns true.
        fragmentView.mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if ((fragmentView.mWebView.canGoBack()) && (webs.size() == 1)) {
                            fragmentView.mWebView.goBack();
                        } else if (webs.size() == 1) {
                            closeAlert();
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                }
                return result;
            }
        });
        // Exposes "buttonClose" to page scripts. Bridge calls arrive off the UI thread, so the
        // work is posted to it before the WebView is touched. The call goes back in the main view
        // if it can, otherwise it asks to close. Errors are only logged.
        fragmentView.mWebView.addJavascriptInterface(new Object() {
            @android.webkit.JavascriptInterface
            public void performClick() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (fragmentView.mWebView.canGoBack()) {
                                fragmentView.mWebView.goBack();
                            } else {
                                closeAlert();
                            }
                        } catch (Exception e) {
                            Log.e("Button close", e.toString());
                        }
                    }
                });
            }
        }, "buttonClose");
        // getBytes("UTF-8") declares a checked exception, and a missing "WEB_CONTENT" throws as
        // well. Either one is printed and leaves the page unloaded.
        try {
            fragmentView.mWebView.setWebViewClient(new MyWebClient());
            // Called for window.open because multiple windows are enabled. It builds a new child
            // WebView, stacks it in the container and hides the opener. Returning true tells
            // WebView that the window was created.
            fragmentView.mWebView.setWebChromeClient(new WebChromeClient() {
                @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
                @Override
                public boolean onCreateWindow(final WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    fragmentView.childView = new WebView(webView.getContext());
                    fragmentView.childView.setId(CHILD_WEBVIEW_ID);
                    fragmentView.childView.clearFormData();
                    fragmentView.childView.clearHistory();
                    fragmentView.childView.clearCache(true);
                    fragmentView.childView.getSettings().setJavaScriptEnabled(true);
                    fragmentView.childView.setWebViewClient(new MyWebClient());
                    // Reuses this same chrome client, so a popup can open further popups.
                    fragmentView.childView.setWebChromeClient(this);

                    if(jscfArray == null) {
                        fragmentView.childView.getSettings().setUseWideViewPort(true);
                        fragmentView.childView.getSettings().setLoadWithOverviewMode(true);
                        fragmentView.childView.setInitialScale((int) globalScale);
                    }

                    // Where a setting is set more than once, the last call wins: built-in zoom
                    // controls end up enabled and JavaScript stays on.
                    fragmentView.childView.getSettings().setSupportMultipleWindows(true);
                    fragmentView.childView.setLayoutParams(FILL);
                    fragmentView.childView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    fragmentView.childView.getSettings().setAllowFileAccess(true);
                    fragmentView.childView.getSettings().setSupportMultipleWindows(true);
                    fragmentView.childView.getSettings().setBuiltInZoomControls(false);
                    fragmentView.childView.getSettings().setSupportZoom(true);
                    fragmentView.childView.getSettings().setGeolocationEnabled(true);
                    fragmentView.childView.getSettings().setDomStorageEnabled(true);
                    fragmentView.childView.getSettings().setJavaScriptEnabled(true);
                    fragmentView.childView.getSettings().setBuiltInZoomControls(true);

                    // Back in a popup goes back in its history. When there is no history it asks
                    // to close the whole payment page rather than only the popup. Like the main
                    // handler, it consumes every action other than ACTION_DOWN.
                    fragmentView.childView.setOnKeyListener(new View.OnKeyListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            boolean result = true;
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (fragmentView.childView.canGoBack()) {
                                        fragmentView.childView.goBack();
                                    } else {
                                        closeAlert();
                                    }
                                } else {
                                    result = false;
                                }
                            }
                            return result;
                        }
                    });
                    if(jscfArray == null) {
                        fragmentView.childView.setInitialScale((int) globalScale);
                    }
                    fragmentView.childView.getSettings().setLoadWithOverviewMode(true);
                    fragmentView.childView.getSettings().setSaveFormData(false);
                    // Unlike the main view, popups have database storage enabled.
                    fragmentView.childView.getSettings().setDatabaseEnabled(true);
                    // Added last, so the popup is the container's top child. closeWindow relies on
                    // this and removes the last child.
                    fragmentView.webViewContainer.addView(fragmentView.childView);
                    // Exposes "buttonChildClose" to popup scripts. It goes back in the newest
                    // popup if it can. Otherwise it closes the popup through onCloseWindow, but
                    // only when exactly one popup is open (webs size 2); with nested popups it
                    // does nothing.
                    fragmentView.childView.addJavascriptInterface(new Object() {
                        @android.webkit.JavascriptInterface
                        public void performClick() {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (fragmentView.childView.canGoBack()) {
                                            fragmentView.childView.goBack();
                                        } else if (webs.size() == 2) {
                                            onCloseWindow(webs.get(webs.size() - 1));
                                        }
                                    } catch (Exception e) {
                                        Log.e("Button close", e.toString());
                                    }
                                }
                            });
                        }
                    }, "buttonChildClose");
                    // The message carries a transport. Putting childView into it and sending the
                    // message makes WebView load the new window's content into childView.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(fragmentView.childView);
                    resultMsg.sendToTarget();
                    fragmentView.childView.requestFocus();
                    // The opener is pushed onto webs and hidden, so only the popup is visible.
                    webs.add(webView);
                    webView.setVisibility(View.GONE);
                    return true;
                }

                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    try {
                        closeWindow();
                    } catch (Exception e) {
                    }
                }

                public void closeWindow() {
                    // Removes the top container child, which is the popup being closed, before the
                    // opener is restored.
                    fragmentView.webViewContainer.removeViewAt(fragmentView.webViewContainer.getChildCount() - 1);
                    // The last entry in webs is the view that opened the popup being closed. It is
                    // taken off the list, shown again and focused.
                    WebView w = webs.remove(webs.size() - 1);
                    if(jscfArray == null) {
                        w.setInitialScale((int) globalScale);
                    }
                    w.requestFocus();
                    w.setVisibility(View.VISIBLE);
                    // The page behind the popup may need to react to the popup closing; doCloseJS
                    // decides this from the "mp_channel" argument.
                    String channel = getArguments().getString("mp_channel");
                    doCloseJS(channel, w);
                }
            });
            // The page comes from the "WEB_CONTENT" argument as inline HTML, not a URL, passed in
            // base64 so that "#" and "%" in it stay as they are. The main view is recorded in webs
            // only after it starts loading, so webs starts with one entry.
            fragmentView.mWebView.loadData(Base64.encodeToString(getArguments().getString("WEB_CONTENT").getBytes("UTF-8"), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64");
            webs.add(fragmentView.mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isExitURL(String url) {
        // A null URL is not an exit URL.
        return url != null && (url.startsWith(exitURL) || url.startsWith(exitURL2));
    }

    void doCloseJS(String channel, WebView w) {
        // Only these five channels, compared case-sensitively, get actionForWindowClose called in
        // the reopened view. That function must be defined by the page. Other channels and a null
        // channel get nothing.
        if (("molwallet".equals(channel)) || ("cimb".equals(channel)) ||
                ("hlb".equals(channel)) || ("maybank2u".equals(channel)) ||
                ("amb".equals(channel))) {
            w.loadUrl("javascript:actionForWindowClose()");
        }
    }

    @Override
    public void viewReceipt(Bundle data) {
        // Forwarded only when the host activity is a WelreNexActivity.
        if (webViewListener != null) {
            webViewListener.viewReceipt(data);
        }
    }

    @Override
    public void closeAlert() {
        // Asks the user to confirm. Only when the dialog's listener fires does the presenter's
        // callD7 run; otherwise the page stays open.
        Utils.getInstance().showAlert(getActivity(), "Close Payment Page", "Are you sure?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                webViewPresenter.callD7();
            }
        });
    }

    @Override
    public void returnResults(Intent intent) {
        // A non-null intent is returned as RESULT_OK with its data, and null as RESULT_CANCELED.
        // The activity is finished in both cases.
        if (intent != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }

    /**
     * One instance is set on the main view and a new one on each popup, but they all share this
     * fragment's state.
     */
    public class MyWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // On "credit", only the first page start in any view shows the spinner and later ones
            // hide it. Every other channel shows it on every start.
            if ("credit".equals(getArguments().getString("mp_channel"))) {
                if (count == 0) {
                    fragmentView.rlProgress.setVisibility(View.VISIBLE);
                    count++;
                } else {
                    fragmentView.rlProgress.setVisibility(View.GONE);
                }
            } else {
                fragmentView.rlProgress.setVisibility(View.VISIBLE);
            }
            // An exit URL always shows the spinner, even after the "credit" branch hid it. The
            // spinner then stays up while onPageFinished hands the URL to the presenter.
            if (isExitURL(url)) {
                fragmentView.rlProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, final Message resend) {
            // The form is sent again only when the user confirms; Cancel leaves the page as it is.
            Utils.getInstance().showAlert(view.getContext(), "Resend Form", "This page was reached by sending a form, which may repeat the payment. Send it again?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resend.sendToTarget();
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished load, in the main view and in popups alike.
            webViewPresenter.debugMode();
            Log.d("onPageFinished", url);
            // The first finished load only marks the view; later loads route window.close to the native close handler
            if (view.getId() == CHILD_WEBVIEW_ID) {
            	if (view.getTag() == null) {
            		view.setTag(true);
            	} else if (view.getTag().equals(true)) {
                    final String script = "javascript: function closeClick()\n"
                            + "{\n"
                            + "\tbuttonChildClose.performClick();\n"
                            + "}\n"
                            + "\n"
                            + "window.close = function () {\n"
                            + "\tcloseClick();\n"
                            + "};";
                    view.loadUrl(script);
            	}		
            } else {
            	if (view.getTag() == null) {
            		view.setTag(true);
            	} else if (view.getTag().equals(true)) {
                    final String script = "javascript: function closeClick()\n"
                            + "{\n"
                            + "\tbuttonClose.performClick();\n"
                            + "}\n"
                            + "\n"
                            + "window.close = function () {\n"
                            + "\tcloseClick();\n"
                            + "};";
                    view.loadUrl(script);
            	}		
            }
            
            try {
				// Run the first configured script whose file name matches the loaded page
				if(jscfArray != null) {
				    // Removes the query: the URL is split at a "?" that is not followed by another
				    // "?", and the first part is kept. Example: "pay/confirm.php?id=5" gives
				    // "pay/confirm.php".
				    String[] arr = url.split("\\?(?!\\?)");
				    String strURL = arr[0];
				    String fileName = strURL.substring(strURL.lastIndexOf('/') + 1);
				    for(int i = 0; i < jscfArray.length(); i++) {
				    	try {
				    		// Each entry needs "fileName" and "script". An entry without one of
				    		// them is printed and skipped. The first entry whose fileName is a
				    		// substring of strURL wins, so the array order sets the priority.
				    		JSONObject scriptConfig = jscfArray.getJSONObject(i);
				    		if(strURL.contains(scriptConfig.getString("fileName"))) {
				    			final String script = String.format("javascript: %s",scriptConfig.getString("script"));
			                    view.loadUrl(script);
				    			break;
				    		}
				    	 } catch (JSONException e) {
				             e.printStackTrace();
				         }
				    }
				}
            } catch(Exception ex) {
            	ex.printStackTrace();
            }
            finally {
                // Runs even when the scripts fail. For an exit URL the presenter decodes the
                // result page. For any other URL loading is hidden, except on "cash" and "epay"
                // masks, where the indicator stays up.
                if (isExitURL(url)) {
                    webViewPresenter.decodeResultPage(url);
                } else {
                    String selectedChannelMask = ((ChannelModel) getArguments().getSerializable("mp_sr_channel")).getMaskName();
                    if (!"cash".equalsIgnoreCase(selectedChannelMask) && !"epay".equalsIgnoreCase(selectedChannelMask)) {
                        hideLoading();
                    }
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops the load, so a page with a certificate error is not
            // shown.
            handler.cancel();
        }
    }

    /**
     * Implemented by the host activity; viewReceipt passes the presenter's receipt bundle on to it
     * unchanged.
     */
    public interface WebViewListener {
        void viewReceipt(Bundle data);
    }
}
