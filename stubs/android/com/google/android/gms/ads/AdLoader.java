// A stand-in for the ads SDK's native AdLoader (the SDK is not served here): it never touches a network
// and reports no fill through its listener's failure callback, posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    // The SDK's error code for a request that no ad filled.
    private static final int ERROR_CODE_NO_FILL = 3;

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    // loadAd
    public void a(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.a(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        // forUnifiedNativeAd: no native ad is ever loaded here, so the listener is never called.
        public Builder a(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        // withNativeAdOptions
        public Builder a(NativeAdOptions options) {
            return this;
        }

        // withAdListener
        public Builder a(AdListener listener) {
            adListener = listener;
            return this;
        }

        // build
        public AdLoader a() {
            return new AdLoader(adListener);
        }
    }
}
