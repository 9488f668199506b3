/*
 * Starts frameSavedActivity from the given homepage activity once the interstitial is closed, so
 * the saved screen appears only after the ad has been dismissed.
 */
package com.lanlevio.photo.frames.editor;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class OpenSavedAfterAdListener extends AdListener {
    final frame_HomepageActivity_RQ activity;

    OpenSavedAfterAdListener(frame_HomepageActivity_RQ activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.startActivity(new Intent(activity, frameSavedActivity.class));
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }
}
