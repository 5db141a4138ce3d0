/*
 * Holds the answer to a subscribe request: the base response, the feed and stream ids, the ICE
 * server data, the request id and the subscription config.
 */
package com.alipay.mobile.artvc.params;

public class SubscribeRespInfo {
    public BaseResponseInfo baseResponseInfo;

    /**
     * feed id
     */
    public String feedId;

    /**
    * 拉流的stream id
    * */
    public String streamId;

    /**
    * stun 和 tun信息 json格式 转化方法 org.json.XML.toJSONObject(iceServers)
    * */
    public String iceServers;

    /**
    * 订阅请求id
    * */
    public long reqeustId;

    /**
     * sdp进行逻辑的信息 即 setRemoteDescription 后的返回数据
     */
    public String config; //订阅配置信息

    @Override
    public String toString() {
        // The output labels feedId as feedInfo and leaves config out.
        return "SubscribeRespInfo{" +
                "baseResponseInfo=" + baseResponseInfo +
                ", feedInfo='" + feedId + '\'' +
                ", streamId='" + streamId +'\'' +
                ", iceServers='" + iceServers + '\'' +
                ", reqeustId='" + reqeustId + '\'' +
                '}';
    }

}
