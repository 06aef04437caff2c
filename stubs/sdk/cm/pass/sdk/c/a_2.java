// Stand-in for the CMCC one-click login SDK (not served; obfuscated name kept): its login helper.
package cm.pass.sdk.c;

import android.content.Context;

public class a_2 {
    private static a_2 instance;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Clears the cached one-click login; this stand-in never logs in, so none is held. */
    public void a() {
    }
}
