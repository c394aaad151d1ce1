/*
 * Shows the photo held in OptionActivity.sharedBitmap in a crop view, with a banner ad. Done
 * stores the crop in the static sourceBitmap and only then starts the effects screen, so the field
 * is set before that screen reads it. Done and back both finish this screen, so it does not stay
 * on the back stack.
 */
package com.beltaTra.motionblur.blureffects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.motionblur.OptionActivity;
import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Crop screen of the blur effects. The cropped part goes on to AdjustEffectsActivityCenter, which
 * fits it to the screen itself.
 */
public class CropActivity extends Activity implements View.OnClickListener {

    /**
     * The cropped part, read by AdjustEffectsActivityCenter when it starts.
     */
    static Bitmap sourceBitmap;
    CropImageView cropImageView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // The ad request is sent either way. Offline, GONE removes the banner from the layout so
        // it takes no space.
        if (!isNetworkConnected()) {
            adView.setVisibility(View.GONE);
        }
        cropImageView = (CropImageView) findViewById(R.id.cropimage);
        // Reads the static bitmap that was set before this screen opened. Nothing here checks it
        // for null.
        cropImageView.setImageBitmap(OptionActivity.sharedBitmap);
        findViewById(R.id.done_crop).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_crop:
                // The crop is stored before startActivity, so it is already in place when the next
                // screen is created.
                sourceBitmap = cropImageView.getCroppedImage();
                startActivity(new Intent(this, AdjustEffectsActivityCenter.class));
                finish();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline
        // here.
        return ni != null && ni.isConnected();
    }
}
