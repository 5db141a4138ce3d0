// Stand-in for the Autobahn Android websocket library (de.tavendo.autobahn.WebSocketConnection): hands on to a
// Java-WebSocket client (ws:// and wss://, text and binary frames). The observer hears it on the client's reading
// thread; every error ends in onClose, whose code is mapped from the websocket close code.
package de.tavendo.autobahn;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

public class WebSocketConnection implements WebSocket {
    private WebSocketClient client;

    /**
     * Java-WebSocket's connect() returns at once and opens on its own thread, so a failed
     * connection shows up later as onClose with CANNOT_CONNECT. Autobahn's connect instead
     * declares WebSocketException.
     */
    public void connect(URI uri, final WebSocketConnectionObserver observer) {
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                observer.onOpen();
            }

            @Override
            public void onMessage(String message) {
                observer.onTextMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer message) {
                byte[] payload = new byte[message.remaining()];
                message.get(payload);
                observer.onBinaryMessage(payload);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                WebSocketConnectionObserver.WebSocketCloseNotification notification;
                switch (code) {
                    case CloseFrame.NORMAL:
                        notification = WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL;
                        break;
                    case CloseFrame.NEVER_CONNECTED:
                        notification = WebSocketConnectionObserver.WebSocketCloseNotification.CANNOT_CONNECT;
                        break;
                    case CloseFrame.PROTOCOL_ERROR:
                        notification = WebSocketConnectionObserver.WebSocketCloseNotification.PROTOCOL_ERROR;
                        break;
                    case CloseFrame.UNEXPECTED_CONDITION:
                        notification = WebSocketConnectionObserver.WebSocketCloseNotification.SERVER_ERROR;
                        break;
                    default:
                        notification = WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST;
                        break;
                }
                observer.onClose(notification, reason);
            }

            // Java-WebSocket follows an error with onClose, which reports it.
            @Override
            public void onError(Exception ex) {
            }
        };
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    public void sendTextMessage(String payload) {
        client.send(payload);
    }

    public void sendBinaryMessage(byte[] payload) {
        client.send(payload);
    }

    public void disconnect() {
        client.close();
    }
}
