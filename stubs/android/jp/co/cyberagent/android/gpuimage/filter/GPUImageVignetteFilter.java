// A stand-in for GPUImage's vignette filter, which cannot run here (no OpenGL ES):
// GPUImage hands the picture back unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {
    public void setVignetteCenter(PointF center) {
    }

    public void setVignetteColor(float[] color) {
    }

    public void setVignetteStart(float start) {
    }

    public void setVignetteEnd(float end) {
    }
}
