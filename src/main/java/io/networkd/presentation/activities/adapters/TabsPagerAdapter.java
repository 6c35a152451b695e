package io.networkd.presentation.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.networkd.presentation.fragments.TabPage;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    private int mNumOfTabs;

    public TabsPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions with no matching tab page give a null fragment; the tab count passed in must
        // match the pages TabPage provides.
        TabPage tabPage = TabPage.getTabPage(position);

        return tabPage == null ? null : tabPage.getTabFragment();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
