package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import androidx.compose.ui.util.InlineClassHelperKt;

import com.ralbenex.commont.render.view.ProxyView;

@StabilityInferred(parameters = 1)
public abstract class DurationProxyUpdater implements ToggleState {
    public static final int $stable = 0;

    public void updateView() {
        // Does nothing while inactive. Both padding values come from the same packed long: the top in
        // its high 32 bits, the bottom in its low 32 bits.
        if (!this.isCancelable()) {
            return;
        }

        long position = this.getPackedPosition();
        this.getProxyView().applyVirtualPadding(InlineClassHelperKt.unpackInt1(position), InlineClassHelperKt.unpackInt2(position));
    }

    public abstract long getPackedPosition();

    @NonNull2
    public abstract ProxyView getProxyView();
}
