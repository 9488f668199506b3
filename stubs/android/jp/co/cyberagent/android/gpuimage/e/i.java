// A stand-in for GPUImage's gamma filter, which cannot run here (no OpenGL ES):
// GPUImage hands the picture back unchanged.
package jp.co.cyberagent.android.gpuimage.e;

public class i extends GPUImageFilter {
    public void a(float gamma) {
    }
}
