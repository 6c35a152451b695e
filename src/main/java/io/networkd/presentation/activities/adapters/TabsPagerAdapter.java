package io.networkd.presentation.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.networkd.presentation.fragments.TabPage;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    private int mNumOfTabs;
    private Fragment[] fragments;

    public TabsPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.fragments = new Fragment[NumOfTabs];
    }

    @Override
    public Fragment getItem(int position) {
        // Positions with no matching tab page give a null fragment; the tab count passed in must
        // match the pages TabPage provides. Each page's fragment is made once per adapter, so
        // TabsActivity gets the shown fragment when it asks again for the selected tab.
        TabPage tabPage = TabPage.getTabPage(position);

        if (fragments[position] == null && tabPage != null) {
            fragments[position] = tabPage.getTabFragment();
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
