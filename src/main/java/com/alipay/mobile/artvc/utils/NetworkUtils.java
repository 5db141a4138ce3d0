package com.alipay.mobile.artvc.utils;

import android.content.Context;

import com.alipay.mobile.artvc.utilities.AppCommonUtility;

public class NetworkUtils {
    /**
     * 0 none, 1 wifi, 2 mobile (AppCommonUtility.adapteNetwork of the current state).
     */
    public static int getNetworkType(Context context) {
        return AppCommonUtility.adapteNetwork(AppCommonUtility.getCurrentState(context));
    }
}
