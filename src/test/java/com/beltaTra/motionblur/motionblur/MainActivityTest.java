/*
 * Exercises the motion-blur editing screen under Robolectric, starting each test with a 600x400
 * test photo already placed in OptionActivity.sharedBitmap. The helpers send touches to the
 * DrawerView and redraw it after each one, and they click views and then idle the main looper so
 * that posted work runs. The tests walk the flow: instruction panels, tracing an outline, dragging
 * it, selecting, sliders, undo and back, and saving. Along the way they check header text, view
 * visibility, the child count of lay_touch and the saved file and toast. The last test calls
 * ImageUtils directly.
 */
package com.beltaTra.motionblur.motionblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.Screens;
import com.beltaTra.motionblur.TestPhotos;
import com.beltaTra.motionblur.blureffects.ShareActivityNew;
import com.beltaTra.motionblur.motionblur.bitmaps.ImageUtils;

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
public class MainActivityTest {

    /**
     * Reassigned by start(), so a second start() in a test points these fields at the new
     * activity.
     */
    MainActivity activity;
    DrawerView drawer;
    /**
     * The centre of the subject on the screen.
     */
    float centerX;
    /**
     * Half the drawer's measured size, taken after setup() has laid out the views; on a 320 px
     * wide screen centerX is 160.
     */
    float centerY;

    @Before
    public void openWithPhoto() {
        // Storage must read as mounted before the activity starts, because the save test expects
        // the picture under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The static bitmap is set before start() builds the activity, so the photo is in place
        // when the screen opens.
        OptionActivity.sharedBitmap = TestPhotos.make(600, 400);
        start();
    }

    void start() {
        // setup() runs create, start and resume and lays the views out, so the drawer has a real
        // width and height below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The snapshot the magnifier shows is taken a second after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer = activity.findViewById(R.id.draw);
        centerX = drawer.getWidth() / 2f;
        centerY = drawer.getHeight() / 2f;
        // One draw right after start so onDraw handles the starting state before any touch
        // arrives.
        redraw();
    }

    /**
     * What the screen does after every change: DrawerView moves on in onDraw.
     */
    void redraw() {
        // The canvas is thrown away; only the side effects of onDraw matter here.
        drawer.draw(new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    void touch(int action, float x, float y) {
        // Every event is followed by a draw, because the view acts on the touch when onDraw runs.
        Screens.touch(drawer, action, x, y);
        redraw();
    }

    /**
     * Traces a square of 80 px around the subject's centre, closing near its start.
     */
    void traceOutline() {
        touch(MotionEvent.ACTION_DOWN, centerX - 40, centerY - 40);
        touch(MotionEvent.ACTION_MOVE, centerX + 40, centerY - 40);
        touch(MotionEvent.ACTION_MOVE, centerX + 40, centerY + 40);
        touch(MotionEvent.ACTION_MOVE, centerX - 40, centerY + 40);
        // The last point is 15 px below the start corner rather than on it, so the outline must
        // count as closed without meeting its start exactly.
        touch(MotionEvent.ACTION_MOVE, centerX - 40, centerY - 25);
        touch(MotionEvent.ACTION_UP, centerX - 40, centerY - 25);
    }

    void drag(float dx, float dy) {
        // Drags from the centre through a midpoint: drag(80, 40) passes (centerX + 40, centerY +
        // 20) and ends at (centerX + 80, centerY + 40).
        touch(MotionEvent.ACTION_DOWN, centerX, centerY);
        touch(MotionEvent.ACTION_MOVE, centerX + dx / 2, centerY + dy / 2);
        touch(MotionEvent.ACTION_MOVE, centerX + dx, centerY + dy);
        touch(MotionEvent.ACTION_UP, centerX + dx, centerY + dy);
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling lets handlers posted by the click run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String header() {
        return ((TextView) activity.findViewById(R.id.txt_header)).getText().toString();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    int layers() {
        // Each selection or move adds one child here: 1 after selecting, 2 after btn_move.
        return ((ViewGroup) activity.findViewById(R.id.lay_touch)).getChildCount();
    }

    /**
     * Releases a slider the way a finger does, which rebuilds the layers.
     */
    void slide(int id) {
        View bar = activity.findViewById(id);
        // Taps a third of the way along the bar, at half its height.
        Screens.tap(bar, bar.getWidth() / 3f, bar.getHeight() / 2f);
    }

    /**
     * Outline, drag and selection, with the first-run instructions closed on the way.
     */
    void select() {
        traceOutline();
        // Closes the second to fourth instruction panels only; the first, lay_ins, is left for the
        // caller to close or not.
        tap(R.id.lay_done2);
        drag(80, 40);
        tap(R.id.lay_done3);
        tap(R.id.click);
        tap(R.id.lay_done4);
    }

    @Test
    public void outlineDragAndSelectionSaveAPictureWithTheCopies() throws Exception {
        // The latest task on the main looper must be due within a minute, so the start leaves no
        // long timer behind.
        assertTrue("the start leaves nothing waiting for long", shadowOf(Looper.getMainLooper())
                .getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 60_000);
        assertEquals(View.VISIBLE, visibility(R.id.lay_ins));
        tap(R.id.lay_done);
        assertEquals(View.GONE, visibility(R.id.lay_ins));

        traceOutline();
        assertEquals(activity.getString(R.string.move_path), header());
        assertEquals(View.VISIBLE, visibility(R.id.lay_ins2));
        tap(R.id.lay_done2);

        drag(80, 40);
        assertEquals(activity.getString(R.string.in3), header());
        // The moved points equal the raw outline points plus the drag, 80 across and 40 down.
        assertEquals(80f, drawer.xPoints.get(0) - drawer.rawX.get(0), 0.01f);
        assertEquals(40f, drawer.yPoints.get(0) - drawer.rawY.get(0), 0.01f);
        tap(R.id.lay_done3);

        tap(R.id.click);
        assertEquals(activity.getString(R.string.in4), header());
        assertEquals(1, layers());
        for (int id : new int[]{R.id.lay_seekbar, R.id.lay_save, R.id.btn_move}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        tap(R.id.lay_done4);

        tap(R.id.btn_done);
        // The share screen opens only after the save; its intent carries the saved file's path
        // under "uri".
        Intent share = Screens.waitForNextScreen(activity);
        assertEquals(ShareActivityNew.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("uri");
        assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)),
                new File(path).getParentFile());
        // The toast is the image_save text, a hyphen and the full path.
        assertEquals(activity.getString(R.string.image_save) + "-" + path, ShadowToast.getTextOfLatestToast());

        // The saved picture is the photo fitted to the 320 px wide screen, trimmed of the margins.
        Bitmap saved = BitmapFactory.decodeFile(path);
        // 600x400 fitted to 320 px wide gives 400 * 320 / 600 = 213.3, so 213 rows.
        Bitmap photo = TestPhotos.make(320, 213);
        // The saved picture's top row in screen coordinates, taking it as centred on the subject's
        // centre line.
        int top = Math.round(centerY) - saved.getHeight() / 2;
        // (160, 106) is the middle of the 320x213 picture, where the subject lies.
        assertEquals(TestPhotos.SUBJECT, saved.getPixel(160, 106));
        // 25 px past the subject's sides: the copies lie only the way the outline was dragged.
        int row = Math.round(centerY) + 13 - top;
        // 65 px is the outline's 40 px half-width plus 25; "ahead" lies to the right, the way
        // drag(80, 40) went.
        int ahead = Math.round(centerX) + 65;
        int behind = Math.round(centerX) - 65;
        assertTrue(Color.green(saved.getPixel(ahead, row)) > Color.green(photo.getPixel(ahead, row)) + 20);
        // Behind the subject the green stays within 3 of the plain photo, so no copy landed there.
        assertEquals(Color.green(photo.getPixel(behind, row)), Color.green(saved.getPixel(behind, row)), 3);
    }

    @Test
    public void selectionNeedsAClosedOutlineDraggedOnBothAxes() {
        tap(R.id.lay_done);
        // Selecting before any outline is refused with the draw_path toast.
        tap(R.id.click);
        assertEquals(activity.getString(R.string.draw_path), ShadowToast.getTextOfLatestToast());

        // A diagonal drag, undone, must leave nothing behind for the next one.
        traceOutline();
        tap(R.id.lay_done2);
        drag(80, 40);
        tap(R.id.lay_done3);
        // Undo after the diagonal drag goes back to the outline step; the next trace must start
        // from nothing.
        tap(R.id.btn_Undo);
        traceOutline();
        // The outline's instruction shows again, and its frames can still be drawn.
        assertEquals(View.VISIBLE, visibility(R.id.lay_ins2));
        // Drawing the instruction image into a 1x1 bitmap shows its frames still draw after the
        // undo.
        activity.findViewById(R.id.img_ins2).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // A purely horizontal drag, 80 across and 0 down, is refused at selection: move_path
        // toast, no layer, no slider panel and the drawer still shown.
        drag(80, 0);
        tap(R.id.click);
        assertEquals(activity.getString(R.string.move_path), ShadowToast.getTextOfLatestToast());
        assertEquals(0, layers());
        assertEquals(View.GONE, visibility(R.id.lay_seekbar));
        assertEquals(View.VISIBLE, visibility(R.id.draw));
    }

    @Test
    public void slidersRebuildTheLayersAndUndoAndBackStepBackOneStateAtATime() {
        // With the first instruction open, back closes it and leaves the activity running.
        activity.onBackPressed();
        assertEquals("Back closes the open instruction first", View.GONE, visibility(R.id.lay_ins));
        assertFalse(activity.isFinishing());
        select();
        // Releasing the transparency slider rebuilds the layers but keeps their count at 1;
        // btn_move then adds a second.
        slide(R.id.seekBarTrans);
        assertEquals(1, layers());
        tap(R.id.btn_move);
        assertEquals(2, layers());
        slide(R.id.seekBar);
        assertEquals(2, layers());

        // Each undo removes one layer: first back to 1 with btn_move shown again, then to 0 with
        // the drawer back and the save panel hidden.
        tap(R.id.btn_Undo);
        assertEquals(1, layers());
        assertEquals(View.VISIBLE, visibility(R.id.btn_move));
        tap(R.id.btn_Undo);
        assertEquals(0, layers());
        assertEquals(View.VISIBLE, visibility(R.id.draw));
        assertEquals(View.GONE, visibility(R.id.lay_save));
        assertEquals(activity.getString(R.string.move_path), header());
        // Back from the drag step clears the raw outline and returns to the draw_path header; a
        // further back finishes the activity.
        activity.onBackPressed();
        assertTrue(drawer.rawX.isEmpty());
        assertEquals(activity.getString(R.string.draw_path), header());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The activity leaves "ok" under "yes" in MY_PREFS_NAME once it finishes, and the next
        // start() reads it to skip the instructions.
        assertEquals("ok", activity.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                .getString("yes", null));

        start();
        assertEquals("no instructions once they were seen", View.GONE, visibility(R.id.lay_ins));
    }

    @Test
    public void aStepSliderAtZeroStillMovesAndSelectsWithThreeCopies() {
        select();
        SeekBar steps = activity.findViewById(R.id.seekBar);
        // A tap at x = 0 sets the step slider to 0; the move and selection below must still work
        // at that value.
        Screens.tap(steps, 0, steps.getHeight() / 2f);
        assertEquals(0, steps.getProgress());
        tap(R.id.btn_move);
        assertEquals(2, layers());
        tap(R.id.btn_Undo);
        // Two undos remove the moved layer and the selected one, and a new selection brings the
        // count back to 1.
        tap(R.id.btn_Undo);
        tap(R.id.click);
        assertEquals(1, layers());
    }

    @Test
    public void aFailedSaveSaysSoAndOpensNoShareScreen() throws Exception {
        // Closes the first instruction before select(), which leaves it open.
        tap(R.id.lay_done);
        select();
        Screens.assertSaveFails(activity, R.id.btn_done);
    }

    @Test
    public void imageUtilsTrimsScalesAndPutsTheLogoBottomRight() {
        Bitmap framed = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        framed.setPixel(3, 2, Color.RED);
        framed.setPixel(7, 5, Color.BLUE);
        // Drawn pixels at (3, 2) and (7, 5) bound columns 3 to 7 and rows 2 to 5, so 5x4, with red
        // at the new top-left corner.
        Bitmap trimmed = ImageUtils.trimTransparent(framed);
        assertEquals(5, trimmed.getWidth());
        assertEquals(4, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
        // A bitmap with no visible pixel trims to null.
        assertNull(ImageUtils.trimTransparent(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        Bitmap circle = BitmapFactory.decodeResource(activity.getResources(), R.drawable.circle);
        assertFalse("scaled to its own size", ImageUtils.scaleBitmap(circle, circle.getWidth(), circle.getHeight()).isRecycled());

        Bitmap base = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.WHITE);
        Bitmap logo = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        // The 800x200 logo is halved to 400x100 to fit the 400 px width, so it covers rows 200 to
        // 299: row 199 stays white and (0, 200) is black.
        Bitmap stamped = ImageUtils.overlayBottomRight(base, logo);
        assertEquals(400, stamped.getWidth());
        assertEquals(Color.WHITE, stamped.getPixel(200, 199));
        assertEquals("the wide logo is shrunk to 400x100", Color.BLACK, stamped.getPixel(0, 200));
    }
}
