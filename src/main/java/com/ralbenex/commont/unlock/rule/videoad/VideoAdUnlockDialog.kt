/*
 * Hosts the video-ad unlock content in a result dialog. Each choice from VideoAdUnlock records its
 * Int as the result and starts the state's action, which is handed dismiss.
 */
package com.ralbenex.commont.unlock.rule.videoad

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import unnamed.VideoAdContentState
import unnamed.VideoAdUnlock

class VideoAdUnlockDialog(
    context: Context,
) : ComposeResultDialog<Int, VideoAdContentState>(context) {

    private var adJob: Job? = null

    init {
        // -1 stays the result if no choice is ever made.
        setResult(-1)
    }

    private fun startAd(state: VideoAdContentState, scope: CoroutineScope, result: Int) {
        // While an action is still running, further choices are ignored; a null or completed job
        // lets a new one start.
        if (adJob?.isCompleted == false) return

        setResult(result)
        adJob = state.launchAction(scope, result, ::dismiss)
    }

    @Composable
    override fun Content(state: VideoAdContentState) {
        val scope = rememberCoroutineScope()

        VideoAdUnlock(state) {
            startAd(state, scope, it)
        }
    }

}
