/*
 * Report event codes as int constants, each paired with a DESC_ text constant whose name swaps the
 * ON_ prefix for DESC_, e.g. ON_PHONE_CALL_ON 373 with "PHONE_CALL_ON". Codes group by hundreds:
 * 3xx for activity, mute, audio route, error, phone call, LOW_BAND and network events, 4xx for a
 * debug event, 5xx for volume and first frame, 6xx for feed and codec, 7xx for stalls and
 * statistics. A new code must also avoid the values ReportEventEnum takes, such as 367, 369, 502,
 * 504, 505 and 707 to 721.
 */
package com.alipay.mobile.artvc.constants;

public class ReportEventType {

    public static final int ON_ALIPAY_UID_FAIL_DEBUG = 400;
    public static final int ON_FEED_TYPE_CHANGED = 601; //媒体隧道角色切换
    public static final int ON_REQ_VCODEC_DEGRADE = 602;

    /**
     * 703 and 704 carry signaling cost time and leave-room statistics; the timing metrics in
     * ReportEventEnum continue this 7xx range from 709.
     */
    public static final int ON_SIGNALING_COST_TIME = 703;
    public static final int ON_LEAVEROOM_STATS = 704;

    public static final int ON_SOUND_VOLUME_LOW = 501; // 音量低
    public static final int ON_VIDEO_FIRST_FRAME = 503; // 视频首帧

    public static final int ON_ACTIVITY_PAUSE = 301;
    public static final int ON_ACTIVITY_RESUME = 302;


    /**
     * TRUE means the mute is on, so 321 reports local video turned off and its text reads
     * DISABLE_LOCAL_VIDEO. The same scheme holds for the three pairs below: each TRUE code is odd
     * and its FALSE code is the next even number, from 321 up to 328.
     */
    public static final int ON_MUTE_LOCAL_VIDEO_TRUE = 321; //关闭本地视频
    public static final int ON_MUTE_LOCAL_VIDEO_FALSE = 322; // 开启本地视频

    public static final int ON_MUTE_LOCAL_AUDIO_TRUE = 323; //关闭本地音频
    public static final int ON_MUTE_LOCAL_AUDIO_FALSE = 324; //开启本地音频

    public static final int ON_MUTE_OTHERS_VIDEO_TRUE = 325; //关闭其他人视频
    public static final int ON_MUTE_OTHERS_VIDEO_FALSE = 326;//打开其他人视频

    public static final int ON_MUTE_OTHERS_AUDIO_TRUE = 327;//关闭其他人音频
    public static final int ON_MUTE_OTHERS_AUDIO_FALSE = 328;//打开其他人音频

    public static final int ON_CHANGE_TO_EARPIECE = 329;//切换为听筒
    public static final int ON_CHANGE_TO_SPEAKER_PHONE = 330;//切换为扬声器

    public static final int ON_CURRENT_AUDIO_PLAYOUT_MODE = 331;

    public static final int ON_AUDIO_TRACK_VOLUME = 333;

    /**
     * 366 sits beside the permission codes 363 to 365; 367 is taken by
     * ReportEventEnum.ERROR_OPEN_MIC and 369 by its default error, so those gaps are not free.
     */
    public static final int ON_ERROR_OPEN_CAMERA = 366;

    public static final int ON_ERROR_CAMERA_PERMISSION = 363;
    public static final int ON_ERROR_MIC_PERMISSION = 364;
    public static final int ON_ERROR_READ_PHONE_STATE_PERMISSION = 365;
    public static final int ON_ERROR_OPEN_TRACK = 368;

    public static final int ON_HANDLER_WRAPPER_ONCATCH = 370;// 如果某个handler Runnable 捕获异常
    public static final int ON_PHONE_CALL_PUBLISH = 371;// 电话中断 publish
    public static final int ON_PHONE_CALL_SUBSCRIBE = 372;// 电话中断 subcribe

    public static final int ON_PHONE_CALL_ON = 373;// 电话中断 on
    public static final int ON_PHONE_CALL_OFF = 374;// 电话中断 off
    /**
     * A LOW_BAND period is reported as two codes, 381 at its start and 382 at its end, each with
     * its own label.
     */
    public static final int ON_LOW_BAND_BEGIN = 381;
    public static final int ON_LOW_BAND_END = 382;
    /**
     * Stall events take 701 and 702, just below the 703 and 704 statistics codes.
     */
    public static final int ON_VIDEO_CATON = 701;// 卡顿
    public static final int ON_AUDIO_CATON = 702;// 卡顿


    public static final int ON_NETWORK_CHANGED = 383;

    /**
     * 391 is the only 39x code here; the callback code for the same condition,
     * EventCode.AUDIO_ZERO_DATA_CAPUTRED, is 105, so callback and report numbers for one condition
     * differ.
     */
    public static final int ON_AUDIO_ZERO_DATA_CAPUTRED = 391;//异常 关闭上行通路

    //下面是txt event
    public static final String AUTO = "";
    /**
     * Text labels start here. Their values do not always equal the name with the prefix stripped,
     * e.g. DESC_FEED_TYPE_CHANGED is "OnFeedTypeChanged" and DESC_AUDIO_TRACK_VOLUME keeps its own
     * prefix in the string.
     */
    public static final String DESC_ALIPAY_UID_FAIL_DEBUG = "AlipayUid_Fail_Debug";
    public static final String DESC_FEED_TYPE_CHANGED = "OnFeedTypeChanged";// 媒体隧道角色切换
    public static final String DESC_REQ_VCODEC_DEGRADE = "REQ_VCODEC_DEGRADE";// 要求降低视频质量
    public static final String DESC_SIGNALING_COST_TIME = "SignalingCostTime"; // 信令事件耗时统计
    public static final String DESC_LEAVEROOM_STATS = "LEAVEROOM_STATS"; // 离开房间统计

    public static final String DESC_SOUND_VOLUME_LOW = "SoundVolumeLow"; // 音量低
    public static final String DESC_VIDEO_FIRST_FRAME = "VIDEO_FIRST_FRAME"; // 视频首帧

    public static final String DESC_ACTIVITY_PAUSE = "ACTIVITY_PAUSE";
    public static final String DESC_ACTIVITY_RESUME = "ACTIVITY_RESUME";


    public static final String DESC_MUTE_LOCAL_VIDEO_TRUE = "DISABLE_LOCAL_VIDEO"; //关闭本地视频
    public static final String DESC_MUTE_LOCAL_VIDEO_FALSE = "ENABLE_LOCAL_VIDEO"; // 开启本地视频

    public static final String DESC_MUTE_LOCAL_AUDIO_TRUE = "DISABLE_LOCAL_AUDIO"; //关闭本地音频
    public static final String DESC_MUTE_LOCAL_AUDIO_FALSE = "ENABLE_LOCAL_AUDIO"; //开启本地音频

    public static final String DESC_MUTE_OTHERS_VIDEO_TRUE = "DISABLE_OTHERS_VIDEO"; //关闭其他人视频
    public static final String DESC_MUTE_OTHERS_VIDEO_FALSE = "ENABLE_OTHERS_VIDEO";//打开其他人视频

    public static final String DESC_MUTE_OTHERS_AUDIO_TRUE = "DISABLE_OTHERS_AUDIO";//关闭其他人音频
    public static final String DESC_MUTE_OTHERS_AUDIO_FALSE = "ENABLE_OTHERS_AUDIO";//打开其他人音频

    public static final String DESC_CHANGE_TO_EARPIECE = "CHANGE_TO_EARPIECE";//切换为听筒
    public static final String DESC_CHANGE_TO_SPEAKER_PHONE = "CHANGE_TO_SPEAKER_PHONE";//切换为扬声器

    public static final String DESC_CURRENT_AUDIO_PLAYOUT_MODE = "onCurrentAudioPlayoutMode";

    public static final String DESC_AUDIO_TRACK_VOLUME = "DESC_AUDIO_TRACK_VOLUME";

    public static final String DESC_AUDIO_ZERO_DATA_CAPUTRED = "AUDIO_ZERO_DATA_CAPUTRED";//语音 capture 长时间失败

    public static final String DESC_ERROR_CAMERA_PERMISSION = "ERROR_CAMERA_PERMISSION";
    public static final String DESC_ERROR_MIC_PERMISSION = "ERROR_MIC_PERMISSION";
    public static final String DESC_ERROR_READ_PHONE_STATE_PERMISSION = "ERROR_READ_PHONE_STATE_PERMISSION";
    public static final String DESC_ERROR_OPEN_CAMERA = "ERROR_OPEN_CAMERA";
    public static final String DESC_ERROR_OPEN_TRACK = "ERROR_OPEN_TRACK";
    public static final String DESC_HANDLER_WRAPPER_ONCATCH = "HandlerWrapperOnCatch";// 如果某个handler Runnable 捕获异常
    public static final String DESC_PHONE_CALL_PUBLISH = "PHONE_CALL_PUBLISH";// 电话中断 publish
    public static final String DESC_PHONE_CALL_SUBSCRIBE = "PHONE_CALL_SUBSCRIBE";// 电话中断 subcribe
    public static final String DESC_PHONE_CALL_ON = "PHONE_CALL_ON";// 电话中断 on
    public static final String DESC_PHONE_CALL_OFF = "PHONE_CALL_OFF";// 电话中断 off

    public static final String DESC_LOW_BAND_END = "LowBand_End";

    public static final String DESC_LOW_BAND_BEGIN = "LowBand_Begin";

    public static final String DESC_NETWORK_CHANGED = "Network_Changed";

    public static final String DESC_AUDIO_CATON = "AUDIO_CATON";// 语音卡顿
    public static final String DESC_VIDEO_CATON = "VIDEO_CATON";// 视频卡顿


}
