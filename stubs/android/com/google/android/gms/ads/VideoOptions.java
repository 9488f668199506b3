// A stand-in for the ads SDK's VideoOptions (the SDK is not served here): no ad video plays here, so
// the options hold nothing.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        // build
        public VideoOptions a() {
            return new VideoOptions();
        }
    }
}
