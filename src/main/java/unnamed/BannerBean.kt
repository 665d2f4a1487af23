/*
 * Immutable banner entry pairing a drawable resource id with title and content text.
 */
package unnamed

import androidx.annotation.DrawableRes

data class BannerBean (@param:DrawableRes val imgId: Int, val title: String, val content: String)
