/*
 * The free crop entry: zero ratio, type 1 and a localised label.
 */
package unnamed

import android.content.Context
import com.ralbenex.commont.R

/** The free (unconstrained) crop entry. */
open class FreeCropItem : CropRatio(0f, 0f, R.drawable.ic_pe_crop_free) {
    override val type: Int = 1

    override fun label(context: Context): String = context.getString(R.string.label_photo_free)
}
