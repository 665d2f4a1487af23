/*
 * Extensions on ImageMaterial that build an ImageUrlInfo from sizeCode for one special label and
 * default to enabled otherwise.
 */
package unnamed

import com.telsatec.oneclickcutout.controller.background.ImageMaterial

fun ImageMaterial.findFilter(): ImageUrlInfo? {
    if (this.label == "__bing_search_field__") {
        return ImageUrlInfo(this.sizeCode)
    } else {
        return null
    }
}

fun ImageMaterial.isFilterEnabled(): Boolean {
    return this.findFilter()?.isEnabled() ?: true
}

fun ImageMaterial.isLevelEnabled(): Boolean {
    // An unset level, or no ImageUrlInfo at all, counts as enabled.
    return this.findFilter()?.let { level ->
        if (level.isSet()) {
            return level.isEnabled()
        } else {
            true
        }
    } ?: true
}
