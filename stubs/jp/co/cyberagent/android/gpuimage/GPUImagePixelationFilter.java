/*
 * Stand-in for the GPUImage library's pixelation filter (see GPUImage): square cells of the set
 * size, each filled with the average colour of its pixels.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePixelationFilter extends GPUImageFilter {

    private int cellSize = 1;

    public void setPixel(int cellSize) {
        this.cellSize = Math.max(1, cellSize);
    }

    @Override
    protected int[] filter(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        for (int top = 0; top < height; top += cellSize) {
            for (int left = 0; left < width; left += cellSize) {
                int bottom = Math.min(top + cellSize, height);
                int right = Math.min(left + cellSize, width);
                long[] sums = new long[4];
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        add(sums, pixels[y * width + x], 1);
                    }
                }
                // Averages every pixel in the cell, unlike GPUImage, whose shader copies the
                // colour of the single pixel at the cell's corner.
                int average = average(sums, (bottom - top) * (right - left));
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        out[y * width + x] = average;
                    }
                }
            }
        }
        return out;
    }
}
