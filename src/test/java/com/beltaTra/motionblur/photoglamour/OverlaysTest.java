/*
 * Starts each test by fitting a 600x400 photo in CropGlamaourActivity and pressing done. That step
 * opens SelectOverlaysActivity, built from the crop's intent. Its ViewPager holds overlay pages,
 * and the grid on each holds 15 thumbnails. Tapping one opens AdjustEffectsActivity with the
 * category name and overlay number as extras. The tests check how the photo and overlay are
 * composed, erasing by touch, the radius and transparency sliders, saving to the share screen, and
 * the page strip's titles and style.
 */
package com.beltaTra.motionblur.photoglamour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.Screens;
import com.beltaTra.motionblur.TestPhotos;
import com.beltaTra.motionblur.blureffects.ShareActivityNew;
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
public class OverlaysTest {

    SelectOverlaysActivity overlays;
    ViewPager pager;

    @Before
    public void cropPhoto() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OptionActivity.sharedBitmap = TestPhotos.make(600, 400);
        CropGlamaourActivity crop = Robolectric.buildActivity(CropGlamaourActivity.class).setup().get();
        // Fitted to the 320x470 screen: wide enough, too short, so scaled to the height.
        Bitmap fitted = ((BitmapDrawable) ((ImageView) ((View) crop.findViewById(R.id.cropimage))
                .findViewById(com.edmodo.cropper.R.id.ImageView_image)).getDrawable()).getBitmap();
        assertEquals(470, fitted.getHeight());
        // The scale is 470 / 400 = 1.175, so the width becomes 600 * 1.175 = 705.
        assertEquals(705, fitted.getWidth());
        crop.findViewById(R.id.done_crop).performClick();
        // Done finishes the crop screen and starts the overlay chooser.
        assertTrue(crop.isFinishing());
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(SelectOverlaysActivity.class.getName(), next.getComponent().getClassName());
        // Built from the crop's intent so its extras reach the chooser.
        overlays = Robolectric.buildActivity(SelectOverlaysActivity.class, next).setup().get();
        pager = overlays.findViewById(R.id.vpPager);
    }

    GridView page(int position) {
        // Jumps without smooth scrolling, then idles so the page's views are made before the
        // search.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The pager keeps neighbouring pages laid out beside the current one; the page whose
            // left edge equals the scroll offset is the one on screen.
            if (child.getLeft() == pager.getScrollX() && child.findViewById(R.id.gridView) != null) {
                return child.findViewById(R.id.gridView);
            }
        }
        throw new AssertionError("no grid on page " + position);
    }

    /**
     * Taps thumbnail number (1 to 15) of a page and returns the screen it opens.
     */
    Intent choose(int position, int number) throws Exception {
        GridView grid = page(position);
        assertEquals(15, grid.getChildCount());
        // Thumbnail numbers start at 1 and grid positions at 0, so number 5 is child 4.
        grid.performItemClick(grid.getChildAt(number - 1), number - 1, 0);
        return Screens.waitForNextScreen(overlays);
    }

    int colourOf(int drawable) {
        // The top-left pixel of a drawable identifies which overlay the adjust screen loaded.
        return BitmapFactory.decodeResource(overlays.getResources(), drawable).getPixel(0, 0);
    }

    Bitmap overlayOf(AdjustEffectsActivity adjust) {
        return ((BitmapDrawable) ((ImageView) adjust.findViewById(R.id.overlay_image)).getDrawable()).getBitmap();
    }

    @Test
    public void cropAGridTapAndDoneSaveThePhotoWithTheOverlay() throws Exception {
        assertFalse(overlays.getActionBar().isShowing());
        Intent chosen = choose(2, 5);
        // Page 2, thumbnail 5 gives the "color" category and overlay number 5.
        assertEquals("color", chosen.getStringExtra("categoryname"));
        assertEquals(5, chosen.getIntExtra("selectedOverlayNumber", 0));
        AdjustEffectsActivity adjust = Robolectric.buildActivity(AdjustEffectsActivity.class, chosen).setup().get();

        View picture = adjust.findViewById(R.id.complete_image);
        assertEquals(320, picture.getWidth());
        Bitmap composed = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(composed));
        Bitmap photo = ((BitmapDrawable) ((ImageView) adjust.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        int centre = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        // At the photo's centre the composed green stays within 3 of the photo's, while the corner
        // at (2, 2) differs because of the overlay.
        assertEquals(Color.green(centre), Color.green(composed.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)), 3);
        assertEquals(colourOf(R.drawable.m5), overlayOf(adjust).getPixel(2, 2));
        assertNotEquals(photo.getPixel(2, 2), composed.getPixel(2, 2));

        // A tap at (60, 50) erases the overlay there to almost transparent, while its centre stays
        // fully opaque.
        Screens.tap(adjust.findViewById(R.id.overlay_image), 60, 50);
        assertTrue(Color.alpha(overlayOf(adjust).getPixel(60, 50)) < 10);
        assertEquals(255, Color.alpha(overlayOf(adjust).getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));

        // Lets the main looper's delayed work run before done is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        adjust.findViewById(R.id.done).performClick();
        Intent share = Screens.waitForNextScreen(adjust);
        assertEquals(ShareActivityNew.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("uri"));
        assertEquals(adjust.getString(R.string.app_name), saved.getParentFile().getName());
        // The saved picture keeps the photo's width and sits in a folder named after the app.
        assertEquals(photo.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertEquals(adjust.getString(R.string.image_save) + "-" + saved, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSaveSaysSoAndOpensNoShareScreen() throws Exception {
        Screens.assertSaveFails(Robolectric.buildActivity(AdjustEffectsActivity.class, choose(0, 1)).setup().get(), R.id.done);
    }

    @Test
    public void pagesAreTitledFromTheArrayInTheStripsFont() {
        String[] titles = overlays.getResources().getStringArray(R.array.allfragments);
        // Five pages, each titled from the allfragments array in order.
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        View strip = overlays.findViewById(R.id.pager_header);
        // Child 1 of the strip is the current page's title: bold and 20 px.
        TextView title = (TextView) ((ViewGroup) strip).getChildAt(1);
        assertEquals(titles[0], title.getText().toString());
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle() & Typeface.BOLD);
        assertEquals(20f, title.getTextSize(), 0.01f);
        Bitmap drawn = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(drawn));
        assertEquals("the indicator under the current title", Color.WHITE,
                drawn.getPixel((title.getLeft() + title.getRight()) / 2, strip.getHeight() - 1));
    }

    @Test
    public void theCategoryAndNumberChooseTheOverlayAndSlidersShapeIt() throws Exception {
        String[] categories = {"magic", "shiny", "color", "season", "out"};
        for (int position = 0; position < 5; position++) {
            // Picks numbers 9 to 13 on pages 0 to 4, checking each page's category name.
            Intent chosen = choose(position, position + 9);
            assertEquals(categories[position], chosen.getStringExtra("categoryname"));
            assertEquals(position + 9, chosen.getIntExtra("selectedOverlayNumber", 0));
        }
        AdjustEffectsActivity shiny = Robolectric.buildActivity(AdjustEffectsActivity.class,
                choose(1, 14)).setup().get();
        assertEquals(colourOf(R.drawable.shiny14), overlayOf(shiny).getPixel(2, 2));
        AdjustEffectsActivity colour = Robolectric.buildActivity(AdjustEffectsActivity.class,
                choose(2, 9)).setup().get();
        // Colour number 9 loads m8's pixels.
        assertEquals("there is no m9: the ninth colour is m8", colourOf(R.drawable.m8), overlayOf(colour).getPixel(2, 2));

        Bitmap overlay = overlayOf(colour);
        int middle = overlay.getWidth() / 2;
        int height = overlay.getHeight();
        SeekBar radius = colour.findViewById(R.id.seekbar);
        assertEquals(height / 2, radius.getMax());
        // The radius slider reaches half the overlay's height and starts at a quarter: for a 400
        // px overlay, max 200 and progress 100.
        assertEquals(height / 4, radius.getProgress());
        radius.setProgress(height / 2);
        // At full radius the row height / 8 from the top, 50 for 400 px, is already under half
        // opacity.
        assertTrue(Color.alpha(overlayOf(colour).getPixel(middle, height / 2 - height * 3 / 8)) < 128);
        ((SeekBar) colour.findViewById(R.id.overlay_transparency)).setProgress(49);
        // Transparency progress 49 gives an image alpha of 50.
        assertEquals(50, ((ImageView) colour.findViewById(R.id.overlay_image)).getImageAlpha());
        colour.findViewById(R.id.back).performClick();
        assertTrue(colour.isFinishing());
    }
}
