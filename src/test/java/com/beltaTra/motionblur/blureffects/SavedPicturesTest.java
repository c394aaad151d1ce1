/*
 * Robolectric tests of the saved pictures flow. OptionActivity starts with external storage marked
 * mounted, its my-pictures button opens SavedHistoryActivity, and a tapped grid cell opens
 * ShareActivityNew. One test saves two pictures through ImageUtils.saveBitmap and follows the
 * newer one all the way to the share chooser. The other checks the screen when nothing has been
 * saved.
 */
package com.beltaTra.motionblur.blureffects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.TestPhotos;
import com.beltaTra.motionblur.motionblur.OptionActivity;
import com.beltaTra.motionblur.motionblur.bitmaps.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavedPicturesTest {

    OptionActivity start;

    @Before
    public void startApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test starts on the option screen, since its button is what opens the history
        // screen.
        start = Robolectric.buildActivity(OptionActivity.class).setup().get();
    }

    SavedHistoryActivity openMyPictures() {
        start.findViewById(R.id.img_myPic).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(SavedHistoryActivity.class, next).setup().get();
    }

    @Test
    public void myPicturesListsTheSavesNewestFirstAndSharesTheTappedOne() throws Exception {
        String older = ImageUtils.saveBitmap(start, TestPhotos.make(40, 30));
        // The second save comes a second after the first, and the grid must still list it first.
        Thread.sleep(1000);
        String newer = ImageUtils.saveBitmap(start, TestPhotos.make(30, 40));

        SavedHistoryActivity history = openMyPictures();
        GridView grid = history.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Item 0 must be the later save and item 1 the earlier one. File equality compares paths.
        assertEquals(new File(newer), grid.getAdapter().getItem(0));
        assertEquals(new File(older), grid.getAdapter().getItem(1));

        // Clicking position 0 must pass the newer file's path as the "uri" extra, checked against
        // the string that saveBitmap returned.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(ShareActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals(newer, open.getStringExtra("uri"));

        ShareActivityNew share = Robolectric.buildActivity(ShareActivityNew.class, open).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // The share screen decodes without sampling, so the newer picture shows at its full 30 x
        // 40 size.
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());
        share.findViewById(R.id.share).performClick();
        // The started intent is the chooser. The ACTION_SEND intent it wraps sits in EXTRA_INTENT
        // and carries the file URI.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File(newer)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withNothingSavedMyPicturesSaysSoOverAnEmptyGrid() {
        // With nothing saved the folder yields no files, so the toast appears and the adapter is
        // empty.
        SavedHistoryActivity history = openMyPictures();
        assertEquals(history.getString(R.string.no_pictures), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) history.findViewById(R.id.gridView)).getAdapter().getCount());
    }
}
