/*
 * Holds the look of a dialog, loaded from resources when built, and copies it onto a
 * SnapItemConfig. The look covers the title, right-item and item colors and text sizes, a rounded
 * background, and two flags. The constructor reads its colors and dimensions from the given
 * Context and builds the background from the background color, corner radius and stroke width. The
 * setters can then change most values. applyTo or setConfig must run after the setters, because
 * values are copied at that moment and later changes don't reach a config that was already filled.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.codeutils.AppUtils;
import com.ralbenex.commont.R;

@StabilityInferred(parameters = 0)
public final class DialogStyle {
    /**
     * Defaults to true and goes to the config's setSnapEnabled.
     */
    public boolean cancelable;
    /**
     * cornerRadius and strokeWidth are final and read once in the constructor, so every drawable
     * built by createBackground uses them.
     */
    public final float cornerRadius;
    /**
     * Defaults to false and goes to the config's setSnapToEnd.
     */
    public boolean enabled;
    public final float strokeWidth;
    @ColorInt
    public int titleColor;
    /**
     * Final: setBackgroundDrawable can replace the drawable, but this color stays as it was read.
     */
    @ColorInt
    public final int backgroundColor;
    /**
     * The text sizes are in whole pixels: readDimensionPixelSize rounds the sp resource before it
     * is stored as a float.
     */
    public float titleTextSize;
    @ColorInt
    public int rightItemColor;
    public float rightItemTextSize;
    @ColorInt
    public int itemTextColor;
    public float itemTextSize;
    @NonNull2
    public final Context context;
    @NonNull2
    public RoundedBorderDrawable backgroundDrawable;

    /**
     * createBackground reads cornerRadius and strokeWidth, so it has to run after both are set;
     * run earlier, it would see both still at 0.
     */
    public DialogStyle(@NonNull2 Context context) {
        this.context = context;
        this.cancelable = true;
        this.rightItemColor = BitmapGenerator.getColor(context, R.color.dialog_item_right);
        this.rightItemTextSize = this.readDimensionPixelSize(R.dimen.sp_15);
        this.titleColor = BitmapGenerator.getColor(context, R.color.dialog_title_color);
        this.titleTextSize = this.readDimensionPixelSize(R.dimen.sp_17);
        this.itemTextColor = BitmapGenerator.getColor(context, R.color.dialog_item_text_color);
        this.itemTextSize = this.readDimensionPixelSize(R.dimen.sp_14);
        this.cornerRadius = this.readDimension(R.dimen.dp_12);
        // One dp converted to pixels, using the application context rather than the given one.
        this.strokeWidth = DensityUtils2.dpToPx(AppUtils.getApplication(), 1.0F);
        this.backgroundColor = BitmapGenerator.getColor(context, R.color.dialog_background);
        this.backgroundDrawable = this.createBackground(this.backgroundColor);
    }

    /**
     * Keeps fractional pixels, while readDimensionPixelSize rounds: 31.5 px comes back as 31.5
     * here and as 32 from the other.
     */
    public final float readDimension(@DimenRes int dimenRes) {
        return this.context.getResources().getDimension(dimenRes);
    }

    public final float readDimensionPixelSize(@DimenRes int dimenRes) {
        return (float)this.context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * The same color goes to the end side and to setFillShadow, with strokeWidth as the first
     * setFillShadow argument.
     */
    public final RoundedBorderDrawable createBackground(@ColorInt int color) {
        RoundedBorderDrawable drawable = new RoundedBorderDrawable();
        drawable.setCornerRadius(this.cornerRadius);
        drawable.getEndSide().setColor(color);
        drawable.setFillShadow(this.strokeWidth, 0.0F, 0.0F, color);
        return drawable;
    }

    public final void applyTo(@NonNull2 SnapItemConfig config) {
        config.setSnapToEnd(this.enabled);
        config.setSnapEnabled(this.cancelable);
        // The title style goes to the end position and the right-item style to the center
        // position; a position that is null is skipped.
        ItemStyle itemStyle = config.getEndPosition();
        if (itemStyle != null) {
            itemStyle.setTextSize(this.titleTextSize);
            itemStyle.setTextColor(this.titleColor);
        }

        itemStyle = config.getCenterPosition();
        if (itemStyle != null) {
            itemStyle.setTextSize(this.rightItemTextSize);
            itemStyle.setTextColor(this.rightItemColor);
        }

        // The background drawable is handed to the config as its item offset function; item color
        // and size follow as the start color and scale.
        config.setItemOffsetFunction(this.backgroundDrawable);
        config.setStartColor(this.itemTextColor);
        config.setStartScale(this.itemTextSize);
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    public final int getTitleColor() {
        return this.titleColor;
    }

    public final float getTitleTextSize() {
        return this.titleTextSize;
    }

    public final int getRightItemColor() {
        return this.rightItemColor;
    }

    public final float getRightItemTextSize() {
        return this.rightItemTextSize;
    }

    @NonNull2
    public final RoundedBorderDrawable getBackgroundDrawable() {
        return this.backgroundDrawable;
    }

    public final int getItemTextColor() {
        return this.itemTextColor;
    }

    public final float getItemTextSize() {
        return this.itemTextSize;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public final void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public final void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public final void setRightItemColor(int rightItemColor) {
        this.rightItemColor = rightItemColor;
    }

    public final void setRightItemTextSize(float rightItemTextSize) {
        this.rightItemTextSize = rightItemTextSize;
    }

    public final void setBackgroundDrawable(@NonNull2 RoundedBorderDrawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public final void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    public final void setItemTextSize(float itemTextSize) {
        this.itemTextSize = itemTextSize;
    }

    /**
     * Boxed so that null can mean "not set"; once set, neither can go back to null.
     */
    public Integer width;
    public Integer height;

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * applyTo, then the list size: only a width or height that was set replaces the config's.
     */
    public final void setConfig(@NonNull2 SnapItemConfig config) {
        this.applyTo(config);
        if (this.width != null) {
            config.setViewWidth(this.width);
        }
        if (this.height != null) {
            config.setViewHeight(this.height);
        }
    }
}
