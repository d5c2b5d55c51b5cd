/*
 * Stand-in for the file that the Flutter tool generates from the app's plugin list. No plugins are
 * known here, so it registers none.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
