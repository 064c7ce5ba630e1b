// Stand-in for the Flutter engine embedding API: type of the v1 view (only named by ViewDestroyListener).
package io.flutter.view;

public class FlutterNativeView {
}
