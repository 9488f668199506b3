// A stand-in for the ads SDK's NativeAdOptions (the SDK is not served here): no native ad is served
// here, so the options hold nothing.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        // setVideoOptions
        public Builder a(VideoOptions videoOptions) {
            return this;
        }

        // build
        public NativeAdOptions a() {
            return new NativeAdOptions();
        }
    }
}
