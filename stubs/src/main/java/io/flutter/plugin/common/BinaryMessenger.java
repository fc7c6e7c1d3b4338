// Stand-in for the Flutter embedding (not served here; the Flutter engine and its Dart code are not built):
// messages between the app and Dart, carried here as MethodCalls rather than encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, MethodCall call, MethodChannel.Result callback);

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
