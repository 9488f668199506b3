package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * Opens frameSubActivity when a() runs. catName and count are fixed at construction, but the
 * picture path is read from owner.activity only when a() runs.
 */
class FrameListAltAdOpenCallback extends AdListener {
    final int count;
    final String catName;
    final com.lanlevio.photo.frames.editor.PopularAdapter owner;

    FrameListAltAdOpenCallback(com.lanlevio.photo.frames.editor.PopularAdapter owner, String catName, int count) {
        super();
        this.owner = owner;
        this.catName = catName;
        this.count = count;
    }

    @Override
    public void a() {
        Intent intent = new Intent(owner. activity.context, frameSubActivity.class);
        intent.putExtra("keyCatName", catName);
        intent.putExtra("keyCount", count);
        intent.putExtra("picture", owner. activity.picturePath);
        owner. activity.context.startActivity(intent);
    }

    @Override
    public void e() {
        super.e();
    }
}
