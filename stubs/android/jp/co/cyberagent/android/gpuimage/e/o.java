// A stand-in for GPUImage's monochrome filter, which cannot run here (no OpenGL ES):
// GPUImage hands the picture back unchanged.
package jp.co.cyberagent.android.gpuimage.e;

public class o extends GPUImageFilter {
    public void a(float intensity) {
    }
}
