package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import unnamed.MainBannerViewModel

/**
 * Passed as a () -> Unit handler. Each call forwards to onBannerConfirm.
 */
internal class BannerActionBlock(
    private val viewModel: MainBannerViewModel
) : () -> Unit {
    private fun runAction() {
        viewModel.onBannerConfirm()
    }

    override fun invoke() {
        runAction()
    }
}
