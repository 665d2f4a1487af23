/*
 * Holds one mutable set of makeup parameters for lipstick, blush and freckles, and moves them
 * between objects in two ways. copyFrom copies another config field by field. While doing so it
 * clamps numeric values into fixed ranges, but it leaves the booleans, colors, seed and texture
 * ids as given. writeToParcel and readFromParcel move the same fields in one fixed order. CREATOR
 * builds a default instance and then overwrites it from the parcel. Neither the constructor nor
 * the parcel read clamps anything, so out-of-range values are only normalized when they pass
 * through copyFrom.
 */
package com.ralbenex.makeup.sdk.config

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.Random
import kotlin.jvm.JvmField

/**
 * 美妆配色配置（ARGB 颜色格式，支持默认与自定义）。
 *
 * 包含口红、腮红、雀斑三种彩妆类型，以及它们的：
 * - 启用状态
 * - 强度 (0.0~1.0)
 * - 风格 (整型枚举)
 * - 颜色 (ARGB)
 * - 纹理 ID
 */
@Keep
data class MakeupConfig(
    @JvmField var lipstickEnabled: Boolean = true,
    @JvmField var blushEnabled: Boolean = true,
    @JvmField var freckleEnabled: Boolean = true,
    @JvmField var lipstickIntensity: Float = 0.65f,
    @JvmField var blushIntensity: Float = 0.35f,
    @JvmField var freckleIntensity: Float = 0.45f,
    @JvmField var lipstickStyle: Int = LIPSTICK_STYLE_CLASSIC,
    @JvmField var freckleStyle: Int = FRECKLE_STYLE_NATURAL,
    @JvmField var freckleDensity: Float = 0.55f,
    @JvmField var freckleRandomSeed: Long = Random().nextLong(),
    @JvmField var freckleSunburnIntensity: Float = 1f,
    @JvmField var lipstickGradientExponent: Float = 0.5f,
    @JvmField var lipstickHighlightStrength: Float = 1f,
    @JvmField var lipstickLinerWidthScale: Float = 1f,
    @JvmField var lipstickLinerIntensity: Float = 1f,
    @JvmField var lipstickLinerPosition: Float = 0f,
    @JvmField var lipstickFeatherScale: Float = 1f,
    @JvmField var lipstickFullnessStrength: Float = 0.3f,
    @JvmField var blushHorizontalOffsetPercent: Float = 0f,
    @JvmField var freckleHorizontalOffsetPercent: Float = 0f,
    @JvmField var blushVerticalOffsetPercent: Float = 0f,
    @JvmField var freckleVerticalOffsetPercent: Float = 0f,
    @JvmField var blushRangeScale: Float = 1f,
    @JvmField var freckleRangeScale: Float = 1f,
    @JvmField var blushSpacingPercent: Float = 0f,
    @JvmField var freckleSpacingPercent: Float = 0f,
    @JvmField var blushAngleDegrees: Float = 0f,
    @JvmField var freckleAngleDegrees: Float = 0f,
    @JvmField var lipstickColor: Int = Color.rgb(185, 38, 73),
    @JvmField var blushColor: Int = Color.rgb(238, 108, 128),
    @JvmField var freckleColor: Int = Color.rgb(98, 58, 38),
    @JvmField var blushTextureId: Int = 0,
    @JvmField var freckleTextureId: Int = 0
) : Parcelable {

    /** 将另一份配置内容复制到当前对象。 */
    fun copyFrom(config: MakeupConfig) {
        // Booleans have no range to enforce, so they are copied as they are.
        lipstickEnabled = config.lipstickEnabled
        blushEnabled = config.blushEnabled
        freckleEnabled = config.freckleEnabled
        // clamp01 pins intensities to 0..1. For example, 1.3 becomes 1.0, -0.2 becomes 0.0 and
        // 0.65 stays 0.65.
        lipstickIntensity = clamp01(config.lipstickIntensity)
        blushIntensity = clamp01(config.blushIntensity)
        freckleIntensity = clamp01(config.freckleIntensity)
        // The bounds use the first and last lipstick style constants, which are contiguous from 0
        // to 5. An out-of-range style such as 9 becomes 5 (PLUMP), and -1 becomes 0 (CLASSIC).
        lipstickStyle = clamp(config.lipstickStyle, LIPSTICK_STYLE_CLASSIC, LIPSTICK_STYLE_PLUMP)
        // The same pattern applies to freckle styles, whose range is 0..6. For example, 7 becomes
        // BURN.
        freckleStyle = clamp(config.freckleStyle, FRECKLE_STYLE_NATURAL, FRECKLE_STYLE_BURN)
        freckleDensity = clamp01(config.freckleDensity)
        // The seed is copied unchanged, so this object gives up its own random seed and takes the
        // source's.
        freckleRandomSeed = config.freckleRandomSeed
        // The upper bound comes from FRECKLE_SUNBURN_INTENSITY_MAX. For example, a sunburn
        // intensity of 10 becomes 8.
        freckleSunburnIntensity = clamp(config.freckleSunburnIntensity, 0f, FRECKLE_SUNBURN_INTENSITY_MAX)
        // Each lipstick shaping value has its own range. For example, an exponent of 0.2 becomes
        // 0.35 and a liner width of 4.0 becomes 3.6.
        lipstickGradientExponent = clamp(config.lipstickGradientExponent, 0.35f, 4.4f)
        lipstickHighlightStrength = clamp(config.lipstickHighlightStrength, 0f, 4f)
        lipstickLinerWidthScale = clamp(config.lipstickLinerWidthScale, 0.5f, 3.6f)
        lipstickLinerIntensity = clamp(config.lipstickLinerIntensity, 0f, 4f)
        lipstickLinerPosition = clamp01(config.lipstickLinerPosition)
        lipstickFeatherScale = clamp(config.lipstickFeatherScale, 0f, 2f)
        lipstickFullnessStrength = clamp01(config.lipstickFullnessStrength)
        // Horizontal and vertical offsets and spacing share the range -0.3..0.3. For example, 0.5
        // becomes 0.3.
        blushHorizontalOffsetPercent = clamp(config.blushHorizontalOffsetPercent, -0.3f, 0.3f)
        freckleHorizontalOffsetPercent = clamp(config.freckleHorizontalOffsetPercent, -0.3f, 0.3f)
        blushVerticalOffsetPercent = clamp(config.blushVerticalOffsetPercent, -0.3f, 0.3f)
        freckleVerticalOffsetPercent = clamp(config.freckleVerticalOffsetPercent, -0.3f, 0.3f)
        // Range scales are kept within 0.5..1.8. For example, 2.0 becomes 1.8 and 0.1 becomes 0.5.
        blushRangeScale = clamp(config.blushRangeScale, 0.5f, 1.8f)
        freckleRangeScale = clamp(config.freckleRangeScale, 0.5f, 1.8f)
        blushSpacingPercent = clamp(config.blushSpacingPercent, -0.3f, 0.3f)
        freckleSpacingPercent = clamp(config.freckleSpacingPercent, -0.3f, 0.3f)
        // Angles are limited to ±45 degrees. For example, 60 becomes 45 and -90 becomes -45.
        blushAngleDegrees = clamp(config.blushAngleDegrees, -45f, 45f)
        freckleAngleDegrees = clamp(config.freckleAngleDegrees, -45f, 45f)
        // Colors and texture ids accept any Int and are copied without checks.
        lipstickColor = config.lipstickColor
        blushColor = config.blushColor
        freckleColor = config.freckleColor
        blushTextureId = config.blushTextureId
        freckleTextureId = config.freckleTextureId
    }

    // Shares CREATOR and the style constants. copyFrom uses these constants as its clamping
    // bounds.
    companion object {
        @Keep
        @JvmField
        val CREATOR: Parcelable.Creator<MakeupConfig> = object : Parcelable.Creator<MakeupConfig> {
            override fun createFromParcel(parcel: Parcel): MakeupConfig {
                // The default constructor draws a fresh random seed. readFromParcel then
                // overwrites every field, including that seed, so the parcel's values win.
                return MakeupConfig().apply { readFromParcel(parcel) }
            }

            // The array starts filled with nulls, as Parcelable.Creator expects.
            override fun newArray(size: Int): Array<MakeupConfig?> = arrayOfNulls(size)
        }

        /**
         * Lipstick styles are numbered 0..5 with no gaps. copyFrom clamps to the first and last
         * value, so a new style added past PLUMP also needs a new upper bound there.
         */
        const val LIPSTICK_STYLE_CLASSIC = 0
        const val LIPSTICK_STYLE_GRADIENT = 1
        const val LIPSTICK_STYLE_GLOSSY = 2
        const val LIPSTICK_STYLE_VELVET = 3
        const val LIPSTICK_STYLE_LIP_LINER = 4
        const val LIPSTICK_STYLE_PLUMP = 5
        /**
         * Freckle styles are numbered 0..6. FRECKLE_STYLE_BURN is the upper clamp bound in
         * copyFrom.
         */
        const val FRECKLE_STYLE_NATURAL = 0
        const val FRECKLE_STYLE_SUNKISSED = 1
        const val FRECKLE_STYLE_SOFT = 2
        const val FRECKLE_STYLE_DENSE = 3
        const val FRECKLE_STYLE_BERRY = 4
        const val FRECKLE_STYLE_FLUSH = 5
        const val FRECKLE_STYLE_BURN = 6
        /**
         * This is the upper limit copyFrom applies to freckleSunburnIntensity. The lower limit is
         * 0.
         */
        const val FRECKLE_SUNBURN_INTENSITY_MAX = 8f
    }

    // 通用工具：在指定边界内对浮点/整型进行夹取，保证配置值安全可用。
    private fun clamp01(value: Float): Float = clamp(value, 0f, 1f)

    // A NaN input fails both comparisons and is returned unchanged.
    private fun clamp(value: Float, min: Float, max: Float): Float =
        when {
            value < min -> min
            value > max -> max
            else -> value
        }

    // This is the integer version used for style indices. Equal values at either bound are kept as
    // they are.
    private fun clamp(value: Int, min: Int, max: Int): Int =
        when {
            value < min -> min
            value > max -> max
            else -> value
        }

    // Returning 0 reports that the parcel holds no special objects such as file descriptors.
    override fun describeContents(): Int = 0

    // Writes the fields as primitives in a fixed sequence: three booleans, then floats, ints and a
    // long. Adding a field means inserting it at the same position here and in readFromParcel.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each boolean takes one byte, written as 1 or 0.
        dest.writeByte(if (lipstickEnabled) 1 else 0)
        dest.writeByte(if (blushEnabled) 1 else 0)
        dest.writeByte(if (freckleEnabled) 1 else 0)
        dest.writeFloat(lipstickIntensity)
        dest.writeFloat(blushIntensity)
        dest.writeFloat(freckleIntensity)
        dest.writeInt(lipstickStyle)
        dest.writeInt(freckleStyle)
        dest.writeFloat(freckleDensity)
        // The seed is the only long, so its position decides where the following floats start.
        dest.writeLong(freckleRandomSeed)
        dest.writeFloat(freckleSunburnIntensity)
        dest.writeFloat(lipstickGradientExponent)
        dest.writeFloat(lipstickHighlightStrength)
        dest.writeFloat(lipstickLinerWidthScale)
        dest.writeFloat(lipstickLinerIntensity)
        dest.writeFloat(lipstickLinerPosition)
        dest.writeFloat(lipstickFeatherScale)
        dest.writeFloat(lipstickFullnessStrength)
        dest.writeFloat(blushHorizontalOffsetPercent)
        dest.writeFloat(freckleHorizontalOffsetPercent)
        dest.writeFloat(blushVerticalOffsetPercent)
        dest.writeFloat(freckleVerticalOffsetPercent)
        dest.writeFloat(blushRangeScale)
        dest.writeFloat(freckleRangeScale)
        dest.writeFloat(blushSpacingPercent)
        dest.writeFloat(freckleSpacingPercent)
        dest.writeFloat(blushAngleDegrees)
        dest.writeFloat(freckleAngleDegrees)
        // Colors and texture ids are written last, as raw Ints.
        dest.writeInt(lipstickColor)
        dest.writeInt(blushColor)
        dest.writeInt(freckleColor)
        dest.writeInt(blushTextureId)
        dest.writeInt(freckleTextureId)
    }

    // Assigns values straight from the parcel without clamping, unlike copyFrom. It is public, so
    // it can also refill an existing instance.
    fun readFromParcel(source: Parcel) {
        // 注意：以下读取顺序必须与 writeToParcel 的写入顺序完全一致，否则会导致字段错位。
        lipstickEnabled = source.readByte() != 0.toByte()
        // Any nonzero byte reads back as true, not only 1.
        blushEnabled = source.readByte() != 0.toByte()
        freckleEnabled = source.readByte() != 0.toByte()
        lipstickIntensity = source.readFloat()
        blushIntensity = source.readFloat()
        freckleIntensity = source.readFloat()
        lipstickStyle = source.readInt()
        freckleStyle = source.readInt()
        freckleDensity = source.readFloat()
        // The seed is read as a long at the same position it was written, which keeps the later
        // floats aligned.
        freckleRandomSeed = source.readLong()
        freckleSunburnIntensity = source.readFloat()
        lipstickGradientExponent = source.readFloat()
        lipstickHighlightStrength = source.readFloat()
        lipstickLinerWidthScale = source.readFloat()
        lipstickLinerIntensity = source.readFloat()
        lipstickLinerPosition = source.readFloat()
        lipstickFeatherScale = source.readFloat()
        lipstickFullnessStrength = source.readFloat()
        blushHorizontalOffsetPercent = source.readFloat()
        freckleHorizontalOffsetPercent = source.readFloat()
        blushVerticalOffsetPercent = source.readFloat()
        freckleVerticalOffsetPercent = source.readFloat()
        blushRangeScale = source.readFloat()
        freckleRangeScale = source.readFloat()
        blushSpacingPercent = source.readFloat()
        freckleSpacingPercent = source.readFloat()
        blushAngleDegrees = source.readFloat()
        freckleAngleDegrees = source.readFloat()
        // The colors come back exactly as written, with alpha included.
        lipstickColor = source.readInt()
        blushColor = source.readInt()
        freckleColor = source.readInt()
        blushTextureId = source.readInt()
        freckleTextureId = source.readInt()
    }

    // Lists the fields in the same order as the parcel layout, which helps when comparing logs
    // with the parcel order.
    override fun toString(): String {
        return "MakeupConfig(lipstickEnabled=$lipstickEnabled, blushEnabled=$blushEnabled, freckleEnabled=$freckleEnabled, lipstickIntensity=$lipstickIntensity, blushIntensity=$blushIntensity, freckleIntensity=$freckleIntensity, lipstickStyle=$lipstickStyle, freckleStyle=$freckleStyle, freckleDensity=$freckleDensity, freckleRandomSeed=$freckleRandomSeed, freckleSunburnIntensity=$freckleSunburnIntensity, lipstickGradientExponent=$lipstickGradientExponent, lipstickHighlightStrength=$lipstickHighlightStrength, lipstickLinerWidthScale=$lipstickLinerWidthScale, lipstickLinerIntensity=$lipstickLinerIntensity, lipstickLinerPosition=$lipstickLinerPosition, lipstickFeatherScale=$lipstickFeatherScale, lipstickFullnessStrength=$lipstickFullnessStrength, blushHorizontalOffsetPercent=$blushHorizontalOffsetPercent, freckleHorizontalOffsetPercent=$freckleHorizontalOffsetPercent, blushVerticalOffsetPercent=$blushVerticalOffsetPercent, freckleVerticalOffsetPercent=$freckleVerticalOffsetPercent, blushRangeScale=$blushRangeScale, freckleRangeScale=$freckleRangeScale, blushSpacingPercent=$blushSpacingPercent, freckleSpacingPercent=$freckleSpacingPercent, blushAngleDegrees=$blushAngleDegrees, freckleAngleDegrees=$freckleAngleDegrees, lipstickColor=$lipstickColor, blushColor=$blushColor, freckleColor=$freckleColor, blushTextureId=$blushTextureId, freckleTextureId=$freckleTextureId)"
    }
}
