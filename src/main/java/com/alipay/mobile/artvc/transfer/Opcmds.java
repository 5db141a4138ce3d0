/*
 * Numeric operation codes for signaling messages exchanged with the server. Client requests use
 * odd codes in the 10xx range, with each reply at request + 1. Server pushes use even codes in the
 * 12xx range, and the device block pairs 1201 to 1210 with literal values. OpcmdsUtil collects
 * every int field declared here by reflection, so each added constant becomes a recognized opcode
 * and all values must stay distinct.
 */
package com.alipay.mobile.artvc.transfer;

public class Opcmds {
    /**
     * 创建房间
     */
    public static final int CREATE_ROOM = 1001;
    /**
     * Derived as request + 1, so moving a request code moves its reply with it; the next request
     * code must skip this value.
     */
    public static final int CREATE_ROOM_RESPONSE = CREATE_ROOM + 1;

    /**
     * 加入房间
     */
    public static final int JOIN_ROOM = 1003;
    public static final int JOIN_ROOM_RESPONSE = JOIN_ROOM + 1;

    /**
     * 离开房间
     */
    public static final int LEAVE_ROOM = 1005;//离开房间，后续房主停止录制，全部人离开且房主则销毁房间
    public static final int LEAVE_ROOM_RESPONSE = LEAVE_ROOM + 1;//离开房间 回复

    /**
     * 发流
     */
    public static final int PUBLISH_STREAM = 1007;
    public static final int PUBLISH_STREAM_RESPONSE = PUBLISH_STREAM + 1;

    /**
     * 订阅流
     */
    public static final int SUBSCRIBE_STREAM = 1009;
    public static final int SUBSCRIBE_STREAM_RESPONSE = SUBSCRIBE_STREAM + 1;

    /**
     * 心跳
     */
    public static final int HEARTBEAT = 1017;//wss连接空闲状态下，端上定时发送心跳
    public static final int HEARTBEAT_RESPONSE = HEARTBEAT + 1;//心跳 回复

    /**
     * 消息确认
     */
    public static final int ACK = 1019;

    /**
     * 邀请入房
     */
    public static final int INVITE_TO_JOIN_ROOM = 1025;//单聊邀请加入房间，发给邀请者
    public static final int INVITE_TO_JOIN_ROOM_RESPONSE = INVITE_TO_JOIN_ROOM + 1;//单聊邀请加入房间的回复，回复给邀请者

    /**
     * 对邀请的回复
     */
    public static final int REPLY_OF_INVITE = 1027; // 发给邀请者，同意或取消加入
    public static final int REPLY_OF_INVITE_RESPONSE = REPLY_OF_INVITE + 1; // 回复给做出操作的被邀请者

    /**
     * 端上聊天
     */
    public static final int MSG_SEND = 1029; // 端上发送消息，服务端广播给房间内成员
    public static final int MSG_SEND_RESPONSE = MSG_SEND + 1; // 服务端回复发送者

    /**
     * 邀请入房 通知
     */
    public static final int INVITE_TO_JOIN_ROOM_NOTIFY = 1238;//邀请加入房间通知，服务端通知被邀请者端上
    /**
     * 明确取消publisher推流与subscriber拉流
     */
    public static final int CANCEL_PUBLISH = 1230;//取消推流
    /**
     * Even code in the push range, like CANCEL_PUBLISH (1230).
     */
    public static final int CANCEL_SUBSCRIBER = 1236;//取消拉流

    /**
     * 端上聊天 通知
     */
    public static final int MSG_NOTIFY = 1242; // 服务端广播消息，端上收到消息

    /**
     * 录制文件下载 通知
     */
    public static final int RECORD_FINISH = 1244;

    /**
     * 对邀请的回复 通知
     */
    public static final int REPLY_OF_INVITE_NOTIFY = 1240; // 被邀请者对邀请的回复给服务端后，服务端转发给邀请者

    /**
     * 服务端通知端上数据
     */
    public static final int OTHER_USERS = 1222;// 服务器通知端上 房间内用户信息（新加入成员，离开成员)
    /**
     * NEW_USER, NEW_PUBLISHER, NEW_SUBSCRIBER and LEAVE_ROOM_USER interleave with P2P_INFO and the
     * cancel codes, taking the even values from 1222 to 1236.
     */
    public static final int NEW_USER = 1224;//新成员加入通知
    public static final int NEW_PUBLISHER = 1226;//发布音视频通道通知
    public static final int NEW_SUBSCRIBER = 1232;//订阅音视频通道通知
    public static final int LEAVE_ROOM_USER = 1234;//指定成员离开房间（包含自己离开）

    /**
     * p2p相关
     */
    public static final int P2P_INFO = 1228;
    /**
     * Sits in the 10xx request range between SUBSCRIBE_STREAM_RESPONSE (1010) and UNPUBLISH_STREAM
     * (1013), unlike P2P_INFO above, which is in the push range.
     */
    public static final int TRANSFER_P2P_INFO = 1011; // 发送
    public static final int TRANSFER_P2P_INFO_RESPONSE = TRANSFER_P2P_INFO + 1;

    /**
     * 质量统计上报
     */
    public static final int STATISTIC_QUALITY = 1021;
    public static final int STATISTIC_QUALITY_RESPONSE = STATISTIC_QUALITY + 1;

    /**
     * 事件上报
     */
    public static final int MSG_EVENT_REPORT = 1069;
    /**
     * Its reply, 1070, follows the same request + 1 rule, well apart from the 1001 to 1030 block.
     */
    public static final int MSG_EVENT_REPORT_RESPONSE = MSG_EVENT_REPORT + 1;
    /**
     * 耗时统计上报
     */
    public static final int STATISTIC_TIME = 1023;
    public static final int STATISTIC_TIME_RESPONSE = STATISTIC_TIME + 1;

    /**
     * 取消发布流
     */
    public static final int UNPUBLISH_STREAM = 1013;
    /**
     * UNPUBLISH and UNSUBSCRIBE fill 1013 to 1016, so the request/reply pairs from 1001 to 1018
     * are contiguous.
     */
    public static final int UNPUBLISH_STREAM_RESPONSE = UNPUBLISH_STREAM + 1;

    /**
     * 取消订阅流
     */
    public static final int UNSUBSCRIBE_STREAM = 1015;
    public static final int UNSUBSCRIBE_STREAM_RESPONSE = UNSUBSCRIBE_STREAM + 1;

    /**
     * dragonfly相关协议
     */
    public static final int DEVICE_REGISTER_REQ = 1201;//注册设备id
    /**
     * Literal values rather than request + 1, but they keep the same odd-request, even-reply
     * pattern.
     */
    public static final int DEVICE_REGISTER_RESPONSE = 1202;//注册设备id

    public static final int DEVICE_HEARTBEAT_REQ = 1203;//设备心跳
    public static final int DEVICE_HEARTBEAT_RESPONSE = 1204;

    public static final int ONLINE_DEVICES_REQ = 1205;//查询在线设备信息
    public static final int ONLINE_DEVICES_RESPONSE = 1206;

    public static final int ROOM_CODE_REQ = 1207;//查询房间码
    public static final int ROOM_CODE_RESPONSE = 1208;

    public static final int ROOM_INFO_REQ = 1209;//查询入房信息
    public static final int ROOM_INFO_RESPONSE = 1210;

    /**
     * Even code in the push range; a new code must avoid every value above, because OpcmdsUtil
     * keeps them in one set where duplicates merge into one entry.
     */
    public static final int USER_EVENT_REPORT_NOTIFY = 1258;//用户事件上报通知
}
