package com.lanlevio.photo.frames.editor;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * onAdClosed() returns the computed count to the caller instead of starting story_EditActivity_RQ itself.
 */
class StoryEditAdCallback extends AdListener {
    final storySubNextActivity.ImageAdapter adapter;
    final storySubNextActivity.ImageAdapter.ImageViewHolder holder;
    StoryEditAdCallback(storySubNextActivity.ImageAdapter adapter, storySubNextActivity.ImageAdapter.ImageViewHolder holder) {
        super();
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public void onAdClosed() {
        Intent intent = new Intent(adapter.activity, story_EditActivity_RQ.class);
        intent.putExtra("keyCount", adapter.activity.countAll - (holder.getAdapterPosition() + 1));
        // finish() hands this intent back to the activity that started
        // this one. Example: countAll 10 and holder.getAdapterPosition() returning 0 give keyCount 9.
        adapter.activity.setResult(Activity.RESULT_OK, intent);
        adapter.activity.finish();
    }
    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }
}
