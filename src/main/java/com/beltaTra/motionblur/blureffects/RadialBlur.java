package com.beltaTra.motionblur.blureffects;

import android.graphics.Bitmap;

/**
 * The "line" effect: streaks that run out from a centre point.
 */
public class RadialBlur {

    private static final int SAMPLES = 10;

    /**
     * Returns a copy in which each pixel is the average of SAMPLES pixels on the line from it
     * toward (x, y), spaced amount times its distance from (x, y). The centre stays sharp and the
     * streaks grow longer with the distance from it.
     */
    public static Bitmap apply(Bitmap source, float x, float y, float amount) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[pixels.length];
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < width; px++) {
                // The sums hold at most 10 × 255 per channel, so an int is enough.
                int[] sums = new int[4];
                for (int s = 0; s < SAMPLES; s++) {
                    // s = 0 is the pixel itself, and the last sample lies 9 × amount of the way to
                    // (x, y). With amount 0.05 that is 45%. A pixel at (x, y) samples only itself,
                    // so it stays unchanged.
                    float t = s * amount;
                    int sx = Math.round(px + (x - px) * t);
                    int sy = Math.round(py + (y - py) * t);
                    // Samples past the border read the nearest edge pixel.
                    int pixel = pixels[Math.max(0, Math.min(sy, height - 1)) * width
                            + Math.max(0, Math.min(sx, width - 1))];
                    for (int c = 0; c < 4; c++) {
                        sums[c] += (pixel >>> (8 * c)) & 0xFF;
                    }
                }
                int result = 0;
                for (int c = 0; c < 4; c++) {
                    result |= (sums[c] / SAMPLES) << (8 * c);
                }
                out[py * width + px] = result;
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }
}
