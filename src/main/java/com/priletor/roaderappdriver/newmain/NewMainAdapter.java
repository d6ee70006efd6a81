/*
 * Supplies the home ViewPager's pages: TabActive at position 0, TabJoblist at 1 and TabHistory at
 * 2, each created new when the pager asks for it. The page count comes from the constructor, so a
 * count above 3 makes getItem return null for the extra positions.
 */
package com.priletor.roaderappdriver.newmain;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class NewMainAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private int mNumOfTabs;

    public NewMainAdapter(FragmentManager fm, int NumOfTabs) {

        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new TabActive();
                break;
            case 1:
                fragment = new TabJoblist();
                break;
            case 2:
                fragment = new TabHistory();
                break;

        }

        // Null for any position outside 0 to 2.
        return fragment;
    }

    @Override
    public int getCount() {

        return mNumOfTabs;
    }
}
