/*
 * Drives MainActivity's "selbedex/app_update" channel through App. surum reports the installed
 * package. izinVar follows the package manager's install-packages permission, and izinIste opens
 * that permission's settings screen. kur turns a file path into a FileProvider content URI and
 * starts an installer activity with it, or fails with a code for a bad path. Each test clears
 * FileProvider's static cache before it builds a new App.
 */
package com.selbedex.boldbadgeadmin

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private lateinit var app: App

    @Before
    fun start() {
        // FileProvider caches each authority's paths statically, and every test has new folders.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        app = App()
    }

    /**
     * kur takes its path under the key "yol", and a null path is sent as a null value.
     */
    private fun kur(yol: String?) = app.call(UPDATE, "kur", mapOf("yol" to yol))

    @Test
    fun surumGivesTheInstalledVersion() {
        assertEquals(mapOf("versionName" to "1.0.0", "build" to 1, "paket" to "com.selbedex.boldbadgeadmin"), app.call(UPDATE, "surum"))
    }

    @Test
    fun izinVarFollowsThePermissionAndIzinIsteOpensItsSettings() {
        assertEquals(false, app.call(UPDATE, "izinVar"))
        // The same activity answers true right after this change, so izinVar reads the permission
        // at each call.
        shadowOf(app.activity.packageManager).setCanRequestPackageInstalls(true)
        assertEquals(true, app.call(UPDATE, "izinVar"))

        assertEquals(true, app.call(UPDATE, "izinIste"))
        val started = shadowOf(app.activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.action)
        assertEquals(Uri.parse("package:com.selbedex.boldbadgeadmin"), started.data)
    }

    @Test
    fun kurHandsTheDownloadToTheInstallerThroughTheFileProvider() {
        val apk = File(app.activity.cacheDir, "update.apk").apply { writeText("package") }
        // A file in the cache folder maps to the "cache" path of the "…update.provider" authority,
        // so update.apk becomes the content URI asserted below.
        assertEquals(true, kur(apk.path))
        val started = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("application/vnd.android.package-archive", started.type)
        assertEquals("content://com.selbedex.boldbadgeadmin.update.provider/cache/update.apk", started.dataString)
        // The read grant lets the installer open a content URI that it does not own.
        assertTrue(started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun kurRejectsAMissingPathAMissingOrEmptyFileAndAFileOutsideThePaths() {
        // Null and blank " " both give YOL_YOK. A missing file and a zero-length file both give
        // DOSYA_YOK, even in filesDir. A real file outside the provider's paths gives ACILMADI.
        assertEquals("YOL_YOK", (kur(null) as Failure).code)
        assertEquals("YOL_YOK", (kur(" ") as Failure).code)
        assertEquals("DOSYA_YOK", (kur(File(app.activity.cacheDir, "none.apk").path) as Failure).code)
        val empty = File(app.activity.filesDir, "empty.apk").apply { createNewFile() }
        assertEquals("DOSYA_YOK", (kur(empty.path) as Failure).code)
        // createTempFile puts the file in the system temp folder, outside the provider's paths,
        // and deleteOnExit removes it when the run ends.
        val outside = File.createTempFile("update", ".apk").apply { writeText("package"); deleteOnExit() }
        assertEquals("ACILMADI", (kur(outside.path) as Failure).code)
    }

    companion object {
        const val UPDATE = "selbedex/app_update"
    }
}
