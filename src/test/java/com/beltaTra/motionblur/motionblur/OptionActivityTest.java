/*
 * Tests the start screen, which offers three edit modes, each through a dialog that picks the
 * camera or the gallery. Before each test, a stub provider under the MediaStore authority answers
 * call with the file Uri of the path it is given and query with a single _ID row. The tests check
 * the request codes: camera 1 to 3 and gallery 4 to 6, by mode. They also check the screen each
 * mode opens, the size of OptionActivity.sharedBitmap, the one shortcut broadcast on the first
 * launch, refusals of cancelled or unreadable picks, and the exit dialog, which deletes MUS.png
 * and UPM.jpg.
 */
package com.beltaTra.motionblur.motionblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.TestPhotos;
import com.beltaTra.motionblur.blureffects.CropActivity;
import com.beltaTra.motionblur.blureffects.SavedHistoryActivity;
import com.beltaTra.motionblur.photoglamour.CropGlamaourActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

    /**
     * The external storage directory, where the capture file UPM.jpg and the work file MUS.png are
     * expected.
     */
    File storage;

    /**
     * The device's media scanner. Android hands it the file that a camera intent names, for a Uri
     * to give the camera; this one answers with the file's own Uri. Its rows keep no file path.
     */
    public static class MediaScanner extends ContentProvider {

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // Puts the Uri of the path argument under EXTRA_STREAM, the only key this stub
            // returns.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID});
            cursor.addRow(new Object[]{1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mountStorage() {
        // Registered before any activity starts, so media lookups made while handling results
        // reach this stub.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        // Created so the tests can write photos into it before the activity reads them.
        storage.mkdirs();
    }

    OptionActivity start() {
        // Each call builds a fresh activity; stored preferences stay within a test, which is why a
        // second start sends no second shortcut.
        return Robolectric.buildActivity(OptionActivity.class).setup().get();
    }

    /**
     * Taps an option of the start screen and then a button of its dialog; returns the request.
     */
    IntentForResult choose(OptionActivity activity, int option, int source) {
        activity.findViewById(option).performClick();
        // Clicks the camera or gallery button of the dialog the option just opened.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // Drops the plain start record of the camera or picker launch, so a later nextScreen
        // returns the screen opened by the result.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the activity started nothing, which the refusal tests rely on.
        return next == null ? null : next.getComponent().getClassName();
    }

    long shortcutBroadcasts() {
        // Counts broadcasts with the launcher's INSTALL_SHORTCUT action sent through the
        // application.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void cameraPhotoOpensTheClassicModeWithABoundedBitmap() throws Exception {
        OptionActivity activity = start();
        assertEquals(1, shortcutBroadcasts());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_options).getVisibility());

        activity.findViewById(R.id.img_clissic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pic_clissic),
                ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        dialog.findViewById(R.id.img_camera).performClick();
        shadowOf(activity).getNextStartedActivity();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The classic mode's camera request uses code 1, and its output file is UPM.jpg in the
        // storage root.
        assertEquals(1, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(storage, "UPM.jpg").getPath(), output.getPath());

        // The camera's output is faked by writing a 2000x1200 photo where the intent said.
        TestPhotos.write(new File(output.getPath()), 2000, 1200);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        assertTrue(new File(storage, "MUS.png").exists());
        // The 2000x1200 photo arrives at 1000x600, halved on both sides to keep the bitmap
        // bounded.
        assertEquals(1000, OptionActivity.sharedBitmap.getWidth());
        assertEquals(600, OptionActivity.sharedBitmap.getHeight());

        start();
        assertEquals("the shortcut is asked for on the first launch only", 1, shortcutBroadcasts());
    }

    @Test
    public void eachOptionHasItsTitleRequestCodesAndScreen() throws Exception {
        OptionActivity activity = start();
        int[] options = {R.id.img_clissic, R.id.img_verity, R.id.img_glamer};
        int[] titles = {R.string.pic_clissic, R.string.pic_verirty, R.string.pic_glamer};
        Class<?>[] screens = {MainActivity.class, CropActivity.class, CropGlamaourActivity.class};
        File picked = TestPhotos.write(new File(storage, "portrait.jpg"), 300, 400);
        // UPM.jpg is written beforehand, so every camera result in the loop finds a readable file.
        TestPhotos.write(new File(storage, "UPM.jpg"), 300, 400);
        for (int mode = 0; mode < 3; mode++) {
            IntentForResult camera = choose(activity, options[mode], R.id.img_camera);
            assertEquals(activity.getString(titles[mode]), ((TextView) ShadowDialog.getLatestDialog()
                    .findViewById(R.id.txt_title)).getText().toString());
            // Camera codes run 1, 2 and 3 for the classic, variety and glamour modes, and the
            // gallery codes run 4, 5 and 6.
            assertEquals(mode + 1, camera.requestCode);
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
            assertEquals(screens[mode].getName(), nextScreen(activity));

            IntentForResult gallery = choose(activity, options[mode], R.id.img_gallery);
            assertEquals(mode + 4, gallery.requestCode);
            Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals("image/*", pick.getType());
            shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
            assertEquals(screens[mode].getName(), nextScreen(activity));
            // A 300x400 pick is small enough to keep its size.
            assertEquals(300, OptionActivity.sharedBitmap.getWidth());
            assertEquals(400, OptionActivity.sharedBitmap.getHeight());
        }

        activity.findViewById(R.id.img_myPic).performClick();
        assertEquals(SavedHistoryActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void cancelledOrUnreadablePicksOpenNothingNew() throws Exception {
        OptionActivity activity = start();
        IntentForResult camera = choose(activity, R.id.img_verity, R.id.img_camera);
        // A cancelled camera result opens no screen.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(nextScreen(activity));

        // An earlier run's work file must not stand in for a pick that can't be read.
        TestPhotos.write(new File(storage, "MUS.png"), 10, 10);
        File notes = new File(storage, "notes.txt");
        try (FileWriter writer = new FileWriter(notes)) {
            writer.write("not a picture");
        }
        IntentForResult gallery = choose(activity, R.id.img_clissic, R.id.img_gallery);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notes)));
        assertNull(nextScreen(activity));

        gallery = choose(activity, R.id.img_clissic, R.id.img_gallery);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The stub's row for this Uri has no file path, so nothing opens.
        assertNull("a gallery row with no file path", nextScreen(activity));
    }

    @Test
    public void exitDialogKeepsTheScreenOnNoAndDeletesTheWorkFilesOnYes() throws Exception {
        OptionActivity activity = start();
        File work = TestPhotos.write(new File(storage, "MUS.png"), 10, 10);
        File capture = TestPhotos.write(new File(storage, "UPM.jpg"), 10, 10);

        activity.onBackPressed();
        // Back asks first through an alert with the alrt_msg text.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alrt_msg), shadowOf(alert).getMessage().toString());
        // The negative button keeps both the activity and the two work files.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(work.exists() && capture.exists());

        activity.onBackPressed();
        // The positive button finishes the activity and deletes both MUS.png and UPM.jpg.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(work.exists() || capture.exists());
    }
}
