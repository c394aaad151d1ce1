/*
 * Stand-in for the GPUImage library's filter base (see GPUImage): a filter works on the CPU, on
 * the bitmap's ARGB pixels, and returns a filtered copy.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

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
}
