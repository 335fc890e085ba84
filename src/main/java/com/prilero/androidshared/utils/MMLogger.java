/*
 * Routes log messages by the global test mode: TEST prints timestamped lines to standard output,
 * DEVELOPMENT writes to the Android log, and any other mode discards them. Errors take an optional
 * exception, of which only the first is used. When that exception has a cause, the cause's message
 * is reported, otherwise its own message.
 */
package com.prilero.androidshared.utils;

import android.util.Log;

import com.prilero.androidshared.tests.TestAdapter;

import java.util.Date;

/**
 * For test mode deployments, refer to logForTestMode(..) method.
 *
 */
public class MMLogger {
    public static final String LOG_TAG = "XeroxCourier";

    public static void logInfo(String tag, String msg){
        // Info messages are dropped outside TEST and DEVELOPMENT.
        switch (TestAdapter.testMode) {
            case TEST:
                logForTestMode(tag, String.format("%s", msg));
                break;
            case DEVELOPMENT:
                Log.d(tag, String.format("%s", msg));
                break;
            default:
                break;
        }
    }

    /**
     * Varargs lets logInfo call this without an exception; a null or empty array prints the plain
     * line format.
     */
    private static void logForTestMode(String tag, String msg, Exception... e){
        Exception ex = null;

        if (e != null && e.length != 0){
            ex = e[0];
        }

        if (ex == null){
            System.out.println(String.format("%s - %s - %s",
                    new Date().toString(),
                    tag, msg));
        }else {
            System.out.println(String.format("%s - %s - %s  Error message = %s",
                    new Date().toString(),
                    tag, msg, ex.getCause() == null ? ex.getMessage() : ex.getCause().getMessage()));
        }
    }

    public static void logError(String tag, String msg, Exception... e){
        switch (TestAdapter.testMode) {
            case TEST:
                logForTestMode(tag, msg, e);
                break;
            case DEVELOPMENT:
                Exception ex = null;

                if (e != null && e.length != 0){
                    ex = e[0];
                }

                if (ex == null){
                    // With no exception the message part is left blank and the text says so
                    // explicitly.
                    Log.e(tag, String.format("%s  Error message = %s  Exception e is null.  ", msg, ""));
                } else{
                    Log.e(tag, String.format("%s  Error message = %s", msg, ex.getCause() == null ? ex.getMessage() : ex.getCause().getMessage()));
                }
                break;
            default:
                break;
        }
    }
}
