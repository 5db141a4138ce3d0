/*
 * Produces common log parameters and writes behavior log events to the mPaaS logger. remoteLog
 * packs a seed id, a user case id and a parameter map into a Behavor with fixed header values,
 * then logs the serialized event locally.
 */
package com.alipay.mobile.artvc.crossplatform.spi;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;

import java.util.Map;

public class RTCCSAlipayRemoteLogSPIProviderImpl {
    private static final String TAG = "[Crossplatform] RTCCSAlipayRemoteLogSPIProviderImpl";
    private static RTCCSAlipayRemoteLogSPIProviderImpl sharedInstance;
    public static RTCCSAlipayRemoteLogSPIProviderImpl sharedInstance() {
        if (sharedInstance != null) {
            return sharedInstance;
        }

        synchronized (RTCCSAlipayRemoteLogSPIProviderImpl.class)
        {
            if (sharedInstance == null) {
                sharedInstance = new RTCCSAlipayRemoteLogSPIProviderImpl();
            }
        }
        return sharedInstance;
    }
    public RTCCSAlipayRemoteLogSPIProviderImpl() {

    }

    /**
     * logType is ignored; each call builds a fresh parameter set from current device and room
     * state.
     */
    public RTCCSLogCommonParams generateLogCommonParams( int logType) {

        RTCCSLogCommonParams commonParam =RTCCSLogCommonParams.currentCommonParams();
        return commonParam;
    }
    /**
     * params must be non-null because every entry is iterated and added as an extended parameter.
     */
    public void remoteLog( int logType, String seedId, String userCaseId, Map<String, String> params) {
        Log.D(TAG, "reportDataToAlipay: " + logType + "," + seedId + "," + userCaseId + "," + params);


        Behavor behavor = new Behavor();
        behavor.setAppID("mPaaSARTVCAndroid");
        behavor.setBehaviourPro("APMultiMedia"); // 埋点日志拓展信息
        behavor.setLoggerLevel(2); // 埋点日志级别
        behavor.setUserCaseID(userCaseId); // 埋点日志对应事件的ID
        behavor.setSeedID(seedId);// 埋点header的统计seed id
        behavor.setParam1("0");// 埋点header的param1
        behavor.setParam2("");// 埋点header的param2
        behavor.setParam3("");// 埋点header的param3
        for (Map.Entry<String,String> entry : params.entrySet()) {
            behavor.addExtParam(entry.getKey(), entry.getValue());
        }
        // Submitted under the AP_MULTIMEDIA business type; the serialized Behavor is then echoed
        // to the local log.
        LoggerFactory.getMpaasLogger().behavior(
               behavor,
                BizType.AP_MULTIMEDIA, null);
        Log.I(TAG, JSON.toJSONString(behavor));
    }
}
