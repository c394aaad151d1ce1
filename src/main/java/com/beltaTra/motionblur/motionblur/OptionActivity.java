/*
 * Home screen where the user picks one of three editing modes or opens saved pictures. A camera or
 * gallery photo then goes through MotionBlurProcessor into MUS.png, and the matching editor screen
 * opens. The request code carries both source and mode: 1 to 3 are camera shots written to
 * UPM.jpg, 4 to 6 are gallery picks. onActivityResult routes each code to a handler that maps it
 * back to a mode; the decoded result is left in the static sharedBitmap. It also loads banner and
 * interstitial ads, adds a launcher shortcut on first run, and deletes the working image files on
 * a confirmed exit.
 */
package com.beltaTra.motionblur.motionblur;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.adslibrary.AdsManager;
import com.beltaTra.motionblur.blureffects.CropActivity;
import com.beltaTra.motionblur.blureffects.MotionBlurProcessor;
import com.beltaTra.motionblur.blureffects.SavedHistoryActivity;
import com.beltaTra.motionblur.motionblur.bitmaps.ImageUtils;
import com.beltaTra.motionblur.photoglamour.CropGlamaourActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;

public class OptionActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so it outlives this activity; replaced on each processed result and null if MUS.png
     * cannot be decoded.
     */
    public static Bitmap sharedBitmap;
    /**
     * Set by launchCamera before the camera starts and read when its result arrives; a gallery
     * pick overwrites it with the picked Uri.
     */
    Uri imageUri;
    boolean isAppInstalled = false;
    SharedPreferences prefs;


    /**
     * Reads the media DATA column of the first row to turn a content Uri into a file path. When
     * the resolver returns no cursor, it falls back to the Uri's own path. The cursor is closed in
     * finally even if reading throws.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
    }


    /**
     * Does nothing unless external storage is mounted, in which case no result arrives. The option
     * becomes the request code, 4 to 6, and the chooser has an empty title.
     */
    private void pickFromGallery(int option) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, ""), option);
        }
    }

    private void handleCameraResult(int resultCode, Intent data, int option) {
        // Works from imageUri, where launchCamera told the camera to write, rather than from the
        // result intent.
        String filePath = getPathFromUri(imageUri);
        // Output always goes to the same MUS.png. A processing failure is only logged, and no
        // screen opens, so an earlier run's MUS.png is never shown in its place.
        String dstImageFilePath = Environment.getExternalStorageDirectory() + "/MUS.png";
        try {
            MotionBlurProcessor.process(filePath, dstImageFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        sharedBitmap = BitmapFactory.decodeFile(dstImageFilePath);
        // Codes 1, 2 and 3 open the MainActivity, CropActivity and CropGlamaourActivity screens;
        // any other code opens nothing.
        if (option == 1) {
            startActivity(new Intent(OptionActivity.this, MainActivity.class));
        } else if (option == 2) {
            startActivity(new Intent(OptionActivity.this, CropActivity.class));
        } else if (option == 3) {
            startActivity(new Intent(OptionActivity.this, CropGlamaourActivity.class));
        }

    }

    /**
     * Removes MediaStore rows whose DATA column equals the file's path, so the gallery drops the
     * deleted file; failures are only logged.
     */
    private void deleteMediaFile(File file) {
        try {
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * "1" to "3" pick the title and map the camera button to request codes 1 to 3 and the gallery
     * button to 4 to 6. Any other string leaves the layout's title, and both buttons only dismiss.
     */
    private void showOptionDialog(final String option) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.txt_title);
        textView.setTypeface(ImageUtils.loadTypeface(this, "Daiichi.ttf"), Typeface.BOLD);
        if (option.equals("1")) {
            textView.setText(getResources().getString(R.string.pic_clissic));
        } else if (option.equals("2")) {
            textView.setText(getResources().getString(R.string.pic_verirty));
        } else if (option.equals("3")) {
            textView.setText(getResources().getString(R.string.pic_glamer));
        }
        ImageButton btnCamera = (ImageButton) dialog.findViewById(R.id.img_camera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (option.equals("1")) {
                    launchCamera(1);
                } else if (option.equals("2")) {
                    launchCamera(2);
                } else if (option.equals("3")) {
                    launchCamera(3);
                }
                dialog.dismiss();
            }
        });
        ImageButton btnGallery = (ImageButton) dialog.findViewById(R.id.img_gallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (option.equals("1")) {
                    pickFromGallery(4);
                } else if (option.equals("2")) {
                    pickFromGallery(5);
                } else if (option.equals("3")) {
                    pickFromGallery(6);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reveals the mode tiles and routes their clicks to this activity's onClick; the Daiichi
     * typeface is loaded separately for each of the four labels.
     */
    private void showOptions() {
        LinearLayout lay_options = (LinearLayout) findViewById(R.id.lay_options);
        lay_options.setVisibility(View.VISIBLE);
        RelativeLayout img_clissic = (RelativeLayout) findViewById(R.id.img_clissic);
        RelativeLayout img_glamer = (RelativeLayout) findViewById(R.id.img_glamer);
        RelativeLayout img_verity = (RelativeLayout) findViewById(R.id.img_verity);
        RelativeLayout rel_saved_pics = (RelativeLayout) findViewById(R.id.img_myPic);
        img_clissic.setOnClickListener(this);
        img_glamer.setOnClickListener(this);
        img_verity.setOnClickListener(this);
        rel_saved_pics.setOnClickListener(this);
        TextView txt1 = (TextView) findViewById(R.id.txt1);
        txt1.setTypeface(ImageUtils.loadTypeface(this, "Daiichi.ttf"), Typeface.BOLD);
        TextView txt2 = (TextView) findViewById(R.id.txt2);
        txt2.setTypeface(ImageUtils.loadTypeface(this, "Daiichi.ttf"), Typeface.BOLD);
        TextView txt3 = (TextView) findViewById(R.id.txt3);
        txt3.setTypeface(ImageUtils.loadTypeface(this, "Daiichi.ttf"), Typeface.BOLD);
        TextView txt4 = (TextView) findViewById(R.id.txt4);
        txt4.setTypeface(ImageUtils.loadTypeface(this, "Daiichi.ttf"), Typeface.BOLD);

    }

    /**
     * The camera writes the full photo to UPM.jpg at the storage root, overwriting any earlier
     * one. The Uri is kept in imageUri because the result intent need not carry the image.
     */
    private void launchCamera(int option) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = new File(Environment.getExternalStorageDirectory(), "UPM.jpg");
        Uri photoUri = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        imageUri = photoUri;
        startActivityForResult(intent, option);
    }

    private void handleGalleryResult(int resultCode, Intent data, int option) throws IOException {
        // A null data intent throws here; onActivityResult catches and logs it, and no screen
        // opens.
        imageUri = data.getData();
        String filePath = getPathFromUri(imageUri);
        String dstImageFilePath = Environment.getExternalStorageDirectory() + "/MUS.png";
        try {
            MotionBlurProcessor.process(filePath, dstImageFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        sharedBitmap = BitmapFactory.decodeFile(dstImageFilePath);
        // Codes 4, 5 and 6 open the same three screens as camera codes 1, 2 and 3.
        if (option == 4) {
            startActivity(new Intent(OptionActivity.this, MainActivity.class));
        } else if (option == 5) {
            startActivity(new Intent(OptionActivity.this, CropActivity.class));
        } else if (option == 6) {
            startActivity(new Intent(OptionActivity.this, CropGlamaourActivity.class));
        }

    }

    private void openSavedHistory() {
        Intent intent = new Intent(this, SavedHistoryActivity.class);
        startActivity(intent);
    }

    AdView adView;
    InterstitialAd interstitialAd;

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    private void loadInterstitialAd() {
        // Preloads the interstitial so onBackPressed can show it only if loading has finished.
        interstitialAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Asks the launcher, through the legacy install-shortcut broadcast, for an icon that opens
     * this activity; "duplicate" false asks it not to add a second one.
     */
    public void createShortcut() {
        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.mipmap.ic_launcher));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                new Intent(getApplicationContext(), OptionActivity.class));
        sendBroadcast(addIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results and unknown request codes are ignored; handler exceptions
        // are logged, and nothing opens.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        handleCameraResult(resultCode, data, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        handleCameraResult(resultCode, data, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        handleCameraResult(resultCode, data, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        handleGalleryResult(resultCode, data, 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        handleGalleryResult(resultCode, data, 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        handleGalleryResult(resultCode, data, 6);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The confirmation dialog below is built and shown whether or not the ad appears.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(OptionActivity.this);
        builder.setTitle(R.string.alrt_title);
        builder.setMessage(R.string.alrt_msg);
        builder.setIcon(R.mipmap.ic_launcher);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false)
                .setPositiveButton(R.string.alrt_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {

                                    // Each file is tried three ways: the plain path, its canonical
                                    // form, then a same-named file in app-private storage. Its
                                    // MediaStore row is removed afterwards.
                                    File fdelete = new File(Uri.parse((Environment.getExternalStorageDirectory() + "/" + "MUS" + ".png")).getPath());
                                    fdelete.delete();
                                    if (fdelete.exists()) {
                                        fdelete.getCanonicalFile().delete();
                                        if (fdelete.exists()) {
                                            getApplicationContext().deleteFile(fdelete.getName());
                                        }
                                    }
                                    deleteMediaFile(fdelete);

                                    File fdelete2 = new File(Uri.parse((Environment.getExternalStorageDirectory() + "/" + "UPM" + ".jpg")).getPath());
                                    fdelete2.delete();
                                    if (fdelete2.exists()) {
                                        fdelete2.getCanonicalFile().delete();
                                        if (fdelete2.exists()) {
                                            getApplicationContext().deleteFile(fdelete2.getName());
                                        }
                                    }
                                    deleteMediaFile(fdelete2);
                                    // Uri.parse(...).getPath() drops the file scheme, so the
                                    // target is /sdcard/<app name>/share.png.
                                    File fdelete3 = new File(Uri.parse(("file:///sdcard/" + getResources().getString(R.string.app_name) + "/" + "share" + ".png")).getPath());
                                    fdelete3.delete();
                                    if (fdelete3.exists()) {
                                        fdelete3.getCanonicalFile().delete();

                                        if (fdelete3.exists()) {
                                            getApplicationContext().deleteFile(fdelete3.getName());
                                        }
                                    }
                                    deleteMediaFile(fdelete3);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                finish();


                            }
                        })
                .setNegativeButton(R.string.alrt_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();

    }


    @Override
    public void onClick(View view) {
        // Maps each tile to its mode string; the saved-pictures tile opens the history screen
        // instead.
        switch (view.getId()) {
            case R.id.img_clissic:
                showOptionDialog("1");
                break;
            case R.id.img_verity:
                showOptionDialog("2");
                break;
            case R.id.img_glamer:
                showOptionDialog("3");
                break;
            case R.id.img_myPic:
                Log.e("rel_saved_pics", "");
                openSavedHistory();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_option);

        MobileAds.initialize(getApplicationContext(), getString(R.string.appid));
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is requested first and then hidden when offline, so the request still goes
        // out without a connection.
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        loadInterstitialAd();
        if (!isNetworkConnected()) {
            adView.setVisibility(View.GONE);
        }
        AdsManager adsManager = new AdsManager();
        adsManager.fetchInterstitial(getPackageName());
        adsManager.fetchMoreApps(getPackageName());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isAppInstalled = prefs.getBoolean("isAppInstalled", false);

        // The flag is written with commit, synchronously, right after the broadcast, so the
        // shortcut is requested only on the first launch.
        if (isAppInstalled == false) {
            createShortcut();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isAppInstalled", true);
            editor.commit();
        }

        TextView txt_motion = (TextView) findViewById(R.id.txt_motion);
        txt_motion.setText(getResources().getString(R.string.app_name) + " ");
        txt_motion.setTypeface(ImageUtils.loadTypeface(this, "breecbo.ttf"));
        showOptions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                }

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
