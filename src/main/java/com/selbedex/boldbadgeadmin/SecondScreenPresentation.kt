/*
 * Shows an existing FlutterEngine full-screen on another display. onCreate builds a full-size
 * FrameLayout, attaches a texture-backed FlutterView to the engine and reports the app as resumed,
 * and onStop detaches that view again. The engine belongs to the caller and is never destroyed
 * here, so it must outlive this window.
 */
package com.selbedex.boldbadgeadmin

import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.ViewGroup
import android.widget.FrameLayout
import io.flutter.embedding.android.FlutterTextureView
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine

/**
 * Ikinci fiziksel ekranin icerigi: ekranin tamamini kaplayan tek bir Flutter
 * bakisi. Durdurulunca bakis motordan ayrilir.
 */
@Suppress("DEPRECATION")
internal class SecondScreenPresentation(
    context: Context,
    display: Display,
    private val engine: FlutterEngine,
) : Presentation(context, display) {
    /**
     * Non-null only between onCreate and onStop.
     */
    private var view: FlutterView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = FrameLayout.LayoutParams(MATCH, MATCH)
        val root = FrameLayout(context).apply { layoutParams = params }
        setContentView(root)

        // Doku tabanli FlutterView motora baglanir.
        val bakis = FlutterView(context, FlutterTextureView(context))
        root.addView(bakis, params)
        bakis.attachToFlutterEngine(engine)
        view = bakis

        // Motorun yasam dongusu resumed olarak bildirilir.
        engine.lifecycleChannel.appIsResumed()
    }

    /**
     * A failed detach is only logged. The view is cleared either way, so a second stop has nothing
     * to detach.
     */
    override fun onStop() {
        runCatching { view?.detachFromFlutterEngine() }
            .onFailure { Log.w("CustomerDisplay", "view could not be detached: ${it.message}") }
        view = null
        super.onStop()
    }

    companion object {
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
