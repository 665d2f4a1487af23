/*
 * Adapts a photo-eraser fragment's view binding to the CanvasHolder interface, handing out its
 * views by role and tracking a busy flag. The role names do not follow the binding's field names,
 * so each getter's target must be read from its body.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.render.view.ProxyView;
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding;

@StabilityInferred(parameters = 0)
public final class PhotoEraserViewHolder implements CanvasHolder {
    @NonNull
    public final FragmentPhotoEraserBinding binding;
    public static final int $stable = 8;
    public boolean busy;

    /**
     * Attaches a do-nothing click listener to the empty view when one exists. A view with a click
     * listener becomes clickable, so taps on it stop there instead of reaching the views
     * underneath.
     */
    public PhotoEraserViewHolder(@NonNull FragmentPhotoEraserBinding binding) {
        this.binding = binding;
        View emptyView = getEmptyView();
        if (emptyView != null) {
            emptyView.setOnClickListener(PhotoEraserViewHolder::onClickNoop);
        }
    }

    public static void onClickNoop(View view) {
    }

    @Override
    @NonNull
    public ProxyView getProxyView() {
        return this.binding.proxyView;
    }

    @Override
    @NonNull
    public View getRootView() {
        return this.binding.controllerHead.getRoot();
    }

    @Override
    @NonNull
    public View getBottomLayout() {
        return binding.controllerLayout;
    }

    @Override
    @NonNull
    public View getEraseView() {
        // Erase maps to cancelIcon, card to redoIcon, brush to questionMarkIcon and crop to
        // submitIcon. Renaming a binding field means updating these getters.
        return binding.controllerHead.cancelIcon;
    }

    @Override
    @NonNull
    public View getCompareView() {
        return binding.controllerHead.comparedIcon;
    }

    @Override
    @NonNull
    public View getCardView() {
        return binding.controllerHead.redoIcon;
    }

    @Override
    @NonNull
    public View getUndoView() {
        return binding.controllerHead.undoIcon;
    }

    @Override
    @NonNull
    public View getToolbarLayout() {
        return binding.bottomContainer;
    }

    @Override
    @NonNull
    public View getBottomPanelRoot() {
        return binding.headBinding.getRoot();
    }

    @Override
    @NonNull
    public View getBrushView() {
        return binding.controllerHead.questionMarkIcon;
    }

    @Override
    @NonNull
    public View getCropView() {
        return binding.controllerHead.submitIcon;
    }

    @Override
    @Nullable
    public View getEmptyView() {
        return null;
    }

    @Override
    @Nullable
    public TextView getStatusText() {
        return null;
    }

    @Override
    public void clearBusy() {
        this.busy = false;
    }

    @Override
    public void updateBusy(boolean erasing, boolean foregroundChanged) {
        // Busy only while erasing with no foreground change. (true, false) gives true, while
        // (true, true) or any call with erasing false gives false.
        busy = erasing && !foregroundChanged;
    }
}
