/*
 * Holds the mutable text styling for a watermark: its text, typeface, colors, spacing, border,
 * alignment and font size, plus nullable background and shadow colors. Setters change the instance
 * in place, and several getters return the same field under different names. A textHidden flag,
 * initially true, controls getDisplayText: setText sets it, while setTextWithDefaultSize and
 * copyFrom with copyText clear it. equals, hashCode, toString and copy cover only the nine
 * constructor fields, so backgroundColor, shadowColor and textHidden are not part of them.
 */
package unnamed

import android.graphics.Typeface
import android.text.Layout
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

class WatermarkInfo(
    private var text: String,
    private var typeface: Typeface? = null,
    private var color: Int = 0xFF000000.toInt(),
    private var letterSpacing: Float = 0f,
    private var lineSpacing: Float = 0f,
    private var borderColor: Int = 0,
    private var borderWidth: Float = 0f,
    private var alignment: Layout.Alignment = Layout.Alignment.ALIGN_CENTER,
    private var fontSize: TextUnit = 25.sp
) {
    // When true, getDisplayText() returns an empty string
    private var textHidden: Boolean = true

    /**
     * Null means no background color has been set; the same holds for shadowColor below.
     */
    private var backgroundColor: Int? = null
    private var shadowColor: Int? = null

    fun setBorderColor(borderColor: Int) {
        this.borderColor = borderColor
    }

    fun setBorderWidth(borderWidth: Float) {
        this.borderWidth = borderWidth
    }

    fun setColor(color: Int) {
        this.color = color
    }

    fun setBackgroundColor(backgroundColor: Int?) {
        this.backgroundColor = backgroundColor // Store the background color
    }

    fun setShadowColor(shadowColor: Int?) {
        this.shadowColor = shadowColor
    }

    fun setFontSize(fontSize: TextUnit) {
        this.fontSize = fontSize
    }

    /**
     * After this call getDisplayText returns an empty string until setTextWithDefaultSize or
     * copyFrom with copyText is called; fontSize keeps its current value.
     */
    fun setText(text: String) {
        // Don't change fontSize, just update text
        textHidden = true
        this.text = text
    }

    /**
     * 25.sp matches the constructor default, so this restores the initial size and makes the text
     * visible.
     */
    fun setTextWithDefaultSize(text: String) {
        // Set text and also reset font size to default
        this.text = text
        this.fontSize = 25.sp
        this.textHidden = false
    }

    fun setLetterSpacing(letterSpacing: Float) {
        this.letterSpacing = letterSpacing
    }

    fun setLineSpacing(lineSpacing: Float) {
        this.lineSpacing = lineSpacing
    }

    /**
     * Changes only the text, leaving textHidden and fontSize as they were, so a hidden text stays
     * hidden.
     */
    fun setTextOnly(text: String) {
        this.text = text

    }

    fun setTypeface(typeface: Typeface?) {
        this.typeface = typeface
    }

    fun getText(): String {
        return text
    }

    fun getTypeface(): Typeface? {
        return typeface
    }

    fun getColor(): Int {
        return color
    }

    fun getLetterSpacing(): Float {
        return letterSpacing
    }

    fun getLineSpacing(): Float {
        return lineSpacing
    }

    /**
     * Compares the nine constructor fields in the same order hashCode mixes them; the Float fields
     * go through compareTo instead of ==. Two instances that differ only in background color,
     * shadow color or hidden state compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WatermarkInfo) return false

        if (text != other.text) return false
        if (typeface != other.typeface) return false
        if (color != other.color) return false
        if (letterSpacing.compareTo(other.letterSpacing) != 0) return false
        if (lineSpacing.compareTo(other.lineSpacing) != 0) return false
        if (borderColor != other.borderColor) return false
        if (borderWidth.compareTo(other.borderWidth) != 0) return false
        if (alignment != other.alignment) return false
        if (fontSize != other.fontSize) return false

        return true
    }

    fun getBorderColor(): Int {
        return borderColor
    }

    fun getBorderWidth(): Float {
        return borderWidth
    }

    fun getAlignment(): Layout.Alignment {
        return alignment
    }

    /**
     * Uses the usual multiply-by-31 accumulation over exactly the fields equals checks, so equal
     * instances always hash equally.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + (typeface?.hashCode() ?: 0)
        result = 31 * result + color.hashCode()
        result = 31 * result + letterSpacing.hashCode()
        result = 31 * result + lineSpacing.hashCode()
        result = 31 * result + borderColor.hashCode()
        result = 31 * result + borderWidth.hashCode()
        result = 31 * result + alignment.hashCode()
        result = 31 * result + fontSize.hashCode()
        return result
    }

    fun getFontSize(): TextUnit {
        return fontSize
    }

    /**
     * The returned instance is built through the constructor, so it starts with textHidden true
     * and null background and shadow colors, whatever this instance holds.
     */
    fun copy(
        text: String = this.text,
        typeface: Typeface? = this.typeface,
        color: Int = this.color,
        letterSpacing: Float = this.letterSpacing,
        lineSpacing: Float = this.lineSpacing,
        borderColor: Int = this.borderColor,
        borderWidth: Float = this.borderWidth,
        alignment: Layout.Alignment = this.alignment,
        fontSize: TextUnit = this.fontSize
    ): WatermarkInfo {
        return WatermarkInfo(
            text = text,
            typeface = typeface,
            color = color,
            letterSpacing = letterSpacing,
            lineSpacing = lineSpacing,
            borderColor = borderColor,
            borderWidth = borderWidth,
            alignment = alignment,
            fontSize = fontSize
        )
    }

    fun getAlignmentEnum(): Layout.Alignment {
        return alignment
    }

    fun getBorderColorInt(): Int {
        return borderColor
    }

    fun getBorderWidthFloat(): Float {
        return borderWidth
    }

    fun getColorInt(): Int {
        return color
    }

    fun getBackgroundColor(): Int? {
        return backgroundColor
    }

    fun getShadowColor(): Int? {
        return shadowColor
    }

    fun getFontSizeRaw(): TextUnit {
        return fontSize
    }

    /**
     * Returns the stored text only when it is not hidden; for example, a new instance built with
     * "Draft" returns "" here while getText returns "Draft".
     */
    fun getDisplayText(): String {
        return if (textHidden) "" else text
    }

    fun getLetterSpacingFloat(): Float {
        return letterSpacing
    }

    fun getLineSpacingFloat(): Float {
        return lineSpacing
    }

    fun getTextValue(): String {
        // Return the actual text value regardless of textHidden state
        return text
    }

    fun getTypefaceOrNull(): Typeface? {
        return typeface
    }

    /**
     * The string lists the nine constructor fields only, so two instances that print alike can
     * still differ in background, shadow or hidden state.
     */
    override fun toString(): String {
        return "WatermarkInfo(" +
                "text=$text, " +
                "typeface=$typeface, " +
                "color=$color, " +
                "letterSpacing=$letterSpacing, " +
                "lineSpacing=$lineSpacing, " +
                "borderColor=$borderColor, " +
                "borderWidth=$borderWidth, " +
                "alignment=$alignment, " +
                "fontSize=${fontSize})"
    }

    /**
     * Always copies the styling, including shadow and background colors, into this existing
     * instance. Text and font size are copied only when copyText is true, which also makes the
     * text visible. Otherwise textHidden keeps its current value.
     */
    fun copyFrom(other: WatermarkInfo, copyText: Boolean = false) {
        this.typeface = other.typeface
        this.color = other.color
        this.letterSpacing = other.letterSpacing
        this.lineSpacing = other.lineSpacing
        this.borderColor = other.borderColor
        this.borderWidth = other.borderWidth
        this.alignment = other.alignment
        this.shadowColor = other.shadowColor
        this.backgroundColor = other.backgroundColor

        if (copyText) {
            this.text = other.text
            this.fontSize = other.fontSize
            this.textHidden = false
        }
    }

    fun setAlignment(alignment: Layout.Alignment) {
        this.alignment = alignment
    }

}
