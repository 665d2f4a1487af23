package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import unnamed.MainBannerViewModel

/**
 * Passed as a () -> Unit handler. Each call forwards to onBannerAction.
 */
internal class BannerActionBlock(
    private val viewModel: MainBannerViewModel
) : () -> Unit {
    private fun runAction() {
        viewModel.onBannerAction()
    }

    override fun invoke() {
        runAction()
    }
}
