/*
 * Stand-in for Flutter's BinaryMessenger (Flutter's engine is not served here). Messages cross as
 * plain objects in place of encoded bytes.
 */
package io.flutter.plugin.common

interface BinaryMessenger {
    /** Delivers [message] to the handler that the other end set for [channel]. */
    fun send(channel: String, message: Any?, callback: BinaryReply?)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)

    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: BinaryReply)
    }

    /** A null reply means that no handler took the message. */
    fun interface BinaryReply {
        fun reply(reply: Any?)
    }
}
