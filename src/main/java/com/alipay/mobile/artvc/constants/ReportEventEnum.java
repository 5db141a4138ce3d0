package com.alipay.mobile.artvc.constants;

/**
 * Report codes carried in eventType. They never repeat a ReportEventType number; 367 and 369 fill
 * the gaps in its 363 to 368 error codes.
 */
public enum ReportEventEnum {

    ERROR_OPEN_MIC(367), // 请开启 麦克风权限

    ON_ERROR_DEFAULT(369),// 未定义的 ERROR

    AUDIO_FIRST_FRAME(502),// 音频首帧
    AUDIO_PLAY_EVENT(504), // 播放事件
    AUDIO_PLAY_VOLUME(505),//设置音量

    BUNDLE_LOAD_EVENT(707),//BundleLoad
    MINDALGO_EVENT(708),//Mindalgo
    FIRST_AUDIO_COSTTIME(709),//首包音频耗时
    FIRST_VIDEO_COSTTIME(710),//首包视频耗时
    ENTER_ROOM_COSTTIME(711),//进房耗时
    PUB_SIGNALING_COSTTIME(712),//发布流信令耗时
    SUB_SIGNALING_COSTTIME(713),//订阅流信令耗时
    OFFER_ANSWER_COSTTIME(714),//Offer与Answer耗时
    ICE_DTLS_COSTTIME(715),//ICE和DTLS连接耗时
    SIGNALING_RTT_COSTTIME(716),//信令往返时延
    CALL_DURATION(717),//通话时长
    FW_PERMSSION(719),//权限检测接口
    VIDEO_CODEC_PERF_PROBE_RESULT_EVENT(720),//视频硬编/解码能力探测成功上报
    ICE_TRY_RECONNECT_TIME(721),//通话断连次数
    ;

    public int eventType;

    ReportEventEnum(int et){
        this.eventType = et;
    }

}
