/*
 * An ad listener that, when the ad is closed, starts storySubActivity with the category name,
 * count and picture path, all taken through the adapter's activity. The values are fixed at
 * construction, and onAdOpened only hands off to the base listener.
 */
package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * Holds a category name and count. onAdClosed() opens storySubActivity with them and the activity's picture
 * path.
 */
class StoryCategoryAdCallback extends AdListener {
    final storyListActivity.StoryCategoryAdapter adapter;
    final String catName;
    final int count;
    StoryCategoryAdCallback(storyListActivity.StoryCategoryAdapter adapter, String catName, int count) {
        super();
        this.adapter = adapter;
        this.catName = catName;
        this.count = count;
    }
    @Override
    public void onAdClosed() {
        Intent intent = new Intent(adapter.activity.context, storySubActivity.class);
        intent.putExtra("keyCatName", catName);
        intent.putExtra("keyCount", count);
        intent.putExtra("picture", adapter.activity.picturePath);
        // Navigation starts only from onAdClosed, so the next screen opens after the ad is
        // dismissed.
        adapter.activity.startActivity(intent);
    }
    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }
}
