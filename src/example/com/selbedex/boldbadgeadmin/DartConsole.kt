/*
 * The start: MainActivity launched under Robolectric, with its Dart side, and the device's acts,
 * played from standard input, one act a line:
 *   CHANNEL METHOD [JSON]  the Dart side calls METHOD on CHANNEL with the JSON as its arguments
 *   token [JSON]           from now on the Dart side answers connectionToken with this value, or
 *                          with an error when it is {"error": MESSAGE}; with none, it has no handler
 *   plug / unplug ID       a presentation display is plugged in (its id is printed) / removed
 *   intent AMOUNT CURRENCY the merchant's server makes a payment intent (its client secret is printed)
 *   tap BRAND LAST4        the customer holds a card to the connected reader
 *   current                the second screen asks for the newest text
 *   download NAME          the Dart side downloads a file NAME into the app's cache folder, which
 *                          $CACHE stands for in a call's JSON
 *   allow                  the user allows this app to install packages
 *   setting global|secure NAME VALUE   a system setting of the device changes
 *   destroy                the activity is destroyed
 * Blank lines and lines starting with # are skipped. Every reply, event and second-screen data is
 * printed, and after each line every screen the app started. The Dart side listens on both event
 * channels.
 */
package com.selbedex.boldbadgeadmin

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.Display
import com.stripe.stripeterminal.CustomerCard
import com.stripe.stripeterminal.PaymentServer
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import java.io.File
import kotlin.system.exitProcess

fun main() = play(DartConsole::class.java)

/** Runs [console], a Robolectric class with one test that plays standard input, and exits with its outcome. */
fun play(console: Class<*>) {
    val result = JUnitCore.runClasses(console)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** The lines of standard input, trimmed, without blank lines and lines starting with #. */
fun consoleLines(): Sequence<String> =
    generateSequence(::readLine).filter { it.isNotBlank() && !it.startsWith("#") }.map { it.trim() }

@RunWith(RobolectricTestRunner::class)
class DartConsole {
    private var secondScreen: DartExecutor? = null

    @Test
    fun run() {
        DartExecutor.entrypoints["secondaryDisplayMain"] = { executor ->
            secondScreen = executor
            MethodChannel(executor.dartMessenger, DATA_CHANNEL).setMethodCallHandler { call, result ->
                println("second screen ${call.method}: ${text(call.arguments)}")
                result.success(null)
            }
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = controller.get().flutterEngine!!.dartExecutor.dartMessenger
        for (channel in listOf("selbedex/customer_display/events", "selbedex/terminal/events")) {
            dart.setMessageHandler(channel) { event, _ -> println("event $channel: ${text((event as List<*>)[0])}") }
            MethodChannel(dart, channel).invokeMethod("listen", null)
        }
        for (line in consoleLines()) {
            val words = line.split(Regex("\\s+"), limit = 3)
            when (words[0]) {
                "token" -> answerToken(dart, line.removePrefix("token").trim())
                "plug" -> println("plugged display ${ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL)}")
                "unplug" -> ShadowDisplayManager.removeDisplay(words[1].toInt())
                "intent" -> println("client secret ${PaymentServer.createPaymentIntent(words[1].toLong(), words[2])}")
                "tap" -> if (!CustomerCard.tap(words[1], words[2])) println("no reader is waiting for a card")
                "allow" -> shadowOf(controller.get().packageManager).setCanRequestPackageInstalls(true)
                "setting" -> {
                    val (name, value) = words[2].split(Regex("\\s+"), limit = 2)
                    val resolver = controller.get().contentResolver
                    if (words[1] == "global") Settings.Global.putString(resolver, name, value)
                    else Settings.Secure.putString(resolver, name, value)
                }
                "download" -> File(controller.get().cacheDir, words[1]).writeText("downloaded package")
                "current" -> call(secondScreen!!.dartMessenger, DATA_CHANNEL, "current", null)
                "destroy" -> controller.pause().stop().destroy()
                else -> {
                    val json = words.getOrNull(2)?.replace("\$CACHE", controller.get().cacheDir.path)
                    call(dart, words[0], words[1], json?.let { plain(JSONTokener(it).nextValue()) })
                }
            }
            shadowOf(Looper.getMainLooper()).idle()
            for (started in generateSequence { shadowOf(controller.get()).nextStartedActivity }) {
                val readGrant = started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0
                println("started ${started.action}, data ${started.data}, type ${started.type}, read grant $readGrant")
            }
        }
    }

    private fun answerToken(dart: BinaryMessenger, json: String) {
        val channel = MethodChannel(dart, "selbedex/terminal")
        if (json.isEmpty()) return channel.setMethodCallHandler(null)
        val answer = plain(JSONTokener(json).nextValue())
        channel.setMethodCallHandler { call, result ->
            val error = (answer as? Map<*, *>)?.get("error")
            when {
                call.method != "connectionToken" -> result.notImplemented()
                error != null -> result.error("TOKEN_FAILED", error.toString(), null)
                else -> result.success(answer)
            }
        }
    }

    private fun call(dart: BinaryMessenger, channel: String, method: String, arguments: Any?) {
        MethodChannel(dart, channel).invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) = println("$channel $method: ${text(result)}")

            override fun error(code: String, message: String?, details: Any?) =
                println("$channel $method failed: $code $message ${text(details)}")

            override fun notImplemented() = println("$channel $method: not implemented")
        })
    }

    private fun text(value: Any?): String = JSONObject.wrap(value).toString()

    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> List(value.length()) { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    companion object {
        private const val DATA_CHANNEL = "selbedex/customer_display/data"
    }
}
