/*
 * Gives the SDK's fragments a helper that shows a short toast against their host activity.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.app.Fragment;
import android.widget.Toast;

/**
 * Base of the SDK's screens.
 */
public abstract class BaseFragment extends Fragment {

    protected void showToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
