/*
 * Supplies the ConstraintLayout constrain block for a banner element. The element spans the
 * anchor's top and bottom edges, and its end sits against the sibling's start with the given
 * margin. It is shown only while the view model reports banner info.
 */
package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Visibility
import unnamed.MainBannerViewModel

class BannerConstraintsBlock(
    private val anchor: ConstrainedLayoutReference,
    private val sibling: ConstrainedLayoutReference,
    private val margin: Dp,
    private val viewModel: MainBannerViewModel
) : (ConstrainScope) -> Unit {

    private fun applyConstraints(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(anchor.top)
            bottom.linkTo(anchor.bottom)
            end.linkTo(sibling.start, margin)

            // The check runs on every invoke, so visibility follows the view model at the moment
            // constraints are applied, and Gone drops the element from the layout.
            visibility = if (viewModel.hasBannerInfo()) {
                Visibility.Visible
            } else {
                Visibility.Gone
            }
        }
    }

    override fun invoke(scope: ConstrainScope) {
        applyConstraints(scope)
    }
}
