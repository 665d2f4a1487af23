package unnamed

import androidx.annotation.ColorInt
import java.util.Observable

/**
 * The colour the picker views share. Each change records the view that made it in [source] and is
 * passed to the observers with the channels it changed; a cleared colour sets [isCleared].
 */
class ChangeEvent(@ColorInt color: Int) : Observable() {
    var source: Any? = null

    var isCleared: Boolean = false
        private set

    val getRgbaColor = RgbaColor(color)

    val color: RgbaColor get() = getRgbaColor

    var red: Int
        get() = getRgbaColor.red
        set(value) = change { getRgbaColor.withRed(value) }

    var green: Int
        get() = getRgbaColor.green
        set(value) = change { getRgbaColor.withGreen(value) }

    var blue: Int
        get() = getRgbaColor.blue
        set(value) = change { getRgbaColor.withBlue(value) }

    var alpha: Int
        get() = getRgbaColor.alpha
        set(value) = change { getRgbaColor.withAlpha(value) }

    /** Keeps the current alpha. */
    fun setColor(@ColorInt rgb: Int) = change { getRgbaColor.withRgb(rgb) }

    fun setRgbaColor(@ColorInt argb: Int) = change { getRgbaColor.setArgbColor(argb) }

    /** Tells every observer the whole colour, as if each channel had changed. */
    fun notifyChanged() {
        getRgbaColor.markAllChanged()
        setChanged()
        notifyObservers(getRgbaColor)
    }

    /** Tells the observers that [source] cleared the colour. */
    fun notifyChange(source: Any?) {
        this.source = source
        isCleared = true
        setChanged()
        notifyObservers(getRgbaColor)
    }

    private inline fun change(block: () -> Unit) {
        isCleared = false
        block()
        if (getRgbaColor.hasChange) {
            setChanged()
            notifyObservers(getRgbaColor)
        }
    }
}
