/*
 * A singleton that init installs as the default handler for uncaught exceptions. Each crash
 * appends a timestamp, the thread name and the stack trace to a file, then goes on to whichever
 * handler was the default before.
 */
package com.fenvatro.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records an uncaught exception in the app's files (crash.log) and hands it on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // Without this check, a second init call would store this as previous and make
        // uncaughtException call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The true opens the file for appending, so crashes accumulate; try-with-resources closes
        // it before the crash is passed on.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            // A failed write is only logged, so the previous handler still runs.
            Log.e("mm", "crash not recorded", e);
        }
        if (previous != null) previous.uncaughtException(thread, ex);
    }
}
