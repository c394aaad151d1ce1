/*
 * Stand-in for the support library's fragment manager under its obfuscated name, which no
 * registry serves. It carries support-v4 r7's FragmentManager to the pager adapter.
 */
package android.support.v4.b;

import android.support.v4.app.FragmentManager;

public class r {

    final FragmentManager manager;

    public r(FragmentManager manager) {
        this.manager = manager;
    }
}
