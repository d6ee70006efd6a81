/*
 * Builds two tabs and a ViewPager that uses JobPagerAdapter, then links them in both directions.
 * Swiping the pager moves the selected tab, and tapping a tab moves the pager.
 */
package com.priletor.roaderappdriver.unused;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priletor.roaderappdriver.R;

/**
 * My Job: the confirmed and the completed jobs in two tabs (JobPagerAdapter).
 */
public class JobFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_job, container, false);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout.addTab(tabLayout.newTab().setText("CONFIRMED"));
        tabLayout.addTab(tabLayout.newTab().setText("COMPLETED"));
        // The tabs are added before this line, so the count passed is 2. The child fragment
        // manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new JobPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        // One listener for each direction; without either, the tabs and pages drift apart.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return rootView;
    }
}
