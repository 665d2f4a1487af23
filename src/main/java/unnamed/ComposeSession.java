/*
 * PageSession variant whose source list is a per-instance ArtEffectCategory and whose wide-layout
 * answer is the public ready flag, false until a caller sets it; the image loader and context go
 * straight to PageSession.
 */
package unnamed;

import coil3.ImageLoader;
import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class ComposeSession extends PageSession {
    public static final int $stable = 8;
    public boolean ready;
    @NonNull
    public final SectionedList state = new ArtEffectCategory();

    public ComposeSession(@NonNull ImageLoader imageLoader, @NonNull Context context) {
        super(imageLoader, context);
    }

    @Override
    @NonNull
    public SectionedList getSource() {
        return this.state;
    }

    @Override
    public boolean isWideLayout() {
        return this.ready;
    }
}
