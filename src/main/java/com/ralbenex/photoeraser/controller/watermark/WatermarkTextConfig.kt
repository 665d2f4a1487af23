/*
 * Holds watermark text style plus two font ids in private fields behind paired getter and setter
 * methods, with no checks on any value; copyFrom overwrites every field from another instance.
 */
package com.ralbenex.photoeraser.controller.watermark

import android.graphics.Typeface
import android.text.Layout

/**
 * The style a [WatermarkDraw] was last given, kept beside it (WatermarkFontManager writes both),
 * and the font ids: the one being downloaded (pending) and the one applied.
 */
class WatermarkTextConfig {
    /**
     * Both font ids start null, as does the typeface, until a setter or copyFrom assigns them.
     */
    private var pendingFontId: Int? = null
    private var appliedFontId: Int? = null
    private var typeface: Typeface? = null
    private var borderWidth = 0
    /**
     * Opaque black as packed ARGB: the literal is a Long above Int range, so toInt() keeps its low
     * 32 bits and yields a negative Int.
     */
    private var textColor = 0xFF000000.toInt()
    /**
     * Size and both spacings start at zero until set.
     */
    private var textSize = 0f
    private var letterSpacing = 0f
    private var lineSpacing = 0f
    private var alignment = Layout.Alignment.ALIGN_CENTER

    fun pendingFontId(): Int? = pendingFontId
    fun setPendingFontId(id: Int?) { pendingFontId = id }
    fun appliedFontId(): Int? = appliedFontId
    fun setAppliedFontId(id: Int?) { appliedFontId = id }
    fun typeface(): Typeface? = typeface
    fun setTypeface(value: Typeface?) { typeface = value }
    fun borderWidth(): Int = borderWidth
    fun setBorderWidth(value: Int) { borderWidth = value }
    fun textColor(): Int = textColor
    fun setTextColor(value: Int) { textColor = value }
    fun textSize(): Float = textSize
    fun setTextSize(value: Float) { textSize = value }
    fun letterSpacing(): Float = letterSpacing
    fun setLetterSpacing(value: Float) { letterSpacing = value }
    fun lineSpacing(): Float = lineSpacing
    fun setLineSpacing(value: Float) { lineSpacing = value }
    fun alignment(): Layout.Alignment = alignment
    fun setAlignment(value: Layout.Alignment) { alignment = value }

    /**
     * Assigns all nine fields, so this config mirrors other afterwards; the typeface is shared by
     * reference, not duplicated.
     */
    fun copyFrom(other: WatermarkTextConfig) {
        pendingFontId = other.pendingFontId
        appliedFontId = other.appliedFontId
        typeface = other.typeface
        borderWidth = other.borderWidth
        textColor = other.textColor
        textSize = other.textSize
        letterSpacing = other.letterSpacing
        lineSpacing = other.lineSpacing
        alignment = other.alignment
    }
}
