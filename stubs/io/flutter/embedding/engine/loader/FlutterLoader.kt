/*
 * Stand-in for Flutter's FlutterLoader (Flutter's engine is not served here): it only knows where
 * the app's Dart bundle lies once initialization has started.
 */
package io.flutter.embedding.engine.loader

import android.content.Context
import java.io.File

class FlutterLoader {
    private var bundlePath: String? = null

    fun startInitialization(applicationContext: Context) {
        bundlePath = File(applicationContext.applicationInfo.dataDir, "flutter_assets").path
    }

    fun findAppBundlePath(): String = checkNotNull(bundlePath) { "startInitialization was not called" }
}
