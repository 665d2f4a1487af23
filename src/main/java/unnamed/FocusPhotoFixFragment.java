/*
 * Drives the focus editing step of a photo-fix screen: view callbacks for sliders, taps, gestures,
 * size and rect changes are forwarded to a SliderFocusHelper presenter, and the slider and tap
 * ones then recompute the processing flag through updateFocusState. createFocusState builds the
 * presenter and its BarVisibilityState, and until it runs every forwarding method skips the
 * presenter because focusPresenter is null; releaseFocusState disposes both. Edits reach the undo
 * history when the presenter's callback pushes a BitmapKeyLoader step, and onConfirm saves the
 * presenter's result into the image content.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.unit.IntRect;
import androidx.compose.ui.unit.IntSize;
import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.codeutils.AppUtils;
import com.ralbenex.newphotofix.ImageFixDelegate;
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding;
import com.ralbenex.newphotofix.ui.PhotoFixView;
import com.ralbenex.tutorial.TutorialDetailFragment;

import kotlin.Unit;

import me.yokeyword.fragmentation.SupportFragment;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class FocusPhotoFixFragment extends UndoRedoController2<FocusPhotoFixFragment> implements PhotoFixView.Listener, SliderListener, ViewLifecycle<FocusPhotoFixFragment>, ContainerSizeHelper.SizeChangeListener {

    public static final int $stable = 8;

    @NonNull2
    public final LifecycleOwner lifecycleOwner;

    @Nullable
    public SliderFocusHelper focusPresenter;

    @Nullable
    public BarVisibilityState focusState;

    /**
     * Packed IntSize of the view, zero until onSizeChanged runs.
     */
    public long componentSize = IntSize.Companion.getZero_YbymL2g();

    public FocusPhotoFixFragment(@NonNull2 LifecycleOwner lifecycleOwner) {
        super();
        // getClass() on a null reference throws NullPointerException, so this and the similar
        // calls below reject null arguments up front.
        lifecycleOwner.getClass();
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    @NonNull2
    public String getTitle() {
        // Fixed title, also passed to the tutorial screen in showTutorial.
        return "聚集";
    }

    @Override
    public void initSliderState(@NonNull2 BarVisibilityState barVisibilityState, int index, @NonNull2 AdjustSliderState2 state) {
        barVisibilityState.getClass();
        state.getClass();
        // Copied to a local so the null check and the call see the same presenter; the same
        // pattern recurs in the methods below.
        SliderFocusHelper sliderFocusHelper = focusPresenter;
        if (sliderFocusHelper != null) {
            sliderFocusHelper.initSliderState(barVisibilityState, index, state);
        }
    }

    @Override
    public void setSliderType(@NonNull2 BarVisibilityState barVisibilityState, int type) {
        barVisibilityState.getClass();
        SliderFocusHelper sliderFocusHelper = focusPresenter;
        if (sliderFocusHelper != null) {
            sliderFocusHelper.setSliderType(barVisibilityState, type);
        }
        // Slider changes can alter whether there is pending work, so the processing flag is
        // recomputed after forwarding.
        updateFocusState();
    }

    @Override
    public boolean interceptLayout(int width, int height, @NonNull2 IntRect oldRect, @NonNull2 IntRect newRect) {
        oldRect.getClass();
        newRect.getClass();
        // Always returns false, so this fragment never intercepts layout changes.
        return false;
    }

    @Override
    public void onTapToggle(@NonNull2 BarVisibilityState barVisibilityState) {
        barVisibilityState.getClass();
        SliderFocusHelper sliderFocusHelper = focusPresenter;
        if (sliderFocusHelper != null) {
            sliderFocusHelper.onTapToggle(barVisibilityState);
        }
        updateFocusState();
    }

    @Override
    public void onSliderEnabled(@NonNull2 BarVisibilityState barVisibilityState, boolean enabled, boolean fromUser) {
        barVisibilityState.getClass();
        SliderFocusHelper sliderFocusHelper = focusPresenter;
        if (sliderFocusHelper != null) {
            sliderFocusHelper.onSliderEnabled(barVisibilityState, enabled, fromUser);
        }
        updateFocusState();
    }

    @Override
    public void onSliderChanged() {
        updateFocusState();
    }

    /**
     * Target of the invalidate callback given to the presenter in createFocusState.
     */
    public static void invalidateView(FocusPhotoFixFragment fragment) {
        fragment.invalidate();
    }

    /**
     * Target of the presenter's change callback: each BitmapKeyLoader it produces is pushed as an
     * undo step, and Unit.INSTANCE is returned to satisfy a Kotlin function type.
     */
    public static Unit forwardFocusChange(FocusPhotoFixFragment fragment, BitmapKeyLoader loader) {
        loader.getClass();
        fragment.pushStep(loader);
        return Unit.INSTANCE;
    }

    @Override
    public boolean handleGesture(@NonNull2 MotionEvent event) {
        event.getClass();
        SliderFocusHelper sliderFocusHelper = focusPresenter;
        // Touches are consumed only when a presenter exists and reports that it handled the event.
        return sliderFocusHelper != null && sliderFocusHelper.onTouchEvent(event);
    }

    @Override
    public boolean canZoom() {
        return PhotoFixView.Listener.super.canZoom();
    }

    @Override
    public boolean onTap(@NonNull2 MotionEvent event) {
        event.getClass();
        // Every tap is reported as handled.
        return true;
    }

    @Override
    public boolean canScroll() {
        return PhotoFixView.Listener.super.canScroll();
    }

    @Override
    public boolean allowsPan() {
        return true;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        PhotoFixView.Listener.super.onSizeChanged(width, height);
        // IntSize packs width into the high 32 bits and height into the low 32; the mask stops a
        // negative height from sign-extending over the width. For 1080 by 1920 the value is (1080L
        // << 32) | 1920.
        componentSize = IntSize.constructor_impl(height & 0xffffffffL | (long) width << 32);
        SliderFocusHelper sliderFocusHelper = focusPresenter;
        if (sliderFocusHelper != null) {
            // Presenter bounds follow the content's display rect converted by MatrixUtils2.toRect,
            // not the raw view size.
            sliderFocusHelper.setBounds(MatrixUtils2.toRect(getImageFixContent().getDisplayRect()));
        }
    }

    @Override
    public void drawOverlay(@NonNull2 Canvas canvas) {
        canvas.getClass();
        SliderFocusHelper sliderFocusHelper = focusPresenter;
        ImageFixContent imageFixContent = getImageFixContent();
        // The presenter draws only for the edited view; when the original is shown, a comparison
        // is active, or no presenter exists, the content draws itself.
        if (sliderFocusHelper != null && !imageFixContent.isShowOriginal() && !isComparing()) {
            sliderFocusHelper.onDraw(canvas);
            return;
        }
        imageFixContent.drawContent(canvas);
    }

    @Override
    public void onDisplayHide() {
        super.onDisplayHide();
        // Leaving the display clears the undo manager's contents.
        getManager().clear();
    }

    // Each log call runs with the logger state's offset and count pinned, then restores them.
    @Override
    public void onStateChanged(boolean canUndo, boolean canRedo) {
        // Logs the new undo/redo flags, then, when nothing can be undone, checks whether the focus
        // state must fall back to manual focus.
        super.onStateChanged(canUndo, canRedo);
        LogUtils2 logger = LogUtils2.INSTANCE;
        // Offset and count are read before the active check; once active, the current values are
        // saved under the state's lock, the read values are applied for the log call, and
        // afterwards the saved values come back only if offset and count still equal the applied
        // ones, so a change made meanwhile is kept.
        int offset = logger.getState().getOffset();
        int count = logger.getState().getCount();
        if (logger.getState().isActive()) {
            int savedOffset;
            int savedCount;
            synchronized (logger.getState()) {
                savedOffset = logger.getState().getOffset();
                savedCount = logger.getState().getCount();
            }
            logger.getState().setOffset(offset);
            logger.getState().setCount(count);
            try {
                LogUtils2.log("FocusController onStateChange canUndo = " + canUndo + ", canRedo = " + canRedo);
            } catch (Throwable e) {
                // On a logging failure the same conditional restore runs before the throwable is
                // rethrown.
                synchronized (logger.getState()) {
                    LogUtils2 current = LogUtils2.INSTANCE;
                    if (current.getState().getOffset() == offset && current.getState().getCount() == count) {
                        current.getState().setOffset(savedOffset);
                        current.getState().setCount(savedCount);
                    }
                }
                throw e;
            }
            synchronized (logger.getState()) {
                if (logger.getState().getOffset() == offset && logger.getState().getCount() == count) {
                    logger.getState().setOffset(savedOffset);
                    logger.getState().setCount(savedCount);
                }
            }
        }
        if (!canUndo) {
            // Read once into a local so the logging and the eraser checks below see the same
            // object.
            BarVisibilityState state = this.focusState;
            int stateOffset = logger.getState().getOffset();
            int stateCount = logger.getState().getCount();
            if (logger.getState().isActive()) {
                int savedStateOffset;
                int savedStateCount;
                synchronized (logger.getState()) {
                    savedStateOffset = logger.getState().getOffset();
                    savedStateCount = logger.getState().getCount();
                }
                logger.getState().setOffset(stateOffset);
                logger.getState().setCount(stateCount);
                Boolean absent = null;
                try {
                    // With no focus state both flags are logged as null.
                    Boolean selected = state != null ? Boolean.valueOf(state.isEraserSelected()) : null;
                    Boolean enabled = state != null ? Boolean.valueOf(state.isEraserEnabled()) : absent;
                    LogUtils2.log("FocusController onStateChange canUndo = false, state isEraserSelected = " + selected
                            + ", state isEraserEnabled = " + enabled);
                } catch (Throwable e) {
                    synchronized (logger.getState()) {
                        LogUtils2 current = LogUtils2.INSTANCE;
                        if (current.getState().getOffset() == stateOffset && current.getState().getCount() == stateCount) {
                            current.getState().setOffset(savedStateOffset);
                            current.getState().setCount(savedStateCount);
                        }
                    }
                    throw e;
                }
                synchronized (logger.getState()) {
                    if (logger.getState().getOffset() == stateOffset && logger.getState().getCount() == stateCount) {
                        logger.getState().setOffset(savedStateOffset);
                        logger.getState().setCount(savedStateCount);
                    }
                }
            }
            if (state != null) {
                // Eraser selected but not enabled is the only case that switches to manual focus,
                // and the method returns right after.
                if (state.isEraserSelected() && !state.isEraserEnabled()) {
                    int modeOffset = logger.getState().getOffset();
                    int modeCount = logger.getState().getCount();
                    if (logger.getState().isActive()) {
                        int savedModeOffset;
                        int savedModeCount;
                        synchronized (logger.getState()) {
                            savedModeOffset = logger.getState().getOffset();
                            savedModeCount = logger.getState().getCount();
                        }
                        logger.getState().setOffset(modeOffset);
                        logger.getState().setCount(modeCount);
                        try {
                            LogUtils2.log("FocusController onStateChange canUndo = false, changeAutoFocusType to MANUAL");
                        } catch (Throwable e) {
                            synchronized (logger.getState()) {
                                LogUtils2 current = LogUtils2.INSTANCE;
                                if (current.getState().getOffset() == modeOffset && current.getState().getCount() == modeCount) {
                                    current.getState().setOffset(savedModeOffset);
                                    current.getState().setCount(savedModeCount);
                                }
                            }
                            throw e;
                        }
                        synchronized (logger.getState()) {
                            if (logger.getState().getOffset() == modeOffset && logger.getState().getCount() == modeCount) {
                                logger.getState().setOffset(savedModeOffset);
                                logger.getState().setCount(savedModeCount);
                            }
                        }
                    }
                    state.switchToManualFocus();
                    return;
                }
                // Any other state is only logged.
                int modeOffset = logger.getState().getOffset();
                int modeCount = logger.getState().getCount();
                if (logger.getState().isActive()) {
                    int savedModeOffset;
                    int savedModeCount;
                    synchronized (logger.getState()) {
                        savedModeOffset = logger.getState().getOffset();
                        savedModeCount = logger.getState().getCount();
                    }
                    logger.getState().setOffset(modeOffset);
                    logger.getState().setCount(modeCount);
                    try {
                        LogUtils2.log("FocusController onStateChange canUndo = false, but no need changeAutoFocusType");
                    } catch (Throwable e) {
                        synchronized (logger.getState()) {
                            LogUtils2 current = LogUtils2.INSTANCE;
                            if (current.getState().getOffset() == modeOffset && current.getState().getCount() == modeCount) {
                                current.getState().setOffset(savedModeOffset);
                                current.getState().setCount(savedModeCount);
                            }
                        }
                        throw e;
                    }
                    synchronized (logger.getState()) {
                        if (logger.getState().getOffset() == modeOffset && logger.getState().getCount() == modeCount) {
                            logger.getState().setOffset(savedModeOffset);
                            logger.getState().setCount(savedModeCount);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isProcessing() {
        return super.isProcessing();
    }

    @Override
    public void onRectChange(int type, @NonNull2 IntRect oldRect, @NonNull2 IntRect newRect) {
        oldRect.getClass();
        newRect.getClass();
        SliderFocusHelper sliderFocusHelper = focusPresenter;
        if (sliderFocusHelper != null) {
            sliderFocusHelper.setBounds(MatrixUtils2.toRect(newRect));
        }
    }

    @Override
    @NonNull2
    public FocusPhotoFixFragment self() {
        return this;
    }

    @Override
    @NonNull2
    public KeyedStore<FocusPhotoFixFragment> getStore(@NonNull2 String string) {
        string.getClass();
        // Each store is a StrokeEvent tagged with the key and the current processing flag; the
        // second argument is always null here.
        return new StrokeEvent<>(string, null, isProcessing());
    }

    private final void updateFocusState() {
        SliderFocusHelper sliderFocusHelper = focusPresenter;
        // A presenter reporting valid state sets processing at once, skipping the undo scan.
        if (sliderFocusHelper != null && sliderFocusHelper.hasValidState()) {
            setProcessing(true);
            return;
        }
        try {
            // Otherwise processing is true when any undo item is a BitmapKeyLoader that reports
            // ready, and false when none is, including an empty history.
            for (KeyedStore<FocusPhotoFixFragment> step : getManager().getUndoItems()) {
                BitmapKeyLoader loader;
                if (step instanceof BitmapKeyLoader) {
                    loader = (BitmapKeyLoader) step;
                } else {
                    loader = null;
                }
                if (loader != null && loader.isReady()) {
                    setProcessing(true);
                    return;
                }
            }
            setProcessing(false);
        } catch (Exception e) {
            // An exception while scanning is printed and swallowed.
            e.printStackTrace();
        }
    }

    @Nullable
    public final SliderFocusHelper getFocusPresenter() {
        return this.focusPresenter;
    }

    @Override
    public void showTutorial() {
        FragmentNewImageFixBinding binding = getBinding();
        if (binding != null) {
            SupportFragment currentFragment = binding.getImageFixFragment();
            if (currentFragment != null) {
                // Opens the tutorial from the hosting fragment, titled with getTitle(); nothing
                // happens without a binding or hosting fragment.
                currentFragment.start(TutorialDetailFragment.Factory.newInstance(null, getTitle(), false, false));
            }
        }
    }

    @Override
    public void onConfirm() {
        // Start time for the duration logged below, taken before the superclass confirm so its
        // time is included.
        long fixDuration = System.currentTimeMillis();
        super.onConfirm();
        SliderFocusHelper photoFixView = this.focusPresenter;
        // Without a presenter only the superclass confirm runs: nothing is saved, logged or
        // reported.
        if (photoFixView == null) {
            return;
        }
        getImageFixContent().saveContent(null, photoFixView.getResult());
        LogUtils2.log("FocusController", "onConfirm time " + (System.currentTimeMillis() - fixDuration));
        ImageFixDelegate.Companion.onConfirmed();
    }

    @Override
    public int getUnlockState() {
        int i;
        if (isProcessing()) {
            // -1 while processing and 1 otherwise; setProcessing calls handleUnlockRequest
            // whenever the flag changes.
            i = -1;
        } else {
            i = 1;
        }
        return i;
    }

    @Override
    public boolean isSelectable() {
        // Always reports not selectable, and isLocked below always reports unlocked.
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean canEdit() {
        return isEditable();
    }

    @Override
    public boolean handleBack() {
        // With empty undo history, back closes the step and is consumed; otherwise the processing
        // flag is refreshed before the superclass handles back.
        if (getManager().getUndoItems().isEmpty()) {
            close();
            return true;
        }
        updateFocusState();
        return super.handleBack();
    }

    @NonNull2
    public final AutoFocusSelection createFocusState() {
        BarVisibilityState focusState = new BarVisibilityState(this);
        ImageFixContent imageFixContent = getImageFixContent();
        FragmentNewImageFixBinding binding = getBinding();
        View photoFixView;
        Context context;
        // Falls back to the application context when the binding, the photo view or its context is
        // missing.
        if (binding == null || (photoFixView = binding.photoFixView) == null || (context = photoFixView.getContext()) == null) {
            context = AppUtils.getApplication();
        }
        // focusState is stored before the presenter is built from it.
        this.focusState = focusState;
        SliderFocusHelper focusPresenter = new SliderFocusHelper(this.lifecycleOwner, focusState, context, imageFixContent.getDisplayContent(),
                loader -> forwardFocusChange(this, loader), () -> invalidateView(this));
        ObservableMatrix updateFrom = focusPresenter.getMatrix();
        // The presenter's matrix starts from the content's current transform and is then installed
        // as the content's transform.
        updateFrom.set(imageFixContent.getTransform());
        imageFixContent.setTransform(updateFrom);
        focusPresenter.setBounds(MatrixUtils2.toRect(imageFixContent.getDisplayRect()));
        this.focusPresenter = focusPresenter;
        // init runs last, after both fields are assigned.
        focusState.init();
        return focusState;
    }

    @Override
    public void initialize(@NonNull2 ImageFixContent content, @NonNull2 FragmentNewImageFixBinding binding) {
        content.getClass();
        binding.getClass();
        super.initialize(content, binding);
        // Applies the view's current size at once so componentSize and the presenter bounds are
        // set without waiting for a size callback.
        onSizeChanged(binding.photoFixView.getWidth(), binding.photoFixView.getHeight());
        SliderFocusHelper photoFixView = this.focusPresenter;
        if (photoFixView != null) {
            Context context = binding.photoFixView.getContext();
            context.getClass();
            // Refreshes the presenter's strokes with the photo view's context, only when a
            // presenter exists.
            photoFixView.updateStrokes(context);
        }
    }

    @Override
    public void setProcessing(boolean isProcessing) {
        boolean wasProcessing = isProcessing();
        super.setProcessing(isProcessing);
        // handleUnlockRequest runs only on a real change of the flag, not on repeated sets of the
        // same value.
        if (wasProcessing != isProcessing()) {
            handleUnlockRequest();
        }
    }

    public final void releaseFocusState(@NonNull2 AutoFocusSelection widgetState) {
        widgetState.getClass();
        // Clears the focus state, calls copyMatrix on the content, then disposes the presenter and
        // drops it; the argument is only null-checked.
        this.focusState = null;
        getImageFixContent().copyMatrix();
        SliderFocusHelper imageFixContent = this.focusPresenter;
        if (imageFixContent != null) {
            imageFixContent.dispose();
        }
        this.focusPresenter = null;
    }
}
