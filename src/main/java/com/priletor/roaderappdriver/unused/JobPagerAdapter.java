/*
 * Supplies a pager with its tab fragments, creating a new `TabConfirmedFragment` for position 0
 * and a new `TabCompletedFragment` for position 1.
 */
package com.priletor.roaderappdriver.unused;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class JobPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    /**
     * The tab count comes from the caller and is returned by `getCount`, while `getItem` maps only
     * positions 0 and 1. Any other position yields null.
     */
    public JobPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new TabConfirmedFragment();
            case 1:
                return new TabCompletedFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }


}
