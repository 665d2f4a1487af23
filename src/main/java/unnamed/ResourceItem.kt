/*
 * Crop ratio entry with type code 3 that carries its own label source.
 */
package unnamed

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

open class ResourceItem(width:Float,height:Float,
                   @DrawableRes drawable:Int,
                   @StringRes private val stringRes:Int = 0,
                   private val text:String? = null) : CropRatio(width,height, drawable) {
    // 该条目的类型编号
    override val type: Int = 3
    /**
     * Label order is explicit text, then the string resource if nonzero, else the base class
     * label.
     */
    override fun label(context: Context): String = text ?: if (stringRes != 0) context.getString(stringRes) else super.label(context)
    fun getStringRes():Int = stringRes
}
