/*
 * Provides the base for Robolectric tests that drive the engine through its public calls against a
 * RoomServer made fresh for each test. Every listener callback is recorded as an array whose first
 * slot is the callback name. Tests build the engine with engine(...) or engineInRoom(...), then
 * call await(...) on a named event. await runs pump, which advances the main looper in 20 ms steps
 * while sleeping in real time, so callbacks posted to the main handler run and replies from other
 * threads can arrive. The nested Peer is a second participant that speaks the room protocol itself
 * and waits through the same pump.
 */
package com.alipay.mobile.artvc.engine;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.dragonfly.transfer.DragonflyEventListener;
import com.alipay.mobile.artvc.params.AlipayRtcOptions;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.ReportEventMsg;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.roomserver.ProtocolPeer;
import standin.roomserver.RoomServer;

/**
 * The engine as a caller uses it, against the stand-in room server, with every listener call
 * recorded as {name, args...}; a second participant is a raw protocol client.
 */
public abstract class EngineHarness {
    /**
     * The Robolectric application: permissions are granted on it, and it is the context
     * engine(options) uses.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by listeners on the main thread and scanned by find while pumping. Copy-on-write
     * lets find iterate without a ConcurrentModificationException if a record lands mid-scan.
     * Tests clear it so that later awaits cannot match earlier events.
     */
    final List<Object[]> events = new CopyOnWriteArrayList<>();
    RoomServer server;
    /**
     * Set by engine(...) and read by stopAll; it stays null when a test never builds one, and
     * teardown then skips it.
     */
    AlipayRtcEngine engine;
    /**
     * Only tests that need a second participant set this; stopAll closes it when present.
     */
    Peer peer;

    @Before
    public void startServer() {
        // Granted before any engine exists, so permission checks made through this application
        // succeed from the first call.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // A new server per test, started before the engine, so server.url() can be put into
        // options and room parameters.
        server = new RoomServer(0);
        server.start();
    }

    @After
    public void stopAll() throws Exception {
        // getInstance hands back this same object after destroy (the lifecycle test asserts it),
        // so teardown must take it out of the room and drop this test's logger before the next
        // test reuses it.
        if (engine != null) {
            engine.leaveRoom();
            engine.destroy();
            engine.setLogger(null); // destroy leaves a caller's logger in place
        }
        if (peer != null) {
            peer.closeBlocking();
        }
        server.stop(1000);
        // The condition never holds, so this only lets main-looper work queued by teardown run for
        // about 100 ms before the next test.
        pump(100, () -> false);
    }

    /**
     * Builds {name, args[0], args[1], ...}; with no args the entry is just {name}. Listeners and
     * test callbacks such as the unpublish completion both use it.
     */
    void record(String name, Object... args) {
        Object[] e = new Object[args.length + 1];
        e[0] = name;
        System.arraycopy(args, 0, e, 1, args.length);
        events.add(e);
    }

    /**
     * Uses the application as context; tests that need an Activity (screen consent, floating
     * window) call the two-argument form.
     */
    AlipayRtcEngine engine(AlipayRtcOptions options) {
        return engine(app, options);
    }

    /** getInstance with these options and every listener recording on the main thread. */
    AlipayRtcEngine engine(Context context, AlipayRtcOptions options) {
        // getInstance may return an instance that already exists, so every listener is installed
        // again on each call.
        engine = AlipayRtcEngine.getInstance(context, options);
        // Callbacks go through a Handler on the main looper, so they run only while pump idles
        // that looper; find sees nothing recorded until then.
        engine.setRtcListenerAndHandler(new AlipayRtcEngineEventListener() {
            @Override public void onError(int code, String msg, Bundle extra) { record("onError", code, msg); }
            // Only roomId and rtoken are kept, in slots 1 and 2, which is where engineInRoom and
            // withPeer read them.
            @Override public void onRoomInfo(RoomInfo info) { record("onRoomInfo", info.roomId, info.rtoken); }
            @Override public void onEnterRoom(int result) { record("onEnterRoom", result); }
            @Override public void onRecordInfo(String recordId) { record("onRecordInfo", recordId); }
            @Override public void onRecordFinished(String recordId) { record("onRecordFinished", recordId); }
            @Override public void onPublishNotify(FeedInfo feed) { record("onPublishNotify", feed); }
            @Override public void onCameraPreviewInfo(ARTVCView v) { record("onCameraPreviewInfo", v); }
            @Override public void onCameraPreviewFirstFrame() { record("onCameraPreviewFirstFrame"); }
            @Override public void onCameraPreviewStop() { record("onCameraPreviewStop"); }
            @Override public void onPublishEvent(PublishConfig c, PublishEventCode code, String msg, FeedInfo f) {
                // Slot order is videoSource, code, feed, msg, so matches give source and code
                // first and can pass null for the feed; the duplicate-tag check reads msg from
                // slot 4.
                record("onPublishEvent", c.videoSource, code, f, msg);
            }
            @Override public void onUnpublishEvent(UnpublishConfig c, PublishEventCode code, String msg) {
                record("onUnpublishEvent", c.videoSource, code, msg);
            }
            @Override public void onSubscribeEvent(FeedInfo f, SubscribeEventCode code, String msg, ARTVCView v) {
                // The view sits before msg, so a match on feedId and code alone ignores both.
                record("onSubscribeEvent", f.feedId, code, v, msg);
            }
            @Override public void onUnsubscribeEvent(FeedInfo f, SubscribeEventCode code, String msg) {
                record("onUnsubscribeEvent", f.feedId, code, msg);
            }
            @Override public void onRemoteViewFirstFrame(FeedInfo f, ARTVCView v) { record("onRemoteViewFirstFrame", f.feedId, v); }
            @Override public void onRemoteViewStop(FeedInfo f, ARTVCView v) { record("onRemoteViewStop", f.feedId, v); }
            @Override public void onCurrentAudioPlayoutMode(int mode) { record("onCurrentAudioPlayoutMode", mode); }
            // The bitmap is in slot 2 after feedId; snapshot tests read slot 2, and a snapshot of
            // an unknown feed records null there.
            @Override public void onSnapShotComplete(Bitmap b, FeedInfo f) { record("onSnapShotComplete", f.feedId, b); }
            @Override public void onRealTimeStatisticInfo(RealTimeStatisticReport r, FeedInfo f) {
                record("onRealTimeStatisticInfo", f.feedId, r);
            }
            @Override public void onStatisticDebugInfo(StatisticInfoForDebug d, FeedInfo f) { record("onStatisticDebugInfo", f.feedId, d); }
        }, new Handler(Looper.getMainLooper()));
        engine.setCustomPublishListener(new AlipayRtcEngineCustomPublishListener() {
            @Override public void onCustomPublishPreviewInfo(PublishVideoSource s, ARTVCView v) { record("onCustomPublishPreviewInfo", s, v); }
            @Override public void onCustomPublishPreviewFirstFrame(PublishVideoSource s) { record("onCustomPublishPreviewFirstFrame", s); }
            @Override public void onCustomPublishPreviewStop(PublishVideoSource s) { record("onCustomPublishPreviewStop", s); }
        });
        engine.setImListener(new AlipayRtcEngineIMListener() {
            @Override public void onMsgReceive(Msg4Receive m) { record("onMsgReceive", m.user, m.msg, m.msgId); }
            // The message text is dropped; only the code and msgId are kept.
            @Override public void onMsgSend(int code, String msg, long msgId) { record("onMsgSend", code, msgId); }
        });
        engine.setInviteListener(new AlipayRtcEngineInviteListener() {
            @Override public void onInviteResponse(String id, int code, String msg) { record("onInviteResponse", id, code); }
            @Override public void onInviteNotify(InviteInfo i) { record("onInviteNotify", i.inviterUid, i.roomId, i.rtoken); }
            @Override public void onReplyResponse(String id, int code, String msg) { record("onReplyResponse", id, code); }
            @Override public void onReplyOfInviteNotify(ReplyOfInviteInfo r) { record("onReplyOfInviteNotify", r.inviteId, r.inviteeUid, r.reply); }
        });
        engine.setDragonflyListener(new DragonflyEventListener() {
            @Override public void onRoomCode(String code) { record("onRoomCode", code); }
            @Override public void onCurrentOnlineUsers(List<String> uids) { record("onCurrentOnlineUsers", uids); }
        });
        engine.setRtcEventExtendListener(new AlipayRtcEngineEventExtendListener() {
            @Override public void onCustomRawResp(long id, int opcmd, JSONObject json) { record("onCustomRawResp", id, opcmd, json); }
            @Override public void onLocalReportEvent(ReportEventMsg m) { record("onLocalReportEvent", m.reportEventType); }
            // The payload becomes a String in the platform charset; the binary flag and the feed
            // are not recorded.
            @Override public void onDatachannelMsg(FeedInfo feed, byte[] b, boolean binary, boolean pub) { record("onDatachannelMsg", new String(b), pub); }
            @Override public void onVideoSizeChangedTo(int width, int height, ARTVCView v, FeedInfo f) { record("onVideoSizeChangedTo", width, height); }
        });
        return engine;
    }

    /** The engine (a fresh one unless made already) in a room it created on the stand-in server; returns {roomId, rtoken}. */
    String[] engineInRoom(String uid) {
        (engine == null ? engine(null) : engine).setAutoPublishSubscribe(false, false);
        // Auto publish and subscribe were just turned off on whichever engine exists, so entering
        // the room starts no media by itself.
        CreateRoomParams params = new CreateRoomParams();
        // The uid carries the server URL after the "%##%" separator. The lifecycle tests instead
        // pass a bare uid and give the address through options or setServerAddr.
        params.uid = uid + "%##%" + server.url();
        params.bizName = "demo";
        params.subBiz = "demo-sub";
        engine.createRoom(params);
        // Waits up to 10 s. The roomId and rtoken are recorded in slots 1 and 2.
        Object[] info = await("onRoomInfo");
        return new String[] {(String) info[1], (String) info[2]};
    }

    /** Lets the main looper and the fake clock follow real time until the condition holds or ms pass. */
    public static boolean pump(long ms, BooleanSupplier until) {
        // Each round idles 20 ms of looper time, checks the condition, checks the deadline, then
        // sleeps 20 ms of real time, so the two clocks advance about together. Even ms = 0 runs
        // one round; pump(100, () -> false) runs about six rounds and returns false.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (until.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is wrapped in an unchecked exception, so callers and lambdas need
                // no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** The first recorded event with this name whose args match (null matches anything). */
    Object[] find(String name, Object... args) {
        // Scans in record order, so the earliest match wins; a later duplicate is found only after
        // events.clear() removes the earlier one.
        for (Object[] e : events) {
            boolean match = e[0].equals(name);
            // Compares only as many slots as args given: find("onEnterRoom") matches any entry,
            // while find("onEnterRoom", 0) needs slot 1 equal to Integer 0. Callers must not pass
            // more args than the event records, or e[i + 1] runs past the entry's end.
            for (int i = 0; match && i < args.length; i++) {
                match = args[i] == null || args[i].equals(e[i + 1]);
            }
            if (match) {
                return e;
            }
        }
        return null;
    }

    Object[] await(String name, Object... args) {
        // After the wait, the event is searched once more so the assertion sees the current state;
        // the failure message lists every event recorded.
        pump(10000, () -> find(name, args) != null);
        Object[] e = find(name, args);
        assertNotNull("no " + name + Arrays.toString(args) + " in " + names(), e);
        return e;
    }

    private String names() {
        StringBuilder b = new StringBuilder();
        for (Object[] e : events) {
            b.append(Arrays.toString(e)).append(' ');
        }
        return b.toString();
    }

    /** A participant speaking the room protocol directly (the engine is one per process). */
    static class Peer extends ProtocolPeer {
        Peer(String url) throws Exception {
            super(url);
        }

        @Override protected boolean pump(long ms, BooleanSupplier until) { return EngineHarness.pump(ms, until); }

        /** As the shared one, but a test fails when the message does not come. */
        @Override public JSONObject await(int opcmd, Predicate<JSONObject> test) {
            JSONObject m = super.await(opcmd, test);
            assertNotNull("peer got no " + opcmd, m);
            return m;
        }

        /**
         * room is {roomId, rtoken} in the form engineInRoom returns.
         */
        void join(String uid, String[] room) {
            join(uid, room[0], room[1]);
        }

        /** Subscribes a feed and answers its offer as a receive-only end; returns the subscription's streamId. */
        String subscribeAndAnswer(String feedId) {
            // Sends opcmd 1009 naming only this feed with strategy 1, reads the streamId from the
            // 1010 reply, then waits for a 1228 message of type offer for that streamId.
            request(1009, "feed", JSON.parse("{\"feedId\":[\"" + feedId + "\"],\"strategy\":1}"));
            String streamId = await(1010).getString("streamId");
            String offer = await(1228, m -> streamId.equals(m.getString("streamId"))
                    && "offer".equals(m.getJSONObject("msg").getString("type"))).getJSONObject("msg").getJSONObject("sdp").getString("sdp");
            // The answer keeps only the offer's m= and a=rtpmap: lines, adding a=recvonly after
            // each m= line, behind v=0 and an ice-ufrag built from the feedId hash. For example,
            // m=audio, a=sendonly, a=rtpmap:111 opus/48000/2, a=ssrc:11 becomes m=audio,
            // a=recvonly, a=rtpmap:111 opus/48000/2.
            StringBuilder answer = new StringBuilder("v=0\r\na=ice-ufrag:peer" + feedId.hashCode() + "\r\n");
            // The split accepts both CRLF and bare LF line ends.
            for (String line : offer.split("\r?\n")) {
                if (line.startsWith("m=") || line.startsWith("a=rtpmap:")) {
                    answer.append(line).append("\r\n").append(line.startsWith("m=") ? "a=recvonly\r\n" : "");
                }
            }
            request(1011, "streamId", streamId, "msg", sdp("answer", answer.toString()));
            return streamId;
        }

        /** Publishes a camera feed with a send-only audio and video offer; returns the feedId. */
        String publishWithOffer() {
            // The tag includes the peer's current requestId, so successive publishes by one peer
            // get different tags.
            request(1007, "tag", "doc-" + requestId, "mediaSource", "VIDEO_SOURCE_CAMERA");
            // The streamId in the 1008 reply is used as the feedId from then on.
            String feedId = await(1008).getString("streamId");
            // The offer has one sendonly opus audio section with ssrc 11 and one sendonly H264
            // video section with ssrc 12.
            request(1011, "streamId", feedId, "msg", sdp("offer", "v=0\r\na=ice-ufrag:peer" + feedId.hashCode() + "\r\n"
                    + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=sendonly\r\na=rtpmap:111 opus/48000/2\r\na=ssrc:11 cname:p\r\n"
                    + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=sendonly\r\na=rtpmap:96 H264/90000\r\na=ssrc:12 cname:p\r\n"));
            return feedId;
        }

        /**
         * Builds {type, sdp:{type, sdp:text}}. JSON.toJSONString escapes the CRLFs and quotes in
         * text, but type is pasted in raw and must need no escaping.
         */
        private static JSONObject sdp(String type, String text) {
            return JSON.parseObject("{\"type\":\"" + type + "\",\"sdp\":{\"type\":\"" + type + "\",\"sdp\":"
                    + JSON.toJSONString(text) + "}}");
        }
    }
}
