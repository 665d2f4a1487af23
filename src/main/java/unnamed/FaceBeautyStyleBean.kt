/*
 * Immutable value pairing a string key with two Int fields, imageRes and desRes.
 */
package unnamed

data class FaceBeautyStyleBean(val key: String, val imageRes: Int, val desRes: Int)
