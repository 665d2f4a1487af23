package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.render.view.ProxyView;

@StabilityInferred(parameters = 1)
public abstract class DurationProxyUpdater implements ToggleState {
    public static final int $stable = 0;

    public void updateView() {
        // Does nothing while inactive. Both padding values come from the same packed long.
        if (!this.isCancelable()) {
            return;
        }

        long position = this.getPackedPosition();
        this.getProxyView().applyVirtualPadding(xzj.i(position), xzj.f(position));
    }

    public abstract long getPackedPosition();

    @gfc
    public abstract ProxyView getProxyView();
}
