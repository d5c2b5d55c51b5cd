/*
 * Stand-in for Flutter's MethodChannel (Flutter's engine is not served here). A reply crosses as
 * a list: [result] for success, [code, message, details] for an error, and null when the method
 * is not implemented or nothing handles the channel.
 */
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(code: String, message: String?, details: Any?)

        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(
            name,
            handler?.let {
                BinaryMessenger.BinaryMessageHandler { message, reply ->
                    it.onMethodCall(
                        message as MethodCall,
                        object : Result {
                            override fun success(result: Any?) = reply.reply(listOf(result))

                            override fun error(code: String, message: String?, details: Any?) =
                                reply.reply(listOf(code, message, details))

                            override fun notImplemented() = reply.reply(null)
                        },
                    )
                }
            },
        )
    }

    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        messenger.send(name, MethodCall(method, arguments)) { reply ->
            val envelope = reply as List<*>?
            when {
                callback == null -> Unit
                envelope == null -> callback.notImplemented()
                envelope.size == 1 -> callback.success(envelope[0])
                else -> callback.error(envelope[0] as String, envelope[1] as String?, envelope[2])
            }
        }
    }
}
