package cn.sl.mpass_rtc_plugin;

/**
 * Receives the room requests that Dart sends over the plugin's channel.
 */
public interface MpassRtcPluginDelegate {
    void willCreateRoom(String uid, String roomId, String bizName, String mobile, String token, String relationId, String workspaceId);

    void willJoinRoom(String uid, String roomId, String bizName, String mobile, String token, String relationId, String workspaceId, String subRoomId, String subRoomToken);
}
