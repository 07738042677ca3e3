/* Stand-in for the Crashlytics crash reporting service (not rebuilt, see README); it reports nothing. */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
