/*
 * Decides which server environment the client targets. In debuggable builds the constructor
 * queries a content provider at the settings URI built by URLUtility. It compares the first column
 * of the first row with the environment strings from the same class. Non-debug builds skip the
 * query and stay on online. The value is settled once at construction, and getEnv then returns it.
 */
package com.alipay.mobile.artvc.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alipay.mobile.artvc.log.Log;

public class EnvSwitcher {
    public static final int ENV_CASE_ONLINE = 0;        //线上环境
    public static final int ENV_CASE_PRE = 1;           //预发布
    public static final int ENV_CASE_DEV = 2;           //开发环境
    public static final int ENV_CASE_TEST = 3;          //测试环境
    public static final int ENV_CASE_SANDBOX = 4;       //沙箱环境

    private static final String TAG = "EnvSwitcher";

    /**
     * Starts as online and keeps that value when the query returns no rows or fails.
     */
    private int ENV_CASE = ENV_CASE_ONLINE;

    private static final String ENV_SETTING_URI = URLUtility.getEnvUrl(URLUtility.ENV_TYPE.SETTING);
    private static final String ENV_SETTING_ONLINE = URLUtility.getEnvUrl(URLUtility.ENV_TYPE.ONLINE);
    private static final String ENV_SETTING_TEST = URLUtility.getEnvUrl(URLUtility.ENV_TYPE.TEST);
    private static final String ENV_SETTING_DEV = URLUtility.getEnvUrl(URLUtility.ENV_TYPE.DEV);
    private static final String ENV_SETTING_PRE = URLUtility.getEnvUrl(URLUtility.ENV_TYPE.PRE);

    private Context context;

    public EnvSwitcher(Context context) {
        this.context = context;
        if (AppCommonUtility.isDebug()) {
            getValue();
        }
    }

    public int getEnv() {
        return ENV_CASE;
    }

    private void getValue() {
        Cursor ci = null;
        try {
            ci = context.getContentResolver().query(Uri.parse(ENV_SETTING_URI), null, null, null, null);
            if ((ci != null) && (ci.getCount() > 0)) {
                ci.moveToFirst();
                // A null value throws on equals. The catch below logs it, and ENV_CASE stays
                // unchanged.
                String name = ci.getString(0);
                Log.D(TAG, "getValue " + ENV_SETTING_URI + ": " + name);
                if (name.equals(ENV_SETTING_ONLINE)) {
                    ENV_CASE = ENV_CASE_ONLINE;
                } else if (name.equals(ENV_SETTING_DEV)) {
                    ENV_CASE = ENV_CASE_DEV;
                } else if (name.equals(ENV_SETTING_TEST)) {
                    ENV_CASE = ENV_CASE_TEST;
                } else if (name.equals(ENV_SETTING_PRE)) {
                    ENV_CASE = ENV_CASE_PRE;
                } else {
                    ENV_CASE = ENV_CASE_ONLINE;
                }

                Log.D(TAG, "ENV_CASE =  " + ENV_CASE);
            }
        } catch (Exception ex) {
            Log.D(TAG, "getValue failed, " + ex.getMessage());
        }
        finally {
            // The cursor is closed in finally, so it is released on both success and failure.
            if (ci != null) {
                ci.close();
            }
        }
    }

}
