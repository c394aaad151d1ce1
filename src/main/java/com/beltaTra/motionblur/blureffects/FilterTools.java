package com.beltaTra.motionblur.blureffects;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

/**
 * Settings of the GPUImage filters that the blur effects screen uses.
 */
public class FilterTools {

    /**
     * Sets a filter's strength from one number: the pixel filter takes it as its cell size in px,
     * the glass and box filters take a tenth of it as their radius in px.
     */
    public static class IntensityFilterBuilder {

        private final GPUImageFilter filter;

        /**
         * The filter is kept by reference, so adjust changes the filter the caller applies.
         */
        public IntensityFilterBuilder(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int intensity) {
            // Other filter types are left as they are. The division is an integer one: intensity
            // 25 gives 2 px, and anything under 10 gives 0.
            if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(intensity);
            } else if (filter instanceof GPUImageGlassSphereFilter) {
                ((GPUImageGlassSphereFilter) filter).setRadius(intensity / 10);
            } else if (filter instanceof GPUImageBoxBlurFilter) {
                ((GPUImageBoxBlurFilter) filter).setBlurSize(intensity / 10);
            }
        }
    }
}
