/*
 * Sticker marker that, when released, spawns a new sticker from its own drawable.
 * onReleaseUnhandled asks the owning container to add a sticker, and the callback onStickerAdded
 * places the new drawable where positionProvider says, copies the marker drawable's state and
 * handles onto it and records it as target. Press and drag are ignored.
 */
package unnamed;

import android.graphics.Matrix;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Offset;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@StabilityInferred(parameters = 0)
public final class PositionedItem extends ShadowedDrawableMarker {
    public static final int $stable = 8;
    @NonNull
    public final Function1<String, Offset> positionProvider;
    @Nullable
    public ControlledDrawable target;

    public PositionedItem(float f, float f2, @NonNull StickerContainer.StickerController stickerController, @NonNull ControlledDrawable controlledDrawable, @NonNull Function1<? super String, Offset> function1) {
        super(f, f2, stickerController, controlledDrawable);
        this.positionProvider = (Function1<String, Offset>) function1;
        // Keeps the current anchor x and passes 0 and the drawable's height as the other two
        // anchor values.
        setAnchor(getAnchorX(), 0.0f, controlledDrawable.getHeight());
    }

    public static Unit onStickerAdded(PositionedItem item, String label, ControlledDrawable drawable) {
        // Offset packs x into the high and y into the low 32 bits
        long packed = item.positionProvider.invoke(label).unbox_impl();
        // Centres the drawable on the offset: an offset of (100, 50) for a 40 by 20 drawable
        // shifts it by (80, 40).
        drawable.translateBy(Float.intBitsToFloat((int) (packed >> 32)) - drawable.getWidth() / 2,
                Float.intBitsToFloat((int) (packed & 0xffffffffL)) - drawable.getHeight() / 2);
        item.getDrawable().copyStateTo(drawable);
        TransformableShape[] handles = item.getDrawable().getHandles();
        for (TransformableShape handle : handles) {
            handle.onAttach(drawable);
        }
        item.target = drawable;
        return Unit.INSTANCE;
    }

    @Override
    public int getCircleSize() {
        return 2;
    }

    @Nullable
    public final ControlledDrawable getTarget() {
        return this.target;
    }

    public final void setTarget(@Nullable ControlledDrawable controlledDrawable) {
        this.target = controlledDrawable;
    }

    @Override
    public void onPressUnhandled(float f, float f2) {
    }

    @Override
    public void onDragUnhandled(float f, float f2) {
    }

    @Override
    public void onReleaseUnhandled(float f, float f2) {
        if (isInactive()) {
            return;
        }
        final StickerContainer container = getController().getOwner();
        // Taken modulo 360, so 360 counts as unrotated while -90 counts as rotated.
        double abs = Math.abs(getDrawable().getRotation() % 360.0f);
        boolean z = true;
        boolean z2 = abs > 1.0E-6d;
        // Only scaleX is compared; a difference of up to 1e-6 still counts as unscaled.
        if (Math.abs(getDrawable().getScaleX() - 1.0f) <= 1.0E-6d) {
            z = false;
        }
        // The label is only kept for an unrotated, unscaled sticker
        final String str = !z2 && !z ? getDrawable().getLabel() : null;
        // The new sticker starts from an identity matrix with the marker drawable's size and icon.
        container.addStickerWithMatrix(new Matrix(), getDrawable().getWidth(), getDrawable().getHeight(), getDrawable().getIcon(),
                drawable -> onStickerAdded(this, str, drawable));
        dismiss();
        this.target = null;
    }
}
