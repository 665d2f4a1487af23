/*
 * Converts a StyleParameter into UI state. The style code picks a name string, an icon and a
 * decorative flag. Each grouped parameter becomes a group state with its own name and a mutable
 * intensity, and the selected group is held in snapshot state. toStyleState is only an alias of
 * buildStyleState. Unknown style or group codes log a warning and yield resource id 0 instead of
 * failing.
 */
package unnamed;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.compose.runtime.PrimitiveSnapshotStateKt;
import androidx.compose.runtime.SnapshotStateKt;

import com.ralbenex.body.R;
import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class StyleParameterMapper {
    public static final StyleParameterState toStyleState(StyleParameter styleParameter) {
        return buildStyleState(styleParameter);
    }

    public static final StyleParameterState buildStyleState(StyleParameter styleParameter) {
        int stringResId = getStyleNameRes(styleParameter.getStyle());
        int drawableResId = getStyleIconRes(styleParameter.getStyle());
        boolean isMakeup = isDecorativeStyle(styleParameter.getStyle());
        Iterable<StyleParameter.GroupedParameter> groupedParams = styleParameter.getGroupedParameters();
        // Pre-sized to the group count when the groups are a Collection, and to 10 otherwise.
        ArrayList<StyleParameterState.GroupedParameterState> groupStates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(groupedParams, 10));
        for (StyleParameter.GroupedParameter groupedParameter : groupedParams) {
            groupStates.add(toGroupState(groupedParameter));
        }
        // The selected group starts at the last group, or none when the style has no groups.
        return new StyleParameterState(stringResId, drawableResId, isMakeup, groupStates,
                SnapshotStateKt.mutableStateOf(CollectionsKt.lastOrNull(groupStates), SnapshotStateKt.structuralEqualityPolicy()), styleParameter);
    }

    @StringRes
    public static final int getStyleNameRes(int it) {
        // Style -1 takes its name from com.ralbenex.fu resources and 0..6 from the one-key
        // beautify strings. Any other code logs a warning and returns 0, which Android never uses
        // as a resource id.
        switch (it) {
            case -1:
                return com.ralbenex.fu.R.string.yuantu;
            case 0:
                return R.string.one_key_beautify_style_natural;
            case 1:
                return R.string.one_key_beautify_style_complexion;
            case 2:
                return R.string.one_key_beautify_style_exquisite;
            case 3:
                return R.string.one_key_beautify_style_clear;
            case 4:
                return R.string.one_key_beautify_style_vivid;
            case 5:
                return R.string.one_key_beautify_style_warm;
            case 6:
                return R.string.one_key_beautify_style_texture;
            default:
                Logs.warn("Unsupported style type: ", it);
                return 0;
        }
    }

    @DrawableRes
    public static final int getStyleIconRes(int it) {
        switch (it) {
            case -1:
                return com.ralbenex.fu.R.drawable.ic_no_face_filter;
            case 0:
                return R.drawable.ic_okb_effect_1;
            case 1:
                return R.drawable.ic_okb_effect_2;
            case 2:
                return R.drawable.ic_okb_effect_3;
            case 3:
                return R.drawable.ic_okb_effect_4;
            case 4:
                return R.drawable.ic_okb_effect_5;
            case 5:
                return R.drawable.ic_okb_effect_6;
            case 6:
                return R.drawable.ic_okb_effect_7;
            default:
                Logs.warn("Unsupported style type: ", it);
                return 0;
        }
    }

    /**
     * True only for codes 2 and 4, the exquisite and vivid styles by their string names; -1 and
     * every other code give false.
     */
    public static final boolean isDecorativeStyle(int style) {
        return style == 2 || style == 4;
    }

    /**
     * The intensity is wrapped in mutable float state so that edits reach Compose readers, and the
     * source GroupedParameter is kept alongside it.
     */
    public static final StyleParameterState.GroupedParameterState toGroupState(StyleParameter.GroupedParameter groupedParameter) {
        return new StyleParameterState.GroupedParameterState(getFilterGroupName(groupedParameter.getGroup()),
                PrimitiveSnapshotStateKt.mutableFloatStateOf(groupedParameter.getGroupIntensity()), groupedParameter);
    }

    /**
     * Group codes 0 to 4 map to the face shape, smoothing, concealer, features and atmosphere
     * strings; any other code warns and returns 0, like the style lookups.
     */
    @StringRes
    public static final int getFilterGroupName(int it) {
        switch (it) {
            case 0:
                return R.string.one_key_beautify_filter_group_face_shape;
            case 1:
                return R.string.one_key_beautify_filter_group_smoothing;
            case 2:
                return R.string.one_key_beautify_filter_group_concealer;
            case 3:
                return R.string.one_key_beautify_filter_group_features;
            case 4:
                return R.string.one_key_beautify_filter_group_atmosphere;
            default:
                Logs.warn("Unsupported filter group type: ", it);
                return 0;
        }
    }
}
