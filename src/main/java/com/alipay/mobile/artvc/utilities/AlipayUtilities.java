/*
 * Works out which of the app's processes the code is running in and returns a short label: "main"
 * for the process named after the package, "lite1" to "lite5" for a process named package plus
 * ":liteN", and null for anything else. getCurrentProcess finds the running process name through
 * ActivityManager and the package name through LauncherApplicationAgent, then compares them
 * without regard to case. ContextUtility must already hold a context before the lookup runs.
 */
package com.alipay.mobile.artvc.utilities;

import android.app.ActivityManager;
import android.content.Context;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.ToolSet;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class AlipayUtilities {

    public static final String MAIN_PROCESS_NAME = "main";
    public static final String LITE_PROCESS_1 = "lite1";
    public static final String LITE_PROCESS_2 = "lite2";
    public static final String LITE_PROCESS_3 = "lite3";
    public static final String LITE_PROCESS_4 = "lite4";
    public static final String LITE_PROCESS_5 = "lite5";
    private static final String TAG = "AlipayUtilities";

    @Region("alipay")
    public static String getCurrentProcess() {
        // Without LauncherApplicationAgent the package name can't be read, so every caller is
        // treated as the main process.
        if (!ToolSet.isLauncherApplicationAgentExists())
            return MAIN_PROCESS_NAME;
        String currProcName = currProcName();
        String mainProcName = mainProcName();
        // A null current name from a failed lookup matches none of the branches and ends in null.
        // Example: package com.example.app with process com.example.app:lite3 gives "lite3", while
        // com.example.app:push gives null.
        if (mainProcName.equalsIgnoreCase(currProcName)) {
            return MAIN_PROCESS_NAME;
        } else if ((mainProcName + ":" + LITE_PROCESS_1).equalsIgnoreCase(currProcName)) {
            return LITE_PROCESS_1;
        } else if ((mainProcName + ":" + LITE_PROCESS_2).equalsIgnoreCase(currProcName)) {
            return LITE_PROCESS_2;
        } else if ((mainProcName + ":" + LITE_PROCESS_3).equalsIgnoreCase(currProcName)) {
            return LITE_PROCESS_3;
        } else if ((mainProcName + ":" + LITE_PROCESS_4).equalsIgnoreCase(currProcName)) {
            return LITE_PROCESS_4;
        } else if ((mainProcName + ":" + LITE_PROCESS_5).equalsIgnoreCase(currProcName)) {
            return LITE_PROCESS_5;
        } else {
            return null;
        }
    }

    private static String currProcName() {
        String name = null;
        int pid = android.os.Process.myPid();

        // The context is fetched outside the try, so setContext must have run before this is
        // called.
        ActivityManager mActivityManager = (ActivityManager) ContextUtility.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Processes are matched by pid. Any throwable, including one from iterating a null
            // process list, is logged below and leaves the name null.
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    name = appProcess.processName;
                }
            }
        } catch(Throwable throwable) {
            Log.E(TAG, "currProcName failed, " + throwable.getMessage());
        }
        return name;
    }

    private static String mainProcName() {
        return LauncherApplicationAgent.getInstance().getApplicationContext().getPackageName();
    }


}
