package com.beltaTra.motionblur.blureffects;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the blur effects screen.
 */
public class BitmapUtils {

    /**
     * Returns a blurred copy of the bitmap, scale times its size. Each pixel becomes the average of
     * its neighbours within radius px, weighted radius + 1 - distance, so the centre counts most.
     * Rows and then columns are blurred with running sums, so the cost does not grow with radius.
     */
    public static Bitmap stackBlur(Bitmap source, int scale, int radius) {
        // scale multiplies both sides before blurring, so radius counts px of the scaled bitmap.
        int width = source.getWidth() * scale;
        int height = source.getHeight() * scale;
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // The two passes need separate buffers: blurLine still reads pixels i - radius and i +
        // radius + 1 after writing pixel i, so one shared array would feed blurred values back in.
        int[] rows = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, rows, y * width, 1, width, radius);
        }
        for (int x = 0; x < width; x++) {
            blurLine(rows, pixels, x, width, height, radius);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Blurs one line of count pixels, starting at offset and step apart; pixels past either end
     * repeat the end pixel. For each channel, sum is the weighted sum around pixel i, sumOut the
     * plain sum of pixels i - radius to i and sumIn that of pixels i + 1 to i + radius: moving on
     * to i + 1 takes sumOut off the sum and adds sumIn and pixel i + radius + 1 to it.
     */
    private static void blurLine(int[] in, int[] out, int offset, int step, int count, int radius) {
        long[] sum = new long[4];
        long[] sumIn = new long[4];
        long[] sumOut = new long[4];
        for (int k = -radius; k <= radius; k++) {
            int pixel = in[offset + clampIndex(k, count) * step];
            for (int c = 0; c < 4; c++) {
                // Channel c is bits 8c to 8c + 7 of the colour int: c = 0 blue, 1 green, 2 red, 3
                // alpha.
                int value = (pixel >>> (8 * c)) & 0xFF;
                sum[c] += (long) value * (radius + 1 - Math.abs(k));
                if (k <= 0) {
                    sumOut[c] += value;
                } else {
                    sumIn[c] += value;
                }
            }
        }
        // This is the total weight, so each average stays within 0 to 255. With radius 2 the
        // weights are 1, 2, 3, 2, 1, and (2 + 1)² = 9.
        long divisor = (long) (radius + 1) * (radius + 1);
        for (int i = 0; i < count; i++) {
            int result = 0;
            int leaving = in[offset + clampIndex(i - radius, count) * step];
            int entering = in[offset + clampIndex(i + radius + 1, count) * step];
            int next = in[offset + clampIndex(i + 1, count) * step];
            for (int c = 0; c < 4; c++) {
                int shift = 8 * c;
                // The average is taken before the sums move on to pixel i + 1.
                result |= (int) (sum[c] / divisor) << shift;
                int enteringValue = (entering >>> shift) & 0xFF;
                int nextValue = (next >>> shift) & 0xFF;
                sum[c] += sumIn[c] + enteringValue - sumOut[c];
                // Pixel i + 1 joins the left half and pixel i - radius leaves it. Clamped indices
                // repeat the end pixels, so the sums stay right at both ends.
                sumOut[c] += nextValue - ((leaving >>> shift) & 0xFF);
                sumIn[c] += enteringValue - nextValue;
            }
            out[offset + i * step] = result;
        }
    }

    private static int clampIndex(int index, int count) {
        return Math.max(0, Math.min(index, count - 1));
    }
}
