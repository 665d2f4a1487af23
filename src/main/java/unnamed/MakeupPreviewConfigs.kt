package unnamed

import androidx.compose.ui.graphics.toArgb
import com.ralbenex.makeup.sdk.config.MakeupConfig

/** The config a blush material's preview is rendered with: only blush on, at its default intensity. */
fun MakeupMaterial.toPreviewMakeupConfig(): MakeupConfig = MakeupConfig().apply {
    lipstickEnabled = false
    freckleEnabled = false
    blushEnabled = true
    blushIntensity = intensity
    blushColor = color.toArgb()
    blushVerticalOffsetPercent = verticalOffsetPercent
    blushRangeScale = rangeScale
    blushSpacingPercent = spacingPercent
    blushAngleDegrees = angleDegrees
}

/** The config a freckle material's preview is rendered with: only freckles on, at its default intensity. */
fun FreckleMaterial.toPreviewMakeupConfig(): MakeupConfig = MakeupConfig().apply {
    lipstickEnabled = false
    blushEnabled = false
    freckleEnabled = true
    freckleIntensity = defaultIntensity
    freckleStyle = this@toPreviewMakeupConfig.freckleStyle
    freckleDensity = density
    freckleRandomSeed = seed
    freckleVerticalOffsetPercent = verticalOffset
    freckleRangeScale = range
    freckleSpacingPercent = spacing
    freckleSunburnIntensity = sunburnIntensity
}
