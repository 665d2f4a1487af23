package unnamed

import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter

/** Hands the renderer the style parameters to draw with, read at the time of each render. */
fun interface StyleParamSource {
    fun getStyleParam(): StyleParameter
}
