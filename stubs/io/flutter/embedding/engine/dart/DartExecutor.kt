/*
 * Stand-in for Flutter's DartExecutor (Flutter's engine is not served here). No Dart VM runs: each
 * executor has two joined ends, binaryMessenger for the platform side and dartMessenger for the
 * Dart side, which the console and the tests use in place of the app's Dart code. A message sent
 * on one end reaches the handler set for its channel on the other end, and the reply comes back.
 */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    private val platformEnd = End()
    private val dartEnd = End()

    init {
        platformEnd.peer = dartEnd
        dartEnd.peer = platformEnd
    }

    val binaryMessenger: BinaryMessenger get() = platformEnd
    val dartMessenger: BinaryMessenger get() = dartEnd

    /** Runs the Dart-side function registered under the entrypoint's name, if there is one. */
    fun executeDartEntrypoint(entrypoint: DartEntrypoint) {
        entrypoints[entrypoint.dartEntrypointFunctionName]?.invoke(this)
    }

    /** The Dart side ends: every handler it had set is gone. */
    internal fun stop() = dartEnd.handlers.clear()

    class DartEntrypoint(val pathToBundle: String, val dartEntrypointFunctionName: String)

    private class End : BinaryMessenger {
        lateinit var peer: End
        val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()

        override fun send(channel: String, message: Any?, callback: BinaryMessenger.BinaryReply?) {
            val handler = peer.handlers[channel]
            val reply = BinaryMessenger.BinaryReply { callback?.reply(it) }
            if (handler == null) reply.reply(null) else handler.onMessage(message, reply)
        }

        override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }
    }

    companion object {
        /** The Dart side's functions by entrypoint name; the console and the tests register them. */
        @JvmField
        val entrypoints = HashMap<String, (DartExecutor) -> Unit>()
    }
}
