/*
 * Builds the catalogue of face adjustment options: six categories with ids 0 to 5 and a title
 * resource each, and for each category a list of FaceWarpParamOption entries. getItems is the
 * cached entry point; on a miss it asks itemsForCategory, which dispatches to one builder per
 * category, and every builder goes through createItem. createItem attaches a polarity from
 * FaceWarpMappings and a key type from the primaryKeys and secondaryKeys sets. The sets are
 * assigned after categories in the constructor but before any option can be built, so keyType
 * always sees them filled.
 */
package unnamed;

import androidx.collection.IntObjectMapKt;
import androidx.collection.MutableIntObjectMap;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.body.R;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

@StabilityInferred(parameters = 0)
public final class FaceAdjustmentConfig {
    public static final int $stable = 8;
    @NonNull2
    public final MutableIntObjectMap<List<FaceWarpParamOption>> itemCache;
    @NonNull2
    public final Set<String> primaryKeys;
    @NonNull2
    public final Set<String> secondaryKeys;
    @NonNull2
    public final List<FaceAdjustmentItem> categories;

    public FaceAdjustmentConfig() {
        super();
        this.itemCache = IntObjectMapKt.mutableIntObjectMapOf();
        // The list mixes title resources from this module's R with ones from com.ralbenex.fu.R.
        // Ids therefore come from two resource tables, and only their int values are stored.
        this.categories = CollectionsKt.listOf(new FaceAdjustmentItem[]{new FaceAdjustmentItem(0, R.string.face_adjustment_head), 
            new FaceAdjustmentItem(1, com.ralbenex.fu.R.string.fu_face_face), 
            new FaceAdjustmentItem(2, com.ralbenex.fu.R.string.fu_face_eye), 
            new FaceAdjustmentItem(3, com.ralbenex.fu.R.string.fu_face_nose), 
            new FaceAdjustmentItem(4, com.ralbenex.fu.R.string.fun_face_eyebrow), 
            new FaceAdjustmentItem(5, com.ralbenex.fu.R.string.fu_face_mouth)});
        this.primaryKeys = SetsKt.setOf(new String[]{"head_yaw", "head_pitch", "temple", "t_eye", "nose_wing", "angle_mouth"});
        this.secondaryKeys = SetsKt.setOf(
            new String[]{
                "head_tilt", 
                "face_smooth", 
                "o_eye", 
                "i_eye", 
                "bridge_nose", 
                "root_nose", 
                "t_eyebrows", 
                "m_mouth", 
                "intensity_smile_pro", 
                "cheek_thinning_mode2", 
                "intensity_forehead_mode2", 
                "cheek_narrow_mode2", 
                "intensity_cheekbones", 
                "intensity_lower_jaw", 
                "cheek_short", 
                "intensity_eye_height", 
                "intensity_eye_space", 
                "intensity_eye_circle", 
                "intensity_eye_rotate", 
                "intensity_eye_lid", 
                "intensity_brow_space", 
                "intensity_brow_height", 
                "intensity_philtrum", 
                "intensity_lip_thick"
            }
        );
    }

    @NonNull2
    public final List<FaceAdjustmentItem> getCategories() {
        return this.categories;
    }

    @NonNull2
    public final List<FaceWarpParamOption> getItems(int category) {
        List<FaceWarpParamOption> items = this.itemCache.get(category);
        // A missing entry reads back as null from the map, which is what triggers the build. A
        // cached empty list is non-null and is returned as is.
        if (items == null) {
            items = this.itemsForCategory(category);
            this.itemCache.set(category, items);
        }

        return items;
    }

    /**
     * Builds a fresh list on every call with no caching. Calling it directly bypasses itemCache,
     * and ids outside 0 to 5 give an empty list.
     */
    public final List<FaceWarpParamOption> itemsForCategory(int category) {
        List<FaceWarpParamOption> items;
        switch(category) {
            case 0:
                items = this.headItems();
                break;
            case 1:
                items = this.faceItems();
                break;
            case 2:
                items = this.eyeItems();
                break;
            case 3:
                items = this.noseItems();
                break;
            case 4:
                items = this.browItems();
                break;
            case 5:
                items = this.mouthItems();
                break;
            default:
                items = CollectionsKt.emptyList();
        }

        return items;
    }

    /**
     * Each builder passes its own fixed category id, 0 here, into createItem. The order of the
     * entries is the order callers receive.
     */
    public final List<FaceWarpParamOption> headItems() {
        return CollectionsKt.listOf(
            new FaceWarpParamOption[]{
                this.createItem("t_face", 0, R.string.face_adjustment_smaller_head, R.drawable.ic_face_adjustment_smaller_head), 
                this.createItem("head_yaw", 0, R.string.face_adjustment_head_horizontal, R.drawable.ic_face_adjustment_head_horizontal), 
                this.createItem("head_pitch", 0, R.string.face_adjustment_head_vertical, R.drawable.ic_face_adjustment_head_vertical), 
                this.createItem("head_tilt", 0, R.string.face_adjustment_head_tilt, R.drawable.ic_face_adjustment_head_tilt)
            }
        );
    }

    /**
     * Category 1 options. Only "temple" is primary and several "_mode2" keys are secondary, so key
     * types within one category differ.
     */
    public final List<FaceWarpParamOption> faceItems() {
        return CollectionsKt.listOf(
            new FaceWarpParamOption[]{
                this.createItem("head_wrapped_face", 1, R.string.face_adjustment_head_wrapped_face, R.drawable.ic_face_adjustment_head_wrapped_face), 
                this.createItem("temple", 1, R.string.face_adjustment_temple, R.drawable.ic_face_adjustment_temple), 
                this.createItem("face_smooth", 1, R.string.face_adjustment_face_smooth, R.drawable.ic_face_adjustment_face_smooth), 
                this.createItem("v_face", 1, com.ralbenex.fu.R.string.fu_face_inner_v_face, com.ralbenex.fu.R.drawable.fu_v_face), 
                this.createItem("cheek_thinning_mode2", 1, com.ralbenex.fu.R.string.fu_face_inner_thin_face_body, com.ralbenex.fu.R.drawable.fu_thin_face), 
                this.createItem("intensity_forehead_mode2", 1, com.ralbenex.fu.R.string.fu_face_inner_forehead, com.ralbenex.fu.R.drawable.fu_forehead), 
                this.createItem("cheek_small_mode2", 1, com.ralbenex.fu.R.string.fu_face_inner_little_face, com.ralbenex.fu.R.drawable.fu_little_face), 
                this.createItem("cheek_narrow_mode2", 1, com.ralbenex.fu.R.string.fu_face_inner_narrow_face, com.ralbenex.fu.R.drawable.fu_narrow_face), 
                this.createItem("intensity_chin_mode2", 1, com.ralbenex.fu.R.string.fu_face_inner_chin, com.ralbenex.fu.R.drawable.fu_chin), 
                this.createItem("intensity_cheekbones", 1, com.ralbenex.fu.R.string.fu_face_inner_cheekbones, com.ralbenex.fu.R.drawable.fu_cheekbones), 
                this.createItem("intensity_lower_jaw", 1, com.ralbenex.fu.R.string.fu_face_inner_mandible_bone, com.ralbenex.fu.R.drawable.fu_mandible_bone), 
                this.createItem("cheek_short", 1, com.ralbenex.fu.R.string.fu_face_inner_cheek_short, com.ralbenex.fu.R.drawable.fu_cheek_short)
            }
        );
    }

    /**
     * Category 2 options. "t_eye" is primary; "h_eye", "pupil_size" and "eye_enlarging_mode3" are
     * in neither set and get key type 0.
     */
    public final List<FaceWarpParamOption> eyeItems() {
        return CollectionsKt.listOf(
            new FaceWarpParamOption[]{
                this.createItem("h_eye", 2, R.string.face_adjustment_eye_height, R.drawable.ic_face_adjustment_eye_height), 
                this.createItem("t_eye", 2, R.string.face_adjustment_eye_lift, R.drawable.ic_face_adjustment_eye_lift), 
                this.createItem("pupil_size", 2, R.string.face_adjustment_pupil_size, R.drawable.ic_face_adjustment_pupil_size), 
                this.createItem("o_eye", 2, R.string.face_adjustment_outer_corner, R.drawable.ic_face_adjustment_outer_corner), 
                this.createItem("i_eye", 2, R.string.face_adjustment_inner_corner, R.drawable.ic_face_adjustment_inner_corner), 
                this.createItem("intensity_eye_height", 2, com.ralbenex.fu.R.string.fu_face_eye_height, com.ralbenex.fu.R.drawable.fu_eye_height), 
                this.createItem("intensity_eye_space", 2, com.ralbenex.fu.R.string.fu_face_inner_eye_distance, com.ralbenex.fu.R.drawable.fu_eye_distance), 
                this.createItem("eye_enlarging_mode3", 2, com.ralbenex.fu.R.string.fu_face_inner_big_eye, com.ralbenex.fu.R.drawable.fu_bigger_eye), 
                this.createItem("intensity_eye_circle", 2, com.ralbenex.fu.R.string.fu_face_inner_eye_circle, com.ralbenex.fu.R.drawable.fu_eye_circle), 
                this.createItem("intensity_eye_rotate", 2, com.ralbenex.fu.R.string.fu_face_inner_eye_angle, com.ralbenex.fu.R.drawable.fu_eye_angle), 
                this.createItem("intensity_eye_lid", 2, com.ralbenex.fu.R.string.fu_face_eye_lid, com.ralbenex.fu.R.drawable.fu_eye_lid)
            }
        );
    }

    /**
     * Category 3 options. "nose_wing" is the only primary key here.
     */
    public final List<FaceWarpParamOption> noseItems() {
        return CollectionsKt.listOf(
            new FaceWarpParamOption[]{
                this.createItem("tip_nose", 3, R.string.face_adjustment_nose_tip, R.drawable.ic_face_adjustment_nose_tip), 
                this.createItem("nose_wing", 3, R.string.face_adjustment_nose_wings, R.drawable.ic_face_adjustment_nose_wings), 
                this.createItem("bridge_nose", 3, R.string.face_adjustment_nose_bridge, R.drawable.ic_face_adjustment_nose_bridge), 
                this.createItem("root_nose", 3, R.string.face_adjustment_nose_root, R.drawable.ic_face_adjustment_nose_root), 
                this.createItem("intensity_long_nose", 3, com.ralbenex.fu.R.string.fu_face_inner_long_nose, com.ralbenex.fu.R.drawable.fu_long_nose), 
                this.createItem("intensity_nose_mode2", 3, com.ralbenex.fu.R.string.fu_face_inner_thin_nose, com.ralbenex.fu.R.drawable.fu_thin_nose)
            }
        );
    }

    /**
     * Category 4 options. "l_eyebrows", "p_eyebrows" and "intensity_brow_thick" fall through to
     * key type 0.
     */
    public final List<FaceWarpParamOption> browItems() {
        return CollectionsKt.listOf(
            new FaceWarpParamOption[]{
                this.createItem("l_eyebrows", 4, R.string.face_adjustment_brow_length, R.drawable.ic_face_adjustment_brow_length), 
                this.createItem("p_eyebrows", 4, R.string.face_adjustment_brow_arch, R.drawable.ic_face_adjustment_brow_arch), 
                this.createItem("t_eyebrows", 4, R.string.face_adjustment_brow_tilt, R.drawable.ic_face_adjustment_brow_tilt), 
                this.createItem("intensity_brow_space", 4, com.ralbenex.fu.R.string.fu_face_inner_brow_space, com.ralbenex.fu.R.drawable.fu_brow_space), 
                this.createItem("intensity_brow_thick", 4, com.ralbenex.fu.R.string.fu_face_brow_thick, com.ralbenex.fu.R.drawable.fu_brow_thick), 
                this.createItem("intensity_brow_height", 4, com.ralbenex.fu.R.string.fu_face_inner_brow_height, com.ralbenex.fu.R.drawable.fu_brow_height)
            }
        );
    }

    /**
     * Category 5 options. "angle_mouth" is primary, while "intensity_smile" and
     * "intensity_smile_pro" are separate keys with different key types (0 and 2).
     */
    public final List<FaceWarpParamOption> mouthItems() {
        return CollectionsKt.listOf(
            new FaceWarpParamOption[]{
                this.createItem("u_lip_mouth", 5, R.string.face_adjustment_upper_lip, R.drawable.ic_face_adjustment_upper_lip), 
                this.createItem("l_lip_mouth", 5, R.string.face_adjustment_lower_lip, R.drawable.ic_face_adjustment_lower_lip), 
                this.createItem("angle_mouth", 5, R.string.face_adjustment_lip_tilt, R.drawable.ic_face_adjustment_lip_tilt), 
                this.createItem("intensity_smile_pro", 5, R.string.face_adjustment_smile_pro, R.drawable.ic_face_adjustment_smile_pro), 
                this.createItem("m_mouth", 5, R.string.face_adjustment_m_lips, R.drawable.ic_face_adjustment_m_lips), 
                this.createItem("intensity_mouth_mode3", 5, com.ralbenex.fu.R.string.fu_face_inner_mouth_shape, com.ralbenex.fu.R.drawable.fu_mouth_shape), 
                this.createItem("intensity_philtrum", 5, com.ralbenex.fu.R.string.fu_face_inner_thin_philtrum, com.ralbenex.fu.R.drawable.fu_thin_philtrum), 
                this.createItem("intensity_lip_thick", 5, com.ralbenex.fu.R.string.fu_face_lip_thick, com.ralbenex.fu.R.drawable.fu_lip_thick), 
                this.createItem("intensity_smile", 5, com.ralbenex.fu.R.string.fu_face_inner_smile_mouth, com.ralbenex.fu.R.drawable.fu_smile_mouth)
            }
        );
    }

    /**
     * Polarity is looked up per key from the FaceWarpMappings singleton at build time. The key
     * type is computed from the two key sets, so both are fixed once the option is created and
     * cached.
     */
    public final FaceWarpParamOption createItem(String key, int category, int titleRes, int iconRes) {
        return new FaceWarpParamOption(key, FaceWarpMappings.INSTANCE.getPolarity(key), category, titleRes, iconRes, this.keyType(key));
    }

    /**
     * Returns 1 for primary, 2 for secondary and 0 otherwise. For example "head_yaw" gives 1,
     * "o_eye" gives 2 and "t_face" gives 0.
     */
    public final int keyType(String key) {
        return this.primaryKeys.contains(key) ? 1 : (this.secondaryKeys.contains(key) ? 2 : 0);
    }
}
