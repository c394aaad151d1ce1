/*
 * Stand-in for the GPUImage library, which renders through OpenGL, which the host cannot run. The
 * filter is applied on the CPU instead.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * The render request: without a GL surface there is nothing to render.
     */
    public void requestRender() {
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // With no filter set this throws; the library renders unfiltered.
        return filter.apply(bitmap);
    }
}
