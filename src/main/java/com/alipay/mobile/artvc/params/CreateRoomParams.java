/*
 * Caller-facing parameters for creating a room. Defaults are an RTC room, a timeout of 60, and
 * end-to-end encryption off. The constructor fills appid and worksapceId from AppCommonUtility, so
 * callers only set them to override.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.Region;

public class CreateRoomParams {
    /**
     * Codes for type: 2 for RTC, the default, and 3 for live.
     */
    public final static int TYPE_RTC = 2;
    public final static int TYPE_LIVE = 3;

    public String uid = null;
    public String bizName = null;
    public String subBiz = null;
    public int type = TYPE_RTC;
    public String signature = null;
    @Region("mpaas") public String appid = null;
    @Region("mpaas") public String worksapceId = null;
    public boolean enableE2EE = false;
    public String e2EEIkm = null;
    public JSONObject extraInfo;
    public int timeout = 60;

    public CreateRoomParams() {
        worksapceId = AppCommonUtility.getMpaasWorksapceId();
        appid = AppCommonUtility.getMpaasAppid();
    }

    @Override
    public String toString() {
        // The E2EE key shows only as true or false for whether it is non-empty, never as its
        // value. appid and worksapceId are left out.
        return "CreateRoomParams{" +
                "uid='" + uid + '\'' +
                ", bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", type=" + type +
                ", signature='" + signature + '\'' +
                ", extraInfo=" + extraInfo +
                ", timeout=" + timeout +
                ", enableE2EE=" + enableE2EE +
                ", e2EEIkm=" + (null != e2EEIkm && !e2EEIkm.isEmpty()) +
                '}';
    }
}
