/*
 * A click action that hides the banner by passing false to the view model.
 */
package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import unnamed.MainBannerViewModel

internal class HideBannerAction(private val viewModel: MainBannerViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onBannerVisibleChanged(false)
    }
}
