package com.jalvira.bdsaver;

import android.util.Log;

import util.helper;

/**
 * The default uncaught-exception handler: logs the crash under its tag and to the app log, then
 * hands it on to the handler that was in place before (the system's, which ends the process).
 */
class CrashReporter implements Thread.UncaughtExceptionHandler {

    final String tag;
    final Thread.UncaughtExceptionHandler previous;

    CrashReporter(String tag) {
        this.tag = tag;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // onCreate installs a new reporter each time; chaining to an older reporter would log the
        // same crash twice.
        this.previous = current instanceof CrashReporter ? ((CrashReporter) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        String trace = Log.getStackTraceString(e);
        Log.e(tag, thread.getName() + ": " + trace);
        try {
            helper.appendLog(trace);
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
