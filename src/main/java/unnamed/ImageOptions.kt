/*
 * Turns a Compose Color into a TimedIconSpec keyed by the color's text, with its packed value as
 * the timestamp and the object itself as the icon.
 */
package unnamed

import androidx.compose.ui.graphics.Color

class ImageOptions(key: String, timestamp: Color, duration: Int)
    : TimedIconSpec(key, timestamp.value.toLong(), duration) {

    private val selfRef: Any = this

    override val icon: Any
        get() = selfRef

    constructor(color: Color) : this(
        key = color.toString(),
        timestamp = color,
        duration = 0
    )
}
