/*
 * Supplies the two pages of a view pager: position 0 builds a new frameListActivity fragment
 * titled "Photo Frames", and position 1 builds a new storyListActivity fragment titled "Photo
 * Story". getCount keeps the pager from asking for any other position.
 */
package com.lanlevio.photo.frames.editor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Returns a new fragment for each position asked for. Any position other than 0 or 1 gets
        // null.
        if (position == 0) {
            return new frameListActivity();

        } else if (position == 1) {
            return new storyListActivity();
        } else {
            return null;
        }

    }

    /**
     * Must stay 2 to match the positions handled in getItem() and the titles in getPageTitle(int).
     */
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles follow the same position order as getItem, so page 0 and its title both refer
        // to the frames list.
        if (position == 0) {
            return "Photo Frames";

        } else if (position == 1) {
            return "Photo Story";
        } else {
            return null;
        }
    }

}
