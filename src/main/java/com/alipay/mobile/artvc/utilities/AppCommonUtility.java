/*
 * Static helpers shared by the rest of the library: permission checks, debug-build detection,
 * network state, app and device details, and values read from the manifest's meta-data. Most
 * methods catch their own failures and return false, null or -1 instead of throwing. Methods
 * without a Context argument read it from ContextUtility, so setContext must run first.
 * getCurrentState and adapteNetwork work as a pair: the first reports -1, 0 or 1, and the second
 * maps those codes to another numbering.
 */
package com.alipay.mobile.artvc.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.alipay.mobile.artvc.log.Log;

public class AppCommonUtility {
    /**
     * 适配网络状态
     */
    public static final int TYPE_NONE = -1;
    public final static int TYPE_MOBILE = 0;
    public final static int TYPE_WIFI = 1;

    //客户端类型
    public final static int CLIENT_TYPE_IOS=1;
    public final static int CLIENT_TYPE_ANDROID=2;
    public final static int CLIENT_TYPE_WEB=3;
    public final static int CLIENT_TYPE_TG=4;
    public final static int CLIENT_TYPE_DG=5;

    private static final String TAG = "AppCommonUtility";

    /**
     * On Android 6.0 (M) and later the check runs against this process's pid and uid, which
     * reflects runtime grants. On older releases it asks PackageManager whether the package holds
     * the permission. A missing context or any throwable yields false.
     */
    public static boolean hasPermission(String permission) {
        Context context = ContextUtility.getContext();
        if (context == null) {
            return false;
        }

        boolean isEnabled = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.D(TAG, "> 23, hasPermission permission: " + permission + ", enter");
            }
            int ret = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ret = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
                Log.D(TAG, "> 23, hasPermission permission: " + permission + ", ret: " + ret);
                if (PackageManager.PERMISSION_GRANTED != ret) {
                    isEnabled = false;
                } else {
                    isEnabled = true;
                }
            } else {
                ret = context.getPackageManager().checkPermission(permission, context.getPackageName());
                if (PackageManager.PERMISSION_GRANTED != ret) {
                    isEnabled = false;
                } else {
                    isEnabled = true;
                }
            }
        }
        catch (Throwable e) {
            Log.E(TAG, e, "take it easy, os rejected this operation");
            isEnabled = false;
        }

        return isEnabled;
    }

    /**
     * Throws AssertionError directly instead of using the assert keyword, so the check runs
     * whether or not Java assertions are enabled.
     */
    public static void assertIsTrue(boolean value) {
        if (!value) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id="
                + Thread.currentThread().getId() + "]";
    }

    /**
     * Cached debuggable flag. Null means it has not been read yet, and the first successful
     * isDebug call fills it.
     */
    private static Boolean isDebug;
    public static void logDeviceInfo(String tag) {
        Log.D(tag, "Android SDK: " + Build.VERSION.SDK_INT + ", Release: " +
                Build.VERSION.RELEASE + ", Brand: " + Build.BRAND + ", Device: "
                + Build.DEVICE + ", Id: " + Build.ID +
                ", Hardware: " + Build.HARDWARE + ", Manufacturer: "
                + Build.MANUFACTURER + ", Model: " + Build.MODEL + ", Product: " + Build.PRODUCT
        );
    }

    public static boolean isDebug() {
        boolean ret = false;
        try {
            // If reading fails, for example because no context is set yet, the exception is
            // swallowed and false is returned. The cache stays null, so the next call tries again.
            if (isDebug == null) {
                Context context = ContextUtility.getContext();
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }

            ret = isDebug;
        } catch (Exception ex) {
        }

        return ret;
    }

    // 网络类型，-1，断网；1，wifi；0，移动网络
    public static int getCurrentState(Context context){
        // -1 covers both the case with no active network and the case where the active network is
        // not available. Only type 1, ConnectivityManager.TYPE_WIFI, counts as wifi. Every other
        // type, ethernet included, is reported as 0.
        int currentState = -1;
        if(context != null){
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if(info!=null && info.isAvailable()){
                int type = info.getType();
                if(1 == type)
                    currentState = TYPE_WIFI;
                else
                    currentState = TYPE_MOBILE;
            }
        }

        return currentState;
    }
    /**
     * Returns true as soon as any network reports CONNECTED. A null context, service or network
     * array gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info == null) {
                    return false;
                } else {
                    for(int i = 0; i < info.length; ++i) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }

                    return false;
                }
            }
        }
    }

    /**
     * Returns the versionName, or null when it can't be read. A null context also gives null,
     * because the call sits inside the try.
     */
    public static String getAppVersion(Context context){
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;

        } catch (Exception e) {
            Log.E(TAG,"getAppVersion failed, " + e.getMessage());
        }
        return version;
    }

    public static String getModel(){
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns an empty string in every case, and the two log lines only record that.
     */
    public static String getAlipayUid(){
        String alipayUid = "";
        Log.I(TAG,"getAlipayUid inalipay=false");
        Log.I(TAG,"AlipayUserInfo.getUserId() return="
                + alipayUid);
        return alipayUid;
    }


    /**
     * Each of the three getters below reads one manifest meta-data key and returns null when that
     * key is absent or empty.
     */
    @Region("mpaas")
    public static String getSeverAddress() {
        return getMetaDataFromManifest("artvc_ws_addr");
    }

    @Region("mpaas")
    public static String getMpaasWorksapceId() {
        return getMetaDataFromManifest("workspaceId");
    }

    @Region("mpaas")
    public static String getMpaasAppid() {
        return getMetaDataFromManifest("mobilegw.appid");
    }

    private static final String METADATA_APPID = "mobilegw.appid";
    private static final String METADATA_SERVER_ADDR = "artvc_ws_addr";
    private static final String METADATA_WORKSPACE_ID = "workspaceId";
    /**
     * Reads the application's meta-data bundle. An empty string is turned into null, so callers
     * see null for both absent and empty values. A missing bundle or a failed lookup is logged and
     * also gives null.
     */
    private static String getMetaDataFromManifest(String key) {
        String value = null;
        try {
            ApplicationInfo info = ContextUtility.getContext().getPackageManager()
                    .getApplicationInfo(ContextUtility.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            value = metaData.getString(key);
            if (value != null && value.length() == 0) {
                value = null;
            }
        } catch(Exception e) {
            Log.E(TAG, "getMetaDataFromManifest exception, key = " + key + ", exception = " + e.getMessage());
            value = null;
        }

        return value;
    }

    /**
     * 适配网络类型的数值
     */
    public static int adapteNetwork(int type){
        // Maps getCurrentState codes to another numbering: -1 (none) becomes 0, 1 (wifi) stays 1,
        // 0 (mobile) becomes 2, and any other input becomes 3. For example, a mobile connection
        // gives getCurrentState 0, and adapteNetwork(0) then returns 2.
        int ret;
        if(TYPE_NONE == type){
            ret = 0;
        }else if(TYPE_WIFI == type){
            ret = 1;
        }else if(TYPE_MOBILE == type){
            ret = 2;
        }else{
            ret = 3;
        }
        return ret;
    }

    /**
     * 客户端类型
     */
    public static int getClientType(){
        return CLIENT_TYPE_ANDROID;
    }

    @Region("mpaas")
    public static String getMpaasVersion() {
        return null;
    }

    public static String getWebrtcVersion() {
        return "m91";
    }

}
