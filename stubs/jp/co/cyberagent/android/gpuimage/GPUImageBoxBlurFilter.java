/*
 * Stand-in for the GPUImage library's box blur filter (see GPUImage): each pixel becomes the
 * plain average of the square of the set radius around it, edges repeated, computed as a
 * horizontal and then a vertical pass of running sums.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBoxBlurFilter extends GPUImageFilter {

    private int radius = 1;

    /**
     * The library takes a float blur size; here an integer pixel radius, negatives as 0.
     */
    public void setBlurSize(int radius) {
        this.radius = Math.max(0, radius);
    }

    @Override
    protected int[] filter(int[] pixels, int width, int height) {
        int[] rows = new int[pixels.length];
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            pass(pixels, rows, y * width, 1, width);
        }
        for (int x = 0; x < width; x++) {
            pass(rows, out, x, width, height);
        }
        return out;
    }

    /**
     * Averages one line of count pixels, starting at offset and step apart.
     */
    private void pass(int[] in, int[] out, int offset, int step, int count) {
        long[] sums = new long[4];
        for (int i = -radius; i <= radius; i++) {
            add(sums, in[offset + clamp(i, count - 1) * step], 1);
        }
        int size = 2 * radius + 1;
        for (int i = 0; i < count; i++) {
            out[offset + i * step] = average(sums, size);
            add(sums, in[offset + clamp(i - radius, count - 1) * step], -1);
            add(sums, in[offset + clamp(i + radius + 1, count - 1) * step], 1);
        }
    }
}
