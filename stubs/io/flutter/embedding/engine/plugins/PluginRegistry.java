// Stand-in for the Flutter embedding (io.flutter.embedding.engine.plugins.PluginRegistry): attaches plugins to the
// engine's messenger and detaches them when the engine is destroyed.
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

public class PluginRegistry {
    private final BinaryMessenger binaryMessenger;
    private final List<FlutterPlugin> plugins = new ArrayList<>();

    public PluginRegistry(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(binaryMessenger));
    }

    public void removeAll() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(binaryMessenger));
        }
        plugins.clear();
    }
}
