/*
 * Base dialog fragment that holds the callback list dialogs, such as CountryListFragment, use to
 * report the item the user picked.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;

public class DialogListFragment extends DialogFragment{
    OnListItemClickedCallback listItemClickedCallback;

    public interface OnListItemClickedCallback {
        void onListItemClicked(Object object);
    }

    public DialogListFragment() {
    }

    @SuppressLint("ValidFragment")
    public DialogListFragment(OnListItemClickedCallback callback){
        listItemClickedCallback = callback;
    }
}
