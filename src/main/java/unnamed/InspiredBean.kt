package unnamed

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

/*
**
  * 灵感
**
*/
data class InspiredBean(
    @DrawableRes
    val imageRes: Int,
    val name: String,
    val url: String,
    val imageDrawable: Drawable? = null
)
