package unnamed

import androidx.compose.ui.graphics.Color

// Kotlin form of ColorReceiver.java (Java cannot box the Color value class); the .java stays out.
class ColorReceiver : ColorResultListener {
    private var callback: ((Color) -> Unit)? = null

    fun setCallback(callback: ((Color) -> Unit)?) {
        this.callback = callback
    }

    override fun clear() {
        callback = null
    }

    // One-shot: the callback is read once and cleared after each color, even if it was null.
    // setCallback must be called again to receive the next color.
    override fun onColor(color: Int) {
        val cb = callback
        cb?.invoke(Color(color))
        callback = null
    }
}
