/*
 * A shape element drawn at the given point with the hair-delete drawable. Triggering it deletes
 * from the HairLayerView passed in, and the canvas size is not used.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.body.R;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class HairDeleteIcon extends ShapeElement {
    public static final int $stable = 8;

    public HairDeleteIcon(float x, float y) {
        super(0, x, y, AssetResUtils.getDrawable(R.drawable.ic_bb_hair_delete));
    }

    /**
     * Ignores the layer's size and removes the hair.
     */
    @Override
    public void performAction(float canvasWidth, float canvasHeight, @NotNull HairLayerView canvasView) {
        canvasView.delete();
    }
}
