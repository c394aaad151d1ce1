package com.beltaTra.motionblur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photos as a camera or a gallery would hand them over: a dark background that grows redder to the
 * right, with a yellow block, the subject, in the middle.
 */
public class TestPhotos {

    public static final int SUBJECT = Color.YELLOW;

    public static Bitmap make(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        for (int x = 0; x < width; x++) {
            // Red grows from 0 at the left edge. For width 600, x = 300 gives 127. Green stays 30
            // and blue stays 60.
            paint.setColor(Color.rgb(255 * x / width, 30, 60));
            canvas.drawRect(x, 0, x + 1, height, paint);
        }
        paint.setColor(SUBJECT);
        // The subject fills the middle third each way. For 600 × 400 that is x 200 to 400 and y
        // about 133 to 267.
        canvas.drawRect(width / 3f, height / 3f, 2 * width / 3f, 2 * height / 3f, paint);
        return photo;
    }

    public static File write(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so the decoded file only comes close to make's pixels.
            make(width, height).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
