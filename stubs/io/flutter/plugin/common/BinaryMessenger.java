/*
 * Stand-in for Flutter's BinaryMessenger, which no registry here serves. It carries MethodCall
 * objects, no byte codec: the Flutter side (send) reaches the handler that the Android side set
 * under a channel's name and gets its Result; what the Android side invokes on a channel reaches
 * the Flutter side's listener on it (listen).
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> listeners = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void invoke(String channel, MethodCall call) {
        MethodChannel.MethodCallHandler listener = listeners.get(channel);
        if (listener != null) {
            listener.onMethodCall(call, reply -> { });
        }
    }

    /** The Flutter side calls a method over a channel; the reply reaches result. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        handlers.get(channel).onMethodCall(call, result);
    }

    /** The Flutter side listens for the calls that the Android side invokes over a channel. */
    public void listen(String channel, MethodChannel.MethodCallHandler listener) {
        listeners.put(channel, listener);
    }
}
