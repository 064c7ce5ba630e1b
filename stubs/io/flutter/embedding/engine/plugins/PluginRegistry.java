// Stand-in for the Flutter engine embedding API: the engine's registry of v2 plug-ins.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
