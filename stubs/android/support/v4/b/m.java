/*
 * Stand-in for the support library's fragment under its obfuscated name, which no registry
 * serves. It is support-v4 r7's Fragment with the getContext() that r7 lacks.
 */
package android.support.v4.b;

import android.content.Context;
import android.support.v4.app.Fragment;

public class m extends Fragment {

    public Context getContext() {
        return getActivity();
    }
}
