/*
 * Request fields for creating a room, with no defaults or logic. The two @Region("mpaas") fields
 * hold the app and workspace ids.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.utilities.Region;

public class CreateRoomReqInfo {
    public String uid;
    public String bizName;
    public String subBiz;
    public int roomType;
    public String signature;
    @Region("mpaas") public String appId;
    @Region("mpaas") public String workspaceId;
    public JSONObject extra;
}
