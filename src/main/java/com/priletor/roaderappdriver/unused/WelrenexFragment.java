/*
 * Inflates the top-up layout and wires its button to start WelrenexActivity. It holds no state and
 * does no top-up work itself.
 */
package com.priletor.roaderappdriver.unused;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.WelreNex.WelrenexActivity;

/**
 * Top-up in the drawer: opens the top-up screen, WelrenexActivity, which does the whole top-up.
 */
public class WelrenexFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_topup, container, false);
        rootView.findViewById(R.id.btnTopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() serves as the context; a click can only reach here while the
                // fragment's view is shown.
                startActivity(new Intent(getActivity(), WelrenexActivity.class));
            }
        });
        return rootView;
    }
}
