/*
 * Supplies the pager's pages: getItem builds a new fragment on each call, any position other than
 * 0 gives the About page, and getCount limits the pager to positions 0 and 1.
 */
package com.lorvemex.rbk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Page 0 is the player, page 1 the About page.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new MainFragment();
        }
        return new AboutFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
