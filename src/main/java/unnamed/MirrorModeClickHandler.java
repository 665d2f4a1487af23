/*
 * Manages four mirror-mode buttons and the panel that holds them. The constructor registers this
 * handler as the click listener on all four buttons and tracks the none button as the current
 * selection. A click moves the selected state to the clicked button and maps its id to a mode from
 * 0 to 3. It notifies modeListener when the mode changes and then closes the panel. The panel and
 * the seek bar layout swap visibility, and the mirror toggle button's selected state follows the
 * panel.
 */
package unnamed;

import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.util.Consumer;

import com.ralbenex.commont.base.activity.BaseActivity;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.photoeraser.R;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserCloneBinding;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

/**
 * 镜像点击功能
 */
@StabilityInferred(parameters = 0)
public final class MirrorModeClickHandler implements View.OnClickListener {
    @NonNull2
    public final CtlPhotoEraserCloneBinding binding;
    @NonNull2
    public final Function0<Boolean> enabledProvider;
    @NonNull2
    public final Consumer<Integer> modeListener;
    /**
     * Tracked so the previous button can be deselected; it starts as mirrorNone, although the
     * constructor does not mark it selected.
     */
    @NonNull2
    public View selectedView;
    /**
     * Mode 0 is none, 1 horizontal, 2 vertical and 3 diagonal, as assigned by modeOf; it starts at
     * 0.
     */
    public int mode;
    public static final int STABILITY_PARAMETER = 8;

    public MirrorModeClickHandler(@NonNull2 CtlPhotoEraserCloneBinding binding,
                                  @NonNull2 Function0<Boolean> enabledProvider,
                                  @NonNull2 Consumer<Integer> modeListener) {
        this.binding = binding;
        this.enabledProvider = enabledProvider;
        this.modeListener = modeListener;
        SuperTextView noneView = binding.mirrorNone;
        this.selectedView = noneView;
        binding.mirrorNone.setOnClickListener((View.OnClickListener) this);
        binding.mirrorHorizontal.setOnClickListener((View.OnClickListener) this);
        binding.mirrorVertical.setOnClickListener((View.OnClickListener) this);
        binding.mirrorDiagonal.setOnClickListener((View.OnClickListener) this);
    }

    // Intentionally empty.
    public static void getModeAnnotations() {
    }

    public final int getMode() {
        return this.mode;
    }

    public final int modeOf(View view) {
        int key = view.getId();
        // Any id other than the three named buttons, mirror_none included, maps to 0.
        return key == R.id.mirror_horizontal ? 1 : (key == R.id.mirror_vertical ? 2 : (key == R.id.mirror_diagonal ? 3 : 0));
    }

    public final boolean hidePanel(boolean clearSelection) {
        View layoutView = this.binding.mirrorLayout;
        // Acts only while the mirror panel is visible and returns whether it
        // hid it. clearSelection brings the seek bar back in its place.
        if (layoutView.getVisibility() == View.VISIBLE) {
            if (clearSelection) {
                layoutView = this.binding.seekBarLayout;
                layoutView.setVisibility(View.VISIBLE);
            }

            layoutView = this.binding.mirrorLayout;
            layoutView.setVisibility(View.GONE);
            this.binding.stvMirror.setSelected(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 0 of mask forces defaultHide to true. Every caller here passes mask 1, so each close
     * through this helper also restores the seek bar.
     */
    public static boolean hidePanelDefaults(MirrorModeClickHandler handler, boolean defaultHide, int mask, Object locker) {
        if ((mask & 1) != 0) {
            defaultHide = true;
        }
        return handler.hidePanel(defaultHide);
    }

    /**
     * Does nothing when mode is already 0. Otherwise it selects the none button without calling
     * modeListener and closes the panel.
     */
    public final void resetSelection() {
        if (this.mode != 0) {
            this.mode = 0;
            this.selectedView.setSelected(false);
            View v = this.binding.mirrorNone;
            this.selectedView = v;
            v.setSelected(true);
            hidePanelDefaults(this, false, 1, null);
        }
    }

    public final void showPanel() {
        View layoutView = this.binding.mirrorLayout;
        // Showing is skipped while the panel is visible, so the seek bar is hidden only on a real
        // transition.
        if (layoutView.getVisibility() != View.VISIBLE) {
            layoutView = this.binding.seekBarLayout;
            layoutView.setVisibility(View.GONE);
            layoutView = this.binding.mirrorLayout;
            layoutView.setVisibility(View.VISIBLE);
            this.binding.stvMirror.setSelected(true);
        }
    }

    /**
     * Closing here restores the seek bar, because the defaults helper forces clearSelection to
     * true.
     */
    public final void togglePanel() {
        View layoutView = this.binding.mirrorLayout;
        if (layoutView.getVisibility() == View.VISIBLE) {
            hidePanelDefaults(this, false, 1, (Object) null);
        } else {
            this.showPanel();
        }
    }

    @Override
    public void onClick(@Nullable View view) {
        // A click is handled only when enabledProvider returns false, isFastClick is false and
        // view is non-null. Clicking the already selected button returns early, so the panel stays
        // open.
        if (!this.enabledProvider.invoke() && !BaseActivity.Companion.isFastClick() && view != null) {
            if (view.isSelected()) {
                return;
            }
            // The old view is cleared before the new one is selected, and mode is updated before
            // the listener reads it, which fires only when the mode changes; then the panel closes.
            int previousMode = this.mode;
            this.selectedView.setSelected(false);
            view.setSelected(true);
            this.selectedView = view;
            this.mode = this.modeOf(view);
            if (this.mode != previousMode) {
                this.modeListener.accept(this.mode);
            }
            hidePanelDefaults(this, false, 1, (Object) null);
        }

    }
}
