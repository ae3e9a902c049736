/*
 * Holds one Activity in a static field, returned as is by get().
 */
package siren.ocean.recognize;

import android.app.Activity;

public class AppContext {

    public static Activity app;

    public static Activity get() {
        return app;
    }
}
