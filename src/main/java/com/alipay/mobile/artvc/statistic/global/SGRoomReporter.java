/*
 * Holds one room session's flags, identifiers and epoch-millisecond timestamps, and flattens them
 * into a fastjson JSONObject for the global report. Numeric fields start at
 * StatsGlobalReportManager's invalid sentinels, so isInvalid can tell a value that was never
 * recorded from a real time. The Boolean fields stay null until assigned, which keeps them
 * distinct from false. toJSONObject writes into the caller's object, adding fixed sdkV and
 * platform strings, the current user id and a "now" stamp alongside the fields.
 */
package com.alipay.mobile.artvc.statistic.global;

import static com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager.INATInvalid;
import static com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager.LONGInvalid;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.alipayUserInfo.AlipayUserInfo;
import com.alipay.mobile.artvc.log.Log;

public class SGRoomReporter implements GlobalReporterInterface {
    // publish/subscribe房间唯一码，房主与subscribee可能一样(accessCode)，房客不唯一
    public String roomUid = null;
    public String roomId = null;
    /**
     * Boxed Boolean, so an unset value is put as null rather than false.
     */
    public Boolean isJoin = null;
    public Boolean autoPub = null;
    public Boolean autoSub = null;
    public String bizname = null;
    public String subbiz = null;

    /**
     * The int sentinel widens to the same value in this long field, so isInvalid still matches it.
     */
    public long fstWssSucBT = INATInvalid;
    public long fstWssSucT = LONGInvalid;
    public int isPreBuild = INATInvalid;

    // 绝对时间
    public long inRoomB = LONGInvalid;//进入房间的开始时间
    public long inRoomE = LONGInvalid;//服务器返回加房成功的ACK
    public long fstSubscribeB = LONGInvalid;
    public long pubBeginT = LONGInvalid;
    public long pubRecvT = LONGInvalid;
    public long pubSucT = LONGInvalid;
    public long subB = LONGInvalid;
    public long subRecvT = LONGInvalid;
    public long subSucT = LONGInvalid;
    public long hearBeatB = LONGInvalid;
    public long hearBeatE = LONGInvalid;
    public int optimizeHCE = INATInvalid;

    /**
     * Plain counters that start at zero, not at the invalid sentinel.
     */
    public long sendMsgBfRoom = 0;//加房前调用sendMsg次数
    public long sendMsgBfPub = 0;//推流前调用sendMsg次数
    public long sendMsgBfSub = 0;//拉流前调用sendMsg次数

    public Boolean isOverQuic = null;
    public Boolean isDegraded = null;

    public long wssConnTime = LONGInvalid;
    public long offerTime = LONGInvalid;
    public long ansTime = LONGInvalid;

    public String quicDegradedReason = null;

    public boolean isPhoneCall = false;          // 关联语音：true 表示需要关联打电话，false 表示不需要关联打电话

    public boolean isPhoneEnterRoom = false;     // 电话场景：true 表示是被叫方，false 表示是主叫方

    /**
     * Each constant carries an explicit number, so the reported value stays tied to the constant
     * and not to its position; Success is 0 and Init is 1.
     */
    public enum MRTCCallEstablishStatus {
        MRTCCallEstablishStatusSuccess(0),
        MRTCCallEstablishStatusInit(1),
        MRTCCallEstablishStatusWSSConnected(2),
        MRTCCallEstablishStatusEnterRoom(3),
        MRTCCallEstablishStatusSubscribeSuccess(4),
        MRTCCallEstablishStatusMediaStreamConnected(5);
        int value;

        public int getValue() {
            return value;
        }

        MRTCCallEstablishStatus(int value) {
            this.value = value;
        }
    }

    /**
     * Every reporter starts in Init, with mrtcCallEstablishStatusReported false.
     */
    public MRTCCallEstablishStatus mrtcCallEstablishStatus = MRTCCallEstablishStatus.MRTCCallEstablishStatusInit;
    public boolean mrtcCallEstablishStatusReported = false;

    @Override
    public JSONObject toJSONObject(JSONObject dataOld) {
        // A null argument gets a fresh object, so a caller can either merge several reporters into
        // one map or start a new one.
        if (null == dataOld) {
            dataOld = new JSONObject();
        }

        try {
            // Keys are fixed strings, and a field reaches the report only if a put for it exists
            // in this block, so a new field needs a matching put here.
            dataOld.put("sdkV", "5.6");
            dataOld.put("platform", "android");
            dataOld.put("alipayUid", AlipayUserInfo.getUserId());
            dataOld.put("roomUid", roomUid);
            dataOld.put("roomId", roomId);
            dataOld.put("isJoin", isJoin);
            // Taken at serialization time so stored timestamps can be compared with the moment the
            // report was built; for example, inRoomB 1000 and now 4000 means the room was entered
            // 3000 ms earlier.
            dataOld.put("now", System.currentTimeMillis());
            dataOld.put("autoPub", autoPub);
            dataOld.put("autoSub", autoSub);
            dataOld.put("bizname", bizname);
            dataOld.put("subbiz", subbiz);
            dataOld.put("fstWssSucT", fstWssSucT);
            dataOld.put("fstWssSucBT", fstWssSucBT);
            dataOld.put("isPreBuild", isPreBuild);

            dataOld.put("inRoomB", inRoomB);
            dataOld.put("inRoomE", inRoomE);

            dataOld.put("pubRecvT", pubRecvT);
            dataOld.put("pubBeginT", pubBeginT);
            dataOld.put("pubSucT", pubSucT);

            dataOld.put("subB", subB);
            dataOld.put("subRecvT", subRecvT);
            dataOld.put("subSucT", subSucT);

            dataOld.put("hearBeatB", hearBeatB);
            dataOld.put("hearBeatE", hearBeatE);

            dataOld.put("optimizeHCE", optimizeHCE);
            dataOld.put("quicDegradedReason", quicDegradedReason);
            dataOld.put("isOverQuic", isOverQuic);

            dataOld.put("isPhoneCall", isPhoneCall);
            dataOld.put("isPhoneEnterRoom", isPhoneEnterRoom);
        } catch (Exception e) {
            Log.E("SGReportManager:SGRoomReporter", e.getMessage());
            e.printStackTrace();
        }

        return dataOld;
    }
}
