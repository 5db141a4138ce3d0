/*
 * Caller-facing parameters for joining an existing room by roomId, with signature, rtoken, an
 * environment type and the same E2EE options as room creation. envType defaults to ENV_TYPE_ALIPAY
 * and timeout to 60. The constructor preloads appid and worksapceId from AppCommonUtility.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.Region;

public class JoinRoomParams {
    /**
     * Codes for envType: 0 for ENV_TYPE_ALIPAY, the default, and 1 for EVN_TYPE_ALIYUN.
     */
    public static final int ENV_TYPE_ALIPAY = 0;
    public static final int EVN_TYPE_ALIYUN = 1;

    public String uid;
    public String bizName;
    public String subBiz;
    public String roomId;
    public String signature;
    public String rtoken;
    @Region("mpaas") public String appid = null;
    @Region("mpaas") public String worksapceId = null;
    public boolean enableE2EE = false;
    public String e2EEIkm = null;

    public JSONObject extraInfo;
    public int envType = ENV_TYPE_ALIPAY;

    public int timeout = 60;

    public JoinRoomParams() {
        worksapceId = AppCommonUtility.getMpaasWorksapceId();
        appid = AppCommonUtility.getMpaasAppid();
    }

    @Override
    public String toString() {
        // Unlike CreateRoomParams this also prints appid and worksapceId. The E2EE key prints only
        // as true when it is non-null and non-empty, otherwise false.
        return "JoinRoomParams{" +
                "uid='" + uid + '\'' +
                ", bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", roomId='" + roomId + '\'' +
                ", signature='" + signature + '\'' +
                ", rtoken='" + rtoken + '\'' +
                ", appid='" + appid + '\'' +
                ", worksapceId='" + worksapceId + '\'' +
                ", extraInfo=" + extraInfo +
                ", envType=" + envType +
                ", timeout=" + timeout +
                ", enableE2EE=" + enableE2EE +
                ", e2EEIkm=" + (null != e2EEIkm && !e2EEIkm.isEmpty()) +
                '}';
    }
}
