package com.lanlevio.photo.frames.editor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.m;

public class MainPagerAdapter extends m {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment c(int position) {

        // Only positions 0 and 1 return a fragment, and any other position gives null.
        if (position == 0) {
            return new frameListActivity();

        } else if (position == 1) {
            return new storyListActivity();
        } else {
            return null;
        }

    }

    /**
     * Must stay 2 to match the positions handled in c() and the titles in a(int).
     */
    @Override
    public int a() {
        return 2;
    }

    @Override
    public CharSequence a(int position) {
        if (position == 0) {
            return "Photo Frames";

        } else if (position == 1) {
            return "Photo Story";
        } else {
            return null;
        }
    }

}
