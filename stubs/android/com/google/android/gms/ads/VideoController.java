// A stand-in for the ads SDK's VideoController (the SDK is not served here): no ad here has video
// content, so no lifecycle callback is ever made.
package com.google.android.gms.ads;

public class VideoController {
    // hasVideoContent
    public boolean a() {
        return false;
    }

    // setVideoLifecycleCallbacks
    public void a(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        // onVideoEnd
        public void a() {
        }
    }
}
