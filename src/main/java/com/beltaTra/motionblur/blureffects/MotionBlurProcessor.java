package com.beltaTra.motionblur.blureffects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns a picked or captured photo into the PNG that every mode's screen starts from.
 */
public class MotionBlurProcessor {

    /**
     * A camera photo at full size would not fit in memory, so its longer side is kept at most this
     * many px.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * Decodes the image file src, sampled down by a power of two until its longer side is at most
     * MAX_SIDE, and writes it as PNG to dst. A source that can't be decoded throws.
     */
    public static void process(String src, String dst) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the size is read and no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        // An unreadable file leaves both sizes at -1, so the sample stays 1 and the decode below
        // returns null.
        int longerSide = Math.max(options.outWidth, options.outHeight);
        // Example: a 2049 px side gives 1025 at sample 2, which is still too big, so sample 4
        // gives 513. A 4000 px side ends at sample 4, which gives 1000.
        options.inSampleSize = 1;
        // The decoder rounds a sampled side up, so the test does too.
        while ((longerSide + options.inSampleSize - 1) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            throw new IOException("Not a readable image: " + src);
        }
        FileOutputStream out = new FileOutputStream(dst);
        try {
            // PNG is lossless, and the quality argument has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally closes the file even when compress throws.
            out.close();
        }
    }
}
