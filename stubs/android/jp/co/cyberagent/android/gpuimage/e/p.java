// A stand-in for GPUImage's RGB filter, which cannot run here (no OpenGL ES):
// GPUImage hands the picture back unchanged.
package jp.co.cyberagent.android.gpuimage.e;

public class p extends GPUImageFilter {
    public void a(float blue) {
    }

    public void b(float green) {
    }

    public void c(float red) {
    }
}
