/*
 * Checks that MainActivity's setup attaches the display, update and terminal channels. It also
 * checks that pause, stop and destroy dismiss the open presentation and detach all three channels,
 * after which each one answers NotImplemented.
 */
package com.selbedex.boldbadgeadmin

import android.view.Display
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startAttachesTheThreeBridgesAndDestroyReleasesThem() {
        val app = App()
        assertTrue(app.call(DISPLAY, "status") is Map<*, *>)
        assertTrue(app.call(UPDATE, "surum") is Map<*, *>)
        assertTrue(app.call(TERMINAL, "isInitialized") is Boolean)
        ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL)
        app.call(DISPLAY, "open")

        app.controller.pause().stop().destroy()

        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        for ((channel, method) in listOf(DISPLAY to "status", UPDATE to "surum", TERMINAL to "isInitialized")) {
            // NotImplemented means no handler is left on the channel.
            assertEquals(NotImplemented, app.call(channel, method))
        }
    }

    companion object {
        const val DISPLAY = "selbedex/customer_display"
        const val UPDATE = "selbedex/app_update"
        const val TERMINAL = "selbedex/terminal"
    }
}
