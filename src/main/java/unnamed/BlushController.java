/*
 * Drives the blush option of a makeup panel on top of SliderItemController. Items are
 * MakeupMaterial entries from BlushItemSource, and the slider's range and default come from the
 * selected material's intensity range and intensity. createRequest gives Compose a remembered
 * image request for an item's thumbnail. restoreFromConfig and applyConfig move the selection
 * between the controller and a MakeupConfig in opposite directions. One selects the material whose
 * colour matches the stored blush colour; the other writes the chosen material's colour, intensity
 * and shape values back.
 */
package unnamed;

import coil3.request.ImageRequest;
import android.content.Context;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.ralbenex.bodybeautify.controller.makeup.SliderItemController;
import com.ralbenex.makeup.sdk.config.MakeupConfig;

import kotlin.jvm.internal.Reflection;
import kotlin.ranges.ClosedFloatingPointRange;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class BlushController extends SliderItemController<MakeupMaterial> {
    public static final int $stable = 8;
    @NonNull2
    public final PreviewControllerFactory loader;
    @NonNull2
    public final LabelProvider keyFactory;
    @NonNull2
    public final BlushItemSource state = new BlushItemSource();

    public BlushController(@NonNull2 PreviewControllerFactory loader,
                           @NonNull2 LabelProvider keyFactory) {
        super();
        this.loader = loader;
        this.keyFactory = keyFactory;
    }

    @Override
    @NonNull2
    public BlushItemSource getItemSource() {
        return this.state;
    }

    @Override
    @NonNull2
    public ClosedFloatingPointRange<Float> getValueRange(@NonNull2 MakeupMaterial makeupMaterial) {
        return makeupMaterial.getIntensityRange();
    }

    @Override
    public float getDefaultValue(@NonNull2 MakeupMaterial makeupMaterial) {
        return makeupMaterial.getIntensity();
    }

    @Override
    @Composable
    @NonNull2
    public Object createRequest(@NonNull2 MakeupMaterial makeupMaterial, @Nullable Composer composer, int flags) {
        // The replace group and trace calls bracket the remembered value so Compose can match it
        // to this call site across recompositions. Start and end must stay paired on every path.
        composer.startReplaceGroup(2092060407);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2092060407, flags, -1, "com.ralbenex.bodybeautify.controller.makeup.blush.BlushState.createRequest (BlushState.kt:28)");
        }

        Context context = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
        // The request is rebuilt only when the material id changed since the last composition or
        // nothing is remembered yet. Otherwise the stored ImageRequest is reused, even if other
        // fields of the material differ.
        boolean changed = composer.changed(makeupMaterial.getId());
        Object value = composer.rememberedValue();
        if (changed || value == Composer.Companion.getEmpty()) {
            String key = this.keyFactory.getLabel(makeupMaterial);
            value = new ImageRequest.Builder(context)
                    .fetcherFactory(this.loader, Reflection.getOrCreateKotlinClass(MaterialItemData.class))
                    .memoryCacheKey(key)
                    .diskCacheKey(key)
                    .data(makeupMaterial)
                    .build();
            composer.updateRememberedValue(value);
        }

        ImageRequest request = (ImageRequest) value;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        composer.endReplaceGroup();
        return request;
    }

    public final void restoreFromConfig(@NonNull2 MakeupConfig makeupConfig) {
        MakeupMaterial makeupMaterial;
        // A disabled blush and a colour that no item's ARGB value equals both leave the selection
        // empty. When several items share the colour, the first in item order wins. The stored
        // intensity is applied in every case.
        if (makeupConfig.blushEnabled) {
            Iterable iterable = this.getItems();

            makeupMaterial = null;
            for (Object object : iterable) {
                MakeupMaterial candidate = (MakeupMaterial) object;
                if (MakeupMaterialColors.colorArgb(candidate) == makeupConfig.blushColor) {
                    makeupMaterial = candidate;
                    break;
                }
            }
        } else {
            makeupMaterial = null;
        }
        this.selectWithValue(makeupMaterial, makeupConfig.blushIntensity);
    }

    @Override
    public void applyConfig(@NonNull2 MakeupConfig makeupConfig) {
        MakeupMaterial selected = getSelectedItem();
        // With nothing selected, only blushEnabled is cleared. Intensity, colour and the shape
        // fields keep whatever values the config already held.
        if (selected == null) {
            makeupConfig.blushEnabled = false;
            return;
        }
        makeupConfig.blushEnabled = true;
        // Intensity comes from the slider's current value. Offset, scale, spacing and angle come
        // from the selected material itself.
        makeupConfig.blushIntensity = getCurrentValue();
        makeupConfig.blushColor = MakeupMaterialColors.colorArgb(selected);
        makeupConfig.blushVerticalOffsetPercent = selected.getVerticalOffsetPercent();
        makeupConfig.blushRangeScale = selected.getRangeScale();
        makeupConfig.blushSpacingPercent = selected.getSpacingPercent();
        makeupConfig.blushAngleDegrees = selected.getAngleDegrees();
    }
}
