/*
 * Stand-in for the support library's fragment pager adapter under its obfuscated name, which no
 * registry serves. It hands on to support-v4 r7's FragmentPagerAdapter: a(int) is the page's
 * fragment, b() the page count and b(int) the page title.
 */
package android.support.v4.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class w extends FragmentPagerAdapter {

    public w(r fragmentManager) {
        super(fragmentManager.manager);
    }

    public abstract m a(int position);

    public abstract int b();

    public abstract CharSequence b(int position);

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return b(position);
    }
}
