/*
 * Gives the Flutter side the steps the app needs to update itself, all over one MethodChannel.
 * Constructing the object registers it as the channel's handler, and destroy() removes it.
 * onMethodCall sends each call by name to a private method. The install step needs the APK to be
 * on disk already, and it hands the file to the system installer through a FileProvider content
 * URI.
 */
package com.selbedex.boldbadgeadmin

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.FileProvider

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File

/**
 * Uygulamanin kendini guncellemesi icin yerel kopru (`selbedex/app_update`).
 *
 *   1. `surum`     -> kurulu versionName + versionCode + paket adi
 *   2. `izinVar`   -> REQUEST_INSTALL_PACKAGES izni var mi?
 *   3. `izinIste`  -> izin icin ayarlar ekranini acar
 *   4. `kur(yol)`  -> indirilen APK'yi FileProvider uri'siyle sistem paket
 *      yukleyicisine verir (ACTION_VIEW, application/vnd.android.package-archive).
 */
class AppUpdate(
    private val activity: Activity,
    messenger: BinaryMessenger,
) : MethodChannel.MethodCallHandler {

    private val channel = MethodChannel(messenger, CHANNEL)

    init {
        channel.setMethodCallHandler(this)
    }

    fun destroy() {
        channel.setMethodCallHandler(null)
    }

    /**
     * Each branch answers result exactly once, either success, error or notImplemented, including
     * every path inside kur.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "surum" -> result.success(surum())
            "izinVar" -> result.success(izinVar())
            "izinIste" -> result.success(izinIste())
            "kur" -> kur(call.argument<String>("yol"), result)
            else -> result.notImplemented()
        }
    }

    private fun surum(): Map<String, Any> {
        val info: PackageInfo =
            activity.packageManager.getPackageInfo(activity.packageName, 0)
        // longVersionCode exists from API 28; older devices fall back to the deprecated int field.
        val build: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            info.versionCode.toLong()
        }
        // A null versionName is sent as "", and toInt keeps only the low 32 bits of the long code.
        return mapOf(
            "versionName" to (info.versionName ?: ""),
            "build" to build.toInt(),
            "paket" to activity.packageName,
        )
    }

    private fun izinVar(): Boolean {
        // Reports whether the user has let this app install packages.
        return activity.packageManager.canRequestPackageInstalls()
    }

    private fun izinIste(): Boolean {
        return try {
            // Opens this package's own page in the "install unknown apps" settings.
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${activity.packageName}"),
            ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            activity.startActivity(intent)
            // true only means the settings screen was launched, not that permission was granted;
            // izinVar must be asked again.
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun kur(yol: String?, result: MethodChannel.Result) {
        // Covers both a missing "yol" argument, which arrives as null, and an empty or blank one.
        if (yol.isNullOrBlank()) {
            result.error("YOL_YOK", "Kurulacak dosyanin yolu verilmedi", null)
            return
        }
        val dosya = File(yol)
        // A missing or zero-length file is rejected before any URI is built.
        if (!dosya.exists() || dosya.length() <= 0L) {
            result.error("DOSYA_YOK", "Indirilen dosya bulunamadi: $yol", null)
            return
        }
        try {
            // The authority must match a declared FileProvider whose paths cover the file;
            // otherwise getUriForFile throws, and the catch below reports ACILMADI.
            val uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.update.provider",
                dosya,
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // Lets the installer read the content URI, which it could not open otherwise.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
            // Success means the installer was started, not that the installation finished.
            result.success(true)
        } catch (e: Exception) {
            result.error("ACILMADI", e.message ?: "Paket yukleyici acilamadi", null)
        }
    }

    companion object {
        /**
         * Must match the channel name used on the Dart side.
         */
        private const val CHANNEL = "selbedex/app_update"
    }
}
