package com.priletor.roaderappdriver.newmain;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priletor.roaderappdriver.R;

/**
 * Tab JOB LIST: the driver's confirmed jobs.
 */
public class TabJoblist extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_job, container, false);
    }
}
