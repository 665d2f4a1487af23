/*
 * Builds the landscape top of the main screen: a row of action buttons over a banner placed beside
 * a featured-features panel. The available width from BoxWithConstraints goes into
 * computeWeightRatio. The resulting ratio sets the Row weights of both children and, with the
 * banner aspect ratio, the shared row height. Button taps call methods on MainBannerViewModel. The
 * featured panel gets the MainFeatureDispatcher.
 */
package com.ralbenex.telsatec.mainfragment.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.R
import com.ralbenex.telsatec.mainfragment.ui.featuredfeatures.FeaturedFeatures
import com.ralbenex.telsatec.mainfragment.ui.mianbanner.MainBanner
import com.ralbenex.telsatec.mainfragment.ui.mianbanner.SimpleIconButton
import com.ralbenex.telsatec.mainfragment.ui.mianbanner.VipProButton

import unnamed.MainBannerPreviewState
import unnamed.MainBannerViewModel
import unnamed.MainFeatureDispatcher

@Composable
public fun LandscapeBannerFeaturedFeatures(
    modifier: Modifier,
    viewModel: MainBannerViewModel,
    dispatcher: MainFeatureDispatcher
) {
    // pin 当前的 PinnableContainer，离开组合时释放
    val container = LocalPinnableContainer.current
    // Keyed on the container, so a new container releases the old handle and pins again. A null
    // container pins nothing.
    DisposableEffect(container) {
        val handle = container?.pin()
        onDispose { handle?.release() }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(start = 26.dp, top = 0.dp, end = 20.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The VIP button only calls setFeaturesEnabled(true). It does not read any VIP state
            // here.
            VipProButton(
                modifier = Modifier.width(80.dp),
                variant = 1,
                onClick = { viewModel.setFeaturesEnabled(true) },
            )

            // The weighted Spacer takes all free width, which pushes the icon buttons after it to
            // the end of the row.
            Spacer(Modifier.weight(1f))

            // The banner-info icon is composed only when hasBannerInfo() is true, and its drawable
            // comes from getBannerType().
            if (viewModel.hasBannerInfo()) {
                SimpleIconButton(
                    modifier = Modifier,
                    iconModifier = Modifier.width(30.dp),
                    iconRes = viewModel.getBannerType(),
                    contentDescription = stringResource(R.string.describe_ins),
                    onClick = { viewModel.openIns() }
                )
            }

            SimpleIconButton(
                Modifier,
                Modifier.width(30.dp),
                iconRes = com.ralbenex.telsatec.R.drawable.ic_help,
                stringResource(R.string.describe_introduction),
                Color.Black,
                { viewModel.showIntroduction() }
            )

            SimpleIconButton(
                Modifier,
                Modifier.width(30.dp),
                iconRes = com.ralbenex.telsatec.R.drawable.ic_setting,
                stringResource(R.string.describe_setting),
                Color.Black,
                { viewModel.openSetting() }
            )
        }

        BoxWithConstraints(
            modifier = Modifier
                .padding(start = 26.dp, top = 6.dp, end = 26.dp, bottom = 0.dp)
        ) {
            // The plain dp number is passed because computeWeightRatio works on Float rather than
            // Dp.
            val w = maxWidth.value

            // Used as the banner's width divided by its height, both in the ratio formula and when
            // deriving the row height.
            val widthAR = 1.941037756201216f;
            val featuredAR = 1.0f;
            // This is the horizontal spacing between banner and panel, so it must stay equal to
            // the Row's spacedBy(16.dp) or the computed heights will not match the layout.
            val bannerW = 16f
            // Enters the formula as the gap between featured cells, counted twice for three
            // stacked cells.
            val featuredW = 8f

            val bannerRatio =
                computeWeightRatio(w, widthAR, featuredAR, bannerW, featuredW)
            // Banner height comes from its share of the width left after the spacing, e.g.
            // (600dp − 16dp) × 0.72 / 1.941 ≈ 216.6dp; both children fill it.
            val height = (maxWidth - bannerW.dp)*bannerRatio/widthAR

            // 容器给定总高度，并用 Row 的弹性权重实现两侧均分高度
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The two weights add up to 1, so the banner gets bannerRatio of the width left
                // after the 16dp spacing. Both children fill the fixed row height.
                MainBanner(
                    modifier = Modifier
                        .weight(bannerRatio)
                        .fillMaxHeight(),
                    bannerMode = 1,
                    viewModel = viewModel
                )

                FeaturedFeatures(
                    modifier = Modifier
                        .weight(1f - bannerRatio)
                        .fillMaxHeight(),
                    dispatcher = dispatcher,
                    type = 1
                )
            }
        }
    }
}

@Preview(device = "spec:width=673dp,height=841dp,orientation=landscape", showBackground = true)
@Composable
fun PreviewLandscapeBannerFeaturedFeatures() {
    LandscapeBannerFeaturedFeatures(
        Modifier,
        MainBannerPreviewState(),
        MainFeatureDispatcher(null, null)
    )
}

// --- 公式封装 ---
// Height of the featured column: three cells plus two gaps
@Stable
fun computeDimension(
    containerWidth: Dp,
    featuredAR: Float,
    spacing: Dp,
    gap: Dp,
    bannerRatio: Float
): Dp {
    // Example: 600dp width, ratio 0.72, spacing 16dp, gap 8dp, aspect 1 gives (168 − 16) × 3 + 16
    // = 472dp.
    return (containerWidth * (1f - bannerRatio) - spacing) / featuredAR * 3f + gap * 2f
}

@Stable
fun computeWeightRatio(
    containerWidth: Float,
    widthAR: Float,
    featuredAR: Float,
    bannerW: Float,
    featuredW: Float
): Float {
    // A zero or negative width returns the fixed 0.7 without evaluating the formula.
    if (containerWidth <= 0f) return 0.7f  // 兜底
    // Banner width at which the banner and the featured column have the same height
    val A = (containerWidth * 3f / featuredAR - bannerW * 3f / featuredAR + featuredW * 2f) /
        (1f / widthAR + 3f / featuredAR)
    // The formula solves A / widthAR = 3 × (w − A − bannerW) / featuredAR + 2 × featuredW for A.
    // Here featuredWidth is the column width that is left over.
    val featuredWidth = containerWidth - A - bannerW
    val coercedRatio = (A / (featuredWidth + A))
    // Example with this file's values and w = 600: A ≈ 1768 / 3.515 ≈ 503, and the raw ratio is
    // 503 / 584 ≈ 0.861, which is clamped to 0.72.
    return coercedRatio.coerceIn(0.1f, 0.72f)
}
