// Stand-in for the SDK maker's foreground watcher (com.alipay.mobile.common.fgbg.ProcessFgBgWatcher): the process
// counts as foreground while its importance is IMPORTANCE_FOREGROUND; while callbacks are registered it checks that
// once a second on the main looper and calls them when it changes (no activity name is known, so it passes null).
package com.alipay.mobile.common.fgbg;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessFgBgWatcher {
    private static final ProcessFgBgWatcher instance = new ProcessFgBgWatcher();
    private static final long CHECK_INTERVAL_MS = 1000;

    private final List<FgBgCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean lastForeground;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            boolean foreground = isProcessForeground(null);
            if (foreground != lastForeground) {
                lastForeground = foreground;
                for (FgBgCallback callback : callbacks) {
                    if (foreground) {
                        callback.onMoveToForeground(null);
                    } else {
                        callback.onMoveToBackground(null);
                    }
                }
            }
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public static ProcessFgBgWatcher getInstance() {
        return instance;
    }

    public synchronized void registerCallback(FgBgCallback callback) {
        if (callbacks.isEmpty()) {
            lastForeground = isProcessForeground(null);
            handler.postDelayed(check, CHECK_INTERVAL_MS);
        }
        callbacks.add(callback);
    }

    public synchronized void unregisterCallback(FgBgCallback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty()) {
            handler.removeCallbacks(check);
        }
    }

    /**
     * Reads this process's own importance; the context is not needed for that.
     */
    public boolean isProcessForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public interface FgBgCallback {
        void onMoveToForeground(String activityName);

        void onMoveToBackground(String activityName);
    }
}
