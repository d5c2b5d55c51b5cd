package com.selbedex.boldbadgeadmin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startAttachesTheThreeBridgesAndDestroyReleasesThem() {
        val app = App()
        assertTrue(app.call(DISPLAY, "status") is Map<*, *>)
        assertTrue(app.call(UPDATE, "surum") is Map<*, *>)
        assertTrue(app.call(TERMINAL, "isInitialized") is Boolean)

        app.controller.pause().stop().destroy()

        for ((channel, method) in listOf(DISPLAY to "status", UPDATE to "surum", TERMINAL to "isInitialized")) {
            assertEquals(NotImplemented, app.call(channel, method))
        }
    }

    companion object {
        const val DISPLAY = "selbedex/customer_display"
        const val UPDATE = "selbedex/app_update"
        const val TERMINAL = "selbedex/terminal"
    }
}
