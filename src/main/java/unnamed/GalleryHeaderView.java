/*
 * Header bar for a gallery screen, built as a FrameLayout around an inflated HeadGalleryBinding.
 * The constructor routes seven clickable views into five replaceable Function0 callbacks, each
 * gated by BaseActivity.Companion.isFastClick. configure installs texts, callbacks and the system
 * album visibility, then either hides the complete text or hands off to updateExpandState. That
 * method swaps the complete text and the camera button according to selection, and the initialized
 * flag it shares with the constructor decides which branch it takes.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.album.databinding.HeadGalleryBinding;
import com.ralbenex.commont.base.activity.BaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@StabilityInferred(parameters = 0)
public final class GalleryHeaderView extends FrameLayout {
    public static final int $stable = 8;
    @NonNull2
    public final HeadGalleryBinding binding;
    /**
     * Last value applied by setExpanded, compared there to skip repeat animations.
     */
    public boolean expanded;
    /**
     * Set true by the constructor; updateExpandState flips it to false on a non-animated call and
     * back to true on an animated one, and each flip forces a full visibility reset.
     */
    public boolean initialized;

    /**
     * The callbacks start as no-ops and are replaced by configure; the handlers read the fields at
     * click time, so a later configure takes effect without rewiring listeners.
     */
    @NonNull2
    public Function0<Unit> onFirstClick = GalleryHeaderView::defaultFirstClick;

    @NonNull2
    public Function0<Unit> onSecondClick = GalleryHeaderView::defaultSecondClick;

    @NonNull2
    public Function0<Unit> onThirdClick = GalleryHeaderView::defaultThirdClick;

    @NonNull2
    public Function0<Unit> onFourthClick = GalleryHeaderView::defaultFourthClick;

    @NonNull2
    public Function0<Unit> onFifthClick = GalleryHeaderView::defaultFifthClick;

    public GalleryHeaderView(@NonNull2 Context context) {
        super(context);
        HeadGalleryBinding binding = HeadGalleryBinding.inflate(LayoutInflater.from(context));
        binding.getClass();
        this.binding = binding;
        addView(binding.getRoot());
        binding.backButton.setOnClickListener(view -> this.handleFirstClick(view));
        binding.cameraButton.setOnClickListener(view -> this.handleSecondClick(view));
        // The switch text, switch icon and title all share the fourth callback; the complete text
        // uses the third and the system album button the fifth.
        binding.switchText.setOnClickListener(view -> this.handleFourthClick(view));
        binding.switchIcon.setOnClickListener(view -> this.handleFourthClick(view));
        binding.titleText.setOnClickListener(view -> this.handleFourthClick(view));
        binding.completeText.setOnClickListener(view -> this.handleThirdClick(view));
        binding.systemAlbumButton.setOnClickListener(view -> this.handleFifthClick(view));
        this.initialized = true;
    }

    /**
     * Each default and configureDefault method is a no-op returning Unit.INSTANCE.
     */
    public static Unit defaultFirstClick() {
        return Unit.INSTANCE;
    }

    public static Unit configureDefaultFifthClick() {
        return Unit.INSTANCE;
    }

    public static Unit defaultSecondClick() {
        return Unit.INSTANCE;
    }

    public static Unit configureDefaultThirdClick() {
        return Unit.INSTANCE;
    }

    public static Unit defaultThirdClick() {
        return Unit.INSTANCE;
    }

    public static Unit defaultFifthClick() {
        return Unit.INSTANCE;
    }

    public static Unit configureDefaultFirstClick() {
        return Unit.INSTANCE;
    }

    public static Unit defaultFourthClick() {
        return Unit.INSTANCE;
    }

    // Kotlin default-argument bridge for configure; each bit of the mask marks a parameter left at its default.
    public static void configure$default(GalleryHeaderView view, boolean hideComplete, boolean expanded, boolean selected,
            boolean showSystemAlbum, boolean showCamera, String completeText, String title, Function0 onFirstClick,
            Function0 onSecondClick, Function0 onFourthClick, Function0 onThirdClick, Function0 onFifthClick,
            int mask, Object marker) {
        // Bits 1, 2, 4, 8 and 0x10 default hideComplete to true, expanded and selected to false,
        // and showSystemAlbum and showCamera to true; completeText and title are always passed
        // through as given.
        boolean hide = (mask & 1) != 0 ? true : hideComplete;
        boolean expand = (mask & 2) != 0 ? false : expanded;
        boolean select = (mask & 4) != 0 ? false : selected;
        boolean systemAlbum = (mask & 8) != 0 ? true : showSystemAlbum;
        boolean camera = (mask & 0x10) != 0 ? true : showCamera;
        Function0 first;
        if ((mask & 0x80) != 0) {
            first = GalleryHeaderView::configureDefaultFirstClick;
        } else {
            first = onFirstClick;
        }
        Function0 second;
        // Bit 0x100 reuses the resolved first callback as the second rather than a no-op.
        if ((mask & 0x100) != 0) {
            second = first;
        } else {
            second = onSecondClick;
        }
        // Bit 0x200 likewise reuses the resolved second callback as the fourth, while 0x400 and
        // 0x800 give no-ops. For example, mask 0x300 with onFirstClick f passes f as the first,
        // second and fourth callbacks.
        view.configure(hide, expand, select, systemAlbum, camera, completeText, title, first, second,
                (mask & 0x200) != 0 ? second : onFourthClick,
                (mask & 0x400) != 0 ? GalleryHeaderView::configureDefaultThirdClick : onThirdClick,
                (mask & 0x800) != 0 ? GalleryHeaderView::configureDefaultFifthClick : onFifthClick);
    }

    /**
     * Without animate, an initialized view is reset to show the complete text with the camera
     * button hidden, and then takes the selection. Later calls return early when the selection is
     * unchanged. The complete text is enabled only while selected.
     */
    public final void updateExpandState(boolean selected, boolean animate) {
        if (!animate) {
            if (this.initialized) {
                this.initialized = false;
                HeadGalleryBinding binding = this.binding;
                View view = binding.cameraButton;
                view.getClass();
                view.setVisibility(View.GONE);
                View view2 = binding.completeText;
                view2.getClass();
                view2.setVisibility(View.VISIBLE);
            } else if (selected == isSelected()) {
                return;
            }
            setSelected(selected);
            this.binding.completeText.setEnabled(selected);
            return;
        }
        // With animate, work happens only when the selection changes or the view has left
        // initialized mode. The complete text shows while selected and the camera button shows
        // otherwise. This branch never disables the complete text.
        if (isSelected() != selected || !this.initialized) {
            if (!this.initialized) {
                this.initialized = true;
                this.binding.completeText.setEnabled(true);
            }
            setSelected(selected);
            HeadGalleryBinding binding2 = this.binding;
            if (selected) {
                View view3 = binding2.completeText;
                view3.getClass();
                view3.setVisibility(View.VISIBLE);
                View view4 = this.binding.cameraButton;
                view4.getClass();
                view4.setVisibility(View.GONE);
                return;
            }
            View view5 = binding2.completeText;
            view5.getClass();
            view5.setVisibility(View.GONE);
            View view6 = this.binding.cameraButton;
            view6.getClass();
            view6.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeat calls are skipped so the rotation starts only on a change; 180 degrees means expanded
     * and 0 means collapsed.
     */
    public final void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        HeadGalleryBinding binding = this.binding;
        if (expanded) {
            binding.switchIcon.animate().rotation(180.0F).start();
        } else {
            binding.switchIcon.animate().rotation(0.0F).start();
        }
    }

    /**
     * Each handler drops the click when isFastClick reports true and otherwise invokes the current
     * callback field.
     */
    public final void handleFirstClick(View view) {
        if (BaseActivity.Companion.isFastClick()) {
            return;
        }
        this.onFirstClick.invoke();
    }

    public final void handleSecondClick(View view) {
        if (BaseActivity.Companion.isFastClick()) {
            return;
        }
        this.onSecondClick.invoke();
    }

    public final void handleThirdClick(View view) {
        if (BaseActivity.Companion.isFastClick()) {
            return;
        }
        this.onThirdClick.invoke();
    }

    public final void handleFourthClick(View view) {
        if (BaseActivity.Companion.isFastClick()) {
            return;
        }
        this.onFourthClick.invoke();
    }

    public final void handleFifthClick(View view) {
        if (BaseActivity.Companion.isFastClick()) {
            return;
        }
        this.onFifthClick.invoke();
    }

    /**
     * The fourth callback precedes the third in the parameter list; each is stored into its own
     * field by name.
     */
    public final void configure(boolean hideComplete, boolean expanded, boolean selected, boolean showSystemAlbum, boolean showCamera, @NonNull2 String completeText, @NonNull2 String title, @NonNull2 Function0<Unit> onFirstClick, @NonNull2 Function0<Unit> onSecondClick, @NonNull2 Function0<Unit> onFourthClick, @NonNull2 Function0<Unit> onThirdClick, @NonNull2 Function0<Unit> onFifthClick) {
        completeText.getClass();
        title.getClass();
        onFirstClick.getClass();
        onSecondClick.getClass();
        onFourthClick.getClass();
        onThirdClick.getClass();
        onFifthClick.getClass();
        HeadGalleryBinding binding = this.binding;
        binding.titleText.setText(title);
        View view = this.binding.systemAlbumButton;
        view.getClass();
        view.setVisibility(showSystemAlbum ? View.VISIBLE : View.GONE);
        this.binding.completeText.setText(completeText);
        this.onFirstClick = onFirstClick;
        this.onSecondClick = onSecondClick;
        this.onThirdClick = onThirdClick;
        this.onFourthClick = onFourthClick;
        this.onFifthClick = onFifthClick;
        // setExpanded runs before the hide branch, so the icon rotation applies even when the
        // complete text is hidden.
        setExpanded(expanded);
        // Hiding the complete text also clears selection, and it shows the camera button only when
        // showCamera is set.
        if (hideComplete) {
            View view2 = binding.completeText;
            view2.getClass();
            view2.setVisibility(View.GONE);
            View view3 = this.binding.cameraButton;
            view3.getClass();
            view3.setVisibility(showCamera ? View.VISIBLE : View.GONE);
            setSelected(false);
            return;
        }
        // showCamera is passed as the animate flag. With true, selection swaps the complete text
        // and the camera button. With false, an initialized view is reset to the complete text
        // with the camera button hidden.
        updateExpandState(selected, showCamera);
    }
}
