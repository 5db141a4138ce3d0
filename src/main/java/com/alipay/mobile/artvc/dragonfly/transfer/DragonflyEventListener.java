package com.alipay.mobile.artvc.dragonfly.transfer;

import java.util.List;

/**
 * Room code and online device events of a registered device. Every method is an empty default.
 */
public abstract class DragonflyEventListener {
    public void onRoomCode(String roomCode) {
    }

    public void onCurrentOnlineUsers(List<String> uids) {
    }
}
