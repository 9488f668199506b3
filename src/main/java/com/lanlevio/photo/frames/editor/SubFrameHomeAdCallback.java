package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class SubFrameHomeAdCallback extends AdListener {
    final com.lanlevio.photo.frames.editor.frameSubActivity.FrameCardAdapter owner;
    final com.lanlevio.photo.frames.editor.frameSubActivity.FrameCardViewHolder holder;

    SubFrameHomeAdCallback(com.lanlevio.photo.frames.editor.frameSubActivity.FrameCardAdapter owner, com.lanlevio.photo.frames.editor.frameSubActivity.FrameCardViewHolder holder) {
        super();
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onAdClosed() {
        Intent intent = new Intent(owner.activity, frame_HomepageActivity_RQ.class);
        intent.putExtra("keyCatName", owner.activity.categoryName);
        // holder.getAdapterPosition() is read when onAdClosed() runs, not at construction. With imageCount 10 and position 0,
        // keyCount is 9. isStory false sets this path apart from the story screens.
        intent.putExtra("keyCount", owner.activity.imageCount - (holder.getAdapterPosition() + 1));
        intent.putExtra("keyCountAll", owner.activity.imageCount);
        intent.putExtra("isStory", false);
        owner. activity.startActivity(intent);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();

    }
}
