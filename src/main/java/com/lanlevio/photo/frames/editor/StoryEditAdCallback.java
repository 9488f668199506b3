package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.b_2;

/**
 * a() returns the computed count to the caller instead of starting story_EditActivity_RQ itself.
 */
class StoryEditAdCallback extends b_2 {
    final storySubNextActivity.StorySubNextAdapter adapter;
    final storySubNextActivity.StorySubNextAdapter.StorySubNextItemClick holder;
    StoryEditAdCallback(storySubNextActivity.StorySubNextAdapter StorySubNextItemClick, storySubNextActivity.StorySubNextAdapter.StorySubNextItemClick StorySubNextItemClick1) {
        super();
        adapter = StorySubNextItemClick;
        holder = StorySubNextItemClick1;
    }
    @Override
    public void a() {
        Intent intent = new Intent(adapter.activity, story_EditActivity_RQ.class);
        intent.putExtra("keyCount", adapter.activity.countAll - (holder.f() + 1));
        // -1 is Activity.RESULT_OK. finish() hands this intent back to the activity that started
        // this one. Example: countAll 10 and holder.f() returning 0 give keyCount 9.
        adapter.activity.setResult(-1, intent);
        adapter.activity.finish();
    }
    @Override
    public void e() {
        super.e();
    }
}
