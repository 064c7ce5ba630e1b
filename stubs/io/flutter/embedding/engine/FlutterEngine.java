// Stand-in for the Flutter engine embedding API: an engine with no Dart VM; it holds the messenger
// (DartExecutor), the plug-ins and the host activity binding.
package io.flutter.embedding.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.view.TextureRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterEngineConnectionRegistry registry;
    private long nextTextureId;

    public FlutterEngine(Context context) {
        TextureRegistry textures = () -> {
            // Textures are bare SurfaceTexture objects known to no renderer, so release only frees
            // the texture; in Flutter the entry is also unregistered from the engine's renderer.
            SurfaceTexture texture = new SurfaceTexture(0);
            long id = nextTextureId++;
            return new TextureRegistry.SurfaceTextureEntry() {
                public SurfaceTexture surfaceTexture() {
                    return texture;
                }

                public long id() {
                    return id;
                }

                public void release() {
                    texture.release();
                }
            };
        };
        FlutterPlugin.FlutterAssets assets = new FlutterPlugin.FlutterAssets() {
            public String getAssetFilePathByName(String assetFileName) {
                return "flutter_assets/" + assetFileName;
            }

            public String getAssetFilePathByName(String assetFileName, String packageName) {
                return getAssetFilePathByName("packages/" + packageName + "/" + assetFileName);
            }
        };
        registry = new FlutterEngineConnectionRegistry(
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this, textures, assets));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return registry;
    }

    public FlutterEngineConnectionRegistry getActivityControlSurface() {
        return registry;
    }

    public void destroy() {
        registry.destroy();
    }
}
