/*
 * Models the three kinds of color a user can pick: an editable custom color, a fixed color that
 * owns a cached tinted preview file, and no color. A StaticColor looks up its preview file once,
 * on first access. If the file is missing, previewAsState starts background rendering, which
 * writes the file and then publishes it through the shared previewState.
 */
package unnamed

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

sealed class ColorChoice {
    abstract val color: Color?
    abstract fun isSameColor(other: Any?): Boolean

    class CustomColor(color: Color) : ColorChoice() {
        /**
         * Reassigning this changes what color returns, so one CustomColor instance can follow
         * later edits.
         */
        var currentColor: Color = color

        override val color: Color
            get() = currentColor

        override fun isSameColor(other: Any?): Boolean {
            // Any two CustomColor values match, whatever their current colors.
            return other is CustomColor
        }

        override fun toString(): String {
            val color = currentColor
            return "CustomColor(${color.red}, ${color.green}, ${color.blue}, ${color.alpha}, ${color.colorSpace.name})"
        }
    }

    class StaticColor(color: Color, private val directory: File, val isSelected: Boolean = false) : ColorChoice() {
        val staticColor: Color

        /**
         * Two StaticColor objects with equal colors and the same directory therefore share one
         * preview file.
         */
        val previewName: String by lazy {
            staticColor.toString()
        }

        val previewFile: File by lazy {
            File(directory, previewName)
        }

        val previewState: MutableState<File?> by lazy {
            // File existence is checked only on first access; afterwards only saveTintedPng
            // updates the value.
            mutableStateOf(if (previewFile.exists()) previewFile else null)
        }

        init {
            staticColor = color
        }

        override val color: Color
            get() = staticColor

        override fun isSameColor(other: Any?): Boolean {
            // Only the color is compared; directory and isSelected are ignored.
            return other is StaticColor && staticColor == other.staticColor
        }

        // Renders the tinted preview in the background when it is not stored yet.
        @Composable
        fun previewAsState(bitmap: Bitmap?): State<File?> {
            // Keying on previewName keeps recomposition from restarting the job; nothing starts
            // once a file is set or while no bitmap is given.
            if (previewState.value == null && bitmap != null) LaunchedEffect(previewName) {
                withContext(Dispatchers.Default) { bitmap.savePreview(this@StaticColor)  }
            }
            return previewState
        }

        override fun toString(): String {
            val color = staticColor
            return "StaticColor(${color.red}, ${color.green}, ${color.blue}, ${color.alpha}, ${color.colorSpace.name})"
        }
    }

    class NoneColor : ColorChoice() {
        /**
         * NoneColor is the only choice whose color is null.
         */
        override val color: Color? = null

        override fun isSameColor(other: Any?): Boolean {
            return other is NoneColor
        }

        override fun toString(): String {
            return "NoneColor"
        }
    }
}
