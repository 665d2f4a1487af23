package unnamed

import android.text.Layout
import com.ralbenex.database.bean.FontBean
import com.ralbenex.photoeraser.controller.watermark.WatermarkDraw

/**
 * What the watermark panel (WatermarkState) asks of the selected watermark: its text, font and
 * style. WatermarkFontManager does the work; WatermarkState forwards to it.
 */
interface WatermarkStateCallbacks {
    /** The selected watermark (null when none is). */
    val watermarkDrawProvider: ObservableRef<WatermarkDraw?>

    /** Makes a new watermark and selects it. */
    fun reset()

    /** Downloads the font when needed and applies it (null: the default typeface). */
    suspend fun loadTypeface(bean: FontBean?): Boolean

    fun isFontCached(item: FontBean): Boolean

    fun setWatermarkText(text: String)

    fun setTextColor(color: Int)

    fun setBorderColor(color: Int)

    fun setBorderWidth(value: Int)

    fun setTextSize(size: Float)

    fun setLetterSpacing(value: Float)

    fun setLineSpacing(value: Float)

    fun setAlignment(alignment: Layout.Alignment)
}
