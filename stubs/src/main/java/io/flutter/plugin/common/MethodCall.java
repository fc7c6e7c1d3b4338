// Stand-in for the Flutter embedding (not served here; the Flutter engine and its Dart code are not built):
// a method call on a channel.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
