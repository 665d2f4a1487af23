/*
 * Keeps a single LottiePainter alive across recompositions and hands it every resolved argument on
 * each call; also converts a float size scaled by a scale factor into an integer size. Defaults
 * for omitted arguments are picked by bits of $default, and the stored painter is created once
 * with its own defaults before the caller's values are passed in.
 */
package unnamed;

import android.graphics.Typeface;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.layout.ScaleFactor;
import androidx.compose.ui.unit.IntSizeKt;

import com.airbnb.lottie.compose.LottiePainter;

import java.util.Map;

public final class LottiePainterKt {

    @Composable
    @NonNull
    public static final LottiePainter rememberLottiePainter(@Nullable
    BaseLayer2 composition, float progress, boolean clipToComposition, boolean applyOpacityToLayers, boolean enableMergePaths, @Nullable
    RenderMode3 renderMode, boolean isPlaying, @Nullable
    ImageAssetManager imageAssetManager, boolean autoPlay, boolean restartOnPlay, @Nullable
    Map<String, ? extends Typeface> fontMap, @Nullable
    ToggleMode toggleMode, @Nullable
    Composer $composer, int $changed, int $changed1, int $default) {
        $composer.startReplaceableGroup(-1760390310);
        // Each bit of $default marks a parameter left at its default value.
        Map fonts = null;
        // Bits follow the parameter order, from 0x1 for composition to 0x800 for toggleMode; a
        // $default of 0x21 yields a null composition and RenderMode3.AUTOMATIC while the rest come
        // from the arguments.
        BaseLayer2 compositionValue = ($default & 1) != 0 ? null : composition;
        float progressValue = ($default & 2) != 0 ? 0.0F : progress;
        // restart and fonts start at their defaults, false and null, and take the arguments only
        // when their bits are clear.
        boolean restart = false;
        boolean clip = ($default & 4) != 0 ? false : clipToComposition;
        boolean applyOpacity = ($default & 8) != 0 ? false : applyOpacityToLayers;
        boolean mergePaths = ($default & 0x10) != 0 ? false : enableMergePaths;
        RenderMode3 mode = ($default & 0x20) != 0 ? RenderMode3.AUTOMATIC : renderMode;
        boolean playing = ($default & 0x40) != 0 ? false : isPlaying;
        ImageAssetManager assets = ($default & 0x80) != 0 ? null : imageAssetManager;
        // Unlike the other boolean flags, autoPlay defaults to true.
        boolean play = ($default & 0x100) != 0 ? true : autoPlay;
        if (($default & 0x200) == 0) {
            restart = restartOnPlay;
        }
        if (($default & 0x400) == 0) {
            fonts = fontMap;
        }
        ToggleMode toggle;
        if (($default & 0x800) != 0) {
            toggle = ToggleMode.AUTOMATIC;
        } else {
            toggle = toggleMode;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1760390310, $changed, $changed1,
                    "com.airbnb.lottie.compose.rememberLottiePainter (LottiePainter.kt:41)");
        }
        // The remember step sits in its own group with a fixed key, and each start has a matching
        // end below.
        $composer.startReplaceableGroup(1356844528);
        Object remembered = $composer.rememberedValue();
        // Empty means nothing is stored in this slot yet, as on the first composition, so the
        // painter is made and stored; later calls reuse it.
        if (remembered == Composer.Companion_2.getEmpty()) {
            LottiePainter created = new LottiePainter(null, 0.0F, false, false, false, null, false, null, false, false,
                    null, null, 4095, null);
            $composer.updateRememberedValue(created);
            remembered = created;
        }
        LottiePainter painter = (LottiePainter) remembered;
        $composer.endReplaceableGroup();
        // Each resolved value is handed to the painter on every call, whether or not it changed
        // since the last one.
        painter.y(compositionValue);
        painter.H(progressValue);
        painter.G(clip);
        painter.m(applyOpacity);
        painter.D(mergePaths);
        painter.K(mode);
        painter.F(playing);
        painter.B(assets);
        painter.w(play);
        painter.s(restart);
        painter.E(fonts);
        painter.r(toggle);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        $composer.endReplaceableGroup();
        return painter;
    }

    /**
     * Multiplies each axis of the float size by its scale and truncates toward zero; width 100 at
     * scale 0.5 gives 50, and a result of 3.9 becomes 3.
     */
    public static final long scaleSize(long dst, long scale) {
        return IntSizeKt.IntSize((int) (Size.getWidth_impl(dst) * ScaleFactor.getScaleX_impl(scale)),
                (int) (Size.getHeight_impl(dst) * ScaleFactor.getScaleY_impl(scale)));
    }
}
