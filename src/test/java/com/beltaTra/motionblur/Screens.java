package com.beltaTra.motionblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * What a finger and the passing time do to a screen.
 */
public class Screens {

    public static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with no meta keys.
        long now = SystemClock.uptimeMillis();
        // Dispatching goes through the view's own touch handling, as a real finger would.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Lets background work and the main looper run until done holds, for ten seconds at most.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The wait is 1000 × 10 ms, so 10 s. When time runs out it returns without failing, so
        // callers assert after it.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs tasks posted to the main thread, such as results handed back from
            // background work.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Intent waitForNextScreen(Activity activity) throws InterruptedException {
        // peek leaves the intent queued, and the get below takes it off the queue.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Puts a file where the app's picture folder belongs, so that saving fails as on a full or
     * unmounted storage, then taps done: the screen must say so and open no share screen.
     */
    public static void assertSaveFails(Activity activity, int done) throws IOException, InterruptedException {
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        // The parent must exist before a plain file can be created in the folder's place.
        folder.getParentFile().mkdirs();
        // An empty file at the folder's path stops the folder from being created there.
        new FileOutputStream(folder).close();
        activity.findViewById(done).performClick();
        String failed = activity.getString(R.string.save_failed);
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // Null means no screen was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
