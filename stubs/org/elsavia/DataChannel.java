// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import java.nio.ByteBuffer;

/**
 * Opens when its peer connection connects. Messages reach the channel with the same id on the
 * peer connection at the other end when that one lives in this process; otherwise they are only
 * counted.
 */
public class DataChannel {
    public static class Init {
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSED }

    private final int id;
    private final PeerConnection owner;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    long bytesSent;

    DataChannel(int id, PeerConnection owner) {
        this.id = id;
        this.owner = owner;
    }

    public int id() {
        return id;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        bytesSent += buffer.data.remaining();
        owner.sendData(id, buffer);
        return true;
    }

    public void dispose() {
        setState(State.CLOSED);
        observer = null;
    }

    void setState(State newState) {
        if (state != newState && state != State.CLOSED) {
            state = newState;
            Observer o = observer;
            if (o != null) {
                o.onStateChange();
            }
        }
    }

    void receive(Buffer buffer) {
        Observer o = observer;
        if (o != null && state == State.OPEN) {
            o.onMessage(buffer);
        }
    }
}
