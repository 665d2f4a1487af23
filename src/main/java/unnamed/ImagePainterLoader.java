/*
 * Turns an input state whose value is a Skia Image into a Compose Painter, and reports which
 * inputs it can handle. createPainter wraps its work in a replaceable group and emits trace events
 * when tracing is on. It remembers a BitmapPainter keyed on the image, so recomposing with the
 * same image reuses it; any other value yields null.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.SkiaImageAsset_skikoKt;
import androidx.compose.ui.graphics.painter.BitmapPainter;
import androidx.compose.ui.graphics.painter.Painter;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.skia.Image;

@StabilityInferred(parameters = 0)
public final class ImagePainterLoader implements PainterProvider {

    public static final int STABLE = 0;

    @Composable
    @Override
    public @Nullable Painter createPainter(@NonNull2 InputState state, @Nullable Composer c, final int tag) {
        c.startReplaceableGroup(722230568);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(722230568, tag, -1, "com.lt.load_the_image.loader.ImageLoadTheImage.load (ImageLoadTheImage.kt:16)");
        }
        Object value = state.getValue();
        // Non-Image values become null, so the cast below cannot fail and no painter is returned.
        if (!(value instanceof Image)) {
            value = null;
        }
        Image image = (Image) value;
        Painter painter;
        if (image == null) {
            painter = null;
        } else {
            c.startReplaceableGroup(1157296644);
            boolean changed = c.changed(image);
            Object rememberValue = c.rememberedValue();
            // A new painter is built only when the image differs from the last composition or
            // nothing is remembered in this slot yet.
            if (changed || rememberValue == Composer.Companion.getEmpty()) {
                BitmapPainter bitmapPainter = new BitmapPainter(SkiaImageAsset_skikoKt.toComposeImageBitmap(image),  0L, 0L, 6, null);
                c.updateRememberedValue(bitmapPainter);
                rememberValue = bitmapPainter;
            }
            c.endReplaceableGroup();
            painter = (BitmapPainter) rememberValue;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        // Ends the outer group on both paths; start and end calls must stay paired for the
        // composer.
        c.endReplaceableGroup();
        return painter;
    }

    @Override
    public boolean supports(@NonNull2 InputState data) {
        return data.getValue() instanceof Image;
    }
}
