/*
 * Serializes arrays of circle stat samples into a JSON array and hands it to a registered
 * RemoteLogInterface delegate. It also builds circle-event common parameters, filling the common
 * log fields first and letting the delegate add the rest. With no delegate, samples only reach the
 * local log and common parameters hold just the common log fields.
 */
package com.alipay.mobile.artvc.crossplatform.spi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

import java.util.Map;

public class RTCCSSignalCircleRemoteLogSPIProviderImpl {
    private static final String TAG = "[Crossplatform] RTCCSSignalCircleRemoteLogSPIProviderImpl";
    private static RTCCSSignalCircleRemoteLogSPIProviderImpl sharedInstance;
    private RemoteLogInterface delegate;
    public static RTCCSSignalCircleRemoteLogSPIProviderImpl sharedInstance() {
        if (sharedInstance != null) {
            return sharedInstance;
        }

        synchronized (RTCCSSignalCircleRemoteLogSPIProviderImpl.class)
        {
            if (sharedInstance == null) {
                sharedInstance = new RTCCSSignalCircleRemoteLogSPIProviderImpl();
            }
        }
        return sharedInstance;
    }
    /**
     * Only commonParams is filled here; config, stutter and timestamp fields are left for the
     * delegate to set.
     */
    public static class RTCCSCircleEventCommonParams {
        public RTCCSLogCommonParams commonParams;
        public Map<String, String> configParams;
        public Map<String, String>[] stutters;
        public long lastRenderTimestamp;
        public Map<String, String>[] localAudioStutters;
        public long localAudioLastRenderTimestamp;

        public Map<String, String>[] remoteAudioStutters;
        public long remoteAudioLastRenderTimestamp;

    }
    /**
     * Copies each entry into a new JSONObject; a null map would throw on entrySet.
     */
    private JSONObject mapStringToJsonObject(Map<String, String> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String,String> entry : map.entrySet()) {
            json.put(entry.getKey(),entry.getValue());
        }
        return json;
    }
    public interface RemoteLogInterface
    {
         void generateLogCommonParams(String streamKey, RTCCSCircleEventCommonParams commonParam);
         void  remoteLog(final String streamKey, final JSONArray reportJson);
    }

    public void  setDelegateRemoteLog(RemoteLogInterface delegateLog)
    {
        this.delegate = delegateLog;
    }


    /**
     * Each sample becomes an object with "time" plus one sub-object per logParams key. Three keys
     * also get "stutters" and "lastRenderTimestamp". Example: logParams
     * {"ssrcVideoRecv":{"fps":"15"}} with one stutter gives
     * {"time":t,"ssrcVideoRecv":{"fps":"15","stutters":[{...}],"lastRenderTimestamp":r}}.
     */
    private void remoteLog( final int msgType,final double utcTimeSinceLastKeepAlive, final String streamKey, final RTCCSCircleStatInfo[] array) {
        JSONArray jsonArray = new JSONArray();
        for (RTCCSCircleStatInfo stat:array) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("time", stat.logTime);
            Map<String, Map<String, String>> reportJson = stat.logParams;
            for(Map.Entry<String, Map<String, String>> entry : reportJson.entrySet() ) {
                JSONObject subJsonObject = mapStringToJsonObject(entry.getValue());
                if ("ssrcVideoRecv".equals(entry.getKey())) {
                    // Added after the map copy, so it replaces any "stutters" entry in the map;
                    // the matching stutter array must be non-null or the loop throws.
                    JSONArray stutters = new JSONArray();
                    for(Map<String, String> i : stat.stutters) {
                        stutters.add(mapStringToJsonObject(i));
                    }
                    subJsonObject.put("stutters", stutters);
                    subJsonObject.put("lastRenderTimestamp", stat.lastRenderTimestamp);

                } else if ("ssrcAudioSend".equals(entry.getKey())) {
                    JSONArray stutters = new JSONArray();
                    for(Map<String, String> i : stat.localAudioStutters) {
                        stutters.add(mapStringToJsonObject(i));
                    }
                    subJsonObject.put("stutters", stutters);
                    subJsonObject.put("lastRenderTimestamp", stat.localAudioLastRenderTimestamp);

                } else if ("ssrcAudioRecv".equals(entry.getKey())) {
                    JSONArray stutters = new JSONArray();
                    for(Map<String, String> i : stat.remoteAudioStutters) {
                        stutters.add(mapStringToJsonObject(i));
                    }
                    subJsonObject.put("stutters", stutters);
                    subJsonObject.put("lastRenderTimestamp", stat.remoteAudioLastRenderTimestamp);

                }
                jsonObject.put(entry.getKey(), subJsonObject);
            }
            jsonArray.add(jsonObject);
        }
        Log.I(TAG, "streamId: " + streamKey +  " stats :" + JSON.toJSONString(jsonArray));
        // Local copy guards against the delegate being cleared between the null check and the
        // call.
        RemoteLogInterface log = delegate;
        if(log != null) {
            log.remoteLog(streamKey, jsonArray);
        }
    }
    private  RTCCSCircleEventCommonParams generateLogCommonParams( final int msgType, final String streamKey) {
        RTCCSCircleEventCommonParams stubParam = new RTCCSCircleEventCommonParams();
        // Set before the delegate runs so the delegate can read or change the common fields.
        stubParam.commonParams =RTCCSLogCommonParams.currentCommonParams();
        RemoteLogInterface log = delegate;
        if(log!=null) {
            log.generateLogCommonParams(streamKey, stubParam);
        }
        return stubParam;

    }
}
