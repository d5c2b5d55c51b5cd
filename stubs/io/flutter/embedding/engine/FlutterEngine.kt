/*
 * Stand-in for Flutter's FlutterEngine (Flutter's engine is not served here): a DartExecutor with
 * its two ends and the lifecycle channel. Destroying it ends its Dart side.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.systemchannels.LifecycleChannel

@Suppress("UNUSED_PARAMETER")
class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val lifecycleChannel = LifecycleChannel(dartExecutor.binaryMessenger)

    fun destroy() = dartExecutor.stop()
}
