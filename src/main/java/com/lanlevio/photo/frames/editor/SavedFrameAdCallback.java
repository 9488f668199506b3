package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class SavedFrameAdCallback extends AdListener {
    final int position;
    final  com.lanlevio.photo.frames.editor.frameSavedActivity.SavedFramesAdapter owner;

    SavedFrameAdCallback(com.lanlevio.photo.frames.editor.frameSavedActivity.SavedFramesAdapter owner, int position) {
        super();
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onAdClosed() {
        Intent intent = new Intent(owner. activity, frame_SaveActivity_RQ.class);
        // position is fixed at construction, but imagePaths is read only when onAdClosed() runs, so it must
        // still hold that index then.
        intent.putExtra("path", owner. activity.imagePaths.get(position));
        owner. activity.startActivity(intent);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }
}
