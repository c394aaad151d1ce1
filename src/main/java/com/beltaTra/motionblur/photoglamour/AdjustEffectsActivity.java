/*
 * Lays a decorative overlay picture over the photo held in CropGlamaourActivity.bitmap and lets
 * the user cut a soft-edged round hole in the overlay to reveal the photo. onCreate scales the
 * photo to the screen, loads the overlay named by the categoryname and selectedOverlayNumber
 * extras, stretches it to the photo's size and cuts a first hole in the middle. Touches move the
 * hole, one seek bar sets its radius and another the overlay's opacity, and DrawerCircleView shows
 * a guide circle. Done captures the composed layout, stamps the logo bottom-right, saves it on a
 * worker thread, then opens the share screen and an ad.
 */
package com.beltaTra.motionblur.photoglamour;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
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
import com.beltaTra.motionblur.blureffects.DrawerCircleView;
import com.beltaTra.motionblur.blureffects.ShareActivityNew;
import com.beltaTra.motionblur.motionblur.bitmaps.ImageUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdjustEffectsActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static fields outlive this activity and are shared by every instance of it.
     */
    static RelativeLayout completeImageLayout;
    static Bitmap sourceBitmap;
    static Bitmap lastEffectBitmap;
    String categoryName;
    int overlayNumber;
    Bitmap baseBitmap;
    Bitmap originalBitmap;
    Boolean hasTouched = false;
    float touchX;
    float touchY;
    DrawerCircleView drawView;
    ImageView overlayImage;
    ImageView photoImageView;
    TextView tapToTouchText;
    Button backButton;
    Button doneButton;
    SeekBar sizeSeekBar;
    SeekBar transparencySeekBar;
    int minBlur = 50;
    int maxBlur = 200;
    Boolean isSaving = false;
    LinearLayout logoLayout;
    Boolean finishOnResume = false;
    float blurRadius = 60;
    int defaultBlur = 50;
    int minOverlayNumber = 1;
    int resId;
    AdView bannerAd;
    /**
     * Overlay resource ids, one array per category; loadOverlay indexes them with the overlay
     * number minus minOverlayNumber, so numbers 1 to 15 map to indexes 0 to 14.
     */
    int colourId[] = {R.drawable.m1, R.drawable.m2, R.drawable.m3,
            R.drawable.m4, R.drawable.m5, R.drawable.m6, R.drawable.m7,
            R.drawable.m8, R.drawable.m8, R.drawable.m10, R.drawable.m11,
            R.drawable.m12, R.drawable.m13, R.drawable.m14, R.drawable.m15};
    /**
     * onCreate resets this to alphaOffset + 1, which is 2, before computeBlurRadius reads it.
     */
    int sizeDivisor = 4;
    int zeroCount = 0;
    int imageHeight = 0;
    int magicId[] = {R.drawable.magic1, R.drawable.magic2, R.drawable.magic3,
            R.drawable.magic4, R.drawable.magic5, R.drawable.magic6,
            R.drawable.magic7, R.drawable.magic8, R.drawable.magic9,
            R.drawable.magic10, R.drawable.magic11, R.drawable.magic12,
            R.drawable.magic13, R.drawable.magic14, R.drawable.magic15};
    static Bitmap effectBitmap;
    /**
     * Added to the transparency progress so the seek bar's 0 to 254 range maps to alpha 1 to 255.
     */
    int alphaOffset = 1;
    int overlayAlpha = 0;
    /**
     * Hole radius in overlay bitmap pixels; onCreate sets it to a quarter of the scaled overlay
     * height.
     */
    int overlayRadius = 250;
    int outId[] = {R.drawable.out1, R.drawable.out2, R.drawable.out3,
            R.drawable.out4, R.drawable.out5, R.drawable.out6, R.drawable.out7,
            R.drawable.out8, R.drawable.out9, R.drawable.out10,
            R.drawable.out11, R.drawable.out12, R.drawable.out13,
            R.drawable.out14, R.drawable.out15};
    int seasonId[] = {R.drawable.season1, R.drawable.season2,
            R.drawable.season3, R.drawable.season4, R.drawable.season5,
            R.drawable.season6, R.drawable.season7, R.drawable.season8,
            R.drawable.season9, R.drawable.season10, R.drawable.season11,
            R.drawable.season12, R.drawable.season13, R.drawable.season14,
            R.drawable.season15};
    TypedArray styleArray = null;
    int shinyId[] = {R.drawable.shiny1, R.drawable.shiny2, R.drawable.shiny3,
            R.drawable.shiny4, R.drawable.shiny5, R.drawable.shiny6,
            R.drawable.shiny7, R.drawable.shiny8, R.drawable.shiny9,
            R.drawable.shiny10, R.drawable.shiny11, R.drawable.shiny12,
            R.drawable.shiny13, R.drawable.shiny14, R.drawable.shiny15};
    int imageWidth = 0;
    /**
     * Absolute path returned by ImageUtils.saveBitmap, or null when saving failed; the save thread
     * writes it and the dismiss listener reads it.
     */
    String savedUri;
    static float screenWidth;
    static float screenHeight;
    static Boolean cropDone = false;
    static Boolean editDone=false;

    InterstitialAd mInterstitialAd;

    @Override
    public void onBackPressed() {
        cropDone = false;
        editDone=false;
        finish();
    }

    /**
     * Builds a new ARGB_8888 bitmap the size of baseBitmap. A filled circle with a blurred edge is
     * painted first. baseBitmap is then drawn over it with SRC_OUT, which keeps the overlay only
     * where the circle is absent and lowers its alpha by how much the circle covers each pixel.
     * The result, a transparent hole with a soft rim around (x, y), is shown in overlayImage;
     * baseBitmap itself is returned unchanged.
     */
    private Bitmap drawCircleOverlay(int radius, float x, float y) {

        this.overlayRadius = radius;

        // Edge softness follows the screen width, 108 pixels on a 1080-pixel-wide screen, and
        // replaces whatever computeBlurRadius stored.
        blurRadius = screenWidth / 10;
        Bitmap overlayBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
                baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        paint.setAntiAlias(true);

        Path circle = new Path();

        circle.addCircle(x, y, this.overlayRadius, Path.Direction.CW);
        canvas.drawPath(circle, paint);
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OUT));

        paint.setMaskFilter(null);
        canvas.drawBitmap(baseBitmap, 0, 0, paint);
        overlayImage.setImageBitmap(overlayBitmap);


        return baseBitmap;
    }

    @Override
    public void onClick(View button){
        switch (button.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.done:
                // The drawing cache holds the photo and overlay as they are shown; the bitmap is
                // copied so it stays usable after the cache is turned off.
                completeImageLayout.setDrawingCacheEnabled(true);
                final Bitmap completeImage = Bitmap.createBitmap(completeImageLayout
                        .getDrawingCache());
                completeImageLayout.setDrawingCacheEnabled(false);
                // The logo layout is made visible only long enough to capture it, then hidden
                // again.
                logoLayout.setVisibility(View.VISIBLE);
                logoLayout.setDrawingCacheEnabled(true);
                Bitmap logoBitmap = Bitmap.createBitmap(logoLayout.getDrawingCache());
                logoLayout.setDrawingCacheEnabled(false);
                logoLayout.setVisibility(View.GONE);
                final Bitmap merged = ImageUtils.overlayBottomRight(completeImage, logoBitmap);

                final ProgressDialog progressDialog = ProgressDialog.show(AdjustEffectsActivity.this,
                        "", getString(R.string.plzwait), true);
                progressDialog.setCancelable(false);
                // Saving runs off the main thread while the non-cancelable dialog stays up; the
                // one-second pause keeps the dialog visible, and dismissing it fires the listener
                // below.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            savedUri = ImageUtils.saveBitmap(AdjustEffectsActivity.this, merged);
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        progressDialog.dismiss();
                    }
                }).start();

                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A null path means saveBitmap failed, so the user is told and the share
                        // screen is not opened.
                        if (savedUri == null) {
                            Toast.makeText(AdjustEffectsActivity.this, R.string.save_failed,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(
                                AdjustEffectsActivity.this,
                                getResources().getString(R.string.image_save)
                                        + "-" + savedUri, Toast.LENGTH_SHORT)
                                .show();
                        Intent intent = new Intent(AdjustEffectsActivity.this,
                                ShareActivityNew.class);
                        intent.putExtra("uri", savedUri);
                        startActivityForResult(intent, 3);
                        // A loaded interstitial is shown directly; otherwise AdsManager shows its
                        // own ad if it has one, or starts fetching one.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            if (AdsManager.hasAds()) {
                                AdsManager.launchInterstitial(getApplicationContext());
                            } else {
                                new AdsManager().fetchInterstitial(getPackageName());
                            }

                        }

                    }
                });
                break;

            default:
                break;
        }

    }

    /**
     * Sets blurRadius to the shorter side of effectBitmap divided by sizeDivisor, using integer
     * division, and returns it; a 1200x800 bitmap with sizeDivisor 2 gives 400. With no
     * effectBitmap the stored imageHeight is used, which is 0 until a bitmap has been measured.
     */
    private float computeBlurRadius() {
        if (effectBitmap != null) {
            imageWidth = effectBitmap.getWidth();
            imageHeight = effectBitmap.getHeight();
            if (imageWidth > imageHeight) {
                blurRadius = imageHeight / sizeDivisor;

            } else if (imageHeight > imageWidth) {
                blurRadius = imageWidth / sizeDivisor;

            } else if (imageHeight == imageWidth) {
                blurRadius = imageWidth / sizeDivisor;

            }

        } else {
            blurRadius = imageHeight / sizeDivisor;
            Log.e("complete else  <200 , w=" + imageWidth, "h=" + imageHeight);
        }
        return blurRadius;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_overlays2);
        drawView = (DrawerCircleView) findViewById(R.id.drawView);
        drawView.setVisibility(View.GONE);

        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
        bannerAd = (AdView) findViewById(R.id.adView);
        bannerAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full));
        loadInterstitialAd();

        if (!isNetworkConnected()) {
            bannerAd.setVisibility(View.GONE);
        }

        tapToTouchText = (TextView) findViewById(R.id.tap_to_touch);
        tapToTouchText.setTypeface(ImageUtils.loadTypeface(this,
                "Daiichi.ttf"), Typeface.BOLD);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        photoImageView = (ImageView) findViewById(R.id.imageView);
        completeImageLayout = (RelativeLayout) findViewById(R.id.complete_image);
        overlayImage = (ImageView) findViewById(R.id.overlay_image);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // The screen size must be read before scaleToScreen fits the photo to it.
        readScreenSize();
        transparencySeekBar = (SeekBar) findViewById(R.id.overlay_transparency);
        transparencySeekBar.setMax(254);
        // With alphaOffset 1, progress 170 matches the alpha 171 set on the overlay below.
        transparencySeekBar.setProgress(170);
        // sourceBitmap keeps the cropped photo, while effectBitmap is reused first for the
        // unscaled overlay and then for the scaled photo.
        this.effectBitmap = CropGlamaourActivity.bitmap;
        this.sourceBitmap = this.effectBitmap;

        sizeDivisor = alphaOffset + 1;
        blurRadius = computeBlurRadius();
        transparencySeekBar.setOnSeekBarChangeListener(this);
        categoryName = getIntent().getStringExtra("categoryname");
        overlayNumber = getIntent().getIntExtra("selectedOverlayNumber", 0);
        this.effectBitmap = loadOverlay(categoryName, overlayNumber);
        // baseBitmap, originalBitmap and lastEffectBitmap all refer to the unscaled overlay loaded
        // above.
        this.baseBitmap = effectBitmap;
        this.originalBitmap = effectBitmap;
        this.lastEffectBitmap = effectBitmap;
        doneButton = (Button) findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        // resizing the overlay
        overlayImage.setAlpha(171);
        // The layout is sized to the scaled photo and the overlay is stretched to the same pixel
        // size, so touch points and the hole share one coordinate range.
        effectBitmap = scaleToScreen(this.sourceBitmap);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) completeImageLayout
                .getLayoutParams();
        layoutParams1.width = effectBitmap.getWidth();
        layoutParams1.height = effectBitmap.getHeight();
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        completeImageLayout.setLayoutParams(layoutParams1);
        baseBitmap = Bitmap.createScaledBitmap(baseBitmap,
                effectBitmap.getWidth(), effectBitmap.getHeight(), false);
        this.photoImageView.setImageBitmap(effectBitmap);
        this.overlayImage.setImageBitmap(baseBitmap);
        // The radius bar runs up to half the overlay height and starts at a quarter; for a
        // 1080x720 photo that is a maximum of 360 and a start of 180, with the hole centered at
        // (540, 360).
        int maxVal = baseBitmap.getHeight() / 2;

        this.sizeSeekBar.setMax(maxVal);
        this.overlayRadius = maxVal / 2;
        sizeSeekBar.setProgress(this.overlayRadius);

        this.sizeSeekBar.setOnSeekBarChangeListener(this);
        touchX = baseBitmap.getWidth() / 2;
        touchY = baseBitmap.getHeight() / 2;
        drawCircleOverlay(this.overlayRadius, this.touchX, this.touchY);
        overlayImage.setOnTouchListener(this);
        this.drawView.setVisibility(View.VISIBLE);
        drawView.showCircle(this.overlayRadius, this.touchX, this.touchY, true);

    }

    /**
     * The size bar changes the hole's radius and redraws both the guide circle and the overlay;
     * the transparency bar only changes the overlay view's alpha.
     */
    @Override
    public void onProgressChanged(SeekBar seekbar, int progress,
                                  boolean fromUser) {
        switch (seekbar.getId()) {

            case R.id.seekbar:
                overlayRadius = progress;
                this.drawView.setVisibility(View.VISIBLE);
                this.drawView.showCircle(overlayRadius, touchX, touchY, false);
                drawCircleOverlay(this.overlayRadius, this.touchX, this.touchY);
                break;

            case R.id.overlay_transparency:
                this.overlayAlpha = this.alphaOffset + progress;
                overlayImage.setAlpha(overlayAlpha);
                Log.e("overlay_transparency", "" + this.overlayRadius);
                break;

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Hides the guide circle when either seek bar is released.
        this.drawView.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        drawCircleOverlay(overlayRadius, touchX, touchY);
        hasTouched = true;
        if (hasTouched)
            tapToTouchText.setVisibility(View.INVISIBLE);

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                this.drawView.setVisibility(View.VISIBLE);
                drawView.showCircle(overlayRadius, touchX, touchY, true);
                break;

        }
        return true;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Finishes the screen when finishOnResume is set, clearing the flag.
        if (finishOnResume) {
            finish();
            finishOnResume = false;
        }

    }

    /**
     * Fits the photo to the screen while keeping its aspect ratio. Landscape and square images
     * take the full screen width; portrait ones take the full height, reduced to the screen width
     * when that is too wide. On a 1080x1920 screen, 3000x2000 becomes 1080x720, while 2000x3000
     * becomes 1280x1920 and then 1080x1620. The result is also stored in effectBitmap.
     */
    private Bitmap scaleToScreen(Bitmap sourceBitmap) {
        Bitmap scaledBitmap = null;
        float ratio1, ratio2;
        float evenWidth, evenHeight;
        float originalWidth = sourceBitmap.getWidth();
        float originalHeight = sourceBitmap.getHeight();
        ratio1 = originalWidth / originalHeight;
        ratio2 = originalHeight / originalWidth;
        Log.e("Original Width  " + originalWidth, "Original Height "
                + originalHeight);
        Log.e("Original Screen Width  " + screenWidth, "Original Screen Height "
                + screenHeight);
        Log.e(" Original ratio1  " + ratio1, " Originalratio2" + ratio2);

        if (originalWidth > originalHeight) {
            evenWidth = screenWidth;
            evenHeight = evenWidth * ratio2;
            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);
        } else {

            if (originalHeight > originalWidth) {

                evenHeight = screenHeight;
                evenWidth = evenHeight * ratio1;
                if (evenWidth > screenWidth) {
                    evenWidth = screenWidth;
                    evenHeight = evenWidth * ratio2;
                }
                Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);

            } else {
                evenWidth = screenWidth;
                evenHeight = evenWidth * ratio2;
                Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);

            }

        }

        scaledBitmap = Bitmap.createBitmap((int) evenWidth, (int) evenHeight,
                Bitmap.Config.ARGB_8888);

        float ratioX = evenWidth / sourceBitmap.getWidth();
        float ratioY = evenHeight / sourceBitmap.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the image while the matrix scales it.
        canvas.drawBitmap(sourceBitmap, 0, 0, new Paint(
                Paint.FILTER_BITMAP_FLAG));

        this.effectBitmap = scaledBitmap;

        return this.effectBitmap;
    }

    /**
     * Stores the default display's size in pixels in the static fields that scaleToScreen and
     * drawCircleOverlay read.
     */
    public void readScreenSize() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Picks the drawable id from the named category's array at number minus minOverlayNumber. A
     * number outside 1 to 15 throws ArrayIndexOutOfBoundsException, a null name throws
     * NullPointerException, and a name matching no case leaves resId as it was.
     */
    private Bitmap loadOverlay(String fileName, int number) {
        switch (fileName) {
            case "magic":
                this.resId = this.magicId[number - minOverlayNumber];

                break;

            case "shiny":
                this.resId = this.shinyId[number - minOverlayNumber];

                break;

            case "color":
                this.resId = this.colourId[number - minOverlayNumber];

                break;

            case "season":
                this.resId = this.seasonId[number - minOverlayNumber];

                break;

            case "out":
                this.resId = this.outId[number - minOverlayNumber];

                break;

        }

        BitmapDrawable bitmapDrawable = ((BitmapDrawable) getResources()
                .getDrawable(this.resId));

        return bitmapDrawable.getBitmap();

    }

    /**
     * True only when an active network exists and is connected; onCreate hides the banner
     * otherwise.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private void loadInterstitialAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

}
