/*
 * Carries the same invitation-reply data as ReplyOfInviteParam under request-side names
 * (audioEnable, videoEnable, extra, appId) but sets no defaults, so the booleans start false and
 * every object field starts null. It has neither a timeout field nor a toString.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.artvc.utilities.Region;

public class ReplyOfInviteReqInfo {

    /**
     * 业务名称
     */
    public String bizName;

    /**
     * sub业务名称
     */
    public String subBiz;

    /**
     * 用户id
     */
    public String uid;

    /**
     * 房间id
     */
    public String roomId;

    /**
    * 发出邀请的uid
    * */
    public String inviterUid;

    /**
    * 邀请回复
    *  回复结果
    *  ICUnidirectionalCallReplyAccept: 接受
    *  ICUnidirectionalCallReplyRefuse:拒绝
    *  ICUnidirectionalCallReplyOffline：离线
    * */
    public int reply;

    /**
     * 邀请task id
     */
    public String inviteTaskId;

    /**
     * 是否启用音频
     */
    public boolean audioEnable;

    /**
     * 是否启用视频
     */
    public boolean videoEnable;

    /**
     * 额外自定义数据
     */
    public JSON extra;

    /**
     * 业务场景
     */
    @Region("mpaas")
    public String appId;

    /**
     * Tagged for the mpaas region together with appId; it is null unless set.
     */
    @Region("mpaas")
    public String workspaceId;

}
