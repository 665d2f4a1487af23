/*
 * A watermark icon that draws the delete image and, on tap, calls delete on the watermark and
 * reports the tap as handled. Its visibility is not stored but computed each time from a supplied
 * check.
 */
package com.ralbenex.photoeraser.controller.watermark.icon;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.photoeraser.R;
import com.ralbenex.photoeraser.controller.watermark.WatermarkDraw;

import kotlin.jvm.functions.Function0;

/**
 * Icon that deletes the watermark.
 */
@StabilityInferred(
        parameters = 1
)
public final class DeleteIcon extends Icon {
    public static final int VERSION = 0;
    public int type;
    public final int iconResId;
    /**
     * Queried on every isVisible call; the icon counts as visible only while this returns false.
     */
    @NonNull
    public final Function0<Boolean> enabledCheck;

    @Override
    public int getPosition() {
        return this.type;
    }

    @Override
    public int getDrawableRes() {
        return this.iconResId;
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public boolean isVisible() {
        return !this.enabledCheck.invoke().booleanValue();
    }

    @Override
    public boolean onTap(@NonNull WatermarkDraw watermark) {
        watermark.delete();
        return true;
    }

    public DeleteIcon(@NonNull Context context, @NonNull Function0<Boolean> enabledCheck) {
        super(context);
        this.enabledCheck = enabledCheck;
        this.iconResId = R.drawable.ic_pe_watermark_delete;
    }
}
