package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * Opens frameSubActivity when onAdClosed() runs. catName and count are fixed at construction, but the
 * picture path is read from owner.activity only when onAdClosed() runs.
 */
class FrameListAdOpenCallback extends AdListener {
    final int count;
    final String catName;
    final com.lanlevio.photo.frames.editor.frameListActivity.CategoryAdapter owner;

    FrameListAdOpenCallback(com.lanlevio.photo.frames.editor.frameListActivity.CategoryAdapter owner, String catName, int count) {
        super();
        this.owner = owner;
        this.catName = catName;
        this.count = count;
    }

    @Override
    public void onAdClosed() {
        Intent intent = new Intent(owner. activity.context, frameSubActivity.class);
        intent.putExtra("keyCatName", catName);
        intent.putExtra("keyCount", count);
        intent.putExtra("picture", owner. activity.picturePath);
        owner. activity.context.startActivity(intent);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }
}
