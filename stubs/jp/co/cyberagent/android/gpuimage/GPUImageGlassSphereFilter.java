/*
 * Stand-in for the GPUImage library's glass sphere filter (see GPUImage), whose sphere is drawn by
 * a shader the host cannot run. Here the glass frosts instead: each pixel takes the colour of a
 * neighbour at most the set radius away, at an offset that a hash of its coordinates picks, so
 * the same picture always frosts the same way.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGlassSphereFilter extends GPUImageFilter {

    private int radius = 1;

    /**
     * The library takes a float image fraction; here whole pixels.
     */
    public void setRadius(int radius) {
        this.radius = Math.max(0, radius);
    }

    @Override
    protected int[] filter(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        int span = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int hash = (x * 73856093) ^ (y * 19349663);
                hash ^= hash >>> 13;
                hash *= 0x5bd1e995;
                hash ^= hash >>> 15;
                int dx = Math.floorMod(hash, span) - radius;
                int dy = Math.floorMod(hash >>> 16, span) - radius;
                out[y * width + x] = pixels[clamp(y + dy, height - 1) * width + clamp(x + dx, width - 1)];
            }
        }
        return out;
    }
}
