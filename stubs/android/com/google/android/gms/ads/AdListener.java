// A stand-in for the ads SDK's AdListener (the SDK is not served here): the callbacks the app
// overrides, each doing nothing until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    // A load failed with the given error code (the form frame_HomepageActivity_RQ overrides).
    public void a(int errorCode) {
    }
}
