/*
 * Drives a freckle makeup option that is picked from a list of materials and tuned with an
 * intensity slider. The item list comes from a FreckleMaterialProvider made in the constructor.
 * createRequest builds a Coil image request for each material's preview and remembers it in
 * composition. applyConfig writes the current selection and slider value into a MakeupConfig, and
 * restoreFromConfig reads them back; the default slider value and its range come from the material
 * itself.
 */
package unnamed;

import android.content.Context;

import coil3.request.ImageRequest;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.ralbenex.bodybeautify.controller.makeup.SliderItemController;
import com.ralbenex.makeup.sdk.config.MakeupConfig;

import kotlin.jvm.internal.Reflection;
import kotlin.ranges.ClosedFloatingPointRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(
   parameters = 0
)
public final class FreckleController extends SliderItemController<FreckleMaterial> {
   public static final int $stable = 8;
   @NotNull
   public final PreviewControllerFactory requestFactory;
   @NotNull
   public final LabelProvider labelProvider;
   @NotNull
   public final FreckleMaterialProvider state;

   public FreckleController(@NotNull PreviewControllerFactory requestFactory, @NotNull LabelProvider labelProvider) {
      this.requestFactory = requestFactory;
      this.labelProvider = labelProvider;
      this.state = new FreckleMaterialProvider();
   }

   @Override
   @NotNull
   public FreckleMaterialProvider getItemSource() {
      return this.state;
   }

   @Override
   @Composable
   @NotNull
   public Object createRequest(@NotNull FreckleMaterial item, @Nullable Composer composer, int changed) {
      // The replace group and the trace calls bracket the body; each start must be matched by its
      // end on every path, or the composition breaks.
      composer.startReplaceGroup(344796331);
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventStart(344796331, changed, -1, "com.ralbenex.bodybeautify.controller.makeup.freckle.FreckleState.createRequest (FreckleState.kt:28)");
      }

      Context context = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
      // Tracks item.getId(), so a different material id forces a new request while the same id
      // reuses the remembered one.
      boolean invalid = composer.changed(item.getId());
      Object remembered = composer.rememberedValue();
      if (invalid || remembered == Composer.Companion.getEmpty()) {
         String label = this.labelProvider.getLabel(item);
         // The label serves as both the memory and the disk cache key, so two materials with the
         // same label share cached previews.
         remembered = new ImageRequest.Builder(context).fetcherFactory(this.requestFactory, Reflection.getOrCreateKotlinClass(MaterialItemData.class)).memoryCacheKey(label).diskCacheKey(label).data(item).build();
         composer.updateRememberedValue(remembered);
      }

      // The cast holds because only an ImageRequest is ever stored in this slot.
      ImageRequest request = (ImageRequest) remembered;
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventEnd();
      }

      composer.endReplaceGroup();
      return request;
   }

   @Override
   public void applyConfig(@NotNull MakeupConfig configurable) {
      FreckleMaterial material = this.getSelectedItem();
      if (material == null) {
         // No selection turns freckles off and leaves the other freckle fields in the config as
         // they were.
         configurable.freckleEnabled = false;
      } else {
         configurable.freckleEnabled = true;
         configurable.freckleStyle = material.getFreckleStyle();
         // Intensity comes from the slider; every other freckle parameter is fixed by the selected
         // material.
         configurable.freckleIntensity = this.getCurrentValue();
         configurable.freckleDensity = material.getDensity();
         configurable.freckleRandomSeed = material.getSeed();
         configurable.freckleVerticalOffsetPercent = material.getVerticalOffset();
         configurable.freckleRangeScale = material.getRange();
         configurable.freckleSpacingPercent = material.getSpacing();
         configurable.freckleSunburnIntensity = material.getSunburnIntensity();
      }
   }

   public final void restoreFromConfig(@NotNull MakeupConfig config) {
      FreckleMaterial selected = null;
      if (config.freckleEnabled) {
         // Matches on style alone, and the first material with that style wins. If freckles are
         // off or no style matches, selected stays null and is passed with the stored intensity.
         for (Object candidate : this.getItems()) {
            if (((FreckleMaterial) candidate).getFreckleStyle() == config.freckleStyle) {
               selected = (FreckleMaterial) candidate;
               break;
            }
         }
      }

      this.selectWithValue(selected, config.freckleIntensity);
   }

   @Override
   public float getDefaultValue(@NotNull FreckleMaterial item) {
      return item.getDefaultIntensity();
   }

   @Override
   @NotNull
   public ClosedFloatingPointRange<Float> getValueRange(@NotNull FreckleMaterial item) {
      return item.getIntensityRange();
   }
}
