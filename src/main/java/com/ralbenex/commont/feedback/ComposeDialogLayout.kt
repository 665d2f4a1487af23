package com.ralbenex.commont.feedback

import android.annotation.SuppressLint
import android.content.Context
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.window.DialogWindowProvider

/**
 * The layout that is used to host a dialog's content using [Compose].
 */
@SuppressLint("ViewConstructor")
class ComposeDialogLayout(
    context: Context,
    override val window: Window,
) : AbstractComposeView(context), DialogWindowProvider {

    /**
     * Held as Compose state, so replacing the content recomposes an existing composition.
     */
    private val dialogContent = mutableStateOf<@Composable (() -> Unit)?>(null)

    // Since the Android View that this class extends might not yet be attached,
    // we prevent this from being initialised until the contents are set to avoid doing any
    // unnecessary work.
    private var contentSet = false

    @Composable
    override fun Content() {
        dialogContent.value?.invoke()
    }

    /**
     * Attaching to a window creates the composition only after content has been set.
     */
    override val shouldCreateCompositionOnAttachedToWindow: Boolean
        get() = contentSet

    @JvmName("setMContent")
    fun setDialogContent(content: @Composable () -> Unit) {
        contentSet = true
        dialogContent.value = content

        // If the view is already attached, the attach callback has already run, so the composition
        // is created here; otherwise attaching creates it.
        if (isAttachedToWindow) {
            createComposition()
        }
    }
}
