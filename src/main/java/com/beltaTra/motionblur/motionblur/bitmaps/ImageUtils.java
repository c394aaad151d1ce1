/*
 * Static bitmap helpers for the editor screens: RenderScript blurring, cropping away fully
 * transparent borders, matrix scaling, pasting one bitmap into another's bottom-right corner,
 * loading a font from assets and saving a bitmap to external storage. The methods share no state
 * and can be called in any order; scaleBitmap is the one that recycles its input.
 */
package com.beltaTra.motionblur.motionblur.bitmaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.beltaTra.motionblur.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Image utility helpers.
 */
public class ImageUtils {

    /**
     * Returns the angle in radians, from -π to π, of (x, y) seen from the center and measured from
     * the positive x axis; with screen y growing downward, center (0, 0) and point (0, 10) give
     * π/2.
     */
    public static float angleBetween(float centerX, float centerY, float x, float y) {
        return (float) Math.atan2(y - centerY, x - centerX);
    }

    /**
     * Runs the ScriptIntrinsicBlur intrinsic with the source bound as input and a copy of it as
     * output, then copies the output back into that copy. The intrinsic accepts radii above 0 and
     * up to 25, and Element.U8_4 describes four 8-bit channels per pixel. The native allocations,
     * script and context are destroyed before returning.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float blurRadius) {
        Bitmap blurredCopy = null;
        if (bitmap == null) {
            return null;
        }
        blurredCopy = Bitmap.createBitmap(bitmap);
        final RenderScript renderScript = RenderScript.create(context);
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, blurredCopy);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setRadius(blurRadius);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(blurredCopy);
        inputAllocation.destroy();
        outputAllocation.destroy();
        blurScript.destroy();
        renderScript.destroy();
        return blurredCopy;
    }

    /**
     * Finds the bounding box of every pixel whose alpha is above zero and crops to it. The
     * minimums start past the far edge and the maximums at -1, so if no pixel qualifies the
     * maximums stay below the minimums and null is returned. Example: in a 10x10 bitmap whose only
     * visible pixels are (2, 3) and (5, 7), the crop starts at (2, 3) and is 4 wide and 5 high.
     */
    public static Bitmap trimTransparent(Bitmap source) {

        int minX = source.getWidth();
        int minY = source.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int alpha = (source.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {   // pixel is not 100% transparent
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        if ((maxX < minX) || (maxY < minY)) {
            return null;
        } // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(source, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Scales the bitmap to the given size and recycles the source bitmap, unless createBitmap hands
     * back the source itself, as it does for an immutable bitmap kept at its own size.
     *
     * @param bitmap
     * @param newWidth
     * @param newHeight
     * @return the scaled bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Per-axis factors are computed in float so integer division does not truncate them;
        // 200x100 scaled to 100x100 gives 0.5 and 1.0, so the aspect ratio may change.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        if (resizedBitmap != bitmap) bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Returns a new bitmap with the size and config of bitmap1, with bitmap1 drawn at the origin
     * and bitmap2 drawn so its bottom-right corner meets bitmap1's. An overlay wider than the base
     * is first scaled to the base width; otherwise, one taller than the base is scaled to the base
     * height, keeping its aspect ratio either way. Example: base 400x300 and overlay 500x100 give
     * an overlay of 400x80 drawn at (0, 220).
     */
    public static Bitmap overlayBottomRight(Bitmap bitmap1, Bitmap bitmap2) {

        Bitmap resultBitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
        float baseWidth = bitmap1.getWidth();
        float baseHeight = bitmap1.getHeight();
        float overlayWidth = bitmap2.getWidth();
        float overlayHeight = bitmap2.getHeight();
        float aspectRatio = overlayWidth / overlayHeight;
        float aspectRatio2 = overlayHeight / overlayWidth;
        if (overlayWidth > baseWidth) {
            bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int) baseWidth, (int) (baseWidth * aspectRatio2), false);

        } else if (overlayHeight > baseHeight) {
            bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int) (baseHeight * aspectRatio), (int) baseHeight, false);

        }
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap1, 0f, 0f, null);
        canvas.drawBitmap(bitmap2, bitmap1.getWidth() - bitmap2.getWidth(), bitmap1.getHeight() - bitmap2.getHeight(), null);
        return resultBitmap;

    }

    public static Typeface loadTypeface(Context context, String key) {
        return Typeface.createFromAsset(context.getAssets(), key);
    }

    /**
     * Writes under a folder named after the app on external storage. The name carries the time to
     * the second, so a second save within the same second replaces the first. Returns null when
     * writing fails, and removes what was written.
     */
    public static String saveBitmap(Activity activity, Bitmap finalBitmap) {

        File folder = new File(Environment.getExternalStorageDirectory().toString(), "/" + activity.getResources().getString(R.string.app_name));
        folder.mkdirs();

        File imageFile = new File(folder, activity.getResources().getString(R.string.img) + (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) + ".jpg");

        if (imageFile.exists()) {
            imageFile.delete();
        }

        try (FileOutputStream out = new FileOutputStream(imageFile)) {

            // A false result from compress becomes an exception, so it takes the same cleanup path
            // as an I/O failure.
            if (!finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not write " + imageFile);
            }
            out.flush();

            // The media scanner broadcast asks the system to index the new file so galleries can
            // list it.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(imageFile)));
        } catch (Exception e) {
            // Try-with-resources has already closed the stream here, so the partly written file
            // can be deleted.
            e.printStackTrace();
            imageFile.delete();
            return null;
        }

        return imageFile.getAbsolutePath();
    }

}
