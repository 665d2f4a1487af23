/*
 * A watermark overlay icon that draws the clone image from the shared common resources and, when
 * tapped, asks the watermark to duplicate itself and reports the tap as handled.
 */
package com.ralbenex.photoeraser.controller.watermark.icon;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.R;
import com.ralbenex.photoeraser.controller.watermark.WatermarkDraw;

/**
 * Icon that duplicates the watermark.
 */
@StabilityInferred(
        parameters = 1
)
public final class AddIcon extends Icon {
    public static final int VERSION = 0;
    /**
     * getPosition returns this fixed value 2; MirroringIcon uses 1 and ScaleIcon 3.
     */
    public final int type = 2;
    public final int iconResId;

    @Override
    public int getPosition() {
        return this.type;
    }

    @Override
    public int getDrawableRes() {
        return this.iconResId;
    }

    public AddIcon(@NonNull Context context) {
        super(context);
        this.iconResId = R.drawable.ic_clone;
    }

    @Override
    public boolean onTap(@NonNull WatermarkDraw watermark) {
        watermark.duplicate();
        return true;
    }
}
