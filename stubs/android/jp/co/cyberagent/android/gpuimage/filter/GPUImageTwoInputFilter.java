// A stand-in for GPUImage's two-input filter (base of the lookup filter), which cannot run here (no OpenGL ES):
// GPUImage hands the picture back unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    // the second input picture
    public void setBitmap(Bitmap bitmap) {
    }
}
