/*
 * Fragment form of the Compose bottom sheet. onCreateDialog wraps the Material dialog in a
 * ComposeDialogHelper, onCreateView returns the helper's layout with the subclass's Content set on
 * it, and onDestroyView disposes that composition. The theme uses the same rule as
 * ComposeBottomSheetDialog, and the sheet is pushed to the expanded state each time the dialog is
 * shown.
 */
package com.ralbenex.commont.feedback

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class ComposeBottomSheetFragment(
    private val properties: DialogProperties = DialogProperties(),
) : BottomSheetDialogFragment() {

    private var composeDialogHelper: ComposeDialogHelper? = null

    override fun getTheme(): Int =
        ComposeDialogHelper.getThemeRes(properties)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        composeDialogHelper = ComposeDialogHelper(dialog, properties)
        // Expand the bottom sheet once the dialog is shown
        dialog.setOnShowListener {
            // Any exception is swallowed, leaving the sheet in its default state. This covers a
            // dialog that is not a BottomSheetDialog, a missing design_bottom_sheet view (where !!
            // throws) or a view without a BottomSheetBehavior.
            try {
                val bs = it as BottomSheetDialog
                val bottomSheet =
                    bs.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from<View?>(bottomSheet!!)
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            } catch (ignore: Exception) {
            }
        }
        return dialog
    }

    @Composable
    protected abstract fun Content()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Yields null if onCreateDialog has not run, because the helper is only created there; in
        // that case the fragment has no view.
        return composeDialogHelper?.layout?.apply {
            setDialogContent {
                Content()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        composeDialogHelper?.dispose()
    }
}
