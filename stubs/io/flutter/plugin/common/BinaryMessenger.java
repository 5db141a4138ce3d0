// Stand-in for the Flutter embedding (io.flutter.plugin.common.BinaryMessenger): joins the platform channels to the
// Dart side, which here is played by the caller (tests, the start example): sendFromDart calls the handler set on a
// channel, and each call Java makes on a channel is kept in dartCalls and passed to the listener.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    /** One call Java made to the Dart side on a channel. */
    public static final class DartCall {
        public final String channel;
        public final MethodCall call;

        DartCall(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + ": " + call;
        }
    }

    public interface DartListener {
        void onDartCall(DartCall dartCall);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<DartCall> dartCalls = new ArrayList<>();
    public DartListener dartListener;

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void toDart(String channel, MethodCall call) {
        DartCall dartCall = new DartCall(channel, call);
        dartCalls.add(dartCall);
        if (dartListener != null) {
            dartListener.onDartCall(dartCall);
        }
    }

    /** A call from Dart: with no handler on the channel, the result is notImplemented as in Flutter. */
    public void sendFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
