package com.alipay.mobile.artvc.params;

/**
 * rtc信令服务器的环境
 */
public enum ServerType {

    /**
     * 线上环境
     */
    ARTVCRoomServerType_Online,

    /**
     * 开发测试环境
     */
    ARTVCRoomServerType_Dev,

    /**
     * 内部推荐 可用测试环境
     */
    ARTVCRoomServerType_Test,

    /**
     * 预发
     */
    ARTVCRoomServerType_PreOnline,

    /**
     * 账号鉴权环境不通，但短临时可用的环境 （使用Test中得转发）
     */
    ARTVCRoomServerType_Sandbox,

    /**
     * @deprecated 灰度环境-只曝光灰度集群机器的相关问题（使用PreOnline机器）
     */
    @Deprecated
    ARTVCRoomServerType_GrayOnline,

    /**
     * @deprecated quick流代理服务线上集群（使用Online机器）
     */
    @Deprecated
    ARTVCRoomServerType_QuicOnline,
}
