/*
 * Pairs a string key with an input bitmap, and its toString prints both fields.
 */
package unnamed

import android.graphics.Bitmap

data class HairMakeBean(val key: String, val input: Bitmap) {

    override fun toString(): String {
        return "HairMakBean(key=$key, input=$input)"
    }

}
