/*
 * Builds a face-adjustment upsell banner in Compose. showVipBanner combines the parameter-limit
 * state from FaceAdjustmentState with an unlock access state that is re-read on every resume. It
 * passes both through resolveBannerVisibility to get a banner kind and animates the banner in
 * whenever that kind is non-zero. showVipBannerContent lays out an icon, a description and a
 * try-now button, choosing the description by kind through rememberBannerDesc and its sizes by
 * window mode through rememberBannerTheme. Tapping the button launches showUnlockDialog in a
 * coroutine scoped to the composition.
 */
package unnamed

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import coil3.compose.AsyncImage
import com.ralbenex.body.R
import com.ralbenex.commont.base.windowadapter.WindowMode
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.launch

@Composable
fun showVipBanner(adjustmentState: FaceAdjustmentState, unlockType: Int, windowMode: Int) {
    // The access state is observable, so a value refreshed on resume recomposes this function and
    // can hide or reveal the banner without any other trigger.
    val unlockAccess = rememberUnlockAccessState(unlockType)
    val bannerKind = resolveBannerVisibility(
        limitState = adjustmentState.rememberParamLimitState().value,
        accessState = unlockAccess.intValue,
    )

    // Kind 0 hides the banner; any other kind shows it and is also passed on to pick the
    // description text.
    AnimatedVisibility(
        visible = bannerKind != 0,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        val activity = LocalActivity.current
        // The dialog is started in a coroutine scope tied to this composition, so it is cancelled
        // if the banner leaves composition.
        val scope = rememberCoroutineScope()
        showVipBannerContent(windowMode, bannerKind) {
            scope.launch { adjustmentState.showUnlockDialog(activity) }
        }
    }
}


@Composable
fun showVipBannerContent(
    windowMode: Int,
    bannerKind: Int,
    onClick: () -> Unit,
) {
    val theme = rememberBannerTheme(windowMode)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(theme.height)
            .background(theme.backgroundBrush)
            .padding(theme.contentPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = R.drawable.ic_face_adjustment_vip,
            modifier = Modifier.size(theme.vipIconSize),
            contentDescription = null
        )

        // weight(1f) gives the description whatever width is left, so the button keeps its natural
        // size at the end of the row.
        Text(
            text = rememberBannerDesc(bannerKind).text(),
            modifier = Modifier
                .padding(horizontal = theme.textIconSpacing)
                .weight(1f),
            style = theme.descTextStyle
        )

        // Surface with onClick makes the whole pill clickable, so the caller's onClick fires on a
        // tap anywhere on the button.
        Surface(
            shape = theme.buttonShape,
            color = theme.buttonContainerColor,
            contentColor = theme.buttonContentColor,
            onClick = onClick
        ) {
            Text(
                stringResource(com.ralbenex.commont.R.string.try_now),
                Modifier.padding(theme.buttonContentPadding),
                style = theme.buttonTextStyle,
            )
        }
    }
}


@Preview(locale = "zh-rTW")
@Composable
fun showVipBannerPreview() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.face_adjustment_limited_free_banner_desc, 3),
            modifier = Modifier
                .padding(20.dp)
                .background(Color.Red)
        )

        // Kind 2 previews the VIP description beneath the limited-free string formatted with the
        // count 3.
        showVipBannerContent(0, 2) {}
    }
}

// 0 hides the banner; kind 1 is only shown while free uses remain.
fun resolveBannerVisibility(limitState: Int, accessState: Int): Int {
    // A limit state of 0 hides the banner whatever the access state is.
    if (limitState == 0) {
        return 0
    }
    if (accessState == 0) {
        return 0
    }
    // With access state 1, only limit state 1 can show, and only while remainingFreeCount(0) is
    // above zero; for example, limit 1 with access 1 and 3 remaining gives 1, while limit 2 with
    // access 1 gives 0.
    if (accessState == 1) {
        return if (limitState == 1 && UnlockHelper.remainingFreeCount(0) > 0) 1 else 0
    }
    // Any other access state passes the limit state through unchanged, so limit 2 with access 2
    // gives kind 2.
    return limitState
}

@Composable
fun rememberBannerDesc(bannerKind: Int): BannerDescription {
    // Keyed on the kind, so a description object is created only when the kind changes. Kinds
    // other than 1 and 2, including 0, fall back to the empty description.
    return remember(bannerKind) {
        when (bannerKind) {
            1 -> LimitedFreeBannerDesc()
            2 -> VipBannerDescription()
            else -> EmptyBannerDescription
        }
    }
}

@Composable
fun rememberBannerTheme(windowMode: Int): BannerTheme {
    // Only this boolean keys the theme. Both branches share the gradient and button padding and
    // differ only in height, side padding, icon size and font size (10 sp versus 12 sp).
    val compact = WindowMode.Companion.getWPA(windowMode)
    val textStyle = LocalTextStyle.current
    // The text style is read outside remember but is not a key, so a change to LocalTextStyle
    // alone does not rebuild the theme.
    return remember(compact) {
        if (compact) {
            BannerTheme(
                40.dp,
                PaddingValues(horizontal = 14.dp),
                22.dp,
                4.dp,
                Brush.verticalGradient(listOf(Color(0xFFB5DDFF), Color(0xFFDCEFFF), Color(0xFFD9E3FF))),
                textStyle.copy(color = TelsaTecColors.textColor, fontSize = 10.sp),
                textStyle.copy(color = TelsaTecColors.disabledColor, fontSize = 10.sp),
                PaddingValues(horizontal = 10.dp, vertical = 6.dp),
            )
        } else {
            BannerTheme(
                44.dp,
                PaddingValues(horizontal = 16.dp),
                24.dp,
                4.dp,
                Brush.verticalGradient(listOf(Color(0xFFB5DDFF), Color(0xFFDCEFFF), Color(0xFFD9E3FF))),
                textStyle.copy(color = TelsaTecColors.textColor, fontSize = 12.sp),
                textStyle.copy(color = TelsaTecColors.disabledColor, fontSize = 12.sp),
                PaddingValues(horizontal = 10.dp, vertical = 6.dp),
            )
        }
    }
}

// Re-reads the access state each time the lifecycle reaches RESUMED.
@Composable
fun rememberUnlockAccessState(unlockType: Int): IntState {
    // A new source is created when unlockType changes. The state below is keyed on that source, so
    // it restarts from the new source's current value.
    val accessSource = remember(unlockType) { UnlockAccessSource(unlockType) }
    // Seeding with currentState gives the first frame a real value before the effect has run.
    val accessState = remember(accessSource) { mutableIntStateOf(accessSource.currentState()) }
    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(accessSource) {
        // repeatOnLifecycle runs the block each time RESUMED is reached and cancels it when the
        // owner drops below RESUMED. The surrounding effect is relaunched only when the source
        // changes.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            accessState.intValue = accessSource.currentState()
        }
    }
    return accessState
}
