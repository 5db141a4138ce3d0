package com.alipay.mobile.artvc.manager;

import android.content.Context;
import android.os.PowerManager;

import com.alipay.mobile.artvc.log.Log;

/**
 * Proximity wake lock: while held, the screen turns off when something is near the sensor (the
 * phone at the ear). acquire and release may each be called again without effect.
 */
public class MrtcWakeLock {
    private static final String TAG = "MrtcWakeLock";
    private final PowerManager.WakeLock wakeLock;

    public MrtcWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "mrtc:" + TAG);
        // Not reference counted, so one release undoes any number of acquires.
        wakeLock.setReferenceCounted(false);
    }

    public void acquire() {
        Log.I(TAG, "acquire, held = " + wakeLock.isHeld());
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void release() {
        Log.I(TAG, "release, held = " + wakeLock.isHeld());
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
