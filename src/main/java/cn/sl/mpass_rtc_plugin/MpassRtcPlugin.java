/*
 * Bridges one Flutter method channel and native room handling in both directions. Calls from Dart
 * are dispatched by method name to the static delegate and answered with null. The static helpers
 * pack event fields into maps and push them back to Dart. The channel is a static volatile
 * reference that is set on attach and cleared on detach, so the outbound helpers work from any
 * thread and need no plugin instance.
 */
package cn.sl.mpass_rtc_plugin;

import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel "mpass_rtc_plugin". Dart's createRoom and joinRoom go to kDelegate; the static methods send room
 * events to Dart on the main thread, and are dropped while no engine is attached.
 */
public class MpassRtcPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Read on each call, so it may be set after the plugin is attached.
     */
    public static MpassRtcPluginDelegate kDelegate;

    /**
     * Static so the static senders can reach it without an instance, and volatile because the
     * posted runnables read it while attach and detach write it. A second attach overwrites it, so
     * only the latest engine's channel is kept.
     */
    private static volatile MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "mpass_rtc_plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // The handler is unregistered before the reference is dropped, so no further Dart call
        // reaches this instance after detach.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "createRoom":
                // Each argument is read by key, and a key Dart left out arrives as null. The
                // result is answered as soon as the delegate returns, so Dart learns only that the
                // request was handed over, not how it ended.
                kDelegate.willCreateRoom(call.argument("uid"), call.argument("roomId"), call.argument("bizName"),
                        call.argument("mobile"), call.argument("token"), call.argument("relationId"),
                        call.argument("workspaceId"));
                result.success(null);
                break;
            case "joinRoom":
                kDelegate.willJoinRoom(call.argument("uid"), call.argument("roomId"), call.argument("bizName"),
                        call.argument("mobile"), call.argument("token"), call.argument("relationId"),
                        call.argument("workspaceId"), call.argument("subRoomId"), call.argument("subRoomToken"));
                result.success(null);
                break;
            default:
                // Any other method name is reported back to Dart as not implemented.
                result.notImplemented();
        }
    }

    public static void trackEvent(Map<String, Object> params) {
        invoke("trackEvent", params);
    }

    public static void shouldDestroyRoom(String consultId, String roomId) {
        Map<String, Object> args = new HashMap<>();
        args.put("consultId", consultId);
        args.put("roomId", roomId);
        invoke("shouldDestroyRoom", args);
    }

    public static void didEncounterError(String consultId, String errorMessage, String errorCode) {
        Map<String, Object> args = new HashMap<>();
        args.put("consultId", consultId);
        args.put("errorMessage", errorMessage);
        args.put("errorCode", errorCode);
        invoke("didEncounterError", args);
    }

    public static void didReceiveRoomInfo(String consultId, String roomId, String rtoken) {
        Map<String, Object> args = new HashMap<>();
        args.put("consultId", consultId);
        args.put("roomId", roomId);
        args.put("rtoken", rtoken);
        invoke("didReceiveRoomInfo", args);
    }

    private static void invoke(String method, Object arguments) {
        // A main-looper Handler puts each send on the main thread, where the channel must be used.
        // The channel is read inside the runnable rather than before posting, so a detach between
        // posting and running turns the event into a no-op.
        new Handler(Looper.getMainLooper()).post(() -> {
            MethodChannel c = channel;
            if (c != null) {
                c.invokeMethod(method, arguments);
            }
        });
    }
}
