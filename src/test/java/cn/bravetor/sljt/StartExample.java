package cn.bravetor.sljt;

import android.content.Intent;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import standin.roomserver.RoomServer;

/**
 * The start of the app (not a test: `mvn test` skips it). Plays the hosts' part: Android (permissions, the
 * notification tap that opens MyFlutterActivity, the service and call screen the app asks for) and the Dart UI
 * (createRoom / joinRoom on the plugin's channel); prints each call that reaches Dart and saves the call screen and
 * the floating window as target/call-screen-UID.png and target/float-window-UID.png. Run with
 * mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false [-Droom.action=create|join]
 * [-Droom.uid=UID] [-Droom.id=ROOM -Droom.token=TOKEN] [-Droom.biz=BIZ] [-Droom.server=ws://127.0.0.1:PORT/ws]
 * [-Droom.stay=SECONDS]; without room.server a room server runs in this process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        boolean join = "join".equals(System.getProperty("room.action", "create"));
        String uid = System.getProperty("room.uid", join ? "doctor" : "patient");
        String biz = System.getProperty("room.biz", "demo");
        String url = System.getProperty("room.server", "");
        int stay = Integer.getInteger("room.stay", 3);
        RoomServer server = null;
        if (url.isEmpty()) {
            server = new RoomServer(0);
            server.start();
            url = server.url();
            System.out.println("room server (in this run): " + url);
        }

        AppHost host = new AppHost();
        host.launch(AppHost.notificationTap("m1", "Consultation", "Your call is ready", "{\"consultId\":\"c1\"}"));
        for (BinaryMessenger.DartCall c : host.dart.dartCalls) {
            print(c);
        }
        host.dart.dartListener = StartExample::print;

        String method = join ? "joinRoom" : "createRoom";
        Object result = host.fromDart(method, "uid", uid + "%##%" + url, "roomId", "c1", "bizName", biz,
                "mobile", "sig", "token", biz + "-sub", "relationId", "ws", "workspaceId", "default",
                "subRoomId", System.getProperty("room.id"), "subRoomToken", System.getProperty("room.token"));
        System.out.println("Dart -> mpass_rtc_plugin " + method + ": " + result);
        host.runCall();

        if (join) {
            host.awaitDart(10000, "trackEvent", "eventTag", "Room-OtherEntered");
        } else {
            BinaryMessenger.DartCall info = host.awaitDart(15000, "didReceiveRoomInfo");
            if (info == null) {
                System.out.println("no room info: is the room server at " + url + " running?");
            } else {
                Map<?, ?> room = (Map<?, ?>) info.call.arguments;
                System.out.println("room id: " + room.get("roomId") + "  token: " + room.get("rtoken"));
                System.out.println("second participant: mvn -q surefire:test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false"
                        + " -Droom.action=join -Droom.server=" + url + " -Droom.id=" + room.get("roomId")
                        + " -Droom.token=" + room.get("rtoken"));
            }
        }
        System.out.println("staying in the room for " + stay + " s (or until the other side leaves)");
        host.pump(stay * 1000L, () -> host.call.get().isFinishing());

        CallActivity screen = host.call.get();
        System.out.println("saved " + AppHost.savePng(screen.getWindow().getDecorView(), "call-screen-" + uid + ".png"));
        screen.findViewById(R.id.btn_float).performClick();
        host.pump(500, () -> false);
        View floating = host.floatingWindow();
        if (floating != null) {
            System.out.println("saved " + AppHost.savePng(floating, "float-window-" + uid + ".png"));
        }

        // Hang up: the screen stops the service, which Android then ends.
        screen.findViewById(R.id.btn_hangup).performClick();
        host.pump(200, () -> false);
        host.stopService();
        host.pump(1000, () -> false);
        host.end();
        if (server != null) {
            server.stop(1000);
        }
    }

    private static void print(BinaryMessenger.DartCall c) {
        System.out.println("-> Dart " + c.channel + " " + c.call.method + " " + c.call.arguments);
    }
}
