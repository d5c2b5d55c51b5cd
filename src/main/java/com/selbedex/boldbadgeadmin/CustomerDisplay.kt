/*
 * Runs a second FlutterEngine on an external display and relays text from the main Flutter side to
 * it. Commands arrive through onMethodCall. "open" chooses a display via pickDisplay and adaylar,
 * then openDisplay starts the engine, wires its data channel and shows a SecondScreenPresentation.
 * "send" stores the text in lastPayload and forwards it, so a screen opened later still gets the
 * latest value on attach or by asking "current". engine, dataChannel, presentation and
 * openDisplayId are set together in openDisplay and cleared together in closeDisplay, and the
 * owner must call destroy to release handlers and the display listener.
 */
package com.selbedex.boldbadgeadmin

import android.app.Activity
import android.app.Presentation
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Display
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Musteri ikinci ekran koprusu.
 *
 * Ayri bir **FlutterEngine** baslatir ve onu secilen ekranda bir
 * `Presentation` icinde gosterir. Birincil taraf `send` ile bir metin yollar;
 * ikinci ekran motoru bu metni `data` cagrisiyla alir ya da `current` ile
 * en son halini sorar.
 */
class CustomerDisplay(
    private val activity: Activity,
    messenger: BinaryMessenger,
) : MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    /** Komut kanali: status / diagnostics / open / send / close / displays. */
    private val commands = MethodChannel(messenger, CHANNEL)

    /** Ekran olaylari (eklendi / kaldirildi). */
    private val events = EventChannel(messenger, EVENT_CHANNEL)
    private val displayManager = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    /**
     * Display callbacks are delivered on the main looper, so the listener touches the same state
     * as the channel handlers on one thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set only while the Dart side listens on the event channel; with no listener, display events
     * are dropped.
     */
    private var sink: EventChannel.EventSink? = null

    /** Ikinci ekrana gonderilen en son metin. */
    private var lastPayload: String? = null

    /** Acik ekranin motoru, veri kanali ve sunumu; kapaliyken hepsi null. */
    private var engine: FlutterEngine? = null
    private var dataChannel: MethodChannel? = null
    private var presentation: Presentation? = null
    private var openDisplayId: Int? = null

    /** Son acilis hatasi; status ve diagnostics ile doner. */
    private var lastError: String? = null

    /**
     * Forwards display hot-plug events to Dart and closes the screen when its display disappears.
     */
    private val displayListener =
        object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {
                sink?.success(mapOf("event" to "added", "displayId" to displayId))
            }

            override fun onDisplayRemoved(displayId: Int) {
                // The screen is closed before "removed" is sent, so a status query made in
                // reaction already reports it as closed.
                if (openDisplayId == displayId) closeDisplay()
                sink?.success(mapOf("event" to "removed", "displayId" to displayId))
            }

            // Changes such as rotation are not reported.
            override fun onDisplayChanged(displayId: Int) {
            }
        }

    /**
     * Handlers and the listener are registered at construction; destroy undoes all three.
     */
    init {
        commands.setMethodCallHandler(this)
        events.setStreamHandler(this)
        displayManager.registerDisplayListener(displayListener, mainHandler)
    }

    /**
     * The screen is closed first so its engine is destroyed while this object still owns it; a
     * failing unregister is only logged, and the remaining teardown still runs.
     */
    fun destroy() {
        closeDisplay()
        try {
            displayManager.unregisterDisplayListener(displayListener)
        } catch (error: Throwable) {
            Log.w(TAG, "display listener could not be removed: ${error.message}")
        }
        commands.setMethodCallHandler(null)
        events.setStreamHandler(null)
        sink = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "status" -> {
                result.success(
                    mapOf(
                        // Motorun varligi yetmez; "acik" icin sunum da
                        // gorunur olmali.
                        "open" to (presentation?.isShowing == true),
                        "displayId" to openDisplayId,
                        "count" to adaylar().size,
                        "error" to lastError,
                    ),
                )
            }
            // Tum ekranlarin ayrintilari, teshis icin.
            "diagnostics" -> result.success(teshis())
            "open" -> {
                // null => uygun ikinci ekran yok.
                val display = pickDisplay(call.argument<Int>("displayId"))
                // Having no suitable display is not an error: lastError is cleared and Dart
                // receives null.
                if (display == null) {
                    lastError = null
                    result.success(null)
                    return
                }
                // Reopening the display that is already showing returns its id without restarting
                // the engine.
                if (openDisplayId == display.displayId && presentation?.isShowing == true) {
                    result.success(display.displayId)
                    return
                }
                // Any failure is turned into lastError, which is the message, or the class name
                // when the message is null, and closeDisplay clears any partly built state before
                // Dart gets "open_failed".
                try {
                    openDisplay(display)
                    lastError = null
                    result.success(display.displayId)
                } catch (error: Throwable) {
                    Log.e(TAG, "second screen could not be opened", error)
                    lastError = error.message ?: error.javaClass.simpleName
                    closeDisplay()
                    result.error("open_failed", error.message, null)
                }
            }
            "send" -> {
                // A non-string argument becomes null, and that null also replaces lastPayload. The
                // value is stored even when no screen is open, so openDisplay can replay it later.
                val json = call.arguments as? String
                lastPayload = json
                val channel = dataChannel
                // With no open screen the call reports false instead of an error.
                if (channel == null) {
                    result.success(false)
                    return
                }
                try {
                    channel.invokeMethod("data", json)
                    result.success(true)
                } catch (error: Throwable) {
                    Log.w(TAG, "could not write to the second screen: ${error.message}")
                    result.success(false)
                }
            }
            "close" -> {
                closeDisplay()
                result.success(true)
            }
            "displays" ->
                result.success(
                    adaylar().map { bilgi(it) },
                )
            else -> result.notImplemented()
        }
    }

    override fun onListen(arguments: Any?, sink: EventChannel.EventSink?) {
        this.sink = sink
    }

    override fun onCancel(arguments: Any?) {
        sink = null
    }

    /**
     * Reading the mode can throw, so width and height fall back to 0. "presentation" is true when
     * the FLAG_PRESENTATION bit is set in the raw flags.
     */
    private fun bilgi(display: Display): Map<String, Any?> {
        val mode = runCatching { display.mode }.getOrNull()
        return mapOf(
            "displayId" to display.displayId,
            "name" to (display.name ?: ""),
            "rotation" to display.rotation,
            // Bayraklar ham haliyle yollanir.
            "flags" to display.flags,
            "width" to (mode?.physicalWidth ?: 0),
            "height" to (mode?.physicalHeight ?: 0),
            "presentation" to ((display.flags and Display.FLAG_PRESENTATION) != 0),
            "valid" to display.isValid,
        )
    }

    /**
     * Candidate displays: if the system lists any presentation-category displays, only the valid
     * ones among them are used. If that list is non-empty but every entry is invalid, the result
     * is empty and the fallback is not tried.
     */
    private fun adaylar(): List<Display> {
        val sunum = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION) ?: emptyArray()
        // Önce sistemin etiketli sonucu; yoksa kategorisi bilinmeyen, geçerli
        // ve birincil olmayan çıktıyı adaylığa aç.
        if (sunum.isNotEmpty()) return sunum.filter { it.isValid }
        // Fallback: every valid display except the built-in default one.
        return displayManager.displays.orEmpty().filter { it.displayId != Display.DEFAULT_DISPLAY && it.isValid }
    }

    /**
     * Reports every display, not just the candidates, together with the open state, for
     * troubleshooting.
     */
    private fun teshis(): Map<String, Any?> {
        val tum = displayManager.displays.orEmpty()
        val sunum = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).orEmpty()
        return mapOf(
            "all" to tum.map { bilgi(it) },
            "presentationCount" to sunum.size,
            "open" to (presentation?.isShowing == true),
            "openDisplayId" to openDisplayId,
            "engineRunning" to (engine != null),
            "hasPayload" to (lastPayload != null),
            "error" to lastError,
        )
    }

    /**
     * Lookup order: the wanted id among the candidates, then any valid non-default display with
     * that id, then the first candidate. For example, if wanted is 7 and no display 7 exists, the
     * first candidate is returned. The caller therefore reports the id actually opened.
     */
    private fun pickDisplay(wanted: Int?): Display? {
        val options = adaylar()
        if (wanted != null) {
            options.firstOrNull { it.displayId == wanted }?.let { return it }
            val exact = displayManager.getDisplay(wanted)
            if (exact != null && exact.displayId != Display.DEFAULT_DISPLAY && exact.isValid) {
                return exact
            }
        }
        return options.firstOrNull()
    }

    private fun openDisplay(display: Display) {
        // Yeni motor acilmadan once eskisi kapatilir.
        closeDisplay()

        // Flutter yukleyicisi baslatilir ve uygulama paketinin yolu alinir.
        FlutterInjector.instance().flutterLoader().startInitialization(activity.applicationContext)
        // startInitialization must come before this call, because the bundle path comes from the
        // initialized loader.
        val bundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath()

        // Ikinci ekran icin kendi Dart giris noktasiyla ayri bir motor.
        val targetEngine = FlutterEngine(activity.applicationContext)
        // The Dart bundle must define the ENTRYPOINT function, otherwise the new engine has
        // nothing to run.
        targetEngine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint(bundlePath, ENTRYPOINT),
        )

        // "current" reads lastPayload at call time, so the second screen always gets the newest
        // text, even if it was sent before it asked.
        val data = MethodChannel(targetEngine.dartExecutor.binaryMessenger, DATA_CHANNEL)
        data.setMethodCallHandler { call, result ->
            when (call.method) {
                "current" -> result.success(lastPayload)
                else -> result.notImplemented()
            }
        }

        // The engine and its data channel are held before the window is built and shown, so if
        // either fails, closeDisplay still releases them.
        engine = targetEngine
        dataChannel = data

        val newPresentation = SecondScreenPresentation(activity, display, targetEngine)
        // Pencere turu ayarlanamazsa sunum yine de acilir. The window keeps the presentation type
        // that Presentation chose for this display; a sub-window or any other type is refused
        // when it is shown.
        runCatching {
            newPresentation.window?.let { it.setType(it.attributes.type) }
        }.onFailure { error ->
            Log.w(TAG, "window type could not be set: ${error.message}")
        }
        // State is cleared only if this presentation is still the current one, so dismissing an
        // older presentation cannot wipe a newer one. The engine and data channel stay until
        // closeDisplay runs.
        newPresentation.setOnDismissListener {
            if (presentation === newPresentation) {
                presentation = null
                openDisplayId = null
            }
        }
        newPresentation.show()

        // The screen's fields are assigned only after show returns normally.
        presentation = newPresentation
        openDisplayId = display.displayId
        Log.i(TAG, "customer display attached to display ${display.displayId} (${display.name})")

        // Acilistan once gelen son veri yeni ekrana hemen yollanir.
        lastPayload?.let { payload ->
            runCatching { data.invokeMethod("data", payload) }
                .onFailure { Log.w(TAG, "first write failed: ${it.message}") }
        }
    }

    /**
     * Teardown order: dismiss the window, which runs onStop and detaches the view, then drop the
     * data handler, then destroy the engine. Each guarded step only logs its failure so the rest
     * still runs. With nothing open, every step does nothing.
     */
    private fun closeDisplay() {
        runCatching { presentation?.dismiss() }
            .onFailure { Log.w(TAG, "window could not be closed: ${it.message}") }
        presentation = null
        dataChannel?.setMethodCallHandler(null)
        dataChannel = null
        runCatching { engine?.destroy() }
            .onFailure { Log.w(TAG, "engine could not be destroyed: ${it.message}") }
        engine = null
        openDisplayId = null
    }

    /**
     * The channel names and the entrypoint must match the names used on the Dart side.
     */
    companion object {
        private const val TAG = "CustomerDisplay"
        private const val CHANNEL = "selbedex/customer_display"
        private const val EVENT_CHANNEL = "selbedex/customer_display/events"

        /** Ikinci ekran motorundaki veri kanali. */
        private const val DATA_CHANNEL = "selbedex/customer_display/data"

        /** Ikinci ekran motorunun Dart giris noktasi. */
        private const val ENTRYPOINT = "secondaryDisplayMain"
    }
}
