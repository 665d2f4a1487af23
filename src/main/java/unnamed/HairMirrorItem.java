/*
 * A shape element carrying the hair mirror drawable at the given normal size; its action ignores
 * the view size and flips the hair canvas horizontally.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.body.R;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class HairMirrorItem extends ShapeElement {
    public static final int stabilityFlags = 8;

    public HairMirrorItem(float normalWidth, float normalHeight) {
        super(2, normalWidth, normalHeight, AssetResUtils.getDrawable(R.drawable.ic_bb_hair_mirror));
    }

    @Override
    public void performAction(float viewWidth, float viewHeight, @NotNull HairLayerView hairCanvasView) {
        hairCanvasView.flipHorizontal();
    }
}
