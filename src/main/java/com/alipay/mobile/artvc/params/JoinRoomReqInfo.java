/*
 * Request fields for joining a room, with no defaults or behaviour. The @Region("mpaas") fields
 * hold the app and workspace ids.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.utilities.Region;

public class JoinRoomReqInfo {
    public String uid;
    public String bizName;
    public String subBiz;
    public String roomId;
    public String signature;
    public String rtoken;
    @Region("mpaas") public String appId;
    @Region("mpaas") public String workspaceId;
    public JSONObject extraInfo;
    public int envType;
}
