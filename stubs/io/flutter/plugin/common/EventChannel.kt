/*
 * Stand-in for Flutter's EventChannel (Flutter's engine is not served here). The listening side
 * calls "listen" and "cancel" as methods on the channel; each event is then sent on the channel's
 * name as a one-element list.
 */
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)

        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        val sink = object : EventSink {
            override fun success(event: Any?) = messenger.send(name, listOf(event), null)
        }
        MethodChannel(messenger, name).setMethodCallHandler(
            handler?.let {
                MethodChannel.MethodCallHandler { call, result ->
                    when (call.method) {
                        "listen" -> it.onListen(call.arguments, sink)
                        "cancel" -> it.onCancel(call.arguments)
                        else -> return@MethodCallHandler result.notImplemented()
                    }
                    result.success(null)
                }
            },
        )
    }
}
