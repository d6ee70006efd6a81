package com.welrenex.molpaysdk.view.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the SDK's activity: keeps the running activity as the SDK-wide context and swaps the
 * screens (fragments) in its content frame.
 */
public abstract class BaseActivity extends Activity {

    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set first: the view generators read it while the layout is built
        context = this;
        super.onCreate(savedInstanceState);
    }

    public static Context getContext() {
        return context;
    }

    protected void addFragment(int containerViewId, Fragment fragment) {
        getFragmentManager().beginTransaction().add(containerViewId, fragment).commit();
    }

    /**
     * The replaced screen goes on the back stack, so back returns to it.
     */
    protected void replaceFragment(int containerViewId, Fragment fragment) {
        getFragmentManager().beginTransaction().replace(containerViewId, fragment).addToBackStack(null).commit();
    }

    protected void showDialog(DialogFragment dialogFragment) {
        dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
    }
}
