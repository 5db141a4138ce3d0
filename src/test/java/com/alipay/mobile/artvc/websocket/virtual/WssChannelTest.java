package com.alipay.mobile.artvc.websocket.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.alipay.mobile.artvc.utilities.HandlerWrapper;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The signalling channel, built as WebSocketProcessor builds it, against an echo server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WssChannelTest {
    private WebSocketServer server;
    private HandlerThread thread;

    @Before
    public void setUp() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { conn.send("echo:" + message); }
            @Override public void onMessage(WebSocket conn, ByteBuffer message) { conn.send(message); }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { started.countDown(); }
        };
        server.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        thread = new HandlerThread("wss");
        thread.start();
    }

    @After
    public void tearDown() throws Exception {
        thread.quit();
        server.stop(1000);
    }

    /** The engine's calls take the socketcraft channel; this is the other one. */
    @Test
    public void autobahnChannelConnectsExchangesAndReportsClose() throws Exception {
        HandlerWrapper handler = new HandlerWrapper(new Handler(thread.getLooper()), null);
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        WssCallbackInterface callback = new WssCallbackInterface() {
            @Override public void onSocketConnected() { events.add("open"); }
            @Override public void onSocketClose(WssCloseReasonType closeReason, String reason) { events.add("close:" + closeReason); }
            @Override public void onError(int code, String description, WssCondition condition) { events.add("error:" + code); }
            @Override public void onSocketError(String msg) { events.add("socketError:" + msg); }
            @Override public void onSocketMessage(String message) { events.add("text:" + message); }
            @Override public void onSocketMessage(ByteBuffer message) {
                events.add("binary:" + StandardCharsets.UTF_8.decode(message));
            }
        };
        String addr = "ws://127.0.0.1:" + server.getPort() + "/ws";
        WssVirtualChannel[] channel = new WssVirtualChannel[1];
        handler.post(() -> channel[0] = new WssVirtualChannel(addr, handler, callback, false, false));
        assertEquals("open", events.poll(5, TimeUnit.SECONDS));

        handler.post(() -> events.add("sent:" + channel[0].sendMessage("hello")));
        assertEquals("sent:true", events.poll(5, TimeUnit.SECONDS));
        assertEquals("text:echo:hello", events.poll(5, TimeUnit.SECONDS));
        handler.post(() -> channel[0].sendByteMessage("bytes".getBytes(StandardCharsets.UTF_8)));
        assertEquals("binary:bytes", events.poll(5, TimeUnit.SECONDS));

        for (WebSocket conn : server.getConnections()) {
            conn.close(CloseFrame.NORMAL, "bye");
        }
        assertEquals("close:NORMAL", events.poll(5, TimeUnit.SECONDS));
        assertFalse(channel[0].isConnected());
    }
}
