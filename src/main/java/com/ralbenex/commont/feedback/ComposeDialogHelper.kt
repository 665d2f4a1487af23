/*
 * Prepares a dialog's window for Compose content and owns the ComposeDialogLayout placed in it.
 * The constructor removes the title and background, applies decorFitsSystemWindows, tags the
 * layout with a per-instance saveable id, and below Android 12 chooses the soft-input adjust mode.
 * The companion chooses the matching window theme. Dialogs call setContent or set content on the
 * layout directly, and call dispose when their view goes away.
 */
package com.ralbenex.commont.feedback

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.ui.R
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.ViewRootForInspector
import androidx.compose.ui.window.DialogProperties
import androidx.core.view.WindowCompat
import java.util.UUID

class ComposeDialogHelper(
    dialog: Dialog,
    properties: DialogProperties,
    private val uniqueId: UUID = UUID.randomUUID(),
) : ViewRootForInspector {

    val context: Context = dialog.context

    private var originalSoftInputMode: Int

    val layout: ComposeDialogLayout

    init {
        val window = requireNotNull(dialog.window) { "Dialog has no window" }
        // Keeps only the adjust bits of the window's soft-input mode as it was before this helper
        // changed anything.
        originalSoftInputMode = window.attributes.softInputMode and
                WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST

        // Must run before the dialog's content view is set, since requestFeature fails once
        // content exists.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)

        // Create DecorFitsSystemWindow Window based on `properties.decorFitsSystemWindows`
        WindowCompat.setDecorFitsSystemWindows(window, properties.decorFitsSystemWindows)

        layout = ComposeDialogLayout(context, window)
        // Gives each dialog its own key for saved Compose state; a random UUID is used unless the
        // caller passes one.
        layout.setTag(R.id.compose_view_saveable_id_tag, "Dialog:$uniqueId")

        // Below Android 12, keep the original adjust mode when the decor fits the system windows,
        // otherwise resize the window for the soft input.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // When the decor fits the system windows, the window keeps the adjust mode it already
            // had; otherwise it resizes so the content stays clear of the keyboard.
            if (properties.decorFitsSystemWindows) {
                window.setSoftInputMode(originalSoftInputMode)
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
    }

    /**
     * Disposes the underlying layout's composition.
     */
    fun dispose() {
        layout.disposeComposition()
    }

    fun setContent(function: @Composable () -> Unit) {
        layout.setDialogContent(function)
    }

    /**
     * Lets inspection tools reach the dialog's composition through this root.
     */
    override val subCompositionView: AbstractComposeView?
        get() = layout

    companion object {
        /**
         * Returns the window theme resource identifier for the given [DialogProperties].
         */
        fun getThemeRes(properties: DialogProperties): Int {
            // For example, on API 30 with decorFitsSystemWindows false this returns the floating
            // theme, while on API 31 or higher the plain dialog theme is returned whatever the
            // properties say.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && !properties.decorFitsSystemWindows) {
                R.style.FloatingDialogWindowTheme
            } else {
                R.style.DialogWindowTheme
            }
        }

        /**
         * Decorates the given [context] with the theme matching the given [DialogProperties].
         */
        fun wrapContext(context: Context, properties: DialogProperties): Context =
            ContextThemeWrapper(
                context, getThemeRes(properties)
            )
    }

}
