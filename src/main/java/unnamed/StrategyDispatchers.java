/*
 * Maps an integer type to a GalleryStrategy and prepares it with the intent and view model.
 * rememberStrategy stores the result in the composition and rebuilds it only when type changes or
 * nothing is stored yet, so recompositions keep using the same instance.
 */
package unnamed;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.album.GalleryViewModel;

@StabilityInferred(parameters = 1)
public final class StrategyDispatchers {
    public static final int STABILITY_BITS = 0;
    @NonNull
    public static final StrategyDispatchers INSTANCE = new StrategyDispatchers();

    /**
     * 根据类型和上下文创建策略实例
     */
    @Stable
    public final GalleryStrategy createStrategy(
        int type,
        Intent intent,
        GalleryViewModel viewModel
    ) {
        // Types other than 0, 1 and 2 leave strategy null; then prepareIntent is skipped and null
        // is returned.
        GalleryStrategy strategy = null;
        
        if (type == 0) {
            strategy = new AiHairStrategy();
        } else if (type == 1) {
            strategy = new PuzzleGalleryStrategy();
        } else if (type == 2) {
            strategy = new AiExtensionStrategy();
        }
        
        // 统一初始化
        if (strategy != null) {
            strategy.prepareIntent(intent, viewModel);
        }
        
        return strategy;
    }
    
    /**
     * 在Compose中安全地创建策略
     */
    @Composable
    @Stable
    @Nullable
    public final GalleryStrategy rememberStrategy(
        int type,
        @Nullable Intent intent,
        @NonNull GalleryViewModel viewModel,
        @Nullable Composer composer,
        int changed
    ) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(756956141, changed, -1,
                    "com.ralbenex.album.strategy.StrategyDispatchers.rememberStrategy (StrategyDispatchers.kt:64)");
        }
        // The low bits of changed carry what the caller already knows about type; for changed = 4,
        // (4 ^ 6) = 2 skips composer.changed and (4 & 6) == 4 forces a rebuild, for changed = 0,
        // (0 ^ 6) = 6 > 4 asks composer.changed(type), and for changed = 2 both tests fail and the
        // stored value is kept.
        boolean invalid = (((changed & 0xe) ^ 6) > 4 && composer.changed(type)) || (changed & 6) == 4;
        Object remembered = composer.rememberedValue();
        // Only type decides a rebuild, so a new intent or view model with the same type returns
        // the strategy made earlier; a null result is also stored and reused.
        if (invalid || remembered == Composer.Companion.getEmpty()) {
            remembered = INSTANCE.createStrategy(type, intent, viewModel);
            composer.updateRememberedValue(remembered);
        }
        GalleryStrategy strategy = (GalleryStrategy) remembered;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return strategy;
    }
}
