/*
 * Ad listener for frame_TextActivity: when the ad closes, it sets the activity's outputFile to
 * Nature_1.png in its files directory, returns the text path under "text_path" with RESULT_OK and
 * finishes the activity.
 */
package com.lanlevio.photo.frames.editor;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

import java.io.File;

class TextAdListener extends AdListener {
    final frame_TextActivity activity;

    TextAdListener(frame_TextActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        this.activity.outputFile = new File(this.activity.getFilesDir(), "Nature_1.png");
        Intent intent = new Intent();
        intent.putExtra("text_path", this.activity.getTextPath());
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }
}
