/*
 * Sends messages to android.util.Log under the tag given at construction, logging any object by
 * its String.valueOf form.
 */
package com.fenvatro.tools;

import android.util.Log;

/**
 * The app's log: messages go to android.util.Log under one tag.
 */
public class LogCommon {
    private final String tag;

    public LogCommon(String tag) {
        this.tag = tag;
    }

    public void d(Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void e(Object msg) {
        if (msg instanceof Throwable) {
            // A throwable is logged by its message, with a null message shown as "null", and with
            // its stack trace.
            Log.e(tag, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
