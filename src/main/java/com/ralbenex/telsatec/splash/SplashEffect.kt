/*
 * Describes the two kinds of splash screen content; each carries string resource ids for a title,
 * a description and a button text, so a caller can draw that shared text without knowing which
 * kind it has. Video defaults every id to the splash video and welcome strings, while
 * ComparisonEffect needs its before and after drawables passed in.
 */
package com.ralbenex.telsatec.splash

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable
import com.ralbenex.telsatec.R

@Stable
sealed class SplashEffect {

    @get:StringRes
    abstract val titleId: Int

    @get:StringRes
    abstract val descriptionId: Int

    @get:StringRes
    abstract val buttonTextId: Int

    @Immutable
    data class Video(
        @param:RawRes val rawId: Int = R.raw.video_splash,
        @param:StringRes override val titleId: Int = R.string.splash_welcome_to,
        @param:StringRes override val descriptionId: Int = R.string.splash_welcome_app_name,
        @param:StringRes override val buttonTextId: Int = R.string.splash_get_started,
    ) : SplashEffect()

    @Immutable
    data class ComparisonEffect(
        @param:DrawableRes val beforeImageId: Int,
        @param:DrawableRes val afterImageId: Int,
        @param:StringRes override val titleId: Int,
        @param:StringRes override val descriptionId: Int,
        @param:StringRes override val buttonTextId: Int,
    ) : SplashEffect()

    /**
     * True only for the Video variant; a ComparisonEffect gives false.
     */
    fun isVideo(): Boolean {
        return this is Video
    }
}
