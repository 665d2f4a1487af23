/*
 * Holds one tip's title, content and an optional, untyped image.
 */
package unnamed

data class TipBean(val title: String, val content: String, val image: Any?)
