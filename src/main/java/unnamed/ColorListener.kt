package unnamed

import java.util.Observable
import java.util.Observer

/** Hears each change of a [ChangeEvent] colour. */
interface ColorListener : Observer {
    fun onColorChanged(event: ChangeEvent, color: RgbaColor)

    override fun update(o: Observable?, arg: Any?) {
        if (o is ChangeEvent) onColorChanged(o, o.getRgbaColor)
    }
}
