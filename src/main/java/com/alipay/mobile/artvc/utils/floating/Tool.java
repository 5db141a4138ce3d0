/*
 * Converts a size for the floating window into pixels, scaled by the device's display density.
 */
package com.alipay.mobile.artvc.utils.floating;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;

public class Tool {
    private static final String TAG="floatingManager" + ":" + "Tool";
    public static int get_dp(int px) {
        float dp=0;
        // Doubles the input and adds 0.5, then scales by density: up to 3 by 0.75, above 3.5 by
        // 1.25, otherwise unchanged. For example, 118 at density 3 gives 236.5 × 0.75 = 177.375,
        // truncated to 177.
        dp=px*(float)2 + (float)0.5;
        float status_bar_height = ContextUtility.getContext().getApplicationContext().getResources().getDisplayMetrics().density;
        Log.I(TAG,"density = " + status_bar_height);
        if(status_bar_height <= 3){
            dp=(float)(dp*0.75);
            Log.I(TAG,"dp * 0.75");
        }else if(status_bar_height > 3.5){
            dp=(float)(dp*1.25);
            Log.I(TAG,"dp * 1.25");
        }
        Log.I(TAG,"px = " + px + " dp = " + dp);
        return (int)dp;
    }
}
