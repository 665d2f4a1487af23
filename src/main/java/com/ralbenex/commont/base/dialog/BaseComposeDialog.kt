/*
 * Base dialog that hosts a subclass's Content() in a ComposeView created on first use. onStart
 * installs that view and sets its content. onStop disposes the composition and drops the view, so
 * each start after a stop composes into a fresh ComposeView.
 */
package com.ralbenex.commont.base.dialog

import android.content.Context
import androidx.activity.ComponentDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

abstract class BaseComposeDialog @JvmOverloads constructor (
    context: Context,
    themeResId: Int = 0
) : ComponentDialog(context, themeResId) {

    private var composeView: ComposeView? = null

    init {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Does nothing once the view has been dropped, so a second call, as ResetTipDialog makes after
     * dismiss, has no effect.
     */
    fun disposeComposition() {
        composeView?.let {
            if (it.hasComposition) it.disposeComposition()
            composeView = null
        }
    }

    override fun onStart() {
        super.onStart()
        setContentView(getComposeView())
        getComposeView().setContent {
            Content()
        }
    }

    override fun onStop() {
        super.onStop()
        disposeComposition()
    }

    fun getComposeView(): ComposeView {
        return composeView ?: ComposeView(context).also { composeView = it }
    }

    @Composable
    abstract fun Content()
}
