package com.ralbenex.photoeraser.controller.watermark.icon;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.R;
import com.ralbenex.photoeraser.controller.watermark.WatermarkDraw;

/**
 * Icon that mirrors the watermark.
 */
@StabilityInferred(
        parameters = 1
)
public final class MirroringIcon extends Icon {
    public static final int VERSION = 0;
    /**
     * Position 1 sets this icon apart from AddIcon (2) and ScaleIcon (3).
     */
    public final int type = 1;
    public final int iconResId;

    @Override
    public int getPosition() {
        return this.type;
    }

    @Override
    public int getDrawableRes() {
        return this.iconResId;
    }

    public MirroringIcon(@NonNull Context context) {
        super(context);
        this.iconResId = R.drawable.ic_mirroring;
    }

    /**
     * Mirrors the watermark left-right (mirror's default), then returns true so the tap counts as
     * handled.
     */
    @Override
    public boolean onTap(@NonNull WatermarkDraw watermark) {
        watermark.mirror();
        return true;
    }
}
