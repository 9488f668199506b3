package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.b_2;

class StoryToHomeAdCallback extends b_2 {
    final storySubActivity.StorySubAdapter adapter;
    final storySubActivity.StorySubAdapter.StorySubItemClick holder;
    StoryToHomeAdCallback(storySubActivity.StorySubAdapter StorySubItemClick, storySubActivity.StorySubAdapter.StorySubItemClick StorySubItemClick1) {
        super();
        adapter = StorySubItemClick;
        holder = StorySubItemClick1;
    }
    @Override
    public void a() {
        Intent intent = new Intent(adapter.activity, frame_HomepageActivity_RQ.class);
        intent.putExtra("keyCatName", adapter.activity.catName);
        // Example: count 10 and holder.f() returning 2 give keyCount 7, while keyCountAll stays
        // 10.
        intent.putExtra("keyCount", adapter.activity.count - (holder.f() + 1));
        intent.putExtra("keyCountAll", adapter.activity.count);
        intent.putExtra("isStory", true);
        adapter.activity.startActivity(intent);
    }
    @Override
    public void e() {
        super.e();
    }
}
