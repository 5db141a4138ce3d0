package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Registers the Flutter plugins the app depends on with the engine.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new cn.sl.mpass_rtc_plugin.MpassRtcPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin mpass_rtc_plugin, cn.sl.mpass_rtc_plugin.MpassRtcPlugin", e);
    }
  }
}
