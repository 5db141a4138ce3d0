/*
 * Holds what a caller fills in to answer a call invitation: who replies, in which room, to which
 * inviter and invite task, the reply code, media switches, an auto-hangup timeout and extra data.
 * Every field is public, so a caller sets only what it needs and leaves the rest at their
 * defaults. The REPLY_ constants are the values reply is meant to take.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.artvc.utilities.Region;

public class ReplyOfInviteParam {

    /**
     * 业务名称
     */
    public String bizName;

    /**
     * 子业务名称
     */
    public String subBiz;

    /**
     * 用户id
     */
    public String uid;

    /**
     * 房间 id
     */
    public String roomId;

    /**
     * 发出邀请的 用户ID
     */
    public String inviterUid;

    /**
    * 回复结果：
    *  REPLY_ACCEPT: 接受
    *  REPLY_REFUSE:拒绝
    *  REPLY_OFFLINE：离线
    * */
    public int reply;

    /**
     * 从本地回调上来的 邀请task id
     */
    public String inviteTaskId;

    /**
     * 是否启用音频 默认true
     */
    public boolean enableAudio = true;

    /**
     * 是否启用视频 默认true
     */
    public boolean enableVideo = true;

    /**
     * 自动挂断的超时时间
     */
    public int timeout = 60;

    /**
     * 额外自定义数据 默认 null
     */
    public JSON bizExtendInfo;

    /**
     * mpaas 业务场景
     */
    @Region("mpaas")
    public String appid = null;

    /**
     * Like appid, this is tagged for the mpaas region and stays null until a caller sets it.
     */
    @Region("mpaas")
    public String workspaceId = null;

    //接受邀请
    public static final int REPLY_ACCEPT = 0;
    //无语音、断网
    public static final int REPLY_OFFLINE = 1;
    //拒绝通话
    public static final int REPLY_REFUSE = 2;
    //响铃不接,响铃超时
    public static final int REPLY_TIMEOUT = 4;

    /**
     * Meant for logging. appid and workspaceId are not part of the text, and bizExtendInfo is
     * printed through its own toString, or as null.
     */
    @Override
    public String toString() {
        return "ReplyOfInviteParam{" +
                "bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", uid='" + uid + '\'' +
                ", roomId='" + roomId + '\'' +
                ", inviterUid='" + inviterUid + '\'' +
                ", reply=" + reply +
                ", inviteTaskId='" + inviteTaskId + '\'' +
                ", enableAudio=" + enableAudio +
                ", enableVideo=" + enableVideo +
                ", timeout=" + timeout +
                ", bizExtendInfo=" + bizExtendInfo +
                '}';
    }
}
