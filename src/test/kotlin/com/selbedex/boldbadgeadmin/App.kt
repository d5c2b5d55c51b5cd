package com.selbedex.boldbadgeadmin

import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** MainActivity launched as Android launches it, its Dart side played by the test. */
class App {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    val dart = activity.flutterEngine!!.dartExecutor.dartMessenger
    val events = mutableListOf<Map<*, *>>()

    /** The Dart side listens on [channel]; each event lands in [events]. */
    fun listen(channel: String) {
        dart.setMessageHandler(channel) { event, _ -> events += (event as List<*>)[0] as Map<*, *> }
        MethodChannel(dart, channel).invokeMethod("listen", null)
    }

    /** Calls [method] without running the main looper; the reply may come later. */
    fun send(channel: String, method: String, arguments: Any? = null) =
        Reply().also { MethodChannel(dart, channel).invokeMethod(method, arguments, it) }

    /** Calls [method], runs the main looper, and gives the reply's value, a [Failure] or [NotImplemented]. */
    fun call(channel: String, method: String, arguments: Any? = null): Any? {
        val reply = send(channel, method, arguments)
        idle()
        return reply.value
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

data class Failure(val code: String, val message: String?)

object NotImplemented

object NoReply

class Reply : MethodChannel.Result {
    var value: Any? = NoReply

    override fun success(result: Any?) {
        value = result
    }

    override fun error(code: String, message: String?, details: Any?) {
        value = Failure(code, message)
    }

    override fun notImplemented() {
        value = NotImplemented
    }
}
