// A stand-in for GPUImage's base filter, which cannot run here (no OpenGL ES): the filters below take the
// settings the editors give them and render nothing, so they keep none.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {
}
