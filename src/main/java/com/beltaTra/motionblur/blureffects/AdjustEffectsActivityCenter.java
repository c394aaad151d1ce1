/*
 * Lets the user pick one of five whole-image effects and keep a soft-edged circle of the plain
 * photo clear of it. onCreate scales the cropped bitmap from CropActivity to fit the screen, shows
 * it in mainImage, and starts a BlurTask that builds the effect bitmaps off the UI thread. The
 * chosen effect is scaled to the same size and laid in overlayImage on top, and applyCircleBlur
 * cuts a transparent circle out of it. The chosen tool is kept as five yes/no strings in shared
 * preferences, which onClick writes and onTouch and the task read. Touches move the circle, the
 * seek bars set its radius and the overlay alpha, and Done flattens the layout with a logo, saves
 * it off the UI thread and opens the share screen.
 */
package com.beltaTra.motionblur.blureffects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.adslibrary.AdsManager;
import com.beltaTra.motionblur.motionblur.bitmaps.ImageUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

/**
 * Acts as click listener for the back, done and five tool buttons, touch listener for overlayImage
 * and change listener for both seek bars.
 */
public class AdjustEffectsActivityCenter extends Activity implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    Button doneButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Set on the first touch of the overlay, after which the hint text stays hidden.
     */
    Boolean touchStarted = false;
    ImageView overlayImage;
    int initialProgress = 50;
    /**
     * Cropped image read from CropActivity's static field; being static, it outlives this
     * instance.
     */
    static Bitmap sourceBitmap;
    /**
     * The source scaled to fit the screen; its size is the one the layout, the overlay and the
     * touch coordinates all share.
     */
    static Bitmap currentBitmap;
    /**
     * Sets the clear circle's radius in displayed pixels; showResult sets its range to half the
     * scaled height.
     */
    SeekBar cropSeekBar;
    /**
     * Sets overlay alpha: range 0 to 254, mapped to 1 to 255 in onProgressChanged.
     */
    SeekBar transparencySeekBar;
    Button backButton;
    TextView tapToTouch;
    /**
     * Location returned by ImageUtils.saveBitmap; written on the save thread and read in the
     * dismiss listener, where null means the save gave no location.
     */
    String savedUri;

    Boolean loadingFlag = false;

    /**
     * When true, the next onResume finishes the activity and clears the flag.
     */
    Boolean finishOnResume = false;

    /**
     * Draws the circle outline over the image to show where the clear area is.
     */
    DrawerCircleView drawView;

    int maxProgress = 200;

    ImageView mainImage;
    /**
     * Holds mainImage and overlayImage at the scaled image size; Done captures its drawing cache
     * as the picture to save.
     */
    static RelativeLayout completeImageLayout;

    /**
     * Display size in pixels, filled by readScreenSize before scaleToScreen runs.
     */
    static float screenWidth;

    static float screenHeight;

    /**
     * Edge softness in pixels for the circle mask; applyCircleBlur resets it to a tenth of the
     * screen width on every call.
     */
    float blurRadius = 60;

    int defaultTransparency = 50;
    int transparencyOffset = 1;
    /**
     * Divisor for computeBlurRadius; onCreate sets it to transparencyBase + 1, that is 2.
     */
    int blurDivisor = 4;
    /**
     * Logo strip, kept hidden except while Done copies it into the saved image.
     */
    LinearLayout logoLayout;

    AdView adView;
    InterstitialAd interstitialAd;

    /**
     * Static session flags; onBackPressed clears both.
     */
    static Boolean sessionActive = false;
    static Boolean sessionReady = false;

    int selectedIndex = 0;

    /**
     * Last touch point in overlay pixels, which equal currentBitmap pixels because the layout is
     * sized to it; showResult starts it at the image centre.
     */
    float touchX = 0;
    float touchY = 0;

    // Footer Start
    RelativeLayout footer;
    /**
     * Thumbnails of the five effects, filled once the first task has built them all.
     */
    ImageView img1;
    ImageView img2;
    ImageView img3;
    ImageView img4;
    ImageView img5;

    // Footer end

    int imageHeight = 0;
    /**
     * Added to the transparency progress so alpha never drops to 0; onCreate also derives
     * blurDivisor from it.
     */
    int transparencyBase = 1;

    int transparencyValue = 0;

    /**
     * Clear circle radius in displayed pixels; showResult sets it to a quarter of the scaled
     * height on first load.
     */
    int circleRadius = 250;

    /**
     * Keeps one BlurTask running at a time: cleared when a task starts, set again in showResult.
     */
    boolean canStartTask = true;

    /**
     * Tool buttons in the order line, simple, glass, box, pixel; toolLabels must follow the same
     * order.
     */
    private View[] imageViews = new View[5];
    private TextView[] toolLabels = new TextView[5];
    int imageWidth = 0;
    /**
     * Argument of the running BlurTask: "1" for the first run from onCreate, "" for a rebuild from
     * a touch; showResult draws the circle outline only for "1".
     */
    String taskMode;

    /**
     * Draws the chosen effect over the whole image except a soft-edged circle at (x, y), where
     * the overlay stays transparent. The result goes straight into overlayImage; the return value
     * is scaledBitmap itself, unchanged. Needs scaledBitmap to be set first, by showResult or
     * applyEffect.
     */
    private Bitmap applyCircleBlur(int radius, float x, float y) {

        Bitmap mainBitmap = null;
        Bitmap newOutputBitmap = null;

        circleRadius = radius;
        // Edge softness scales with the display: a screen 1080 pixels wide gives a 108-pixel fade
        // around the circle.
        blurRadius = screenWidth / 10;

        Paint filter = new Paint();
        filter.setStyle(Paint.Style.FILL);
        // NORMAL blurs both inside and outside the path edge, so the mask's alpha fades gradually
        // instead of stepping from opaque to clear.
        filter.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        filter.setAntiAlias(true);

        mainBitmap = scaledBitmap;

        // A fresh transparent canvas each call, so an earlier circle does not remain when the
        // touch moves.
        newOutputBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newOutputBitmap);

        Path myPath = new Path();
        myPath.addCircle(x, y, circleRadius, Path.Direction.CW);
        // Paints an opaque circle with blurred edges; only its alpha matters for the next step.
        canvas.drawPath(myPath, filter);

        // SRC_OUT keeps the source only where the destination is transparent, scaled by one minus
        // the mask alpha: the effect shows fully outside the circle, fades across the soft edge
        // and vanishes inside, where the photo below shows through.
        filter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        filter.setMaskFilter(null);

        // scaledBitmap has the same size as newOutputBitmap, so drawing it at (0, 0) lines the
        // effect up with the mask and with mainImage below.
        canvas.drawBitmap(mainBitmap, 0, 0, filter);

        overlayImage.setImageBitmap(newOutputBitmap);

        return scaledBitmap;
    }

    /**
     * Scales img to fit the screen, keeping its aspect ratio, and stores the result in
     * currentBitmap. A wider image fills the width: 4000x3000 on a 1080x1920 screen gives
     * 1080x810. A taller one first fills the height and falls back to the width if that is too
     * wide: 3000x4000 gives 1440x1920, then 1080x1440. A square image fills the width.
     */
    private Bitmap scaleToScreen(Bitmap img) {

        Bitmap myOutputBitmap = null;

        // getting bitmap and its width and height
        float imageOriginalWidth = img.getWidth();
        float imageOriginalHeight = img.getHeight();

        // Width over height and its inverse, used to derive one side from the other.
        float originalratio1 = imageOriginalWidth / imageOriginalHeight;
        float originalratio2 = imageOriginalHeight / imageOriginalWidth;

        Log.e("Original Width  " + imageOriginalWidth, "Original Height " + imageOriginalHeight);
        Log.e("Original Screen Width  " + screenWidth, "Original Screen Height " + screenHeight);
        Log.e(" Original ratio1  " + originalratio1, " Originalratio2" + originalratio2);

        float finalImageWidth;
        float finalImageHeight;

        if (imageOriginalWidth > imageOriginalHeight) {

            finalImageWidth = screenWidth;
            finalImageHeight = finalImageWidth * originalratio2;

            Log.e("ratio1  " + originalratio1, "ratio2 " + originalratio2);

        } else if (imageOriginalHeight > imageOriginalWidth) {

            finalImageHeight = screenHeight;
            finalImageWidth = finalImageHeight * originalratio1;
            // Keeps a tall image whose proportions are wider than the screen's within the screen
            // width.
            if (finalImageWidth > screenWidth) {
                finalImageWidth = screenWidth;
                finalImageHeight = finalImageWidth * originalratio2;
            }
            Log.e("ratio1  " + originalratio1, "ratio2 " + originalratio2);

        } else {
            // else if both same..
            finalImageWidth = screenWidth;
            finalImageHeight = finalImageWidth * originalratio2;

            Log.e("ratio1  " + originalratio1, "ratio2 " + originalratio2);
        }

        // The int casts drop any fractional pixel, so 810.7 becomes 810.
        myOutputBitmap = Bitmap.createBitmap((int) finalImageWidth, (int) finalImageHeight, Bitmap.Config.ARGB_8888);

        // and this matrix for transformation
        Matrix transformationMatrix = new Matrix();

        float scaleWidth = ((float) finalImageWidth) / img.getWidth();
        float scaleHeight = ((float) finalImageHeight) / img.getHeight();

        // Scaling about the origin lets the bitmap be drawn at (0, 0) and fill the output exactly.
        transformationMatrix.setScale(scaleWidth, scaleHeight, 0, 0);

        // resize the bit map
        Canvas canvas = new Canvas(myOutputBitmap);
        // The paint on the next line carries FILTER_BITMAP_FLAG, which samples with filtering when
        // the image is resized.
        canvas.setMatrix(transformationMatrix);
        // draw the bitmap using the transformation matrix
        canvas.drawBitmap(img, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Shared through a static field that the layout, touch scaling and every effect resize
        // read.
        currentBitmap = myOutputBitmap;

        return currentBitmap;
    }

    /**
     * Returns the shorter side of currentBitmap divided by blurDivisor, using integer division,
     * and stores it in blurRadius and the image size fields. With a 1080x1440 image and a divisor
     * of 2 it gives 540. Without currentBitmap it falls back to imageHeight / blurDivisor, which
     * is 0 while imageHeight still has its initial value.
     */
    private float computeBlurRadius() {

        if (currentBitmap != null) {

            imageWidth = currentBitmap.getWidth();
            imageHeight = currentBitmap.getHeight();

            if (imageWidth > imageHeight) {

                blurRadius = imageHeight / blurDivisor;

            } else if (imageHeight > imageWidth) {

                blurRadius = imageWidth / blurDivisor;
            } else if (imageHeight == imageWidth) {
                blurRadius = imageWidth / blurDivisor;

            }

        } else {

            blurRadius = imageHeight / blurDivisor;
            Log.e("complete else  <200 , w=" + imageWidth, "h=" + imageHeight);
        }

        return blurRadius;

    }

    /**
     * Unscaled cropped source that every effect is computed from.
     */
    Bitmap originalBitmap;
    /**
     * Effect results at the source's size, one per tool; the first task fills all five, and
     * applyEffect scales them on demand.
     */
    Bitmap simpleBlurBitmap;
    Bitmap lineBlurBitmap;
    Bitmap glassBlurBitmap;
    Bitmap boxBlurBitmap;
    Bitmap pixelBlurBitmap;

    /**
     * Shows an effect that is already built: scales it to the displayed image size so the overlay
     * lines up with mainImage, cuts the clear circle at the last touch point and shows the circle
     * outline. It reads cached bitmaps only and recomputes nothing.
     */
    private void applyEffect(Bitmap effectedBitmap) {

        scaledBitmap = effectedBitmap;
        baseBitmap = effectedBitmap;
        cachedBitmap = effectedBitmap;


        // filter false picks nearest-neighbour sampling; the target size matches currentBitmap and
        // the overlay's layout.
        scaledBitmap = Bitmap.createScaledBitmap(effectedBitmap, currentBitmap.getWidth(), currentBitmap.getHeight(),
                false);
        overlayImage.setImageBitmap(scaledBitmap);
        // Replaces the overlay just set with its masked copy.
        applyCircleBlur(circleRadius, touchX, touchY);

        drawView.setVisibility(View.VISIBLE);
        drawView.showCircle(circleRadius, touchX, touchY, true);

    }

    /**
     * Runs the pixelation filter on originalBitmap through GPUImage and returns a new bitmap;
     * computeEffectBitmap calls it on the task's background thread.
     */
    private Bitmap applyPixelationFilter() {

        GPUImage mGPUImage = new GPUImage(this);
        GPUImagePixelationFilter filter = new GPUImagePixelationFilter();
        mGPUImage.setFilter(filter);
        // The builder sets the filter's strength from the value given to adjust.
        FilterTools.IntensityFilterBuilder intensityFilterBuilder = new FilterTools.IntensityFilterBuilder(filter);

        intensityFilterBuilder.adjust(10);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(originalBitmap);
    }

    /**
     * Same steps as applyPixelationFilter, with the glass sphere filter and its own strength
     * value.
     */
    private Bitmap applyGlassSphereFilter() {

        GPUImage mGPUImage = new GPUImage(this);
        GPUImageGlassSphereFilter filter = new GPUImageGlassSphereFilter();
        mGPUImage.setFilter(filter);
        FilterTools.IntensityFilterBuilder intensityFilterBuilder = new FilterTools.IntensityFilterBuilder(filter);

        intensityFilterBuilder.adjust(100);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(originalBitmap);
    }

    /**
     * Same steps again, with the box blur filter.
     */
    private Bitmap applyBoxBlurFilter() {

        GPUImage mGPUImage = new GPUImage(this);
        GPUImageBoxBlurFilter filter = new GPUImageBoxBlurFilter();
        mGPUImage.setFilter(filter);
        FilterTools.IntensityFilterBuilder intensityFilterBuilder = new FilterTools.IntensityFilterBuilder(filter);

        intensityFilterBuilder.adjust(200);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(originalBitmap);
    }

    /**
     * Loads the interstitial early; Done shows it only if isLoaded reports true by then.
     */
    private void requestInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * True only when an active network reports itself connected; a null from getActiveNetworkInfo
     * means there is none.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Fills the static screen size fields; onCreate calls it before scaleToScreen, which reads
     * them.
     */
    public void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

    }

    /**
     * imageViews[i] and toolLabels[i] are handled as pairs, so both arrays must keep the same
     * order. Index 0 is the line tool and index 1 is the simple tool.
     */
    public void highlightTool(int toolId) {
        for (int i = 0; i < imageViews.length; i++) {
            // The matching button gets the selected background and a black label; every other pair
            // is reset, so a single tool stays highlighted.
            if (imageViews[i].getId() == toolId) {
                imageViews[i].setBackgroundResource(R.drawable.new_crop_btn);
                toolLabels[i].setTextColor(getResources().getColor(R.color.black));
            } else {
                imageViews[i].setBackgroundResource(R.drawable.crop_buttons);
                toolLabels[i].setTextColor(getResources().getColor(R.color.white));
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Static fields outlive this instance, so the session flags are cleared before closing.
        sessionActive = false;
        sessionReady = false;

        finish();
    }

    @Override
    public void onClick(View v) {

        // Back closes without saving, Done saves and shares, and each tool case stores its choice
        // and shows its cached effect.
        switch (v.getId()) {

            case R.id.back:
                finish();

                break;

            case R.id.done:
                // The layout's drawing cache holds mainImage with the masked overlay on top, at
                // the scaled image size.
                completeImageLayout.setDrawingCacheEnabled(true);

                // Copied because the cache is released when caching is turned off on the next
                // line.
                Bitmap completeImageBitmap = Bitmap.createBitmap(completeImageLayout.getDrawingCache());

                completeImageLayout.setDrawingCacheEnabled(false);

                // The logo is hidden on screen; it is made visible only long enough to copy its
                // cache, then hidden again.
                logoLayout.setVisibility(View.VISIBLE);
                logoLayout.setDrawingCacheEnabled(true);
                Bitmap logoBitmap = Bitmap.createBitmap(logoLayout.getDrawingCache());
                logoLayout.setDrawingCacheEnabled(false);
                logoLayout.setVisibility(View.GONE);

                // Combines the capture and the logo into the bitmap that is saved.
                final Bitmap composed = ImageUtils.overlayBottomRight(completeImageBitmap, logoBitmap);

                // Not cancelable, so the dismiss listener runs only after the save thread
                // dismisses it.
                final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.plzwait), true);
                progress.setCancelable(false);

                // Saving runs off the UI thread; an exception is swallowed and leaves savedUri as
                // it was.
                new Thread(new Runnable() {
                    public void run() {
                        try {

                            savedUri = ImageUtils.saveBitmap(AdjustEffectsActivityCenter.this, composed);
                            // Keeps the dialog up for at least a second. A failed save gives a
                            // null savedUri, which the dismiss listener reports.
                            Thread.sleep(1000);
                        } catch (Exception e) {

                        }
                        progress.dismiss();

                    }
                }).start();

                // Runs on the UI thread once the save thread dismisses the dialog, so it can show
                // toasts and start activities.
                progress.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // Stops without sharing when the save gave no location.
                        if (savedUri == null) {
                            Toast.makeText(AdjustEffectsActivityCenter.this, R.string.save_failed,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(
                                AdjustEffectsActivityCenter.this,
                                getResources().getString(R.string.image_save) + "-" + AdjustEffectsActivityCenter.this.savedUri,
                                Toast.LENGTH_SHORT).show();

                        // Passes the saved location to the share screen under the key "uri", with
                        // request code 3.
                        Intent shareIntent = new Intent(AdjustEffectsActivityCenter.this, ShareActivityNew.class);
                        shareIntent.putExtra("uri", AdjustEffectsActivityCenter.this.savedUri);
                        startActivityForResult(shareIntent, 3);

                        // Shows the preloaded interstitial if ready, else one from AdsManager if
                        // it has any, else asks AdsManager to fetch one.
                        if (interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        else if (AdsManager.hasAds()){
                            AdsManager.launchInterstitial(getApplicationContext());
                        }
                        else {
                            AdsManager adsManager = new AdsManager();
                            adsManager.fetchInterstitial(getPackageName());
                        }

                    }
                });


                break;

            case R.id.imag_blur_simple:

                highlightTool(R.id.imag_blur_simple);

                // Writes yes for the chosen tool and no for the other four, so a single key reads
                // yes; commit is synchronous, so onTouch and a later BlurTask see the new choice
                // at once.
                prefsEditor.putString("simple", "yes");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();

                // Shows the cached effect without recomputing it; these bitmaps exist only after
                // the first BlurTask has finished.
                applyEffect(simpleBlurBitmap);
                break;

            case R.id.imag_blur_line:

                highlightTool(R.id.imag_blur_line);

                // Same pattern for the line tool; a touch with this tool later rebuilds the radial
                // blur around the touch point instead of reusing this cached one.
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "yes");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();

                applyEffect(lineBlurBitmap);

                break;

            case R.id.imag_blur_glassrine:

                highlightTool(R.id.imag_blur_glassrine);

                // Same pattern for the glass tool.
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "yes");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();

                applyEffect(glassBlurBitmap);
                break;

            case R.id.imag_blur_box:

                highlightTool(R.id.imag_blur_box);

                // Same pattern for the box tool.
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "yes");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();

                applyEffect(boxBlurBitmap);
                break;

            case R.id.imag_blur_pixl:

                highlightTool(R.id.imag_blur_pixl);

                // Same pattern for the pixel tool.
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "yes");
                prefsEditor.commit();

                applyEffect(pixelBlurBitmap);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the screen size is read before scaleToScreen, currentBitmap exists
        // before the layout is sized, and prefs are set before the first BlurTask reads them.
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_add_overlays);

        adView = (AdView) findViewById(R.id.adView);
        // The banner and the interstitial are requested either way; the network check below only
        // hides the banner.
        adView.loadAd(new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        requestInterstitialAd();

        if (!isNetworkConnected()) {
            adView.setVisibility(View.GONE);
        }

        tapToTouch = (TextView) findViewById(R.id.tap_to_touch);
        Typeface tf = ImageUtils.loadTypeface(this, "Daiichi.ttf");
        tapToTouch.setTypeface(tf, Typeface.BOLD);

        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        drawView = (DrawerCircleView) findViewById(R.id.drawView);
        drawView.setVisibility(View.GONE);

        mainImage = (ImageView) findViewById(R.id.imageView);

        completeImageLayout = (RelativeLayout) findViewById(R.id.complete_image);

        overlayImage = (ImageView) findViewById(R.id.overlay_image);

        cropSeekBar = (SeekBar) findViewById(R.id.seekbar);

        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);

        footer = (RelativeLayout) findViewById(R.id.footer);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);
        img5 = (ImageView) findViewById(R.id.img5);

        // Same order as toolLabels, so highlightTool can match button and label by index.
        imageViews[0] = findViewById(R.id.imag_blur_line);
        imageViews[1] = findViewById(R.id.imag_blur_simple);
        imageViews[2] = findViewById(R.id.imag_blur_glassrine);
        imageViews[3] = findViewById(R.id.imag_blur_box);
        imageViews[4] = findViewById(R.id.imag_blur_pixl);

        toolLabels[0] = (TextView) findViewById(R.id.txtx2);
        toolLabels[1] = (TextView) findViewById(R.id.txtx1);
        toolLabels[2] = (TextView) findViewById(R.id.txtx3);
        toolLabels[3] = (TextView) findViewById(R.id.txtx4);
        toolLabels[4] = (TextView) findViewById(R.id.txtx5);

        imageViews[0].setOnClickListener(this);
        imageViews[1].setOnClickListener(this);
        imageViews[2].setOnClickListener(this);
        imageViews[3].setOnClickListener(this);
        imageViews[4].setOnClickListener(this);

        readScreenSize();
        transparencySeekBar = (SeekBar) findViewById(R.id.overlay_transparency);
        // Progress 0 to 254 plus transparencyBase gives alpha 1 to 255.
        transparencySeekBar.setMax(254); // set max progess as desired
        transparencySeekBar.setProgress(170); // set default progress as desired

        sourceBitmap = CropActivity.sourceBitmap;

        // transparencyBase is 1, so the divisor is 2.
        blurDivisor = transparencyBase + 1;
        // Runs before scaleToScreen, so it reads currentBitmap as an earlier instance left it, or
        // takes the fallback when it is null; applyCircleBlur later sets blurRadius to screenWidth
        // / 10.
        blurRadius = computeBlurRadius();

        // Attached after setProgress(170), so that starting value never reaches onProgressChanged;
        // the matching alpha is set by hand below.
        transparencySeekBar.setOnSeekBarChangeListener(this);

        doneButton = (Button) findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        // Progress 170 plus transparencyBase 1 gives 171, matching the seek bar's starting
        // position.
        overlayImage.setAlpha(171);

        currentBitmap = scaleToScreen(sourceBitmap);

        // Sizes the image container to the scaled bitmap and centres it, so view coordinates
        // inside it equal bitmap pixel coordinates.
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) completeImageLayout.getLayoutParams();
        mLayoutParams.width = currentBitmap.getWidth();
        mLayoutParams.height = currentBitmap.getHeight();
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        completeImageLayout.setLayoutParams(mLayoutParams);

        originalBitmap = CropActivity.sourceBitmap;

        // Editor and reader use the same file, so the tool choice onClick writes is what onTouch
        // and the task read.
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();

        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String line = prefs.getString("line", null);
        String simple = prefs.getString("simple", null);
        String glass = prefs.getString("glass", null);
        String box = prefs.getString("box", null);

        // First run: with no choice stored, the line tool is highlighted and saved as the default.
        // Only the line key is written here; the others stay missing until a tool is clicked.
        if (line == null) {
            highlightTool(R.id.imag_blur_line);
            prefsEditor.putString("line", "yes");
            prefsEditor.commit();
        } else if (line.equals("yes")) {
            highlightTool(R.id.imag_blur_line);
        } else if (simple.equals("yes")) {
            highlightTool(R.id.imag_blur_simple);
        } else if (glass.equals("yes")) {
            highlightTool(R.id.imag_blur_glassrine);
        } else if (box.equals("yes")) {
            highlightTool(R.id.imag_blur_box);
        } else {
            highlightTool(R.id.imag_blur_pixl);
        }

        // Starts the first effect build with mode "1", so showResult draws the circle outline when
        // it is done.
        if (canStartTask == true) {
            BlurTask blurTask = new BlurTask();
            blurTask.execute(new String[]{"1"});
            canStartTask = false;
        }

        overlayImage.setOnTouchListener(this);

    }

    /**
     * scaledBitmap is the current effect at displayed size, the one applyCircleBlur masks;
     * baseBitmap and cachedBitmap keep the unscaled effect last shown.
     */
    Bitmap baseBitmap;
    Bitmap scaledBitmap;
    static Bitmap cachedBitmap;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Handles both seek bars; setProgress calls also land here once a listener is attached,
        // with fromUser false.
        switch (seekBar.getId()) {

            case R.id.seekbar:

                // The seek bar value is the radius in displayed pixels, from 0 to half the image
                // height.
                circleRadius = progress;

                drawView.setVisibility(View.VISIBLE);
                // Redraws the outline and the clear circle at the last touch point on each change,
                // so the circle tracks the thumb.
                drawView.showCircle(circleRadius, touchX, touchY, false);
                applyCircleBlur(circleRadius, touchX, touchY);

                break;

            case R.id.overlay_transparency:

                // Progress 0 to 254 gives alpha 1 to 255; the starting 170 gives 171.
                transparencyValue = transparencyBase + progress;

                overlayImage.setAlpha(transparencyValue);

                Log.e("overlay_transparency", "" + circleRadius);

                break;

            default:
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes once when the flag was set, then clears it.
        if (finishOnResume) {
            finish();
            finishOnResume = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // The outline shown while dragging the radius bar is hidden when the drag ends.
        drawView.setVisibility(View.GONE);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Each event, whether down, move or up, moves the clear circle to the touch point, so the
        // circle follows the finger.
        touchX = event.getX();
        touchY = event.getY();
        // Defaults make a missing key count as not chosen.
        String simple = prefs.getString("simple", "No name defined");
        String line = prefs.getString("line", "No name defined");
        String glass = prefs.getString("glass", "No name defined");
        String box = prefs.getString("box", "No name defined");

        if (simple.equals("yes")) {

            applyCircleBlur(circleRadius, touchX, touchY);

        } else if (line.equals("yes")) {
            // The line effect is centred on the touch, so it is rebuilt in the background instead
            // of only masked; touches during a build are not queued and only move touchX and
            // touchY.
            if (canStartTask == true) {
                BlurTask blurTask = new BlurTask();
                // Mode "" skips the outline in showResult.
                blurTask.execute(new String[]{""});
                canStartTask = false;
            }
        } else if (glass.equals("yes")) {

            // These effects do not depend on the touch point, so only the mask moves over the
            // cached overlay.
            applyCircleBlur(circleRadius, touchX, touchY);
        } else if (box.equals("yes")) {

            applyCircleBlur(circleRadius, touchX, touchY);
        } else {

            applyCircleBlur(circleRadius, touchX, touchY);
        }
        // Hides the tap hint from the first touch on.
        touchStarted = true;
        if (touchStarted) {
            tapToTouch.setVisibility(View.INVISIBLE);
        }
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:

                // The outline appears when the finger lifts, at its final position.
                drawView.setVisibility(View.VISIBLE);
                drawView.showCircle(circleRadius, touchX, touchY, true);

                break;

            default:
                break;

        }

        // Returning true claims the gesture, so move and up events keep arriving after the down.
        return true;

    }

    /**
     * Builds effect bitmaps off the UI thread behind a progress dialog: doInBackground computes
     * them, then onPostExecute shows the chosen one. It reads and writes the activity's fields
     * directly.
     */
    private class BlurTask extends AsyncTask {
        ProgressDialog progressDialog;
        Bitmap resultBitmap;


        @Override
        protected void onPostExecute(Object result) {

            // Runs on the UI thread, where views can be updated.
            showResult((Bitmap) result);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The callers pass a String[]; as the raw varargs Object[] it arrives as that same
            // array, so the cast holds.
            return computeEffectBitmap((String[]) params);

        }


        @Override
        protected void onPreExecute() {

            // Shown on the UI thread before the work starts; showResult dismisses it.
            progressDialog = new ProgressDialog(AdjustEffectsActivityCenter.this);
            progressDialog.setMessage(getResources().getString(R.string.plzwait));
            progressDialog.show();

        }

        protected Bitmap computeEffectBitmap(String... args) {

            // Kept for showResult, which runs later on the UI thread.
            taskMode = args[0];
            // Same missing-key defaults as onTouch, so with no key reading yes the final branch,
            // the pixel effect, runs.
            String simple = prefs.getString("simple", "No name defined");
            String line = prefs.getString("line", "No name defined");
            String glass = prefs.getString("glass", "No name defined");
            String box = prefs.getString("box", "No name defined");

            if (simple.equals("yes")) {

                // Each branch first builds the chosen tool's effect from the full-size
                // originalBitmap.
                simpleBlurBitmap = BitmapUtils.stackBlur(originalBitmap, 1, 60);

                resultBitmap = simpleBlurBitmap;

                // First run only: also builds the other four effects, so the footer thumbnails and
                // every tool button have a bitmap; later runs rebuild only the chosen one.
                if (effectsNotCached) {

                    lineBlurBitmap = RadialBlur.apply(originalBitmap, originalBitmap.getWidth() / 2,
                            originalBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = applyGlassSphereFilter();
                    boxBlurBitmap = applyBoxBlurFilter();
                    pixelBlurBitmap = applyPixelationFilter();

                    effectsNotCached = false;
                }

            } else if (line.equals("yes")) {

                // If either coordinate is still 0, the radial blur is centred on the image. For
                // example, 3000x4000 gives (1500, 2000). A touch is in displayed pixels, so it is
                // scaled to originalBitmap, which the effect is built from.
                if (touchX != 0 && touchY != 0) {
                    // A touch at (270, 360) on a 1080x1440 display over a 3000x4000 source gives a
                    // centre of (750, 1000).
                    lineBlurBitmap = RadialBlur.apply(originalBitmap,
                            touchX * originalBitmap.getWidth() / currentBitmap.getWidth(),
                            touchY * originalBitmap.getHeight() / currentBitmap.getHeight(), 0.02f);
                } else {
                    lineBlurBitmap = RadialBlur.apply(originalBitmap, originalBitmap.getWidth() / 2,
                            originalBitmap.getHeight() / 2, 0.02f);
                }

                resultBitmap = lineBlurBitmap;

                // First run only, as in the simple branch.
                if (effectsNotCached) {

                    simpleBlurBitmap = BitmapUtils.stackBlur(originalBitmap, 1, 60);
                    glassBlurBitmap = applyGlassSphereFilter();
                    boxBlurBitmap = applyBoxBlurFilter();
                    pixelBlurBitmap = applyPixelationFilter();

                    effectsNotCached = false;
                }

            } else if (glass.equals("yes")) {

                // Rebuilt on each run for this tool, then cached like the others.
                glassBlurBitmap = applyGlassSphereFilter();
                resultBitmap = glassBlurBitmap;

                if (effectsNotCached) {
                    simpleBlurBitmap = BitmapUtils.stackBlur(originalBitmap, 1, 60);
                    lineBlurBitmap = RadialBlur.apply(originalBitmap, originalBitmap.getWidth() / 2,
                            originalBitmap.getHeight() / 2, 0.02f);
                    boxBlurBitmap = applyBoxBlurFilter();
                    pixelBlurBitmap = applyPixelationFilter();

                    effectsNotCached = false;
                }
            } else if (box.equals("yes")) {

                boxBlurBitmap = applyBoxBlurFilter();
                resultBitmap = boxBlurBitmap;

                if (effectsNotCached) {
                    simpleBlurBitmap = BitmapUtils.stackBlur(originalBitmap, 1, 60);
                    lineBlurBitmap = RadialBlur.apply(originalBitmap, originalBitmap.getWidth() / 2,
                            originalBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = applyGlassSphereFilter();
                    pixelBlurBitmap = applyPixelationFilter();

                    effectsNotCached = false;
                }
            } else {

                // Reached for the pixel tool and whenever no key reads yes.
                pixelBlurBitmap = applyPixelationFilter();
                resultBitmap = pixelBlurBitmap;

                if (effectsNotCached) {
                    simpleBlurBitmap = BitmapUtils.stackBlur(originalBitmap, 1, 60);
                    lineBlurBitmap = RadialBlur.apply(originalBitmap, originalBitmap.getWidth() / 2,
                            originalBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = applyGlassSphereFilter();
                    boxBlurBitmap = applyBoxBlurFilter();

                    effectsNotCached = false;
                }

            }

            // The chosen effect at source size; onPostExecute passes it to showResult.
            return resultBitmap;

        }

        /**
         * Puts the built effect on screen: scales it to the displayed size, masks it with the
         * clear circle and, on the first run, sets up the photo, the radius bar and the
         * thumbnails. It ends by allowing the next task to start.
         */
        protected void showResult(Bitmap result) {

            progressDialog.dismiss();

            scaledBitmap = result;
            baseBitmap = result;
            cachedBitmap = result;

            // Same nearest-neighbour resize to the displayed size as in applyEffect.
            scaledBitmap = Bitmap.createScaledBitmap(result, currentBitmap.getWidth(), currentBitmap.getHeight(),
                    false);
            overlayImage.setImageBitmap(scaledBitmap);

            // First result only: everything that needs the finished bitmaps is set up once here.
            if (firstLoad) {

                mainImage.setImageBitmap(currentBitmap);

                // Integer division happens before the float conversion: a 1440-pixel-high image
                // gives a maximum of 720 and a starting radius of 360.
                float seekMax = scaledBitmap.getHeight() / 2;

                cropSeekBar.setMax((int) seekMax);

                circleRadius = (int) (seekMax / 2);
                cropSeekBar.setProgress(circleRadius);
                // Attached after setProgress, so the starting value does not call
                // onProgressChanged; the circle is drawn explicitly below.
                cropSeekBar.setOnSeekBarChangeListener(AdjustEffectsActivityCenter.this);

                // The first circle is centred: for a 1080x1440 image, at (540, 720).
                touchX = scaledBitmap.getWidth() / 2;
                touchY = scaledBitmap.getHeight() / 2;
                applyCircleBlur(circleRadius, touchX, touchY);

                // img1 to img5 get the simple, line, glass, box and pixel effects in that order.
                img1.setImageBitmap(simpleBlurBitmap);
                img2.setImageBitmap(lineBlurBitmap);
                img3.setImageBitmap(glassBlurBitmap);
                img4.setImageBitmap(boxBlurBitmap);
                img5.setImageBitmap(pixelBlurBitmap);

                footer.setVisibility(View.VISIBLE);

                firstLoad = false;

            } else {
                // Later results, such as a line blur rebuilt around a touch, are masked at the
                // current touch point and radius.
                applyCircleBlur(circleRadius, touchX, touchY);

            }

            if (taskMode.equals("1")) {
                drawView.setVisibility(View.VISIBLE);
                drawView.showCircle(circleRadius, touchX, touchY, true);
            }
            // Lets the next touch with the line tool start a new build.
            canStartTask = true;

        }
    }

    /**
     * Cleared by showResult once the first result has set up the screen.
     */
    boolean firstLoad = true;
    /**
     * Cleared after the first build fills all five effect fields.
     */
    boolean effectsNotCached = true;
}
