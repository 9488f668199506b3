/*
 * An ad listener that, once the ad is closed, opens frame_HomepageActivity_RQ with the category
 * name, a count worked out from the tapped item's position, the full count and a story flag. The
 * adapter and view holder are captured at construction but only read when the ad closes, so the
 * position is taken at that time.
 */
package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class StoryToHomeAdCallback extends AdListener {
    final storySubActivity.ImageAdapter adapter;
    final storySubActivity.ImageAdapter.ImageViewHolder holder;
    StoryToHomeAdCallback(storySubActivity.ImageAdapter adapter, storySubActivity.ImageAdapter.ImageViewHolder holder) {
        super();
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public void onAdClosed() {
        Intent intent = new Intent(adapter.activity, frame_HomepageActivity_RQ.class);
        intent.putExtra("keyCatName", adapter.activity.catName);
        // Example: count 10 and holder.getAdapterPosition() returning 2 give keyCount 7, while keyCountAll stays
        // 10.
        intent.putExtra("keyCount", adapter.activity.count - (holder.getAdapterPosition() + 1));
        intent.putExtra("keyCountAll", adapter.activity.count);
        // This path always marks the launch as a story.
        intent.putExtra("isStory", true);
        adapter.activity.startActivity(intent);
    }
    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }
}
