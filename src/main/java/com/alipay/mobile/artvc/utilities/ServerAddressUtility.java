/*
 * Turns a server address string back into its ServerType by comparing it with address constants,
 * most of them read from URLUtility.getServerUrl once when the class initializes and two written
 * as literals.
 */
package com.alipay.mobile.artvc.utilities;

import com.alipay.mobile.artvc.params.ServerType;

public class ServerAddressUtility {
    private static final String TAG = "ServerAddressUtility";
    /**
     * Fixed at class initialization, so later results from URLUtility are not seen here.
     */
    public static final String SERVER_ONLINE = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.ONLINE);
    public static final String SERVER_PRE = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.PRE);
    public static final String SERVER_DEV = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.DEV);
    public static final String SERVER_TEST = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.TEST);
    public static final String SERVER_SANDBOX = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.SANDBOX);

    public static final String SERVER_CLOUD = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.CLOUD);
    public static final String SERVER_QUIC_ONLINE = "wss://mrtc-super.alipay.com/ws";
    public static final String SERVER_GRAY = "wss://artvcroom-gray.alipay.com/ws";

    /**
     * Branches are tried in order and the first equal constant wins; equals is called on the
     * constant, so null, like any unmatched address, falls through to the null return. The CLOUD
     * constant has no branch here.
     */
    public static ServerType convertServerType(String serverAddress) {
        if (SERVER_ONLINE.equals(serverAddress)) {
            return ServerType.ARTVCRoomServerType_Online;
        } else if (SERVER_PRE.equals(serverAddress)) {
            return ServerType.ARTVCRoomServerType_PreOnline;
        } else if (SERVER_DEV.equals(serverAddress)) {
            return ServerType.ARTVCRoomServerType_Dev;
        } else if (SERVER_TEST.equals(serverAddress)) {
            return ServerType.ARTVCRoomServerType_Test;
        } else if (SERVER_SANDBOX.equals(serverAddress)) {
            return ServerType.ARTVCRoomServerType_Sandbox;
        } else if (SERVER_GRAY.equals(serverAddress)) {
            return ServerType.ARTVCRoomServerType_GrayOnline;
        } else if (SERVER_QUIC_ONLINE.equals(serverAddress)) {
            return ServerType.ARTVCRoomServerType_QuicOnline;
        }
        return null;
    }
}
