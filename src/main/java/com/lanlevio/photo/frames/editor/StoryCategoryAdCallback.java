package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * Holds a category name and count. onAdClosed() opens storySubActivity with them and the activity's picture
 * path.
 */
class StoryCategoryAdCallback extends AdListener {
    final storyListActivity.StoryCategoryAdapter categoryClick;
    final String strCatName;
    final int strCount;
    StoryCategoryAdCallback(storyListActivity.StoryCategoryAdapter StoryListCategoryClick, String s, int i) {
        super();
        categoryClick = StoryListCategoryClick;
        strCatName = s;
        strCount = i;
    }
    @Override
    public void onAdClosed() {
        Intent intent = new Intent(categoryClick.activity.context, storySubActivity.class);
        intent.putExtra("keyCatName", strCatName);
        intent.putExtra("keyCount", strCount);
        intent.putExtra("picture", categoryClick.activity.picturePath);
        categoryClick.activity.startActivity(intent);
    }
    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }
}
