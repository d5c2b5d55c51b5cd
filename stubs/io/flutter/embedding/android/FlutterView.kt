/*
 * Stand-in for Flutter's FlutterView (Flutter's engine is not served here): a view around its
 * render surface that keeps the engine it is attached to. Nothing is rendered.
 */
package io.flutter.embedding.android

import android.content.Context
import android.widget.FrameLayout
import io.flutter.embedding.engine.FlutterEngine

class FlutterView(context: Context, renderSurface: FlutterTextureView) : FrameLayout(context) {
    var attachedFlutterEngine: FlutterEngine? = null
        private set

    init {
        addView(renderSurface)
    }

    fun attachToFlutterEngine(flutterEngine: FlutterEngine) {
        attachedFlutterEngine = flutterEngine
    }

    fun detachFromFlutterEngine() {
        attachedFlutterEngine = null
    }
}
