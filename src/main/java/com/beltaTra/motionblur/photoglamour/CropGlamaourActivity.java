/*
 * Takes the shared bitmap from OptionActivity, rescales it against the screen size and shows it in
 * a CropImageView. On Done it stores the crop in the static bitmap and moves on to
 * SelectOverlaysActivity. onCreate must run initViews before scaleImageToScreen, since initViews
 * fills screenWidth and screenHeight through readScreenMetrics. A banner ad is requested on start
 * and hidden when no network is connected.
 */
package com.beltaTra.motionblur.photoglamour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.motionblur.OptionActivity;
import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CropGlamaourActivity extends Activity implements View.OnClickListener {
    CropImageView cropImageView;
    Button doneButton;
    /**
     * Static and package-visible. It holds first the scaled copy of OptionActivity.sharedBitmap,
     * then the cropped image once Done is pressed.
     */
    static Bitmap bitmap;
    Button backButton;
    float screenWidth;
    float screenHeight;
    int screenWidthPx;
    int screenHeightPx;
    RelativeLayout cropLayout;
    RelativeLayout.LayoutParams layoutParams;
    float imageWidth;
    float imageHeight;
    float aspectRatio;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad is always requested; it is only hidden afterwards when there is no active,
        // connected network.
        if (!isNetworkConnected()) {
            adView.setVisibility(View.GONE);
        }
        initViews();
        // The screen size must already be read at this point. With screenWidth and screenHeight
        // still 0, every branch test in scaleImageToScreen fails and the last branch sets the
        // width to 0, which createBitmap rejects.
        bitmap = OptionActivity.sharedBitmap;
        scaleImageToScreen();


        cropImageView.setImageBitmap(bitmap);
        cropImageView.setLayoutParams(layoutParams);

    }


    /**
     * Picks a target size that keeps the aspect ratio, then draws the source scaled into a new
     * bitmap of that size. On a 1080×1920 screen, 720×1280 takes the first branch and becomes
     * 1080×1920, and 1200×1000 takes the second and becomes 2304×1920. 2000×3000 falls to the last
     * branch and becomes 1080×1620. The third branch is reached only when the image already equals
     * the screen, and it keeps that size.
     */
    private void scaleImageToScreen() {


        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        aspectRatio = imageWidth / imageHeight;

        float ratio_hbyw = imageHeight / imageWidth;


        if (imageWidth < screenWidth) {
            Log.e("11 wd=" + imageWidth, "he=" + imageHeight);
            imageWidth = screenWidth;
            imageHeight = imageWidth * ratio_hbyw;
        } else if (imageHeight < screenHeight) {
            imageHeight = screenHeight;
            imageWidth = imageHeight * aspectRatio;
            Log.e("2 wd=" + imageWidth, "he=" + imageHeight);
        } else if (imageWidth == screenWidth && imageHeight == screenHeight) {

            Log.e("33 wd=" + imageWidth, "he=" + imageHeight);
            imageWidth = screenWidth;
            imageHeight = screenHeight;
        } else {
            Log.e("44 wd=" + imageWidth, "he=" + imageHeight);
            imageWidth = screenWidth;
            imageHeight = imageWidth * ratio_hbyw;
        }

        // Create an empty bitmap at the scaled size
        Bitmap outBitmap = Bitmap.createBitmap((int) imageWidth, (int) imageHeight, Bitmap
                .Config.ARGB_8888);

        float scaleX = imageWidth / bitmap.getWidth();
        float scaleY = imageHeight / bitmap.getHeight();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, 0, 0);


        Canvas canvas = new Canvas(outBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG turns on bilinear filtering, so the scaled result is smoothed rather
        // than sampled by nearest pixel.
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Only the static reference changes; the source bitmap is read from, not drawn into.
        bitmap = outBitmap;

    }

    private void initViews() {
        Log.e("hiiinnnnn", "hello");
        cropLayout = (RelativeLayout) findViewById(R.id.rel_crop);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        readScreenMetrics();

        cropImageView = (CropImageView) findViewById(R.id.cropimage);
        doneButton = (Button) findViewById(R.id.done_crop);
        cropImageView.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
    }

    private void cropAndProceed() {
        // The result holds just the region inside the crop frame and replaces the static bitmap
        // before the next screen starts.
        bitmap = cropImageView.getCroppedImage();
        bitmap = Bitmap.createBitmap(bitmap);
        Intent i = new Intent(CropGlamaourActivity.this, SelectOverlaysActivity.class);
        startActivity(i);
        // Finishing removes the crop screen, so going back from the next screen does not return
        // here.
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // Only Done and Back act. The crop view also has this listener, but its id matches no
        // case, so its clicks do nothing.
        switch (v.getId()) {

            case R.id.done_crop:
                cropAndProceed();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else {
            return ni.isConnected();
        }
    }

    public void readScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenWidthPx = (int) screenWidth;
        screenHeightPx = (int) screenHeight;

    }


}
