/*
 * A marker layer with zero circle size that ignores unhandled presses and drags. It draws its
 * content only when the owning StickerContainer holds more than one element or is editable. On a
 * release while not contained, it removes its container from the owner and clears the selection,
 * under the same condition.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class StrokeSegmentLayer extends ShadowedDrawableMarker {

    public static final int $stable = 8;

    public StrokeSegmentLayer(float f, float f2, @NonNull2 StickerContainer.StickerController controller, @NonNull2 ControlledDrawable controlledDrawable) {
        super(f, f2, controller, controlledDrawable);
        RectF bounds = getBounds();
        // The bounds are passed to moveRectCenter with (0, 0) right after the superclass sets them
        // up.
        moveRectCenter(bounds, 0.0f, 0.0f);
    }

    @Override
    public int getCircleSize() {
        return 0;
    }

    @Override
    public void onPressUnhandled(float f, float f2) {
    }

    @Override
    public void drawContent(@NonNull2 Canvas canvas, @NonNull2 Paint paint, @NonNull2 RectF rectF) {
        // 仅在容器中有多个元素或处于可编辑状态时绘制
        StickerContainer owner = getTransform().getContainer();
        if (owner.size() > 1 || owner.getTouchHandler().getContainer().getEditable()) {
            super.drawContent(canvas, paint, rectF);
        }
    }

    @Override
    public void onDragUnhandled(float f, float f2) {
    }

    @Override
    public void onReleaseUnhandled(float f, float f2) {
        if (!isContained()) {
            StickerContainer owner = getTransform().getContainer();
            if (owner.size() > 1 || owner.getTouchHandler().getContainer().getEditable()) {
                // Failures from removal or deselection are swallowed, and notifyChanged still runs
                // whenever the layer was not contained.
                try {
                    owner.remove(getContainer());
                    owner.getTouchHandler().getContainer().selectSticker(null);
                } catch (Exception unused) {
                }
            }
            notifyChanged();
        }
    }

}
