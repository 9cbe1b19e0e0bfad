/*
 * Stand-in for an internal helper of Google's ad SDK, which is not rebuilt here: runOnUiThread runs
 * the runnable on the main thread, at once when called there, else posted to the main looper.
 */
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzhu {

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
