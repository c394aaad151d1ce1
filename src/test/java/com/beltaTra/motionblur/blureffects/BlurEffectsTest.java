/*
 * Robolectric tests that drive the blur effects flow from crop to save. Each test puts a test
 * photo in OptionActivity.sharedBitmap, opens the crop screen, clicks done and builds
 * AdjustEffectsActivityCenter from the intent that was started. The tests then check the overlay,
 * the sliders, the tool labels and the effect bitmaps that screen exposes as fields. Before
 * reading any result they wait for background work, using the footer's visibility and the
 * canStartTask flag as the signals.
 */
package com.beltaTra.motionblur.blureffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.Screens;
import com.beltaTra.motionblur.TestPhotos;
import com.beltaTra.motionblur.motionblur.OptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BlurEffectsTest {

    AdjustEffectsActivityCenter effects;

    @Before
    public void pickPhoto() {
        // Storage is marked mounted so saves to the external folder can succeed. assertSaveFails
        // later blocks that folder on purpose.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The default is a 600 x 400 photo. A test can replace it before calling open.
        OptionActivity.sharedBitmap = TestPhotos.make(600, 400);
    }

    /**
     * Crops the photo and waits for the effects screen's first load.
     */
    void open() throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        // The crop window is never moved, so done takes whatever window the crop view starts with.
        crop.findViewById(R.id.done_crop).performClick();
        assertTrue(crop.isFinishing());
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(AdjustEffectsActivityCenter.class.getName(), next.getComponent().getClassName());
        effects = Robolectric.buildActivity(AdjustEffectsActivityCenter.class, next).setup().get();
        // The footer turning visible marks the end of the screen's first load. The effect bitmaps
        // are read only after that.
        Screens.waitUntil(() -> effects.findViewById(R.id.footer).getVisibility() == View.VISIBLE);
    }

    Bitmap overlay() {
        ImageView overlay = effects.findViewById(R.id.overlay_image);
        return ((BitmapDrawable) overlay.getDrawable()).getBitmap();
    }

    void touch(float x, float y) throws Exception {
        Screens.tap(effects.findViewById(R.id.overlay_image), x, y);
        // A tap starts background work. canStartTask turning true again means it has finished, so
        // the overlay is read only after that.
        Screens.waitUntil(() -> effects.canStartTask);
    }

    int labelColor(int id) {
        return ((TextView) effects.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void cropEffectTouchAndDoneSaveAPicture() throws Exception {
        open();
        Bitmap crop = CropActivity.sourceBitmap;
        assertTrue(crop.getWidth() < 600 && crop.getHeight() < 400);
        Bitmap shown = ((BitmapDrawable) ((ImageView) effects.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // The shown picture is 320 px wide and keeps the crop's shape. A 400 x 266 crop gives
        // 212.8 px, which the screen may round to 213 while the integer division here gives 212,
        // hence the tolerance of 1.
        assertEquals(320, shown.getWidth());
        assertEquals(crop.getHeight() * 320 / crop.getWidth(), shown.getHeight(), 1);

        effects.findViewById(R.id.imag_blur_pixl).performClick();
        touch(60, 50);
        // After a pixel-tool touch at (60, 50), the overlay is nearly transparent there so the
        // sharp picture shows through, while a far corner stays fully opaque.
        assertTrue(Color.alpha(overlay().getPixel(60, 50)) < 40);
        assertEquals(255, Color.alpha(overlay().getPixel(shown.getWidth() - 2, shown.getHeight() - 2)));

        // Advancing the clock one second runs delayed main-thread work, such as hiding the
        // outline, before done is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        effects.findViewById(R.id.done).performClick();
        Intent share = Screens.waitForNextScreen(effects);
        assertEquals(ShareActivityNew.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("uri"));
        assertTrue(saved.length() > 0);
        assertEquals(effects.getString(R.string.app_name), saved.getParentFile().getName());
        // The toast reads the save message, a dash and the full path of the saved file.
        assertEquals(effects.getString(R.string.image_save) + "-" + saved, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSaveSaysSoAndOpensNoShareScreen() throws Exception {
        open();
        Screens.assertSaveFails(effects, R.id.done);
    }

    @Test
    public void theChosenToolIsHighlightedStoredAndKeptForTheNextVisit() throws Exception {
        open();
        // On a first run with no stored choice, the line tool's label is black and the others are
        // white.
        assertEquals("line is the first run's tool", Color.BLACK, labelColor(R.id.txtx2));
        assertEquals(Color.WHITE, labelColor(R.id.txtx1));

        effects.findViewById(R.id.imag_blur_simple).performClick();
        assertEquals(Color.BLACK, labelColor(R.id.txtx1));
        assertEquals(Color.WHITE, labelColor(R.id.txtx2));
        // The overlay must be the simple blur scaled to the overlay's size without filtering, so a
        // pixel near the corner must match.
        Bitmap expected = Bitmap.createScaledBitmap(effects.simpleBlurBitmap,
                overlay().getWidth(), overlay().getHeight(), false);
        assertEquals(expected.getPixel(3, 3), overlay().getPixel(3, 3));
        // The choice is stored in MY_PREFS_NAME as key "simple" with value "yes", and the second
        // open reads it back.
        assertEquals("yes", effects.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                .getString("simple", null));

        open();
        assertEquals(Color.BLACK, labelColor(R.id.txtx1));
        assertEquals(Color.WHITE, labelColor(R.id.txtx2));
    }

    @Test
    public void theClearCircleFollowsTouchesAndSliders() throws Exception {
        OptionActivity.sharedBitmap = TestPhotos.make(300, 500);
        open();
        Bitmap first = overlay();
        int width = first.getWidth();
        int height = first.getHeight();
        View picture = effects.findViewById(R.id.complete_image);
        // A 300 x 500 photo gives a portrait crop that is fitted to a height of 470 px on the test
        // screen. The picture view takes exactly the overlay's size.
        assertEquals("a portrait crop takes the screen's height", 470, height);
        assertEquals(width, picture.getWidth());
        assertEquals(height, picture.getHeight());
        SeekBar radius = effects.findViewById(R.id.seekbar);
        // The radius slider's maximum is half the picture height and it starts at a quarter: with
        // a height of 470, that is a maximum of 235 and a progress of 117.
        assertEquals(height / 2, radius.getMax());
        assertEquals(height / 4, radius.getProgress());
        assertTrue(Color.alpha(first.getPixel(width / 2, height / 2)) < 10);
        assertEquals(255, Color.alpha(first.getPixel(2, 2)));
        DrawerCircleView outline = effects.findViewById(R.id.drawView);
        assertEquals(View.VISIBLE, outline.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the outline hides itself after a second", View.GONE, outline.getVisibility());

        // With the line tool a touch rebuilds the streaks around the touched point.
        touch(width / 5f, height / 4f);
        Bitmap crop = CropActivity.sourceBitmap;
        int x = crop.getWidth() / 5;
        int y = crop.getHeight() / 4;
        // At the touched point the line blur's samples all land on that point itself, so the crop
        // pixel there comes through unchanged.
        assertEquals(crop.getPixel(x, y), effects.lineBlurBitmap.getPixel(x, y));
        assertTrue(Color.alpha(overlay().getPixel(width / 5, height / 4)) < 10);
        assertEquals(255, Color.alpha(overlay().getPixel(width - 2, height - 2)));

        // Pressing near the slider's left end sets a small radius. The outline shows while the
        // finger is down and hides when it lifts.
        Screens.touch(radius, MotionEvent.ACTION_DOWN, 5, radius.getHeight() / 2f);
        assertEquals(View.VISIBLE, outline.getVisibility());
        int small = radius.getProgress();
        assertTrue(small < height / 8);
        // 35 px beyond the small circle's edge the overlay is opaque again, which shows the clear
        // area shrank with the radius.
        assertEquals(255, Color.alpha(overlay().getPixel(width / 5 + small + 35, height / 4)));
        Screens.touch(radius, MotionEvent.ACTION_UP, 5, radius.getHeight() / 2f);
        assertEquals(View.GONE, outline.getVisibility());

        ((SeekBar) effects.findViewById(R.id.overlay_transparency)).setProgress(99);
        // A transparency progress of 99 must come out as an image alpha of 100.
        assertEquals(100, ((ImageView) effects.findViewById(R.id.overlay_image)).getImageAlpha());
    }

    @Test
    public void eachEffectChangesThePhotoInItsOwnWay() throws Exception {
        open();
        Bitmap crop = CropActivity.sourceBitmap;
        int row = crop.getHeight() / 2;
        int edge = 0;
        // Walks along the middle row to the first exact yellow pixel, which is the subject's left
        // edge.
        while (crop.getPixel(edge, row) != TestPhotos.SUBJECT) {
            edge++;
        }

        // simple: the one-pixel step into the subject becomes a slope.
        int step = Color.green(crop.getPixel(edge, row)) - Color.green(crop.getPixel(edge - 1, row));
        Bitmap simple = effects.simpleBlurBitmap;
        assertTrue(Color.green(simple.getPixel(edge, row)) - Color.green(simple.getPixel(edge - 1, row)) < step / 10);

        // line: sharp at its centre, streaked away from it.
        Bitmap line = effects.lineBlurBitmap;
        // With no touch yet, the line centre sits at the middle of the crop, so that pixel is
        // unchanged while one up and to the left is streaked.
        assertEquals(crop.getPixel(crop.getWidth() / 2, row), line.getPixel(crop.getWidth() / 2, row));
        assertNotEquals(crop.getPixel(edge - 1, crop.getHeight() / 4), line.getPixel(edge - 1, crop.getHeight() / 4));

        // glass: every pixel is one from at most 10 px away, and not all in place.
        Bitmap glass = effects.glassBlurBitmap;
        int moved = 0;
        // For 30 pixels around the edge, each glass pixel must match some crop pixel within a 21 x
        // 21 window, and more than 5 of them must differ from the pixel in their own place.
        for (int x = edge - 15; x < edge + 15; x++) {
            int colour = glass.getPixel(x, row);
            boolean near = false;
            for (int dx = -10; dx <= 10 && !near; dx++) {
                for (int dy = -10; dy <= 10 && !near; dy++) {
                    near = crop.getPixel(x + dx, row + dy) == colour;
                }
            }
            assertTrue(near);
            moved += colour == crop.getPixel(x, row) ? 0 : 1;
        }
        assertTrue(moved > 5);

        // box: the subject's edge becomes an even ramp 41 px wide.
        Bitmap box = effects.boxBlurBitmap;
        // 21 px left of the edge is outside the ramp, so its green stays within 2. At the edge
        // itself the box average comes out near the midpoint between the background green and 255.
        assertEquals(Color.green(crop.getPixel(edge - 21, row)), Color.green(box.getPixel(edge - 21, row)), 2);
        int half = (Color.green(crop.getPixel(edge - 1, row)) + 255) / 2;
        assertEquals(half, Color.green(box.getPixel(edge, row)), 8);

        // pixel: cells of 10 px, each one colour.
        Bitmap pixel = effects.pixelBlurBitmap;
        for (int x = 0; x < 10; x++) {
            // Walks a diagonal across one 10 x 10 cell, from its bottom-left to its top-right
            // pixel, and each must equal the cell's first. The next cell along row 0 must differ.
            assertEquals(pixel.getPixel(0, row - row % 10), pixel.getPixel(x, row - row % 10 + 9 - x));
        }
        assertNotEquals(pixel.getPixel(0, 0), pixel.getPixel(10, 0));
    }
}
