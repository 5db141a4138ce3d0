/*
 * Tests the engine's lifecycle and process-wide jobs end to end: options and reuse of the single
 * instance after destroy, server address, logger and reporter, record notices, device register and
 * room codes, the foreground service, the wake lock on leaving and returning, and the floating
 * window. Each test builds the engine through the harness, drives it with public calls, and checks
 * recorded callbacks, the server's connections and pushes, or the Robolectric shadows.
 */
package com.alipay.mobile.artvc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.log.Logger;
import com.alipay.mobile.artvc.manager.ARTVCForegroundService;
import com.alipay.mobile.artvc.params.AlipayRtcOptions;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FgServiceParams;
import com.alipay.mobile.artvc.report.ReportInterface;
import com.alipay.mobile.artvc.utils.floating.view.RoundAngleFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Engine lifecycle, server address, logger and reporter, register and room code, background and floating window. */
@RunWith(RobolectricTestRunner.class)
public class EngineLifecycleJobsTest extends EngineHarness {

    /** A caller's logger keeping every message it gets. */
    private static Logger logger(List<String> lines) {
        // Every level, including e with a Throwable, stores only the message and returns 0; tags
        // and throwables are dropped.
        return new Logger() {
            @Override public int v(String tag, String msg) { return add(msg); }
            @Override public int d(String tag, String msg) { return add(msg); }
            @Override public int i(String tag, String msg) { return add(msg); }
            @Override public int w(String tag, String msg) { return add(msg); }
            @Override public int e(String tag, String msg) { return add(msg); }
            @Override public int e(String tag, String msg, Throwable e) { return add(msg); }
            private int add(String msg) { lines.add(msg); return 0; }
        };
    }

    /**
     * Unlike engineInRoom, the uid carries no server URL and subBiz is unset, so the address must
     * already be set through options or setServerAddr.
     */
    private void createRoom(String uid) {
        CreateRoomParams params = new CreateRoomParams();
        params.uid = uid;
        params.bizName = "demo";
        engine.createRoom(params);
    }

    @Test
    public void instanceWithOptionsPreConnectsAndIsReusedAfterDestroy() {
        List<String> lines = new CopyOnWriteArrayList<>();
        AlipayRtcOptions options = new AlipayRtcOptions();
        options.serverAddr = server.url();
        options.logger = logger(lines);
        // Pre-connect is off first, so an empty connection list after 300 ms shows the option was
        // honoured.
        options.disablePreConnect = true;
        AlipayRtcEngine first = engine(options);
        // Checked straight after getInstance: applying the options must already have sent a line
        // containing "setServerAddr" to the options' logger.
        assertTrue("the options' logger got nothing", lines.toString().contains("setServerAddr"));
        pump(300, () -> false);
        assertTrue("pre-connected though disabled", server.getConnections().isEmpty());
        options.disablePreConnect = false;
        // The same instance comes back for the changed options, and clearing disablePreConnect
        // must now open exactly one connection within 5 s.
        assertSame(first, engine(options));
        assertTrue("no pre-connect", pump(5000, () -> server.getConnections().size() == 1));
        assertSame(first, AlipayRtcEngine.getOnlyInstance());
        engine.setAutoPublishSubscribe(false, false);
        createRoom("me"); // the address came with the options
        await("onRoomInfo");

        // After destroy, getOnlyInstance is null, yet getInstance returns the first object again.
        engine.destroy();
        assertNull(AlipayRtcEngine.getOnlyInstance());
        // Cleared so that the second await("onRoomInfo") cannot match the first room's event.
        events.clear();
        assertSame(first, engine(options));
        assertSame(first, AlipayRtcEngine.getOnlyInstance());
        List<String> later = new CopyOnWriteArrayList<>();
        // The logger set later must receive createRoom's log line, so it takes over from the
        // options' logger.
        engine.setLogger(logger(later));
        engine.setAutoPublishSubscribe(false, false);
        createRoom("me");
        await("onRoomInfo");
        assertTrue("setLogger's logger got nothing", later.toString().contains("createRoom"));
    }

    @Test
    public void serverAddressReporterAndRecordNotices() {
        List<Integer> reports = new CopyOnWriteArrayList<>();
        engine(null).setServerAddr(server.url());
        engine.setReportInterface(new ReportInterface() {
            @Override public <T> void reportData(int type, T data) { reports.add(type); }
        });
        engine.setAutoPublishSubscribe(false, false);
        createRoom("me");
        String roomId = (String) await("onRoomInfo")[1];
        // onRecordInfo must carry "rec-" plus the roomId; pushing opcmd 1244 with that recordId to
        // "me" must then produce onRecordFinished with the same id.
        await("onRecordInfo", "rec-" + roomId);
        JSONObject finished = new JSONObject();
        finished.put("recordId", "rec-" + roomId);
        server.push("me", 1244, finished);
        await("onRecordFinished", "rec-" + roomId);
        // Report type 2 must already be in by the time the room's notices have come; type 3 is
        // polled for up to 5 s after leaveRoom.
        assertTrue("no link report", reports.contains(2));
        engine.leaveRoom();
        assertTrue("no call status report", pump(5000, () -> reports.contains(3)));
    }

    @Test
    public void registerGivesRoomCodeAndOnlineUsersAndJoinCodeEntersThatRoom() throws Exception {
        engine(null).setServerAddr(server.url());
        engine.setAutoPublishSubscribe(false, false);
        DeviceRegisterReq register = new DeviceRegisterReq();
        register.bizName = "demo";
        register.uid = "me";
        // Registering must give both onRoomInfo and a non-null room code.
        engine.doRegister(register);
        await("onRoomInfo");
        assertNotNull(await("onRoomCode")[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the device heartbeat may wait for one interval
        // List.equals compares element by element, so the online users must be exactly ["me"].
        await("onCurrentOnlineUsers", Collections.singletonList("me"));
        // Leaves the registered room before joining the room the peer creates.
        engine.leaveRoom();

        peer = new Peer(server.url());
        // The peer creates a room with opcmd 1001 and type 2, then asks for its code with 1207.
        // joinCode must put the engine in that room, and the peer sees this as a 1224 message
        // naming "me".
        peer.request(1001, "uid", "doc", "bizName", "demo", "type", 2);
        String roomId = peer.await(1002).getString("roomId");
        peer.request(1207, "uid", "doc", "roomId", roomId);
        String peerCode = peer.await(1208).getString("roomCode");
        engine.joinCode(peerCode);
        await("onEnterRoom", 0);
        assertEquals("me", peer.await(1224).getString("participant"));
    }

    @Test
    public void foregroundServiceRunsInTheRoomWhenAskedForAndStopsOnDestroy() {
        FgServiceParams params = new FgServiceParams();
        params.enable = Boolean.TRUE;
        params.title = "In a call";
        // Configured before the room exists, so entering the room is what starts the service.
        engine(null).configFgService(params);
        engineInRoom("me");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ARTVCForegroundService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the test builds the service from the
        // captured intent and runs onStartCommand to read its notification title.
        Service service = Robolectric.buildService(ARTVCForegroundService.class, started).create().startCommand(0, 1).get();
        assertEquals("In a call", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        engine.destroy();
        // destroy must stop the same component that was started.
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void leavingMutesTheCameraAndDropsTheWakeLockReturningRestores() {
        // lockWhenNear is set through config before the room; the wake lock is then polled for
        // after the preview starts.
        engine(null).config("lockWhenNear", true);
        engineInRoom("me");
        engine.startCameraPreview();
        assertTrue("no wake lock", pump(5000, () -> ShadowPowerManager.getLatestWakeLock() != null
                && ShadowPowerManager.getLatestWakeLock().isHeld()));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // 0 leaves and 1 returns, as the pause and resume report events that follow show.
        engine.onUserLeaveOrReturn(0);
        await("onLocalReportEvent", 301); // ACTIVITY_PAUSE
        await("onLocalReportEvent", 321); // DISABLE_LOCAL_VIDEO
        // The same lock object is released and then held again, not replaced.
        assertFalse(lock.isHeld());
        engine.onUserLeaveOrReturn(1);
        await("onLocalReportEvent", 302); // ACTIVITY_RESUME
        await("onLocalReportEvent", 322); // ENABLE_LOCAL_VIDEO
        assertTrue(lock.isHeld());
    }

    @Test
    public void floatingWindowOpensTakesClicksAndCloses() {
        // Lets the app draw overlays before the activity and engine are built.
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The mocked config enables the floating window for bizName demo and subbiz demo-sub, the
        // same pair engineInRoom sends.
        engine(activity, null).mockRoomConfig(JSON.parseObject("{\"FloatingWindowConfig\":{\"FloatingWindowConfig\":"
                + "[{\"bizName\":\"demo\",\"subbiz\":\"demo-sub\",\"floatingWindow\":1}]}}"));
        engineInRoom("me"); // its room config (with the mock) turns the window on from the next room
        engine.leaveRoom();
        // Cleared so that the second room's onRoomInfo is awaited, not the first room's.
        events.clear();
        engineInRoom("me");
        int[] clicks = new int[1];
        engine.setFloatingWindowOnclickListener(new FloatingWindowEventListener() {
            @Override public void onClick() { clicks[0]++; }
        });
        engine.openFloatingWindow();
        // Runs the main-looper work from openFloatingWindow before the window manager's views are
        // read.
        pump(200, () -> false);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The last view added to the window manager is taken as the floating window.
        View window = windows.get(windows.size() - 1);
        assertTrue("no floating window", window instanceof RoundAngleFrameLayout);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same moment and at the same point (5, 5) make one tap, so the
        // listener must count exactly one click.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, clicks[0]);
        engine.closeFloatingWindow();
        pump(200, () -> false);
        // A closed window has been removed from the window manager, so its root view has no
        // parent.
        assertNull("floating window still shown", window.getParent());
    }
}
