package com.telsatec.oneclickcutout.controller.background

import androidx.annotation.DrawableRes

/**
 * An action cell (colour picker, palette) shown among the materials, known by its icon. The Kotlin
 * form of BackgroundButton.java, which calls the sealed base's compiled constructor and stays out
 * of the build.
 */
open class BackgroundButton(@DrawableRes val iconRes: Int) : BaseMaterial() {

    // The key is derived from the icon id in decimal. For example, 0x7f08033f gives
    // "button_2131231551".
    private val buttonKey: String = "button_$iconRes"

    override val type: Int = 4

    override val key: Any get() = buttonKey

    // Equality and hash use only iconRes. A selectable button with the same icon is equal to a
    // plain one even though their keys differ.
    override fun equals(other: Any?): Boolean = other is BackgroundButton && iconRes == other.iconRes

    override fun hashCode(): Int = iconRes
}

/** A button whose key stays apart from a plain button with the same icon (SelectableBackgroundButton.java's Kotlin form). */
class SelectableBackgroundButton(@DrawableRes iconRes: Int) : BackgroundButton(iconRes) {

    // The separate prefix gives a different key from a plain button with the same icon, while
    // equals still treats the two as equal.
    private val selectableKey: String = "selectable_button_$iconRes"

    override val key: Any get() = selectableKey
}
