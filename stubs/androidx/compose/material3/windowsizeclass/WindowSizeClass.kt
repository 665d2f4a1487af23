// Stand-in for material3-window-size-class (not served here): a window's width and height class.
package androidx.compose.material3.windowsizeclass

/** Width: compact below 600dp, medium below 840dp, else expanded; height: compact below 480dp, medium below 900dp. */
class WindowSizeClass(widthDp: Float, heightDp: Float) {
    val widthSizeClass: String = if (widthDp < 600f) "Compact" else if (widthDp < 840f) "Medium" else "Expanded"
    val heightSizeClass: String = if (heightDp < 480f) "Compact" else if (heightDp < 900f) "Medium" else "Expanded"

    override fun toString(): String = "WindowSizeClass($widthSizeClass, $heightSizeClass)"
}
