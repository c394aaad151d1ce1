/*
 * Stand-in for the support library's activity base under its obfuscated name, which no registry
 * serves. It hands on to support-v4 r7's FragmentActivity: e() gives its fragment manager and
 * f() a handle on the window's action bar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.b.r;

public class c extends FragmentActivity {

    public r e() {
        return new r(getSupportFragmentManager());
    }

    public a f() {
        return new a(this);
    }

    /**
     * The action bar handle: b() hides the window's action bar.
     */
    public static class a {

        private final Activity activity;

        a(Activity activity) {
            this.activity = activity;
        }

        public void b() {
            activity.getActionBar().hide();
        }
    }
}
