/*
 * A BackgroundButton that only differs in its key prefix. It inherits the icon-only equals and
 * hashCode, so it equals a plain button with the same icon even though its key differs.
 */
package com.telsatec.oneclickcutout.controller.background;

import androidx.annotation.DrawableRes;
import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class SelectableBackgroundButton extends BackgroundButton {
    public static final int STABILITY_VERSION = 0;
    @NonNull2
    public final String selectableKey;

    public SelectableBackgroundButton(@DrawableRes int i) {
        super(i);
        // For example, resource id 7 gives "selectable_button_7".
        this.selectableKey = "selectable_button_" + i;
    }

    @Override
    @NonNull2
    public String getKey() {
        return this.selectableKey;
    }
}
