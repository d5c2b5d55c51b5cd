/* Stand-in for Flutter's LifecycleChannel (Flutter's engine is not served here). */
package io.flutter.embedding.engine.systemchannels

import io.flutter.plugin.common.BinaryMessenger

class LifecycleChannel(private val messenger: BinaryMessenger) {
    /** Tells the Dart side that the app is in the foreground. */
    fun appIsResumed() = messenger.send(CHANNEL, "AppLifecycleState.resumed", null)

    companion object {
        private const val CHANNEL = "flutter/lifecycle"
    }
}
