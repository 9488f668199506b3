package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class SubFrameHomeAdCallback extends AdListener {
    final com.lanlevio.photo.frames.editor.FrameCardAdapter owner;
    final com.lanlevio.photo.frames.editor.FrameCardAdapter.FrameCardViewHolder holder;

    SubFrameHomeAdCallback(com.lanlevio.photo.frames.editor.FrameCardAdapter owner, com.lanlevio.photo.frames.editor.FrameCardAdapter.FrameCardViewHolder holder) {
        super();
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void a() {
        Intent intent = new Intent(owner.activity, frame_HomepageActivity_RQ.class);
        intent.putExtra("keyCatName", owner.activity.categoryName);
        // holder.f() is read when a() runs, not at construction. With imageCount 10 and f() = 0,
        // keyCount is 9. isStory false sets this path apart from the story screens.
        intent.putExtra("keyCount", owner.activity.imageCount - (holder.f() + 1));
        intent.putExtra("keyCountAll", owner.activity.imageCount);
        intent.putExtra("isStory", false);
        owner. activity.startActivity(intent);
    }

    @Override
    public void e() {
        super.e();

    }
}
