// Stand-in for the Flutter engine embedding API: the application base class of the v1 embedding.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
