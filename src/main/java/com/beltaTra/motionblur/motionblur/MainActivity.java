/*
 * Lets the user outline a region of an image with a closed path, drag it, and turn that region
 * into a motion-blur effect that can be saved and shared. Once a path is accepted, the image is
 * clipped to the path and split into right and left halves of the path's bounding box, cut in a
 * frame rotated by the drag angle. Each half is stacked as shifted, fading copies, blurred, and
 * added as an ImageView to touchLayout. The right half is drawn when the path is accepted; the
 * move button adds the left half, which is shifted the opposite way and kept through redraws while
 * previewing is set. Releasing a seek bar rebuilds the layers from the static sourceBitmap, and
 * back or undo step moveApplied, pathSelected and drawerView.finished back one stage at a time.
 * Saving captures mainLayout, trims it and adds the logo in an AsyncTask, then opens the share
 * screen and shows an interstitial ad.
 */
package com.beltaTra.motionblur.motionblur;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.adslibrary.AdsManager;
import com.beltaTra.motionblur.blureffects.ShareActivityNew;
import com.beltaTra.motionblur.motionblur.bitmaps.ImageUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One instance is the click listener for the buttons, the accept area and the instruction
 * overlays, and the change listener for all four seek bars; each callback switches on the view id.
 */
public class MainActivity extends Activity implements View.OnClickListener, OnSeekBarChangeListener {

    /**
     * Public static views are assigned in onCreate and can be reached without an activity
     * reference; each onCreate replaces them.
     */
    public static RelativeLayout canvasLayout;

    public static ImageView instructionImage2;
    public static ImageView instructionImage3;
    public static RelativeLayout instructionLayer2;
    public static RelativeLayout instructionLayer3;

    public static TextView headerText;
    AnimationDrawable instructionAnim1;
    AnimationDrawable instructionAnim4;
    ImageView imageView;
    ImageView instructionImage1;
    ImageView instructionImage4;
    RelativeLayout instructionLayer1;
    RelativeLayout instructionLayer4;
    RelativeLayout mainLayout;
    RelativeLayout saveLayout;
    RelativeLayout seekbarLayout;
    RelativeLayout touchLayout;
    LinearLayout logoLayout;
    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Drawing surface whose point lists, paths and flags this activity reads and resets; the first
     * entries of xPoints/rawX and yPoints/rawY give the offset the blur is spread over.
     */
    DrawerView drawerView;
    /**
     * Scratch values written by both draw methods for every copy; they only mean something within
     * a single draw call.
     */
    float currentX;
    float currentY;
    /**
     * Right and left halves of the path's bounding box, rebuilt each time a path is accepted;
     * rightPath feeds drawMotionBlur and leftPath feeds drawReverseMotionBlur.
     */
    Path rightPath;
    Path leftPath;

    /**
     * A non-null "yes" entry marks the first-run instructions as seen; it is written on exit by
     * back and when the fourth instruction is dismissed.
     */
    SharedPreferences prefs;
    float offsetX;
    float offsetY;
    ProgressBar progressBar;
    SeekBar stepSeekBar;
    SeekBar transSeekBar;
    SeekBar fadeSeekBar;
    SeekBar blurSeekBar;
    private Runnable snapshotTask;
    /**
     * Strength passed to ImageUtils.blurBitmap; starts at the blur bar's initial 20 and is held at
     * 1 or more after that bar is released.
     */
    private static float blurValue = 0;
    /**
     * Opacity per transparency-bar step: the bar's range 0..8 maps to a first-copy alpha of 0..160
     * out of 255.
     */
    static int alphaScale = 20;
    /**
     * Running alpha of the copy being painted; each draw call overwrites it from the transparency
     * value before the first copy, so the initial 102 is not used there.
     */
    static int alpha = 102;
    /**
     * Drag direction from ImageUtils.angleBetween, set when a path is accepted and treated as
     * radians, since both draw methods pass it to Math.toDegrees.
     */
    double rotationAngle;

    ImageButton undoButton;
    ImageButton doneButton;
    ImageButton moveButton;

    /**
     * Center of the path's bounding box; both rotations in the draw methods turn around it, so the
     * box stays in place.
     */
    float pivotX;
    float pivotY;
    RelativeLayout clickLayout;
    /**
     * Per-copy shift increment, recomputed at the start of every draw call.
     */
    float stepX;
    float stepY;
    /**
     * Soft-edge radius for maskBitmapWithPath, taken from the fade bar (0..80); a zero is replaced
     * there by 2.
     */
    static int blurRadius;
    /**
     * Image view snapshot clipped to the closed path. Both draw methods start from it, so seek bar
     * changes can redraw without reading the view again.
     */
    static Bitmap sourceBitmap;
    /**
     * Screenshot of mainLayout passed from the done button to SaveImageTask through this static
     * field.
     */
    static Bitmap capturedBitmap;
    /**
     * Copy of mainLayout taken by snapshotTask shortly after start-up.
     */
    static Bitmap layoutSnapshot;
    SharedPreferences.Editor prefsEditor;
    /**
     * Stage flags: pathSelected is set after a path is accepted, moveApplied after the left layer
     * is added, and previewing while that layer must be redrawn; canSave and canMove gate the done
     * and move buttons.
     */
    boolean pathSelected = false;
    boolean moveApplied = false;
    boolean previewing = false;
    boolean canSave = false;
    boolean canMove = true;

    /**
     * Created while the activity is constructed on the main thread, so snapshotTask runs on the UI
     * thread, where drawing caches can be read.
     */
    private Handler handler = new Handler();
    private final int snapshotDelay = 1000;


    /**
     * Trims transparent borders off capturedBitmap in the background, then on the UI thread adds
     * the logo, writes the file and moves on to sharing. It reads the static field, so the done
     * button must set capturedBitmap before calling execute.
     */
    private class SaveImageTask extends AsyncTask<String, String, Bitmap> {

        ProgressDialog progressDialog;

        protected Bitmap doInBackground(String... params) {
            return ImageUtils.trimTransparent(capturedBitmap);
        }

        protected void onPostExecute(Bitmap bitmap) {
            // The logo layout is normally GONE; it is shown just long enough to build a drawing
            // cache. The cache is copied with createBitmap because turning caching off discards
            // it, and the layout is then hidden again.
            logoLayout.setVisibility(View.VISIBLE);
            logoLayout.setDrawingCacheEnabled(true);
            Bitmap logoBitmap = Bitmap.createBitmap(logoLayout.getDrawingCache());
            logoLayout.setDrawingCacheEnabled(false);
            logoLayout.setVisibility(View.GONE);
            // The logo goes in the bottom-right corner of the trimmed image; a null return means
            // the file could not be written.
            String savedPath = ImageUtils.saveBitmap(MainActivity.this, ImageUtils.overlayBottomRight(bitmap, logoBitmap));
            // Turns off the cache that the done button enabled on mainLayout.
            mainLayout.setDrawingCacheEnabled(false);
            if (savedPath == null) {
                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
            Toast.makeText(MainActivity.this, getResources().getString(R.string.image_save) + "-" + savedPath, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            // The saved path goes to the share screen as the "uri" extra, with request code 3.
            Intent shareIntent = new Intent(MainActivity.this, ShareActivityNew.class);
            shareIntent.putExtra("uri", savedPath);
            startActivityForResult(shareIntent, 3);

            // Shows the preloaded interstitial if it is ready; otherwise falls back to AdsManager,
            // which launches its own ad if it has one or starts a fetch.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                if (AdsManager.hasAds())
                    AdsManager.launchInterstitial(getApplicationContext());
                else
                    new AdsManager().fetchInterstitial(getPackageName());
            }
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible for the whole
         * trim.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.txt_save));
            progressDialog.show();
        }
    }

    /**
     * Returns the screen to path drawing: shows the drawer and the accept area, and hides the move
     * button, seek bars and save bar. Callers reset the stage flags themselves.
     */
    private void showDrawingMode(){

        drawerView.setVisibility(View.VISIBLE);
        moveButton.setVisibility(View.GONE);
        seekbarLayout.setVisibility(View.GONE);
        saveLayout.setVisibility(View.GONE);
        clickLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the visible layers after a seek bar change. Old layer views are removed first, so
     * touchLayout ends up with one child, or two while previewing, and undo relies on that count.
     * A depth below 3 is raised to 3, the same floor the buttons apply with Math.max.
     */
    private void redrawMotionBlur(int transProgress) {

        touchLayout.removeAllViews();

        if (stepSeekBar.getProgress() < 3) {
            drawMotionBlur(3, transProgress, rightPath);
            if (previewing)
                drawReverseMotionBlur(3, transProgress, leftPath);
        } else {
            drawMotionBlur(stepSeekBar.getProgress(), transProgress, rightPath);
            if (previewing)
                drawReverseMotionBlur(stepSeekBar.getProgress(), transProgress, leftPath);
        }

    }


    /**
     * Builds one blur layer from sourceBitmap. The part inside path is repeated transDepth times
     * along the drag vector, each copy fainter than the last. The stack is then blurred and added
     * to touchLayout. transDepth must be at least 2 because the step divides by transDepth - 1;
     * every caller passes at least 3.
     */
    private void drawMotionBlur(int transDepth, int transProgress, Path path) {

        int originalAlpha;
        int alphaOffset;
        float xInterval;
        float yInterval;
        Bitmap src;
        Canvas canvas;
        Matrix matrix;
        Bitmap croppedOutBitmap;
        Bitmap bigRotatedBitmap;
        Canvas bigRotatedCanvas;
        Matrix matrixDegree;
        Bitmap finalBitmap;
        Canvas finalCanvas;
        Paint paint;
        ImageView imageview;
        // With the defaults, transparency 4 and depth 16 give alpha 80 and alphaOffset 80/16 = 5,
        // so copies are painted at 80, 75, … down to 5. Integer division can leave a remainder:
        // depth 3 gives an offset of 26 and alphas 80, 54, 28.
        alpha = transProgress * alphaScale;
        originalAlpha = alpha;
        alphaOffset = originalAlpha / transDepth;
        // The offset between the first xPoints and rawX entries (and likewise for y) is split into
        // transDepth parts.
        xInterval = (drawerView.xPoints.get(0) - drawerView.rawX.get(0)) / transDepth;
        yInterval = (drawerView.yPoints.get(0) - drawerView.rawY.get(0)) / transDepth;
        src = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        canvas = new Canvas(src);
        matrix = new Matrix();
        // Rotating by 360 minus the drag angle lines the drag up with the box axes before the
        // half-box mask cuts the image; the second matrix turns the cut piece back by the same
        // angle around the same pivot.
        matrix.preRotate(360 - (float) Math.toDegrees(rotationAngle), pivotX, pivotY);
        canvas.drawBitmap(sourceBitmap, matrix, null);

        croppedOutBitmap = maskBitmapWithPath(src, path);

        bigRotatedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        bigRotatedCanvas = new Canvas(bigRotatedBitmap);

        matrixDegree = new Matrix();
        matrixDegree.preRotate(-(360 - (float) Math.toDegrees(rotationAngle)), pivotX, pivotY);


        bigRotatedCanvas.drawBitmap(croppedOutBitmap, matrixDegree, null);

        // Copy i is shifted by stepX times 1+2+…+i, because offsetX adds a growing xValue each
        // time. With stepX = 2*xInterval/(transDepth-1), the last copy lands on the full offset:
        // an offset of 30 with depth 3 gives xInterval 10, stepX 10 and copies at 0, 10 and 30.
        // The gaps widen toward the far end.
        stepX = xInterval * 2 / (transDepth - 1);
        float xValue = 0.0f;
        offsetX = 0.0f;
        stepY = yInterval * 2 / (transDepth - 1);
        float yValue = 0.0f;
        offsetY = 0.0f;

        finalBitmap = Bitmap.createBitmap(bigRotatedBitmap.getWidth(), bigRotatedBitmap.getHeight(), Config.ARGB_8888);
        finalCanvas = new Canvas(finalBitmap);

        paint = new Paint();


        imageview = new ImageView(this);
        imageview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Each copy is shifted further along the drag direction and drawn fainter
        for (int index = 0; index < transDepth; ++index) {

            currentX = offsetX + xValue;
            offsetX = currentX;
            xValue += stepX;

            currentY = offsetY + yValue;
            offsetY = currentY;
            yValue += stepY;
            // Each copy is a new full-size bitmap; pixels shifted past the edge are cut off.
            Bitmap translatedBitmap = translateBitmap(bigRotatedBitmap, index, offsetX, offsetY);

            paint.setAlpha(alpha);
            finalCanvas.drawBitmap(translatedBitmap, 0.0f, 0.0f, paint);
            alpha -= alphaOffset;

        }
        // Blurring the whole stack merges the copies into one streak; the layer is then added on
        // top of any layer already in touchLayout.
        finalBitmap = ImageUtils.blurBitmap(MainActivity.this, finalBitmap, blurValue);
        imageview.setImageBitmap(finalBitmap);
        touchLayout.addView(imageview);
        // Hides the spinner shown by onStartTrackingTouch once the rebuild finishes.
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Detaches the callbacks of every frame. The frame bitmaps stay: the resource cache shares them
     * with the next load of the same animation. Each call follows stop() and is followed by hiding
     * its overlay.
     */
    private void releaseAnimation(AnimationDrawable ourAnimationDrawable) {
        for (int f = 0; f < ourAnimationDrawable.getNumberOfFrames(); f++) {
            Drawable frame = ourAnimationDrawable.getFrame(f);
            frame.setCallback(null);
        }
        ourAnimationDrawable.setCallback(null);
    }

    //////////////////Draw Reverse Motion Blur////////////////////////////////

    private void drawReverseMotionBlur(int transDepth, int transProgress, Path path) {

        // Mirror of drawMotionBlur that builds the left half of the box and spreads its copies the
        // opposite way; unlike drawMotionBlur, it does not touch progressBar.
        int originalAlpha;
        int alphaOffset;
        float xInterval;
        float yInterval;
        Bitmap src;
        Canvas canvas;
        Matrix matrix;
        Bitmap croppedOutBitmap;
        Bitmap bigRotatedBitmap;
        Canvas bigRotatedCanvas;
        Matrix matrixDegree;
        Bitmap finalBitmap;
        Canvas finalCanvas;
        Paint paint;
        ImageView imageView;
        alpha = transProgress * alphaScale;
        originalAlpha = alpha;
        alphaOffset = originalAlpha / transDepth;
        xInterval = (drawerView.xPoints.get(0) - drawerView.rawX.get(0)) / transDepth;
        // Negating both intervals points every shift against the drag; an offset of 30 with depth
        // 3 puts the copies at 0, -10 and -30.
        xInterval = -xInterval;
        yInterval = (drawerView.yPoints.get(0) - drawerView.rawY.get(0)) / transDepth;
        yInterval = -yInterval;
        src = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        canvas = new Canvas(src);
        matrix = new Matrix();
        matrix.preRotate(360 - (float) Math.toDegrees(rotationAngle), pivotX, pivotY);
        canvas.drawBitmap(sourceBitmap, matrix, null);

        croppedOutBitmap = maskBitmapWithPath(src, path);

        bigRotatedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        bigRotatedCanvas = new Canvas(bigRotatedBitmap);

        matrixDegree = new Matrix();
        matrixDegree.preRotate(-(360 - (float) Math.toDegrees(rotationAngle)), pivotX, pivotY);


        bigRotatedCanvas.drawBitmap(croppedOutBitmap, matrixDegree, null);

        stepX = xInterval * 2 / (transDepth - 1);
        float xValue = 0.0f;
        offsetX = 0.0f;
        stepY = yInterval * 2 / (transDepth - 1);
        float yValue = 0.0f;
        offsetY = 0.0f;

        finalBitmap = Bitmap.createBitmap(bigRotatedBitmap.getWidth(), bigRotatedBitmap.getHeight(), Config.ARGB_8888);
        finalCanvas = new Canvas(finalBitmap);

        paint = new Paint();


        imageView = new ImageView(this);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        for (int index = 0; index < transDepth; ++index) {

            currentX = offsetX + xValue;
            offsetX = currentX;
            xValue += stepX;

            currentY = offsetY + yValue;
            offsetY = currentY;
            yValue += stepY;
            Bitmap translatedBitmap = translateBitmap(bigRotatedBitmap, index, offsetX, offsetY);

            paint.setAlpha(alpha);
            finalCanvas.drawBitmap(translatedBitmap, 0.0f, 0.0f, paint);
            alpha -= alphaOffset;

        }
        finalBitmap = ImageUtils.blurBitmap(MainActivity.this, finalBitmap, blurValue);
        imageView.setImageBitmap(finalBitmap);
        // Added after the right layer, so it is the last child; undo removes it from the end.
        touchLayout.addView(imageView);
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, hence the null check
     * before isConnected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Starts loading the full-screen ad whose unit id onCreate set; SaveImageTask checks isLoaded
     * before showing it.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Returns a new transparent bitmap of the same size with the input drawn at (x, y); negative
     * values move the content up or left, and anything past the bounds is clipped.
     */
    Bitmap translateBitmap(Bitmap bitmap, int position, float x, float y) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, x, y, null);
        return output;
    }

    /**
     * Keeps only the pixels of bmp that lie inside path. The path is first drawn filled with a
     * blur mask filter, giving an alpha mask with a soft edge. SRC_IN then draws bmp only where
     * the mask has alpha, scaled by it, so the edge fades out.
     */
    Bitmap maskBitmapWithPath(Bitmap bmp, Path path) {

        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // BlurMaskFilter needs a positive radius, so a fade setting of 0 still gets a soft edge of
        // radius 2.
        if (blurRadius != 0) {

            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        } else {

            int radius = 2;
            paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, 0, 0, paint);

        return output;
    }

    /**
     * Back first closes whichever instruction overlay is visible, stopping and releasing its
     * animation. Otherwise it undoes one stage with the same steps as the undo button: remove the
     * left layer, else drop the accepted path, else clear the drawn path. With nothing left to
     * undo, it records the instructions as seen and closes.
     */
    @Override
    public void onBackPressed() {
        if (instructionLayer1.getVisibility() == View.VISIBLE) {
            instructionAnim1.stop();
            releaseAnimation(instructionAnim1);
            instructionLayer1.setVisibility(View.GONE);

        } else if (instructionLayer2.getVisibility() == View.VISIBLE) {
            drawerView.animationOne.stop();
            releaseAnimation(drawerView.animationOne);
            instructionLayer2.setVisibility(View.GONE);
            drawerView.isValid = true;

        } else if (instructionLayer3.getVisibility() == View.VISIBLE) {
            drawerView.animationTwo.stop();
            releaseAnimation(drawerView.animationTwo);
            canvasLayout.setClickable(true);
            instructionLayer3.setVisibility(View.GONE);

        } else if(instructionLayer4.getVisibility() == View.VISIBLE){
            instructionAnim4.stop();
            releaseAnimation(instructionAnim4);
            instructionLayer4.setVisibility(View.GONE);

        }
        else if (moveApplied) {
            headerText.setText(getResources().getString(R.string.in4));
            // Removes the top half of touchLayout's children from the end: with the usual right
            // and left layers, a count of 2 removes only the left one at index 1.
            int count = touchLayout.getChildCount();
            int removeIndex = count / 2;
            for (int i = 1; i <= removeIndex; ++i) {
                touchLayout.removeViewAt(count - i);
            }

            previewing = false;
            canMove = true;
            moveApplied = false;
            moveButton.setVisibility(View.VISIBLE);
        }
        else if (pathSelected) {
            headerText.setText(getResources().getString(R.string.move_path));
            showDrawingMode();
            touchLayout.removeAllViews();

            pathSelected = false;
            canMove = true;
            previewing = false;
            canSave = false;

        }  else if (drawerView.finished) {
            headerText.setText(getResources().getString(R.string.draw_path));
            showDrawingMode();

            // Clears the drag and path data so the next path starts from empty lists; canMove
            // stays false until a new path is accepted.
            drawerView.rawX.clear();
            drawerView.rawY.clear();
            drawerView.xPoints.clear();
            drawerView.yPoints.clear();
            drawerView.snapshotPath.reset();
            drawerView.path.reset();
            drawerView.reset();
            drawerView.invalidate();
            canMove = false;
            previewing = false;
            canSave = false;

        } else {
            // Marks the instructions as seen before leaving; commit writes synchronously.
            prefsEditor.putString("yes", "ok");
            prefsEditor.commit();
            finish();
        }

    }

    /**
     * Dispatches on view id for the buttons, the accept area and the done areas of the four
     * instruction overlays. The overlay layers are also registered, but they match no case and so
     * do nothing here.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Same stage-by-stage undo as onBackPressed, without the instruction overlays and
            // without writing the preference on exit.
            case R.id.btn_Undo:
                if (moveApplied) {
                    headerText.setText(getResources().getString(R.string.in4));
                    int count = touchLayout.getChildCount();
                    int removeIndex = count / 2;
                    for (int i = 1; i <= removeIndex; ++i) {
                        touchLayout.removeViewAt(count - i);
                    }

                    previewing = false;
                    canMove = true;
                    moveApplied = false;
                    moveButton.setVisibility(View.VISIBLE);
                }
                else if (pathSelected) {
                    headerText.setText(getResources().getString(R.string.move_path));
                    showDrawingMode();
                    touchLayout.removeAllViews();

                    pathSelected = false;
                    canMove = true;
                    previewing = false;
                    canSave = false;

                } else if (drawerView.finished) {
                    headerText.setText(getResources().getString(R.string.draw_path));
                    showDrawingMode();

                    drawerView.rawX.clear();
                    drawerView.rawY.clear();
                    drawerView.xPoints.clear();
                    drawerView.yPoints.clear();
                    drawerView.snapshotPath.reset();
                    drawerView.path.reset();
                    drawerView.reset();
                    drawerView.invalidate();
                    canMove = false;
                    previewing = false;
                    canSave = false;

                } else
                    finish();

                break;

            case R.id.btn_done:
                if (canSave) {

                    // canSave is set only once a path is accepted. SaveImageTask turns off the
                    // cache enabled here after saving; the copy keeps the pixels.
                    mainLayout.setDrawingCacheEnabled(true);
                    capturedBitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
                    new SaveImageTask().execute(new String[]{""});
                }
                break;


            case R.id.btn_move:
                // Adds the left layer once per accepted path; canMove stays false until undo or a
                // newly accepted path turns it back on.
                if (canMove) {
                    drawReverseMotionBlur(Math.max(stepSeekBar.getProgress(), 3), transSeekBar.getProgress(), leftPath);
                    previewing = true;
                    canMove = false;
                    moveButton.setVisibility(View.GONE);
                    moveApplied = true;
                }
                break;

            case R.id.click:
                // A path is accepted only when it is closed and has moved on both axes; if either
                // the first x or the first y is unchanged, the user is asked to move it instead.
                if (!drawerView.closed)
                    Toast.makeText(this, R.string.draw_path, Toast.LENGTH_SHORT).show();
                else if (drawerView.xPoints.get(0).equals(drawerView.rawX.get(0)) || drawerView.yPoints.get(0).equals(drawerView.rawY.get(0)))
                    Toast.makeText(this, R.string.move_path, Toast.LENGTH_SHORT).show();
                else {

                    // First run only: shows the fourth instruction with its animation; a stored
                    // "yes" skips it.
                    if (prefs.getString("yes", null) != null) {
                        instructionLayer4.setVisibility(View.GONE);
                    }else{

                        moveApplied = false;
                        instructionImage4.setBackgroundResource(R.drawable.animation_file4);
                        instructionAnim4 = (AnimationDrawable) instructionImage4.getBackground();
                        instructionAnim4.start();
                        instructionLayer4.setVisibility(View.VISIBLE);
                    }

                    headerText.setText(getResources().getString(R.string.in4));

                    canSave = true;
                    canMove = true;
                    pathSelected = true;
                    seekbarLayout.setVisibility(View.VISIBLE);
                    moveButton.setVisibility(View.VISIBLE);
                    clickLayout.setVisibility(View.GONE);
                    saveLayout.setVisibility(View.VISIBLE);

                    // Bounding box of the raw points: the minimums start from the first point and
                    // the maximums start from 0.
                    float leftX = drawerView.rawX.get(0), rightX = 0;
                    float topY = drawerView.rawY.get(0), bottomY = 0;

                    for (int index = 0; index < drawerView.rawX.size() - 1; ++index) {

                        if (drawerView.rawX.get(index) > rightX)
                            rightX = drawerView.rawX.get(index);

                        if (drawerView.rawX.get(index) < leftX)
                            leftX = drawerView.rawX.get(index);

                        if (drawerView.rawY.get(index) > bottomY)
                            bottomY = drawerView.rawY.get(index);

                        if (drawerView.rawY.get(index) < topY)
                            topY = drawerView.rawY.get(index);
                    }

                    // Example: x from 100 to 300 and y from 50 to 150 give a pivot of (200, 100);
                    // rightPath covers x 200..300 and leftPath covers x 100..200, both over the
                    // full height.
                    pivotX = (rightX + leftX) / 2;
                    pivotY = (bottomY + topY) / 2;


                    float ellipseMidX = (rightX + leftX) / 2;

                    rightPath = new Path();

                    rightPath.moveTo(ellipseMidX, topY);
                    rightPath.lineTo(rightX, topY);
                    rightPath.lineTo(rightX, bottomY);
                    rightPath.lineTo(ellipseMidX, bottomY);
                    rightPath.lineTo(ellipseMidX, topY);

                    leftPath = new Path();

                    leftPath.moveTo(leftX, topY);
                    leftPath.lineTo(ellipseMidX, topY);
                    leftPath.lineTo(ellipseMidX, bottomY);
                    leftPath.lineTo(leftX, bottomY);
                    leftPath.lineTo(leftX, topY);

                    // The angle runs from the first raw point to the first moved point, i.e. along
                    // the drag.
                    rotationAngle = ImageUtils.angleBetween(
                            drawerView.rawX.get(0), drawerView.rawY.get(0),
                            drawerView.xPoints.get(0), drawerView.yPoints.get(0)
                    );
                    // The fade bar is read here so the path clip uses the current soft edge.
                    // sourceBitmap then stays fixed until the next accepted path, and only the
                    // half masks follow later fade changes.
                    blurRadius = fadeSeekBar.getProgress();
                    imageView.setDrawingCacheEnabled(true);
                    // The image view's drawing cache is copied and clipped to the closed path;
                    // caching stays on until the first layer has been drawn.
                    sourceBitmap = maskBitmapWithPath(Bitmap.createBitmap(imageView.getDrawingCache()), drawerView.closedPath);

                    drawMotionBlur(Math.max(stepSeekBar.getProgress(), 3), transSeekBar.getProgress(), rightPath);
                    imageView.setDrawingCacheEnabled(false);
                    imageView.setVisibility(View.VISIBLE);
                    // Hides the drawer now that the path has been turned into layers.
                    drawerView.setVisibility(View.GONE);
                }
                break;

            case R.id.lay_done:

                instructionAnim1.stop();
                releaseAnimation(instructionAnim1);
                instructionLayer1.setVisibility(View.GONE);
                break;

            case R.id.lay_done2:
                drawerView.animationOne.stop();
                releaseAnimation(drawerView.animationOne);
                instructionLayer2.setVisibility(View.GONE);
                drawerView.isValid = true;
                break;

            case R.id.lay_done3:

                drawerView.animationTwo.stop();
                releaseAnimation(drawerView.animationTwo);

                canvasLayout.setClickable(true);
                instructionLayer3.setVisibility(View.GONE);
                break;

            case R.id.lay_done4:
                instructionAnim4.stop();
                releaseAnimation(instructionAnim4);
                instructionLayer4.setVisibility(View.GONE);
                // Dismissing the last instruction records it, so later runs skip the first and
                // fourth overlays.
                prefsEditor.putString("yes", "ok");
                prefsEditor.commit();
                break;
        }
    }

    /**
     * Sets up a full-screen layout, ads, the first-run instruction, the image to edit and the seek
     * bar ranges, then schedules a snapshot of mainLayout. requestWindowFeature must come before
     * setContentView, which is why it runs first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The banner is requested even when offline; it is hidden when isOnline reports no
        // connection.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        loadInterstitial();

        if (!isOnline())
            adView.setVisibility(View.GONE);

        instructionLayer1 = (RelativeLayout) findViewById(R.id.lay_ins);
        instructionLayer2 = (RelativeLayout) findViewById(R.id.lay_ins2);
        instructionLayer3 = (RelativeLayout) findViewById(R.id.lay_ins3);
        instructionLayer4 = (RelativeLayout) findViewById(R.id.lay_ins4);
        headerText = (TextView) findViewById(R.id.txt_header);
        headerText.setTypeface(ImageUtils.loadTypeface(MainActivity.this, "Daiichi.ttf"), Typeface.BOLD);

        instructionImage1 = (ImageView) findViewById(R.id.img_ins1);
        instructionImage2 = (ImageView) findViewById(R.id.img_ins2);
        instructionImage3 = (ImageView) findViewById(R.id.img_ins3);
        instructionImage4 = (ImageView) findViewById(R.id.img_ins4);

        prefsEditor = MainActivity.this.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
        prefs = this.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);

        // A fresh install shows the first instruction with its animation; a stored "yes" hides it.
        if (prefs.getString("yes", null) != null) {
            instructionLayer1.setVisibility(View.GONE);
        } else {
            moveApplied = false;
            instructionImage1.setBackgroundResource(R.drawable.animation_file);
            instructionAnim1 = (AnimationDrawable) instructionImage1.getBackground();
            instructionAnim1.start();
            instructionLayer1.setVisibility(View.VISIBLE);
        }
        headerText.setText(getResources().getString(R.string.draw_path));
        canvasLayout = (RelativeLayout) findViewById(R.id.activity_canvas);
        mainLayout = (RelativeLayout) findViewById(R.id.lay_main);
        imageView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The picture comes from the static OptionActivity.sharedBitmap, so that screen must set
        // it before this one starts.
        imageView.setImageBitmap(OptionActivity.sharedBitmap);

        touchLayout = (RelativeLayout) findViewById(R.id.lay_touch);
        seekbarLayout = (RelativeLayout) findViewById(R.id.lay_seekbar);
        clickLayout = (RelativeLayout) findViewById(R.id.click_lay);
        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
        saveLayout = (RelativeLayout) findViewById(R.id.lay_save);

        undoButton = (ImageButton) findViewById(R.id.btn_Undo);
        moveButton = (ImageButton) findViewById(R.id.btn_move);
        doneButton = (ImageButton) findViewById(R.id.btn_done);

        // Listeners are attached before setProgress, but the resulting onProgressChanged calls do
        // nothing, so no redraw runs before a path exists. Defaults: blur 20 of 25, fade 40 of 80,
        // transparency 4 of 8, depth 16 of 20.
        blurSeekBar = (SeekBar) findViewById(R.id.seekblur);
        blurSeekBar.setOnSeekBarChangeListener(MainActivity.this);
        blurSeekBar.setMax(25);
        blurSeekBar.setProgress(20);
        blurValue = blurSeekBar.getProgress();

        fadeSeekBar = (SeekBar) findViewById(R.id.seekBarfadher);
        fadeSeekBar.setOnSeekBarChangeListener(MainActivity.this);
        fadeSeekBar.setMax(80);
        fadeSeekBar.setProgress(40);


        transSeekBar = (SeekBar) findViewById(R.id.seekBarTrans);
        transSeekBar.setOnSeekBarChangeListener(MainActivity.this);
        transSeekBar.setMax(8);
        transSeekBar.setProgress(4);

        stepSeekBar = (SeekBar) findViewById(R.id.seekBar);
        stepSeekBar.setOnSeekBarChangeListener(MainActivity.this);
        stepSeekBar.setMax(20);
        stepSeekBar.setProgress(16);

        drawerView = (DrawerView) findViewById(R.id.draw);

        // Copies mainLayout into layoutSnapshot after a delay so the layout has been laid out;
        // both posts below target about one second from now, so the runnable runs twice.
        snapshotTask = new Runnable() {
            @Override
            public void run() {
                mainLayout.setDrawingCacheEnabled(true);
                layoutSnapshot = Bitmap.createBitmap(mainLayout.getDrawingCache());
                mainLayout.setDrawingCacheEnabled(false);

            }
        };
        handler.postAtTime(snapshotTask, SystemClock.uptimeMillis() + snapshotDelay);
        handler.postDelayed(snapshotTask, snapshotDelay);

        RelativeLayout doneLayout2 = (RelativeLayout) findViewById(R.id.lay_done2);
        RelativeLayout doneLayout3 = (RelativeLayout) findViewById(R.id.lay_done3);
        RelativeLayout doneLayout4 = (RelativeLayout) findViewById(R.id.lay_done4);
        RelativeLayout doneLayout1 = (RelativeLayout) findViewById(R.id.lay_done);



        // Tapping a done area dismisses its overlay in onClick.
        doneLayout1.setOnClickListener(MainActivity.this);
        doneLayout2.setOnClickListener(MainActivity.this);
        doneLayout3.setOnClickListener(MainActivity.this);
        doneLayout4.setOnClickListener(MainActivity.this);

        instructionLayer1.setOnClickListener(MainActivity.this);
        instructionLayer2.setOnClickListener(MainActivity.this);
        instructionLayer3.setOnClickListener(MainActivity.this);
        instructionLayer4.setOnClickListener(MainActivity.this);

        // All four instruction captions use the same bundled font in bold.
        TextView textView = (TextView) findViewById(R.id.txt1);
        textView.setTypeface(ImageUtils.loadTypeface(MainActivity.this, "Daiichi.ttf"), Typeface.BOLD);
        TextView textView2= (TextView) findViewById(R.id.txt2);
        textView2.setTypeface(ImageUtils.loadTypeface(MainActivity.this, "Daiichi.ttf"), Typeface.BOLD);
        TextView textView3= (TextView) findViewById(R.id.txt3);
        textView3.setTypeface(ImageUtils.loadTypeface(MainActivity.this, "Daiichi.ttf"), Typeface.BOLD);
        TextView textView4= (TextView) findViewById(R.id.txt4);
        textView4.setTypeface(ImageUtils.loadTypeface(MainActivity.this, "Daiichi.ttf"), Typeface.BOLD);
    }

    /**
     * Rendering waits for onStopTrackingTouch, so dragging a bar does not rebuild the layers at
     * every step.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

    }

    /**
     * The spinner stays up during the drag; drawMotionBlur hides it when the rebuild finishes.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Each bar updates its own value and then rebuilds the layers. The transparency value passed
     * on is at least 1, so the first copy always has an alpha of 20 or more.
     */
    @Override
    public void onStopTrackingTouch(SeekBar bar) {

        switch (bar.getId()) {

            case R.id.seekblur:
                // A blur of 0 is raised to 1 before it reaches ImageUtils.blurBitmap.
                if (blurSeekBar.getProgress() < 1)
                    blurValue = 1f;
                else
                    blurValue = blurSeekBar.getProgress();

                if (transSeekBar.getProgress() < 1)
                    redrawMotionBlur(1);
                else
                    redrawMotionBlur(transSeekBar.getProgress());
                break;
            case R.id.seekBarfadher:

                // Only affects the half-box masks; sourceBitmap keeps the edge it was clipped
                // with.
                blurRadius = bar.getProgress();

                if (transSeekBar.getProgress() < 1)
                    redrawMotionBlur(1);
                else
                    redrawMotionBlur(transSeekBar.getProgress());
                break;

            case R.id.seekBarTrans:

                if (transSeekBar.getProgress() < 1)
                    redrawMotionBlur(1);
                else
                    redrawMotionBlur(transSeekBar.getProgress());

                break;

            case R.id.seekBar:
                if (transSeekBar.getProgress() < 1)
                    redrawMotionBlur(1);
                else
                    redrawMotionBlur(transSeekBar.getProgress());

                break;
        }

    }
}
