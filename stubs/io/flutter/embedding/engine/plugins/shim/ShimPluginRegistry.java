// Stand-in for the Flutter engine embedding API: gives v1 plug-ins a Registrar on a v2 engine. It joins
// the engine as one v2 plug-in to learn the application context and the host activity.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

public class ShimPluginRegistry implements PluginRegistry {
    private final Shim shim = new Shim();

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(shim);
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        // pluginKey is ignored and may repeat; Flutter's ShimPluginRegistry throws
        // IllegalStateException for a key already in use.
        return new Registrar() {
            public Activity activity() {
                return shim.activityBinding == null ? null : shim.activityBinding.getActivity();
            }

            public Context context() {
                return shim.binding.getApplicationContext();
            }

            public BinaryMessenger messenger() {
                return shim.binding.getBinaryMessenger();
            }

            public Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
                // Needs an attached activity and is not re-added on a later attach; Flutter's shim
                // registrar stores listeners and adds them on each attach.
                shim.activityBinding.addRequestPermissionsResultListener(listener);
                return this;
            }

            public Registrar addActivityResultListener(ActivityResultListener listener) {
                shim.activityBinding.addActivityResultListener(listener);
                return this;
            }

            public Registrar addViewDestroyListener(ViewDestroyListener listener) {
                shim.viewDestroyListeners.add(listener);
                return this;
            }
        };
    }

    private static class Shim implements FlutterPlugin, ActivityAware {
        FlutterPluginBinding binding;
        ActivityPluginBinding activityBinding;
        final List<ViewDestroyListener> viewDestroyListeners = new ArrayList<>();

        public void onAttachedToEngine(FlutterPluginBinding binding) {
            this.binding = binding;
        }

        public void onDetachedFromEngine(FlutterPluginBinding binding) {
            for (ViewDestroyListener listener : new ArrayList<>(viewDestroyListeners)) {
                listener.onViewDestroy(null);
            }
            viewDestroyListeners.clear();
        }

        public void onAttachedToActivity(ActivityPluginBinding binding) {
            activityBinding = binding;
        }

        public void onDetachedFromActivityForConfigChanges() {
            activityBinding = null;
        }

        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
            activityBinding = binding;
        }

        public void onDetachedFromActivity() {
            activityBinding = null;
        }
    }
}
