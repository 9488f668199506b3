// A stand-in for GPUImage's RGB filter, which cannot run here (no OpenGL ES):
// GPUImage hands the picture back unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageRGBFilter extends GPUImageFilter {
    public void setBlue(float blue) {
    }

    public void setGreen(float green) {
    }

    public void setRed(float red) {
    }
}
