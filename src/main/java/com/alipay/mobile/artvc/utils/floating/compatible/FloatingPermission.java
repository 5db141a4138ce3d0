/*
 * Reports whether the app may draw overlay windows. On Android P (API 28) and later it asks
 * Settings.canDrawOverlays and maps the answer to OK or NO_PERMISSION; on older releases it skips
 * the check and returns NOT_SUPPORTED.
 */
package com.alipay.mobile.artvc.utils.floating.compatible;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.alipay.mobile.artvc.log.Log;

public class FloatingPermission {
    private static final String TAG = "APMFloatingManagerPermission";
    /**
     * NOT_SUPPORTED means no check was made, not that the permission was refused.
     */
    public static enum Permission {
        NOT_SUPPORTED,
        NO_PERMISSION,
        OK
    }

    public static Permission checkFloatingWindowPermission(Context context) {
        Boolean permission = false;
        Log.I(TAG,"SDK_INT="+android.os.Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Settings.canDrawOverlays(context)) {
                return Permission.OK;
            }else {
                return Permission.NO_PERMISSION;
            }
        } else {
            Log.I(TAG,"permission:NOT_SUPPORTED");
            return Permission.NOT_SUPPORTED;
        }
    }
}
