/*
 * Stand-in for the GPUImage library's pixelation filter (see GPUImage): square cells of the set
 * size, each filled with the average colour of its pixels.
 */
package jp.co.cyberagent.android.gpuimage;

public class ab extends GPUImageFilter {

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
                        int pixel = pixels[y * width + x];
                        for (int shift = 0, c = 0; c < 4; c++, shift += 8) {
                            sums[c] += (pixel >>> shift) & 0xFF;
                        }
                    }
                }
                int count = (bottom - top) * (right - left);
                int average = 0;
                for (int shift = 0, c = 0; c < 4; c++, shift += 8) {
                    average |= (int) (sums[c] / count) << shift;
                }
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
