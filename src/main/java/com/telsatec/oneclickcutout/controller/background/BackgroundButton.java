/*
 * Describes a background option shown as a drawable icon. The type is fixed at 4 and the key is
 * derived from the resource id. Equality and hashing use only the icon, so a subclass with the
 * same icon compares equal.
 */
package com.telsatec.oneclickcutout.controller.background;

import androidx.annotation.DrawableRes;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public class BackgroundButton extends BaseMaterial {
    public static final int STABILITY_VERSION = 0;
    public final int iconRes;
    @NonNull2
    public final String buttonKey;
    public final int type;

    public BackgroundButton(@DrawableRes int i) {
        super(null);
        this.iconRes = i;
        // For example, resource id 7 gives the key "button_7".
        this.buttonKey = "button_" + i;
        this.type = 4;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // The instanceof check accepts subclasses, so a SelectableBackgroundButton with the same
        // icon equals this button.
        return (obj instanceof BackgroundButton) && this.iconRes == ((BackgroundButton) obj).iconRes;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    @NonNull2
    public String getKey() {
        return this.buttonKey;
    }

    @Override
    public int hashCode() {
        return this.iconRes;
    }

    public final int getIconRes() {
        return this.iconRes;
    }
}
