/*
 * Ad listener for frameSubNextActivity's frame grid. When the interstitial closes, it clears the
 * activity's interstitialAd field and sets an intent naming frame_EditActivity_RQ as the RESULT_OK
 * data. It then finishes, so the caller gets the picked frame index. The index is read from holder
 * only at close time.
 */
package com.lanlevio.photo.frames.editor;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class SubNextFrameEditAdCallback extends AdListener {
    final com.lanlevio.photo.frames.editor.frameSubNextActivity.FrameAdapter owner;
    final com.lanlevio.photo.frames.editor.frameSubNextActivity.FrameAdapter.FrameViewHolder holder;

    SubNextFrameEditAdCallback(com.lanlevio.photo.frames.editor.frameSubNextActivity.FrameAdapter owner, com.lanlevio.photo.frames.editor.frameSubNextActivity.FrameAdapter.FrameViewHolder holder) {
        super();
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onAdClosed() {
        // Clears the field so the activity no longer refers to the ad that was just shown.
        owner.  activity.interstitialAd = null;
        Intent intent = new Intent(owner.activity, frame_EditActivity_RQ.class);
        // Gives a reversed index. For example, countAll 8 and adapter position 2 give keyCount 5.
        intent.putExtra("keyCount", owner.activity.countAll - (holder.getAdapterPosition() + 1));
        owner. activity.setResult(Activity.RESULT_OK, intent);
        owner. activity.finish();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }
}
