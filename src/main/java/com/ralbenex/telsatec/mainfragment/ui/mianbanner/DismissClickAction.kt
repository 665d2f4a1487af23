package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import unnamed.MainBannerViewModel

/**
 * Click handler that calls viewModel.dismiss() each time it is invoked.
 */
class DismissClickAction(private val viewModel: MainBannerViewModel) : () -> Unit {
    fun invokeDismiss() {
        viewModel.dismiss()
    }

    override fun invoke() {
        invokeDismiss()
    }
}
