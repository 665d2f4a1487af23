package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import unnamed.MainBannerViewModel

/**
 * Click handler that dismisses the banner (viewModel.onBannerVisibleChanged(false)) each time it
 * is invoked.
 */
class DismissClickAction(private val viewModel: MainBannerViewModel) : () -> Unit {
    fun invokeDismiss() {
        viewModel.onBannerVisibleChanged(false)
    }

    override fun invoke() {
        invokeDismiss()
    }
}
