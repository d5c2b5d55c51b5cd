/*
 * Exercises the "selbedex/customer_display" bridge. It lists and describes presentation displays,
 * runs a second Flutter engine in a Presentation on a chosen display, keeps the newest text for
 * that screen, and shuts the engine down on close or when the display is removed. Before each
 * test, the secondaryDisplayMain entrypoint is replaced by a stub. The stub counts launches in
 * starts, keeps the executor, and adds lifecycle messages and data-channel arguments to received
 * in the order they arrive. Added and removed events go to app.events.
 */
package com.selbedex.boldbadgeadmin

import android.app.Presentation
import android.view.Display
import android.view.WindowManager
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager

@RunWith(RobolectricTestRunner::class)
class CustomerDisplayTest {
    private lateinit var app: App
    private lateinit var secondScreen: DartExecutor
    private var starts = 0
    private val received = mutableListOf<Any?>()

    @Before
    fun start() {
        // The stub runs each time the app starts the second engine, so starts counts engine
        // launches.
        DartExecutor.entrypoints[ENTRYPOINT] = { executor ->
            starts++
            secondScreen = executor
            executor.dartMessenger.setMessageHandler("flutter/lifecycle") { message, _ -> received += message }
            MethodChannel(executor.dartMessenger, DATA).setMethodCallHandler { call, result ->
                received += call.arguments
                // The stub answers success so that each delivered text gets a reply.
                result.success(null)
            }
        }
        app = App()
        // Listening begins before any display is plugged, so the "added" event is caught.
        app.listen("$DISPLAY/events")
    }

    /** An external display is a presentation display; the default type is not. */
    private fun plug(presentation: Boolean = true) =
        if (presentation) ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL) else ShadowDisplayManager.addDisplay("w800dp-h480dp")

    private fun displayIds() = (app.call(DISPLAY, "displays") as List<*>).map { (it as Map<*, *>)["displayId"] }

    private fun status() = app.call(DISPLAY, "status") as Map<*, *>

    /** The second screen asks for the newest text. */
    private fun current() = Reply().also { MethodChannel(secondScreen.dartMessenger, DATA).invokeMethod("current", null, it) }.value

    @Test
    fun displaysStatusAndDiagnosticsDescribeTheScreens() {
        // "all" counts 2 here: the default display and the plugged one. Only the plugged one is a
        // presentation display.
        val id = plug()
        val displays = app.call(DISPLAY, "displays") as List<*>
        assertEquals(listOf(id to true), displays.map { (it as Map<*, *>).let { d -> d["displayId"] to d["presentation"] } })
        assertEquals(mapOf("open" to false, "displayId" to null, "count" to 1, "error" to null), status())
        val diagnostics = app.call(DISPLAY, "diagnostics") as Map<*, *>
        assertEquals(2, (diagnostics["all"] as List<*>).size)
        assertEquals(1, diagnostics["presentationCount"])
        assertEquals(false, diagnostics["engineRunning"])
    }

    @Test
    fun openRunsTheSecondEngineInAPresentationOnTheDisplay() {
        // With no candidate display, open gives null. Once a display is plugged, asking for the
        // missing id 5 falls back to it.
        assertNull(app.call(DISPLAY, "open", mapOf("displayId" to 5)))
        val id = plug()
        assertEquals(id, app.call(DISPLAY, "open", mapOf("displayId" to 5)))
        assertEquals(1, starts)
        val shown = ShadowDialog.getLatestDialog() as Presentation
        assertEquals(listOf(id, WindowManager.LayoutParams.TYPE_PRESENTATION), listOf(shown.display.displayId, shown.window!!.attributes.type))
        // The second engine is told it is resumed before any data reaches it.
        assertEquals(listOf("AppLifecycleState.resumed"), received)
        assertEquals(mapOf("open" to true, "displayId" to id, "count" to 1, "error" to null), status())

        // Opening again on the display already in use reuses the engine, so starts stays 1.
        assertEquals(id, app.call(DISPLAY, "open", mapOf("displayId" to id)))
        assertEquals(1, starts)
    }

    @Test
    fun sendKeepsTheNewestTextForTheSecondScreen() {
        // send replies false when no screen is open, yet it keeps the text. received shows that
        // text delivered right after the resumed message once the screen opens.
        assertEquals(false, app.call(DISPLAY, "send", "{\"total\":1}"))
        plug()
        app.call(DISPLAY, "open")
        assertEquals(true, app.call(DISPLAY, "send", "{\"total\":2}"))
        assertEquals(listOf("AppLifecycleState.resumed", "{\"total\":1}", "{\"total\":2}"), received)
        // current answers with the last text sent, not the first.
        assertEquals("{\"total\":2}", current())
    }

    @Test
    fun closeAndRemovingTheOpenDisplayClearTheScreen() {
        val id = plug()
        app.call(DISPLAY, "send", "text")
        app.call(DISPLAY, "open")
        assertEquals(true, app.call(DISPLAY, "close"))
        val diagnostics = app.call(DISPLAY, "diagnostics") as Map<*, *>
        // Closing stops the engine but keeps the text, so hasPayload stays true.
        assertEquals(listOf(false, null, false, true), listOf("open", "openDisplayId", "engineRunning", "hasPayload").map(diagnostics::get))
        // After close, nothing answers the second screen's current call, so Reply records
        // NotImplemented.
        assertEquals(NotImplemented, current())

        app.call(DISPLAY, "open")
        // Opening after a close launches a new engine.
        assertEquals(2, starts)
        ShadowDisplayManager.removeDisplay(id)
        assertEquals(listOf(mapOf("event" to "added", "displayId" to id), mapOf("event" to "removed", "displayId" to id)), app.events)
        // Removing the open display also closes it, and count drops to 0.
        assertEquals(mapOf("open" to false, "displayId" to null, "count" to 0, "error" to null), status())
    }

    @Test
    fun openPrefersTheAskedDisplayThenAnyOtherValidOneThenTheFirstCandidate() {
        // The list offers a plain display only while no presentation display exists. Asking for
        // the plain one still opens it, because an asked display that is valid comes first.
        // DEFAULT_DISPLAY is not accepted, so the other valid display is used. With no id, open
        // takes the first candidate.
        val plain = plug(presentation = false)
        assertEquals(listOf(plain), displayIds())
        val presentation = plug()
        assertEquals(listOf(presentation), displayIds())

        assertEquals(plain, app.call(DISPLAY, "open", mapOf("displayId" to plain)))
        assertEquals(presentation, app.call(DISPLAY, "open", mapOf("displayId" to Display.DEFAULT_DISPLAY)))
        app.call(DISPLAY, "close")
        assertEquals(presentation, app.call(DISPLAY, "open"))
    }

    companion object {
        const val DISPLAY = "selbedex/customer_display"
        const val DATA = "selbedex/customer_display/data"
        const val ENTRYPOINT = "secondaryDisplayMain"
    }
}
