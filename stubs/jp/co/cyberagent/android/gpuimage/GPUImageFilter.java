/*
 * Stand-in for the GPUImage library's filter base (see GPUImage): a filter works on the CPU, on
 * the bitmap's ARGB pixels, and returns a filtered copy.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Abstract here; the library's class is itself a pass-through filter.
 */
public abstract class GPUImageFilter {

    Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createBitmap(filter(pixels, width, height), width, height,
                Bitmap.Config.ARGB_8888);
    }

    protected abstract int[] filter(int[] pixels, int width, int height);

    static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    /**
     * Adds (sign 1) or takes away (sign -1) the pixel's four channels to the running sums.
     */
    static void add(long[] sums, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sums[c] += sign * ((pixel >>> (8 * c)) & 0xFF);
        }
    }

    static int average(long[] sums, long count) {
        int pixel = 0;
        for (int c = 0; c < 4; c++) {
            pixel |= (int) (sums[c] / count) << (8 * c);
        }
        return pixel;
    }
}
