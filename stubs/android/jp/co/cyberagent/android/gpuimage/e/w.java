// A stand-in for GPUImage's vignette filter, which cannot run here (no OpenGL ES):
// GPUImage hands the picture back unchanged.
package jp.co.cyberagent.android.gpuimage.e;

import android.graphics.PointF;

public class w extends GPUImageFilter {
    public void a(PointF center) {
    }

    public void a(float[] color) {
    }

    public void b(float start) {
    }

    public void a(float end) {
    }
}
