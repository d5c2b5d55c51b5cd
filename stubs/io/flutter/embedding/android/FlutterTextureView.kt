/* Stand-in for Flutter's FlutterTextureView (Flutter's engine is not served here): the surface a FlutterView draws on. */
package io.flutter.embedding.android

import android.content.Context
import android.view.TextureView

class FlutterTextureView(context: Context) : TextureView(context)
