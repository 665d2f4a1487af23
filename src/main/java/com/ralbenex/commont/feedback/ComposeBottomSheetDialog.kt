/*
 * Hosts a subclass's Compose Content inside a Material bottom sheet dialog. In onCreate, a
 * ComposeDialogHelper prepares the window and a ComposeDialogLayout, and the content is set on
 * that layout. The layout then becomes the sheet's content view, and the dialog registers itself
 * as the decor view's owners. onStop disposes the composition.
 */
package com.ralbenex.commont.feedback

import android.content.Context
import android.os.Bundle
import androidx.activity.setViewTreeOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.google.android.material.bottomsheet.BottomSheetDialog

abstract class ComposeBottomSheetDialog(
    context: Context,
    private val properties: DialogProperties = DialogProperties(),
) : BottomSheetDialog(context, ComposeDialogHelper.getThemeRes(properties)) {

    private lateinit var composeDialogHelper: ComposeDialogHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, because the helper's constructor calls requestFeature,
        // which Android rejects once content has been added.
        composeDialogHelper = ComposeDialogHelper(this, properties)

        composeDialogHelper.layout.setDialogContent {
            Content()
        }

        setContentView(composeDialogHelper.layout)
        setupWindowOwners()
    }

    override fun onStop() {
        super.onStop()
        // The layout keeps its content lambda, so a later reattachment composes it again.
        composeDialogHelper.layout.disposeComposition()
    }

    /**
     * This is called when this [Dialog] should draw its content.
     */
    @Composable
    protected abstract fun Content()

    /**
     * Compose resolves the lifecycle, back-press dispatcher and saved-state registry by walking up
     * the view tree, so the decor view must expose the dialog as each owner.
     */
    private fun setupWindowOwners() {
        // Register this dialog as the view tree owners of the decor view
        window!!.decorView.setViewTreeLifecycleOwner(this)
        window!!.decorView.setViewTreeOnBackPressedDispatcherOwner(this)
        window!!.decorView.setViewTreeSavedStateRegistryOwner(this)
    }
}
