// A stand-in for the ads SDK's UnifiedNativeAd (the SDK is not served here): the native ad's assets, as
// frame_HomepageActivity_RQ reads them. No ad service fills one here, so none is ever made.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd {
    // destroy
    public abstract void a();

    // advertiser
    public abstract String b();

    // body
    public abstract String c();

    // call to action
    public abstract String d();

    // headline
    public abstract String e();

    // icon
    public abstract Image f();

    // star rating
    public abstract Double i();

    // video controller
    public abstract VideoController k();

    public abstract static class Image {
        // drawable
        public abstract Drawable a();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        // onUnifiedNativeAdLoaded
        void a(UnifiedNativeAd ad);
    }
}
