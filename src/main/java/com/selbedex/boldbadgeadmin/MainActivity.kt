/*
 * Hosts the main Flutter UI and attaches three native bridges to its engine's messenger when the
 * engine is configured. All three are released in onDestroy before the activity itself is torn
 * down.
 */
package com.selbedex.boldbadgeadmin

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterFragmentActivity() {
    private var customerDisplay: CustomerDisplay? = null
    private var appUpdate: AppUpdate? = null
    private var terminal: TerminalBridge? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Plugins are registered before the bridges attach their own channels.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        customerDisplay =
            CustomerDisplay(this, flutterEngine.dartExecutor.binaryMessenger)
        appUpdate =
            AppUpdate(this, flutterEngine.dartExecutor.binaryMessenger)
        terminal =
            TerminalBridge(this, flutterEngine.dartExecutor.binaryMessenger)
    }

    /**
     * Each bridge is destroyed and then dropped, so repeated teardown finds nothing left to
     * release.
     */
    override fun onDestroy() {
        customerDisplay?.destroy()
        customerDisplay = null
        appUpdate?.destroy()
        appUpdate = null
        terminal?.destroy()
        terminal = null
        super.onDestroy()
    }
}
