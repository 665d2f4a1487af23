/*
 * Supplies a fixed list of seven freckle materials to a slider item controller. The list is built
 * once in the constructor, and every getItems call returns that same instance.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.body.R;
import com.ralbenex.bodybeautify.controller.makeup.SliderItemController;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

@StabilityInferred(
        parameters = 0
)
public final class FreckleMaterialProvider implements SliderItemController.ItemSource<FreckleMaterial> {
    public static final int STABILITY_BITS = 8;
    @NonNull2
    public final List<FreckleMaterial> freckleMaterials;

    /**
     * In every entry the second argument sits 0.1 below the top of the first argument's range, for
     * example 0.4 within 0..0.5 and 0.6 within 0..0.7. The eighth argument is 2.0 for the first
     * five entries and 4.0 for the last two. Those last two share every range and float value and
     * differ only in their long value, name, string, position and final int.
     */
    public FreckleMaterialProvider() {
        // The ninth argument runs 0 to 6 and equals each material's position in the list. Every
        // material shows the default makeup icon.
        this.freckleMaterials = CollectionsKt.listOf(new FreckleMaterial[]{new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.5F), 0.4F, 0.02F, 0.4F, -62587566688147358L, 0.84F, -0.07F, 2.0F, 0, "natural", R.string.freckle_material_natural, R.drawable.makeup_original, 0), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.5F), 0.4F, 0.0F, 1.0F, 7523778450257982207L, 0.84F, -0.01F, 2.0F, 1, "sunkissed", R.string.freckle_material_sunkissed, R.drawable.makeup_original, 0), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.7F), 0.6F, 0.0F, 0.19F, -5977250247095266151L, 0.68F, -0.02F, 2.0F, 2, "soft", R.string.freckle_material_soft, R.drawable.makeup_original, 0), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.5F), 0.4F, 0.0F, 0.3F, 91716799888589812L, 0.88F, 0.0F, 2.0F, 3, "dense", R.string.freckle_material_dense, R.drawable.makeup_original, 2), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.5F), 0.4F, 0.07F, 0.55F, -5501459250911378943L, 0.88F, 0.0F, 2.0F, 4, "berry",  R.string.freckle_material_berry, R.drawable.makeup_original, 1), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.4F), 0.3F, 0.02F, 0.16F, 7311492403281716944L, 0.7F, 0.0F, 4.0F, 5, "sun_flush",R.string.freckle_material_sun_flush, R.drawable.makeup_original, 1), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.4F), 0.3F, 0.02F, 0.16F, 3252075970895127117L, 0.7F, 0.0F, 4.0F, 6, "sunburn",R.string.freckle_material_sunburn, R.drawable.makeup_original, 2)});
    }

    @Override
    @NonNull2
    public List<FreckleMaterial> getItems() {
        // Hands out the one list built in the constructor, not a copy.
        return this.freckleMaterials;
    }
}
