package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.body.R;
import com.ralbenex.bodybeautify.controller.makeup.SliderItemController;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * Supplies the fixed list of freckle materials to a slider. getItems returns the same list
 * instance on every call.
 */
@StabilityInferred(
        parameters = 0
)
public final class FreckleMaterialProvider implements SliderItemController.ItemSource<FreckleMaterial> {
    public static final int STABILITY_BITS = 8;
    @NonNull2
    public final List<FreckleMaterial> freckleMaterials;

    public FreckleMaterialProvider() {
        // The ninth argument runs 0 to 6 and equals each material's position in the list. The mask
        // 2048 (bit 11) with null means the twelfth parameter takes its declared default, so the
        // literal 0 passed there is ignored.
        this.freckleMaterials = CollectionsKt.listOf(new FreckleMaterial[]{new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.5F), 0.4F, 0.02F, 0.4F, -62587566688147358L, 0.84F, -0.07F, 2.0F, 0, "natural", R.string.freckle_material_natural,0, 0, 2048, null), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.5F), 0.4F, 0.0F, 1.0F, 7523778450257982207L, 0.84F, -0.01F, 2.0F, 1, "sunkissed", R.string.freckle_material_sunkissed, 0, 0, 2048, null), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.7F), 0.6F, 0.0F, 0.19F, -5977250247095266151L, 0.68F, -0.02F, 2.0F, 2, "soft", R.string.freckle_material_soft,0, 0, 2048, null), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.5F), 0.4F, 0.0F, 0.3F, 91716799888589812L, 0.88F, 0.0F, 2.0F, 3, "dense", R.string.freckle_material_dense,0, 2, 2048, null), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.5F), 0.4F, 0.07F, 0.55F, -5501459250911378943L, 0.88F, 0.0F, 2.0F, 4, "berry",  R.string.freckle_material_berry, 0, 1, 2048, null), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.4F), 0.3F, 0.02F, 0.16F, 7311492403281716944L, 0.7F, 0.0F, 4.0F, 5, "sun_flush",R.string.freckle_material_sun_flush,  0, 1, 2048, null), new FreckleMaterial(RangesKt.rangeTo(0.0F, 0.4F), 0.3F, 0.02F, 0.16F, 3252075970895127117L, 0.7F, 0.0F, 4.0F, 6, "sunburn",R.string.freckle_material_sunburn, 0, 2, 2048, null)});
    }

    @Override
    @NonNull2
    public List<FreckleMaterial> getItems() {
        return this.freckleMaterials;
    }
}
