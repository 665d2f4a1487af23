/*
 * Composable banner text that shows how many limited free uses are left, as counted by
 * UnlockHelper.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.withStateAtLeast

import com.ralbenex.body.R
import com.ralbenex.commont.unlock.UnlockHelper

class LimitedFreeBannerDesc : BannerDescription {
    fun getFreeRemaining(): Int = UnlockHelper.remainingFreeCount(0)

    @Composable
    override fun text(): String {
        val lifecycleOwner = LocalLifecycleOwner.current
        val count = remember { mutableIntStateOf(getFreeRemaining()) }

        // Suspends until the lifecycle is at least resumed, then re-reads the count once, so uses
        // spent before resuming show up. The effect is keyed on this object.
        LaunchedEffect(this) {
            lifecycleOwner.lifecycle.withStateAtLeast(Lifecycle.State.RESUMED) {
                count.intValue = getFreeRemaining()
            }
        }

        // A count of zero or less selects the text that has no number.
        return if (count.intValue > 0) {
            stringResource(R.string.face_adjustment_limited_free_banner_desc, count.intValue)
        } else {
            stringResource(R.string.face_adjustment_limited_free_banner_desc_no_remaining)
        }
    }
}
