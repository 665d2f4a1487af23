/*
 * Sealed set of model states: idle, downloading with integer progress, segmenting, ready with a
 * mask and source, failed with its cause, or canceled.
 */
package com.ralbenex.bodybeautify.controller.skintone

import unnamed.SkinColorMask

sealed interface ModelState {
    data object Idle : ModelState

    data class Downloading(val progress: Int) : ModelState

    data object Segmenting : ModelState

    data class Ready(val mask: SkinColorMask, val source: Int) : ModelState

    data class DownloadFailed(val throwable: Throwable) : ModelState

    data object Canceled : ModelState

}
