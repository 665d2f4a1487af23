package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import unnamed.MainBannerViewModel

/**
 * Click handler that calls viewModel.retry() each time it is invoked.
 */
class RetryClickAction(private val viewModel: MainBannerViewModel) : () -> Unit {
    fun invokeRetry() {
        viewModel.retry()
    }

    override fun invoke() {
        invokeRetry()
    }
}
