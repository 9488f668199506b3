package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.b_2;

/**
 * Holds a category name and count. a() opens storySubActivity with them and the activity's picture
 * path.
 */
class StoryCategoryAdCallback extends b_2 {
    final storyListActivity.StoryListCategoryClick categoryClick;
    final String strCatName;
    final int strCount;
    StoryCategoryAdCallback(storyListActivity.StoryListCategoryClick StoryListCategoryClick, String s, int i) {
        super();
        categoryClick = StoryListCategoryClick;
        strCatName = s;
        strCount = i;
    }
    @Override
    public void a() {
        Intent intent = new Intent(categoryClick.activity.context, storySubActivity.class);
        intent.putExtra("keyCatName", strCatName);
        intent.putExtra("keyCount", strCount);
        intent.putExtra("picture", categoryClick.activity.picturePath);
        categoryClick.activity.launchIntent(intent);
    }
    @Override
    public void e() {
        super.e();
    }
}
