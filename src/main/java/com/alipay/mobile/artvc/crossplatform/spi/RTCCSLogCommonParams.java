/*
 * Collects common fields for remote logs: user id, device maker, OS version, network type and
 * fixed SDK values, plus the room and session ids from a settable RoomEnv delegate.
 */
package com.alipay.mobile.artvc.crossplatform.spi;

import android.os.Build;

import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utils.NetworkUtils;

import java.util.Map;

public class RTCCSLogCommonParams {
    public String roomId;
    public String sessionId;
    public Map<String, String> extraCommonParams;
    public String ip;
    public String logSdkVersion = "1.0";
    public String userId;
    public String manuFacturer;
    public String sdkVersion;
    public String osVersion;
    public String osType;
    public String sysCPU;
    public String appCPU;
    public String memory;
    public String city;
    public String screenSize;
    public String networkType;
    /**
     * Static, so one delegate serves every call of currentCommonParams.
     */
    private static RoomEnv envDelegate;

    public interface RoomEnv {
        public String getRoomId();
        public String getSessionId();
    }
    static public void setRoomEnvDelegate(RoomEnv delegate) {
        envDelegate = delegate;
    }
    /**
     * Builds a new object each time; fields not set here stay null except logSdkVersion, which
     * stays "1.0".
     */
    static public RTCCSLogCommonParams currentCommonParams()
    {
        RTCCSLogCommonParams params = new RTCCSLogCommonParams();
        params.userId = AppCommonUtility.getAlipayUid();
        params.manuFacturer = Build.MANUFACTURER;
        params.sdkVersion = "5.6";
        params.osVersion = AppCommonUtility.getOSVersion();
        params.osType = "android";
        params.networkType  = String.valueOf(NetworkUtils.getNetworkType(ContextUtility.getContext()));
        // Reads the static field into a local so that a null set between the check and the calls
        // cannot cause a NullPointerException.
        RoomEnv delegate = envDelegate;
        if (delegate != null) {
            params.roomId = delegate.getRoomId();
            params.sessionId = delegate.getSessionId();
        }
        return params;
    }

}
