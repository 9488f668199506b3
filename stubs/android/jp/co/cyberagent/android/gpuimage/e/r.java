// A stand-in for GPUImage's sharpen filter, which cannot run here (no OpenGL ES):
// GPUImage hands the picture back unchanged.
package jp.co.cyberagent.android.gpuimage.e;

public class r extends GPUImageFilter {
    public void a(float sharpness) {
    }
}
