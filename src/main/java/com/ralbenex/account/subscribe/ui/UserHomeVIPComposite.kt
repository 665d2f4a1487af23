/*
 * Builds a VIP subscription screen in Compose from a TextInputState and a set of click callbacks.
 * UserHomeVIPComposite creates slot lambdas for a top panel, a discount banner, a subscribe button
 * with terms, and a sliding top hint, then hands them to UserHomeVIPCompositeLayout with the
 * orientation and an empty fifth slot. One remembered boolean is shared by the top panel, which
 * flips it through its second action, and the hint, which shows while it is true and clears it
 * when clicked. UserHomeVIPCompositeScaffold wraps this in a Scaffold under
 * AdaptiveUiValuesProvider, passing orientation and insets down and setting status bar icon
 * appearance through ApplyStatusFontColor.
 */
package com.ralbenex.account.subscribe.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat
import com.ralbenex.commont.base.windowadapter.AdaptiveUiValuesProvider
import unnamed.EffectSettings
import unnamed.DiscountBannerCard
import unnamed.InformationTerms
import unnamed.LogUtils2
import unnamed.SubscribePanel
import unnamed.TextInputState
import unnamed.TopHintContent
import unnamed.UserHomeVIPCompositeLayout
import unnamed.excludeSides
import unnamed.includeSides
import unnamed.TopControllerPanel

@Preview(locale = "zh")
@Composable
private fun UserHomeVIPCompositePreview() {
    // A default TextInputState. Inspection mode makes the banner ignore EffectSettings here.
    val state = TextInputState()
    // Uses the default orientation -1 and zero padding, so every orientation == 1 branch takes its
    // other path and the inset helpers work on zero values.
    UserHomeVIPComposite(inputState = state,
        onBackClick = {},
        onSubscribeClick = {},
        onPrivacyClick = {},
        onUserAgreementClick = {},
        onServiceClick = {},
        onTermsSubscribeClick = {})
}

// ==================== 主组件 ====================
/**
 * 主 VIP 组件，根据方向调整布局
 */
@Composable
fun UserHomeVIPComposite(
    orientation: Int = -1,
    innerPadding: PaddingValues = PaddingValues.Zero,
    inputState: TextInputState,
    onBackClick: () -> Unit,
    onSubscribeClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onUserAgreementClick: () -> Unit,
    onServiceClick: () -> Unit,
    onTermsSubscribeClick: () -> Unit,
) {
    // Kept with remember, not rememberSaveable, so an open hint starts closed again whenever this
    // composition is recreated.
    val isTopHintVisible = remember { mutableStateOf(false) }
    // Read here because the calculation lambda passed to remember is not composable and cannot
    // read composition locals.
    val inspectionMode = LocalInspectionMode.current
    // This value only decides whether the top panel offers its second action; the banner slot is
    // supplied in every case.
    val isShowBanner =
        remember(inputState) {
            // Recomputed only when a different inputState instance is passed. In preview
            // (inspection mode) the EffectSettings check is skipped, so the banner depends only on
            // isEnabled and counter > 0.
            if (inspectionMode) inputState.enabled && inputState.counter > 0 else inputState.enabled && EffectSettings.freeTrial && inputState.counter > 0
        }
    /** 构建顶部面板内容 */
    val buildTopPanel: @Composable () -> Unit = {
        TopControllerPanel(
            direction = orientation,
            contentPadding = innerPadding.includeSides(2),
            showSecondAction = isShowBanner,
            isHidden = { isTopHintVisible.value },
            onBack = onBackClick,
            onSecondAction = { isTopHintVisible.value = !isTopHintVisible.value },
        )
    }

    // Orientation 1 is treated as landscape here. Only then does the container take the side
    // insets. The light background is applied in both cases.
    val buildUserHomeBanner: @Composable () -> Unit = {
        val isLandscape = orientation == 1

        val modifier = Modifier
            .then(if (isLandscape) Modifier.padding(innerPadding.includeSides(2)) else Modifier)
            .background(Color(0xFFFCFCFC))

        DiscountBannerCard(
            containerModifier = modifier,
            isCompact = isLandscape,
            modifier = when {
                // With orientation 1, the card fills the width as a square with 28dp padding on
                // all sides. Any other value, such as the default -1, gives a fixed 100dp box with
                // 16dp horizontal and 20dp vertical padding.
                isLandscape -> Modifier.fillMaxWidth().aspectRatio(1f)
                else -> Modifier.size(100.dp)
            },
            contentPadding = when {
                isLandscape -> PaddingValues(28.dp)
                else -> PaddingValues(horizontal = 16.dp, vertical = 20.dp)
            },
            space = 16.dp,
        )
    }
    /** 构建底部内容区 */
    val buildBottomContent: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // 订阅按钮
            SubscribePanel(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                isSubscribed = inputState.enabled && EffectSettings.freeTrial && inputState.counter > 0,
                label = inputState.text,
                onClick = onSubscribeClick,

                )

            // 服务条款
            InformationTerms(
                title = inputState.index,
                onClickUserAgreement = onUserAgreementClick,
                onClickPrivacyPolicy = onPrivacyClick,
                onClickMemberService = onServiceClick,
                onClickSubscribe = onTermsSubscribeClick,
                content = inputState.content,
            )
        }
    }

    /** 构建顶部提示 */
    val buildTopHint: @Composable () -> Unit = {
        AnimatedVisibility(
            visible = isTopHintVisible.value,
            modifier = Modifier.fillMaxSize(),
            enter = slideInVertically(
                initialOffsetY = { fullHeight -> -fullHeight },
            ),
            exit = slideOutVertically(
                targetOffsetY = { fullHeight -> -fullHeight },
            ),
        ) {
            // counter is passed straight through as the percent.
            TopHintContent(
                percent = inputState.counter,
                onClick = { isTopHintVisible.value = false },
            )
        }
    }

    // The whole layout is padded with excludeSides(2) of the insets, while the top panel and the
    // landscape banner apply includeSides(2) of the same insets themselves.
    UserHomeVIPCompositeLayout(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding.excludeSides(2)),
        orientation = orientation,
        firstContent = buildTopPanel,
        secondContent = buildUserHomeBanner,
        thirdContent = buildBottomContent,
        fourthContent = buildTopHint,
        fifthContent = {}
    )
}

/**
 * 带 Scaffold 的完整 VIP 组件
 */
@Composable
fun UserHomeVIPCompositeScaffold(
    inputState: TextInputState,
    onBackClick: () -> Unit,
    onSubscribeClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onUserAgreementClick: () -> Unit,
    onServiceClick: () -> Unit,
    onTermsSubscribeClick: () -> Unit,
) {
    // The provider supplies the orientation. Light status bars, which on Android means dark icons,
    // are requested only when it equals 1.
    AdaptiveUiValuesProvider { orientation ->
        ApplyStatusFontColor(isLightStatusBar = orientation == 1)
        // The Scaffold has no bars. Its innerPadding is not applied here but passed down so the
        // child can split it between slots.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
        ) { innerPadding ->
            UserHomeVIPComposite(
                orientation = orientation,
                innerPadding = innerPadding,
                inputState = inputState,
                onBackClick = onBackClick,
                onSubscribeClick = onSubscribeClick,
                onPrivacyClick = onPrivacyClick,
                onUserAgreementClick = onUserAgreementClick,
                onServiceClick = onServiceClick,
                onTermsSubscribeClick = onTermsSubscribeClick,
            )
        }
    }
}

/**
 * 设置状态栏字体颜色，离开时恢复原值
 */
@Composable
private fun ApplyStatusFontColor(isLightStatusBar: Boolean) {
    // Null when not hosted in an activity, for example in a preview; the effect then does nothing.
    val activity = LocalActivity.current
    // Keyed on the flag. When it changes, the old effect's onDispose restores its captured value
    // before the new effect reads the current one, so the value finally restored on leaving is the
    // one from before this composable first changed it.
    DisposableEffect(isLightStatusBar) {
        if (activity == null) return@DisposableEffect onDispose { }
        val window = activity.window ?: return@DisposableEffect onDispose { }
        try {
            val wic = WindowInsetsControllerCompat(window, window.decorView)
            val original = wic.isAppearanceLightStatusBars

            // Already at the requested appearance, so nothing was changed and nothing needs
            // restoring.
            if (original == isLightStatusBar) {
                return@DisposableEffect onDispose { }
            }

            wic.isAppearanceLightStatusBars = isLightStatusBar
            // Puts back the value read before the change, either when the key changes or when this
            // leaves the composition.
            onDispose { wic.isAppearanceLightStatusBars = original }
        } catch (e: Exception) {
            // Any exception from creating the controller or touching the flag is logged, and an
            // empty dispose is returned, so no restore is attempted.
            LogUtils2.e3("ApplyStatusFontColor error: ${e.message}", e)
            onDispose { }
        }
    }
}
