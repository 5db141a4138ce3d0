package cn.bravetor.sljt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.engine.AlipayRtcEngine;

import io.flutter.plugin.common.BinaryMessenger.DartCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import standin.roomserver.RoomServer;

/** The app's jobs through the real classes: Dart side -> plugin -> service -> SDK -> stand-in room server. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private static final String OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0 1\r\n"
            + "a=ice-ufrag:doctor01\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=sendonly\r\n"
            + "a=rtpmap:111 opus/48000/2\r\na=ssrc:1001 cname:doctor01\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n"
            + "c=IN IP4 0.0.0.0\r\na=mid:1\r\na=sendonly\r\na=rtpmap:96 H264/90000\r\na=ssrc:1002 cname:doctor01\r\n";

    private RoomServer server;
    private AppHost host;
    private AppHost.Peer doctor;

    @Before
    public void setUp() {
        server = new RoomServer(0);
        server.start();
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        host.end();
        if (doctor != null) {
            doctor.closeBlocking();
        }
        server.stop(1000); // stop() with no timeout deadlocks: it joins the selector holding the lock that onClose needs
    }

    /** Dart creates a room for consult c1 and the call runs; returns didReceiveRoomInfo's arguments. */
    private Map<String, Object> createCall(String url) {
        host.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("success", host.fromDart("createRoom", "uid", "patient%##%" + url, "roomId", "c1",
                "bizName", "demo", "mobile", "sig", "token", "demo-sub", "relationId", "ws", "workspaceId", "default"));
        host.runCall();
        DartCall info = host.awaitDart(15000, "didReceiveRoomInfo");
        assertNotNull("no didReceiveRoomInfo", info);
        return (Map<String, Object>) info.call.arguments;
    }

    /** The doctor joins the patient's room over the raw protocol. */
    private void doctorJoins(Map<String, Object> room) throws Exception {
        doctor = host.new Peer(server.url());
        assertEquals(0, doctor.join("doctor", (String) room.get("roomId"), (String) room.get("rtoken")).getIntValue("code"));
    }

    private View view(int id) {
        return host.call.get().findViewById(id);
    }

    @Test
    public void notificationTapReachesDart() {
        host.launch(AppHost.notificationTap("m1", "Visit", "The doctor is calling", "{\"consultId\":\"c1\"}"));
        DartCall open = host.awaitDart(2000, "onOpenNotification");
        assertEquals("jpush", open.channel);
        Map<String, Object> extras = open.call.argument("extras");
        assertEquals("m1", extras.get("cn.jpush.android.MSG_ID"));
        assertEquals("Visit", extras.get("title"));
        assertEquals("The doctor is calling", extras.get("cn.jpush.android.ALERT"));
        assertEquals("{\"consultId\":\"c1\"}", extras.get("cn.jpush.android.EXTRA"));
    }

    @Test
    public void createRoomReportsTheServersRoom() throws Exception {
        Map<String, Object> room = createCall(server.url());
        assertEquals("c1", room.get("consultId"));
        assertNotNull(host.toDart("trackEvent", "eventTag", "Room-ReceiveRoomInfo", "roomId", room.get("roomId")));
        doctorJoins(room); // the server accepts the id and token only for a room it made
    }

    @Test
    public void joinRoomEntersThatRoom() throws Exception {
        doctor = host.new Peer(server.url());
        doctor.request(1001, "uid", "doctor", "bizName", "demo", "type", 2);
        JSONObject room = doctor.await(1002);
        doctor.sessionId = room.getString("sessionId");
        host.launch(new Intent(Intent.ACTION_MAIN));
        host.fromDart("joinRoom", "uid", "patient%##%" + server.url(), "roomId", "c1", "bizName", "demo",
                "mobile", "sig", "token", "demo-sub", "relationId", "ws", "workspaceId", "default",
                "subRoomId", room.getString("roomId"), "subRoomToken", room.getString("rtoken"));
        host.runCall();
        JSONObject entered = doctor.await(1224);
        assertNotNull("the room did not see the patient join", entered);
        assertEquals("patient", entered.getString("participant"));
        assertNotNull(host.awaitDart(5000, "trackEvent", "eventTag", "Room-OtherEntered"));
    }

    @Test
    public void callScreenShowsBothVideosAndHidesTheTip() throws Exception {
        Map<String, Object> room = createCall(server.url());
        ViewGroup local = (ViewGroup) view(R.id.local_container);
        ViewGroup remote = (ViewGroup) view(R.id.remote_container);
        assertTrue("no local preview", host.pump(5000, () -> local.getChildCount() == 1));
        assertEquals(View.VISIBLE, view(R.id.tip_text).getVisibility());
        doctorJoins(room);
        assertTrue("tip still shown", host.pump(5000, () -> view(R.id.tip_text).getVisibility() == View.GONE));
        assertEquals(0, remote.getChildCount());
        doctor.request(1007, "tag", "doctor-cam", "mediaSource", "VIDEO_SOURCE_CAMERA");
        String feed = doctor.await(1008).getString("streamId");
        doctor.request(1011, "streamId", feed, "msg", JSON.parse("{\"type\":\"offer\",\"sdp\":{\"type\":\"offer\",\"sdp\":"
                + JSON.toJSONString(OFFER) + "}}"));
        assertTrue("no remote video", host.pump(15000, () -> remote.getChildCount() == 1));
        assertNotNull(host.toDart("trackEvent", "eventTag", "Room-VideoRenderViewInitialized", "feedId", feed));
    }

    @Test
    public void floatingWindowDragsAndTapsBack() {
        createCall(server.url());
        view(R.id.btn_float).performClick();
        View overlay = host.floatingWindow();
        assertNotNull("no floating window", overlay);
        View card = overlay.findViewById(R.id.callfloat);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        int x = lp.x;
        int y = lp.y;
        touch(card, MotionEvent.ACTION_DOWN, 10, 10);
        touch(card, MotionEvent.ACTION_MOVE, 13, 12); // within the touch slop, so the card alone tells a drag
        touch(card, MotionEvent.ACTION_UP, 13, 12, 3, 2); // the card followed the finger
        lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(x + 3, lp.x);
        assertEquals(y + 2, lp.y);
        host.pump(0, () -> true);
        assertNull("a drag must not tap", shadowOf(host.app).getNextStartedActivity());
        touch(card, MotionEvent.ACTION_DOWN, 10, 10);
        touch(card, MotionEvent.ACTION_UP, 10, 10);
        host.pump(0, () -> true);
        Intent back = shadowOf(host.app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertNull("floating window still shown", overlay.getParent());
    }

    private static void touch(View view, int action, float x, float y) {
        touch(view, action, x, y, 0, 0);
    }

    /** A touch at screen point (x, y) on a view that has moved by (dx, dy) on the screen since the press. */
    private static void touch(View view, int action, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.offsetLocation(-dx, -dy);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void peerEnterAndLeaveReachDartAndEndTheCall() throws Exception {
        Map<String, Object> room = createCall(server.url());
        doctorJoins(room);
        assertNotNull(host.awaitDart(5000, "trackEvent", "eventTag", "Room-OtherEntered", "consultId", "c1"));
        doctor.request(1005);
        assertNotNull(host.awaitDart(5000, "trackEvent", "eventTag", "Room-OtherLevel", "consultId", "c1"));
        assertTrue("call screen still open", host.pump(2000, () -> host.call.get().isFinishing()));
        assertEquals(FloatVideoWindowService.class.getName(),
                shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void peerEntersBeforeTheCallScreenBinds() throws Exception {
        host.launch(new Intent(Intent.ACTION_MAIN));
        host.fromDart("createRoom", "uid", "patient%##%" + server.url(), "roomId", "c1",
                "bizName", "demo", "mobile", "sig", "token", "demo-sub", "relationId", "ws", "workspaceId", "default");
        host.service = Robolectric.buildService(FloatVideoWindowService.class, shadowOf(host.app).getNextStartedService())
                .create().startCommand(0, 1);
        DartCall info = host.awaitDart(15000, "didReceiveRoomInfo");
        doctorJoins((Map<String, Object>) info.call.arguments);
        assertNotNull(host.awaitDart(5000, "trackEvent", "eventTag", "Room-OtherEntered", "consultId", "c1"));
    }

    @Test
    public void hangUpDestroysTheRoomAndTheEngine() throws Exception {
        Map<String, Object> room = createCall(server.url());
        doctorJoins(room);
        view(R.id.btn_hangup).performClick();
        host.pump(0, () -> true);
        assertTrue(host.call.get().isFinishing());
        assertEquals(FloatVideoWindowService.class.getName(),
                shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        host.stopService(); // Android ends the stopped service
        assertNotNull(host.awaitDart(5000, "shouldDestroyRoom", "consultId", "c1", "roomId", room.get("roomId")));
        JSONObject left = doctor.await(1234);
        assertNotNull("the room did not see the patient leave", left);
        assertEquals("patient", left.getString("participant"));
        assertEquals("left by 1005, not by a dropped socket", 0, left.getIntValue("exitType"));
        assertNull(AlipayRtcEngine.getOnlyInstance());
    }

    @Test
    public void unreachableServerReachesDartAsError() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        host.launch(new Intent(Intent.ACTION_MAIN));
        host.fromDart("createRoom", "uid", "patient%##%ws://127.0.0.1:" + port + "/ws", "roomId", "c1",
                "bizName", "demo", "mobile", "sig", "token", "demo-sub", "relationId", "ws", "workspaceId", "default");
        host.runCall();
        DartCall error = host.awaitDart(30000, "didEncounterError", "consultId", "c1");
        assertNotNull("no didEncounterError", error);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("诊间异常："));
    }

    @Test
    public void lowBandwidthGivesToastAndEvent() throws Exception {
        Map<String, Object> room = createCall(server.url());
        doctorJoins(room);
        // The doctor watches the patient: the patient's publishing connection comes up and reports stats.
        JSONArray published = doctor.await(1222).getJSONArray("participants").getJSONObject(0).getJSONArray("publish");
        String feed = published.isEmpty() ? doctor.await(1226).getJSONObject("feed").getString("feedId")
                : published.getJSONObject(0).getString("feedId");
        doctor.request(1009, "feed", JSON.parse("{\"feedId\":[\"" + feed + "\"],\"strategy\":1}"));
        String sub = doctor.await(1010).getString("streamId");
        JSONObject offer = doctor.await(1228).getJSONObject("msg");
        String answer = offer.getJSONObject("sdp").getString("sdp").replace("a=sendonly", "a=recvonly");
        doctor.request(1011, "streamId", sub, "msg", JSON.parse("{\"type\":\"answer\",\"sdp\":{\"type\":\"answer\",\"sdp\":"
                + JSON.toJSONString(answer) + "}}"));
        host.pump(3000, () -> false); // a few stats rounds at the full bitrate
        host.service.get().rtcEngine.updateVideoProfile(VideoProfile.PROFILE_540_960P_15, 150);
        DartCall low = host.awaitDart(10000, "trackEvent", "eventTag", "Room-AvailabeSendBandwidthBecomeLow", "isLow", true);
        assertNotNull("no low-bandwidth event", low);
        assertEquals(true, low.call.argument("isSelf"));
        assertTrue(ShadowToast.showedToast("当前通话质量不佳"));
    }
}
