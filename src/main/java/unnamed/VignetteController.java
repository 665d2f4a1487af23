/*
 * Fragment-based editor for a vignette effect. The size and intensity sliders, the selected swatch
 * position and three persisted color swatches live in Compose snapshot state, while VignetteParams
 * plus feather hold the values sent to rendering. applyToRenderer derives the shader parameters
 * and starts a job on a lazily created GpuFilterPipeline; the result returns through onResult and
 * is painted in drawOverlay. Undo and redo use two stacks of TransformState snapshots, with
 * pushUndo recording the state before each edit. tryUnlock queues a VignetteOperation built from
 * the current values, and onDisplayHide clears history, saves the swatches to MMKV and releases
 * the pipeline.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.DrawableRes;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.PrimitiveSnapshotStateKt;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

import com.ralbenex.newphotofix.ImageFixDelegate;
import com.ralbenex.newphotofix.R;
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding;
import com.ralbenex.newphotofix.events.ViewDisplayEvent;
import com.ralbenex.newphotofix.ui.PhotoFixView;
import com.ralbenex.newphotofix.ui.PaletteLayoutKt;
import com.ralbenex.tutorial.TutorialDetailFragment;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.mmkv.MMKV;

import java.util.Stack;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;

import me.yokeyword.fragmentation.SupportFragment;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class VignetteController extends StatefulFragment implements ColorListener2, GpuFilterPipeline.FilterCallback, PhotoFixView.Listener, TimedControl, PaletteController, ImageFixActions {
    public static final int STABILITY = 8;

    /**
     * Size slider in percent; setSizePercent turns it into feather by dividing by 100.
     */
    @NonNull2
    public final MutableFloatState sizePercentState = PrimitiveSnapshotStateKt.mutableFloatStateOf(85.0F);
    /**
     * Intensity slider in percent; setIntensityPercent turns it into the params intensity by
     * dividing by 100.
     */
    @NonNull2
    public final MutableFloatState intensityPercentState = PrimitiveSnapshotStateKt.mutableFloatStateOf(85.0F);
    /**
     * Code stores a swatch position here rather than a color: -1 for none, 0 for the newest
     * swatch, or an index restored from history.
     */
    @NonNull2
    public final MutableIntState colorArgbState = SnapshotIntStateKt.mutableIntStateOf(-1);
    /**
     * The selection from before the last swatch tap (set by VignetteKt); applyColor records it.
     */
    public int selectedSwatchIndex = -1;
    /**
     * Newest first; every insertion removes the last entry, so the list keeps the three entries
     * loaded in the constructor, which onDisplayHide relies on.
     */
    @NonNull2
    public SnapshotStateList<Integer> colorSwatches = new SnapshotStateList<>();
    @NonNull2
    public final VignetteParams vignetteParams = new VignetteParams();
    /**
     * Fraction that applyToRenderer uses to move the inner edge toward the center; onInitialized
     * replaces this default with 0.85.
     */
    public float feather = 0.5F;
    @Nullable
    public GpuFilterPipeline renderer;
    @Nullable
    public GPUImageVignetteFilter vignetteFilter;
    @Nullable
    public ImageWrapper currentOperation;

    /**
     * Set while the eyedropper mode is active, so repeated taps on the picker tool are ignored.
     */
    public boolean colorPickerActive;
    /**
     * Finger spacing and intensity captured on the second pointer down; pinch moves are measured
     * against them.
     */
    public float startPinchDistance;
    public float startIntensity;
    /**
     * Last rounded percent (0 or 100) that triggered a haptic pulse; Integer.MIN_VALUE means none
     * has fired yet.
     */
    public int lastPinchStep = Integer.MIN_VALUE;
    /**
     * Previous single-finger position; drag moves are applied as deltas from it.
     */
    @NonNull2
    public final PointF lastTouch = new PointF();
    @Nullable
    public ColorPickerCallback colorCallback;
    @NonNull2
    public Stack<TransformState> undoStack = new Stack<>();
    @NonNull2
    public Stack<TransformState> redoStack = new Stack<>();
    /**
     * Null while the live state sits on neither stack. An undo sets it, and pushUndo clears it
     * again.
     */
    @Nullable
    public TransformState currentState;

    public VignetteController() {
        // Defaults are stored as unsigned longs; the int casts below keep the low 32 bits as the
        // ARGB value.
        long first = MMKV.defaultMMKV().decodeLong("vignette_first", 4294967295L);
        long second = MMKV.defaultMMKV().decodeLong("vignette_second", 4291611852L);
        long third = MMKV.defaultMMKV().decodeLong("vignette_third", 4288256409L);
        this.colorSwatches.add(Integer.valueOf((int) first));
        this.colorSwatches.add(Integer.valueOf((int) second));
        this.colorSwatches.add(Integer.valueOf((int) third));
    }

    /**
     * On the first undo after an edit, currentState is null. The top snapshot becomes current and
     * the live state is pushed onto redo so that redo can return to it. Example: undo=[A,B] with
     * live state L gives current=B and redo=[L]; a second undo gives current=A and redo=[L,B].
     */
    public void undo() {
        if (!isUndoable()) {
            return;
        }

        Haptics.vibrate(100L);

        if (this.currentState != null) {
            this.redoStack.push(this.currentState);
            this.currentState = this.undoStack.pop();
        } else {
            this.currentState = this.undoStack.pop();
            // Captured after the pop but before restoreState, so it is still the live state.
            this.redoStack.push(captureState());
        }
        restoreState(this.currentState);

        applyToRenderer();
        refreshUndoRedo();
    }

    /**
     * Acts only after an undo has set currentState. Continuing the undo example, redo pushes A
     * back onto undo and restores B; redo again restores L.
     */
    public void redo() {
        if (!isRedoable()) {
            return;
        }

        Haptics.vibrate(100L);

        if (this.currentState != null) {
            this.undoStack.push(this.currentState);
            this.currentState = this.redoStack.pop();
            restoreState(this.currentState);
            applyToRenderer();
        }
        refreshUndoRedo();
    }

    // The top bar (ImageFixActions) drives the vignette's own history: redo, undo, compare (the
    // original content) and help; flags A and B follow the stacks. There is no reset button.
    @Override
    public void onStart() {
        // These lifecycle-named callbacks carry the top bar actions described above.
        redo();
    }

    @Override
    public void onPause() {
        undo();
    }

    @Override
    public void onDestroyed() {
        showTutorial();
    }

    @Override
    public void onFinish(boolean vibrate) {
    }

    @Override
    public void onExit(boolean vibrate) {
        // The flag is passed on as the show-original switch for compare, followed by a redraw.
        getImageFixContent().setShowOriginal(vibrate);
        invalidate();
    }

    @Override
    public boolean canUndo() {
        // Flags A and B hold the stack state from the last isUndoable or isRedoable call, not a
        // fresh check.
        return isFlagA();
    }

    @Override
    public boolean canRedo2() {
        return isFlagB();
    }

    @Override
    public boolean hasClipContent() {
        return isFlagC();
    }

    @Override
    public boolean hasNoUndo() {
        // True when either stack held entries at the last refresh.
        return isFlagA() || isFlagB();
    }

    @Override
    public boolean isUndoEnabled() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean isPreviewing() {
        return false;
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    /**
     * Arguments follow the same order as the snapshot built in pushUndo.
     */
    public final TransformState captureState() {
        return new TransformState(this.vignetteParams, this.feather, getColorArgb(), getSizePercent(), getIntensityPercent());
    }

    /**
     * Maps the snapshot's getters back to fields: anchorY to feather, selectedIndex to the swatch
     * state, intensity to the size slider and opacity to the intensity slider. It does not
     * re-render; callers run applyToRenderer afterwards.
     */
    public final void restoreState(TransformState state) {
        if (state == null) {
            return;
        }

        VignetteUtils.applyState(this.vignetteParams, state);

        this.feather = state.getAnchorY();
        int colorIndex = state.getSelectedIndex();
        setColorArgb(colorIndex);

        float sizePct = state.getIntensity();
        setSizePercentState(sizePct);

        float intensityPct = state.getOpacity();
        setIntensityPercentState(intensityPct);
    }

    public boolean commitChanges() {
        // Sets flag C and reports its value.
        setFlagC(true);
        return isFlagC();
    }

    public void refreshUndoRedo() {
        // Called for their side effect of refreshing flags B and A from stack emptiness; the
        // returned values are ignored.
        isRedoable();
        isUndoable();
        commitChanges();
    }

    public void pushUndo() {
        LogUtils2.logDebug("ljs", "pushUndo");
        // An edit after some undos starts a new branch, so redo history is dropped and
        // currentState is reset to the live state.
        this.redoStack.clear();
        this.currentState = null;
        this.undoStack.push(new TransformState(this.vignetteParams, this.feather, getColorArgb(), getSizePercent(), getIntensityPercent()));
        refreshUndoRedo();
        LogUtils2.logDebug("ljs", "pushUndo changeUndoRedoState", getActivity());
    }

    public boolean isUndoable() {
        setFlagA(!this.undoStack.isEmpty());
        LogUtils2.logDebug("ljs", "isUndoable " + this.undoStack.size());
        return isFlagA();
    }

    public boolean isRedoable() {
        setFlagB(!this.redoStack.isEmpty());
        LogUtils2.logDebug("ljs", "isDoable " + this.redoStack.size());
        return isFlagB();
    }

    @Override
    public void showTutorial() {
        FragmentNewImageFixBinding binding = getBinding();
        if (binding == null) {
            return;
        }
        SupportFragment fragment = binding.getImageFixFragment();
        if (fragment == null) {
            return;
        }
        // Opens the tutorial screen with getSavedKey; nothing happens if the binding or host
        // fragment is gone.
        fragment.start(TutorialDetailFragment.Factory.newInstance(null, getSavedKey(), false, false));
    }

    @Override
    @NonNull2
    public String getSavedKey() {
        // Key passed to the tutorial screen to select its content.
        return "晕影";
    }

    /**
     * Static target of the lambda returned by setPaletteCallback; it unregisters the palette
     * callback.
     */
    public static Unit clearColorCallback(VignetteController vignetteController) {
        vignetteController.colorCallback = null;
        return Unit.INSTANCE;
    }

    public boolean isUpdatePending() {
        return false;
    }

    @Override
    public boolean allowsPan() {
        return true;
    }

    /**
     * Clears history and flags, resets the swatch selection and saves the first three swatches.
     * Then it destroys the pipeline and drops the cached filter and result, so the next
     * getRenderer and buildFilter create fresh ones.
     */
    @Override
    public void onDisplayHide() {
        super.onDisplayHide();
        this.undoStack.clear();
        this.redoStack.clear();
        setFlagA(false);
        setFlagB(false);
        setFlagC(false);

        setColorArgb(-1);
        MMKV.defaultMMKV().encode("vignette_first", this.colorSwatches.get(0).intValue());
        MMKV.defaultMMKV().encode("vignette_second", this.colorSwatches.get(1).intValue());
        MMKV.defaultMMKV().encode("vignette_third", this.colorSwatches.get(2).intValue());
        GpuFilterPipeline pipeline = this.renderer;
        if (pipeline != null) {
            pipeline.destroy2();
        }
        this.renderer = null;
        this.vignetteFilter = null;
        this.currentOperation = null;
    }

    public final float getSizePercent() {
        return this.sizePercentState.getFloatValue();
    }

    public final void setSizePercentState(float f) {
        this.sizePercentState.setFloatValue(f);
    }

    /**
     * Example: 60 stores feather 0.6 and re-renders right away.
     */
    public final void setSizePercent(float f) {
        setSizePercentState(f);
        this.feather = f / 100.0f;
        applyToRenderer();
    }

    public final float getIntensityPercent() {
        return this.intensityPercentState.getFloatValue();
    }

    public final void setIntensityPercentState(float f) {
        this.intensityPercentState.setFloatValue(f);
    }

    /**
     * Example: 40 sets the params intensity to 0.4 and re-renders right away.
     */
    public final void setIntensityPercent(float f) {
        setIntensityPercentState(f);
        this.vignetteParams.setIntensity(f / 100.0f);
        applyToRenderer();
    }

    public final int getColorArgb() {
        return this.colorArgbState.getIntValue();
    }

    public final void setColorArgb(int i) {
        this.colorArgbState.setIntValue(i);
    }

    public final int getSelectedSwatch() {
        return this.selectedSwatchIndex;
    }

    public final void setSelectedSwatch(int i) {
        this.selectedSwatchIndex = i;
    }

    @NonNull2
    public final SnapshotStateList<Integer> getColorSwatches() {
        return this.colorSwatches;
    }

    public final void setColorSwatches(@NonNull2 SnapshotStateList<Integer> list) {
        list.getClass();
        this.colorSwatches = list;
    }

    public final void applyToRenderer() {
        // The outer edge is floored at 0.01, so an intensity of 0 still sends a small nonzero
        // radius.
        float max = Math.max(this.vignetteParams.getIntensity(), 0.01f);
        // falloff = intensity * (1 - feather); with intensity 0.85 and feather 0.85 this gives
        // 0.1275.
        this.vignetteParams.setFalloff(this.vignetteParams.getIntensity() - (this.vignetteParams.getIntensity() * this.feather));
        // The inner edge is max * (1 - feather); with the values above it is 0.1275 and the outer
        // edge is 0.85.
        requireRenderer().setFilterHost(
                new VignetteShaderParams(
                        VignetteUtils.colorsOf(this.vignetteParams),
                        max - (this.feather * max),
                        max,
                        this.vignetteParams.getCenterX(),
                        this.vignetteParams.getCenterY()
                )
        );
        requireRenderer().startFilterJob();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        // Resets the pinch haptic tracker so the next pinch to 0 or 100 pulses again.
        this.lastPinchStep = Integer.MIN_VALUE;
        setLoading(false);
        setFlagC(true);

        // The sliders and the render values are set together so that 85 percent matches feather
        // and intensity 0.85.
        setSizePercentState(85.0F);
        setIntensityPercentState(85.0F);
        this.vignetteParams.reset();
        this.vignetteParams.setIntensity(0.85F);
        this.feather = 0.85F;
        VignetteUtils.applyColor(this.vignetteParams, -16777216);
        // The renderer must be attached to the current content before the first applyToRenderer.
        requireRenderer().attach(getImageFixContent().getDisplayContent(), this);
        applyToRenderer();
    }

    public final void applyColor(long j) {
        // Leaving picker mode lets the picker tool be tapped again.
        this.colorPickerActive = false;
        // The swatch tap has already moved the selection, so the entry records the one before it.
        int tapped = getColorArgb();
        setColorArgb(this.selectedSwatchIndex);
        pushUndo();
        setColorArgb(tapped);
        // The packed Compose color long is converted to an int ARGB before it reaches the params.
        VignetteUtils.applyColor(this.vignetteParams, android.graphics.Color.toArgb(j));
        applyToRenderer();
    }

    /**
     * Tool taps are ignored while a drag has loading set.
     */
    public final void onToolClick(@DrawableRes int i) {
        if (isLoading()) {
            return;
        }
        if (i == R.drawable.imagefix_vignette_color_picker) {
            if (this.colorPickerActive) {
                return;
            }
            this.colorPickerActive = true;
            // Picker mode clears the swatch selection before posting the display event.
            setColorArgb(-1);
            LiveEventBus.get(ViewDisplayEvent.class).post(new ViewDisplayEvent(3333, ViewDisplayEvent.NON_GL, 0));
            return;
        }
        if (i == R.drawable.imagefix_vignette_palette) {
            this.colorPickerActive = false;
            ColorPickerCallback callback = this.colorCallback;
            if (callback != null) {
                // Forwards only when a palette callback has been registered through
                // setPaletteCallback.
                PaletteLayoutKt.applyUnspecifiedColor(callback, this);
            }
        }
    }

    @Override
    public void setDeadline(long j) {
        // 16L is the packed value of an unspecified color
        if (j == 16L) {
            return;
        }
        int argb = android.graphics.Color.toArgb(j);
        // The snapshot is taken before the selection and color change, so undo returns to the
        // previous choice.
        pushUndo();
        setColorArgb(0);
        VignetteUtils.applySwatch(this.vignetteParams, argb);
        applyToRenderer();
        SnapshotStateList<Integer> snapshotStateList = this.colorSwatches;
        // Drops the oldest swatch and puts the new color first, keeping the list at three entries.
        snapshotStateList.remove(CollectionsKt.getLastIndex(snapshotStateList));
        this.colorSwatches.add(0, Integer.valueOf(argb));
    }

    @Override
    public void onResult(@Nullable ImageWrapper imageWrapper) {
        // Stores the pipeline output for drawOverlay and onUnlocked, then requests a redraw.
        this.currentOperation = imageWrapper;
        invalidate();
    }

    @Override
    public void onUnlocked() {
        super.onUnlocked();
        ImageWrapper result = this.currentOperation;
        // Logs with the captured depth and offset, then restores the previous values
        LogUtils2 logger = LogUtils2.INSTANCE;
        int depth = logger.getConfig().getDepth();
        int offset = logger.getConfig().getOffset();
        if (logger.getConfig().isEnabled()) {
            int savedDepth;
            int savedOffset;
            synchronized (logger.getConfig()) {
                savedDepth = logger.getConfig().getDepth();
                savedOffset = logger.getConfig().getOffset();
            }
            logger.getConfig().setDepth(depth);
            logger.getConfig().setOffset(offset);
            try {
                LogUtils2.logMessage("VignetteController onConfirm result", result);
            } catch (Throwable t) {
                synchronized (logger.getConfig()) {
                    LogUtils2 current = LogUtils2.INSTANCE;
                    if (current.getConfig().getDepth() == depth && current.getConfig().getOffset() == offset) {
                        current.getConfig().setDepth(savedDepth);
                        current.getConfig().setOffset(savedOffset);
                    }
                }
                throw t;
            }
            synchronized (logger.getConfig()) {
                if (logger.getConfig().getDepth() == depth && logger.getConfig().getOffset() == offset) {
                    logger.getConfig().setDepth(savedDepth);
                    logger.getConfig().setOffset(savedOffset);
                }
            }
        }
        // Only a BitmapLayer result replaces the editor content; any other result, or null, leaves
        // it unchanged.
        if (result instanceof BitmapLayer) {
            getImageFixContent().setContent(((BitmapLayer) result).getBitmap(), false);
        }
    }

    @Override
    @NonNull2
    public GPUImageFilter buildFilter(@NonNull2 FilterHost<?> filterHost) {
        // One filter instance is created lazily and reused until onDisplayHide clears it.
        GPUImageVignetteFilter vignetteFilter = this.vignetteFilter;
        if (vignetteFilter != null) {
            return vignetteFilter;
        }
        return this.vignetteFilter = new GPUImageVignetteFilter();
    }

    public final GpuFilterPipeline getRenderer() {
        GpuFilterPipeline renderer = this.renderer;
        if (renderer != null) {
            return renderer;
        }

        // The pipeline is created lazily on the activity scope and kept until onDisplayHide
        // destroys it.
        GpuFilterPipeline gpuFilterPipeline = new GpuFilterPipeline(getActivityScope());
        this.renderer = gpuFilterPipeline;
        return gpuFilterPipeline;
    }

    public final GpuFilterPipeline requireRenderer() {
        return getRenderer();
    }

    @Override
    public boolean isItemApplied() {
        // An empty undo stack means no edit has been made since the last reset.
        return !this.undoStack.isEmpty();
    }

    /**
     * Applies through the confirm path, so the unlock check stays in force.
     */
    @Override
    public void applyItem() {
        tryUnlock();
    }

    @Override
    public boolean tryUnlock() {
        // With no recorded edits, the editor asks to exit and nothing is queued.
        if (!isUndoable()) {
            onExitRequested();
            return false;
        }

        super.tryUnlock();
        // A new VignetteParams is built from the current values rather than passing the live
        // instance that later edits keep changing.
        ImageFixDelegate.Companion.getOperations().add(
                new VignetteOperation(
                        new VignetteParams(
                                this.vignetteParams.getRed(),
                                this.vignetteParams.getGreen(),
                                this.vignetteParams.getBlue(),
                                this.vignetteParams.getCenterX(),
                                this.vignetteParams.getCenterY(),
                                this.vignetteParams.getFalloff(),
                                this.vignetteParams.getIntensity()
                        )
                )
        );

        return true;
    }

    @Override
    public void reset() {
    }

    public boolean supportsTouch() {
        return false;
    }

    @Override
    public boolean isTouchEnabled() {
        return PhotoFixView.Listener.super.isTouchEnabled();
    }

    @Override
    public boolean dispatchTouch(@NonNull2 MotionEvent motionEvent) {
        return PhotoFixView.Listener.super.dispatchTouch(motionEvent);
    }

    @Override
    public boolean handleGesture(@NonNull2 MotionEvent e) {
        // Logs with the captured depth and offset, then restores the previous values
        LogUtils2 logger = LogUtils2.INSTANCE;
        int depth = logger.getConfig().getDepth();
        int offset = logger.getConfig().getOffset();
        if (logger.getConfig().isEnabled()) {
            int savedDepth;
            int savedOffset;
            synchronized (logger.getConfig()) {
                savedDepth = logger.getConfig().getDepth();
                savedOffset = logger.getConfig().getOffset();
            }
            logger.getConfig().setDepth(depth);
            logger.getConfig().setOffset(offset);
            try {
                LogUtils2.logMessage("touch", e);
            } catch (Throwable t) {
                synchronized (logger.getConfig()) {
                    LogUtils2 current = LogUtils2.INSTANCE;
                    if (current.getConfig().getDepth() == depth && current.getConfig().getOffset() == offset) {
                        current.getConfig().setDepth(savedDepth);
                        current.getConfig().setOffset(savedOffset);
                    }
                }
                throw t;
            }
            synchronized (logger.getConfig()) {
                if (logger.getConfig().getDepth() == depth && logger.getConfig().getOffset() == offset) {
                    logger.getConfig().setDepth(savedDepth);
                    logger.getConfig().setOffset(savedOffset);
                }
            }
        }

        int action = e.getAction();

        // Two or more pointers pinch to change intensity; a single pointer drags the vignette
        // center.
        if (e.getPointerCount() > 1) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    float distance = Geometry.instance.distance(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
                    // Intensity = startIntensity + (distance - startPinchDistance) / 300. Example:
                    // starting at 0.5 and spreading the fingers 150 px further apart gives 1.0.
                    this.vignetteParams.setIntensity(((distance - this.startPinchDistance) / 300.0f) + this.startIntensity);
                    if (this.vignetteParams.getIntensity() < 0.0f) {
                        this.vignetteParams.setIntensity(0.0f);
                    }
                    if (this.vignetteParams.getIntensity() > 1.0f) {
                        this.vignetteParams.setIntensity(1.0f);
                    }
                    setIntensityPercentState(this.vignetteParams.getIntensity() * 100);
                    int percent = MathKt.roundToInt(this.vignetteParams.getIntensity() * 100);
                    // Pulses once on reaching 0 or 100 percent; the same edge does not pulse again
                    // until the other edge has been reached.
                    if ((percent == 0 || percent == 100) && this.lastPinchStep != percent) {
                        this.lastPinchStep = percent;
                        Haptics.vibrate(100L);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.startPinchDistance = Geometry.instance.distance(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
                    this.startIntensity = this.vignetteParams.getIntensity();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When the second of two fingers lifts, lastTouch jumps to the remaining
                    // finger so a continuing single-finger drag does not leap.
                    if (e.getPointerCount() == 2) {
                        int actionIndex = e.getActionIndex();
                        float x = e.getX(actionIndex == 0 ? 1 : 0);
                        float y = e.getY(actionIndex == 0 ? 1 : 0);
                        this.lastTouch.set(x, y);
                        break;
                    }
                    break;
            }
        } else {
            if (action == MotionEvent.ACTION_DOWN) {
                // Loading stays set while the finger is down, which blocks tool taps; the snapshot
                // records the state before the drag.
                setLoading(true);
                pushUndo();
                this.lastTouch.x = e.getX();
                this.lastTouch.y = e.getY();
            } else if (action == MotionEvent.ACTION_UP) {
                setLoading(false);
            } else if (action == MotionEvent.ACTION_MOVE) {
                Bitmap bitmapContent = getImageFixContent().getDisplayContent();
                float width = bitmapContent.getWidth();
                float height = bitmapContent.getHeight();
                VignetteParams vignetteParams = this.vignetteParams;
                // Center moves as a fraction of the bitmap size. Example: a 100 px move on a 1000
                // px wide bitmap adds 0.1 to centerX.
                vignetteParams.setCenterX(vignetteParams.getCenterX() + ((e.getX() - this.lastTouch.x) / width));
                VignetteParams vignetteParams2 = this.vignetteParams;
                vignetteParams2.setCenterY(vignetteParams2.getCenterY() + ((e.getY() - this.lastTouch.y) / height));

                this.lastTouch.set(e.getX(), e.getY());
            } else if (action == MotionEvent.ACTION_CANCEL) {
                setLoading(false);
            }
        }
        // Every gesture event re-renders and is reported as consumed.
        applyToRenderer();
        return true;
    }

    @Override
    public void onSizeChanged(int i, int i2) {
        PhotoFixView.Listener.super.onSizeChanged(i, i2);
    }


    @Override
    public void drawOverlay(@NonNull2 Canvas canvas) {
        // The filtered result is drawn only when one exists, compare is off and isReady is false;
        // otherwise the plain content is drawn.
        if (this.currentOperation != null
                && !getImageFixContent().isShowOriginal()
                && !isReady()) {
            ImageWrapper.draw(this.currentOperation, canvas, getImageFixContent().getTransform());
        } else {
            getImageFixContent().drawContent(canvas);
        }
    }

    @Override
    @NonNull2
    public Function0<Unit> setPaletteCallback(@NonNull2 ColorPickerCallback colorPickerCallback) {
        this.colorCallback = colorPickerCallback;
        // The returned function unregisters the callback when invoked.
        return () -> clearColorCallback(this);
    }

    @Override
    public void onStartTrackingTouch(@Nullable Object obj) {
    }

    @Override
    public void onStopTrackingTouch(@Nullable Object obj) {
        this.colorPickerActive = false;
    }

    @Override
    public void onColorChanged(@Nullable Object obj, int i, boolean z) {
        // Acts only when the flag is true.
        if (z) {
            pushUndo();
            VignetteUtils.applySwatch(this.vignetteParams, i);
            applyToRenderer();
            SnapshotStateList<Integer> colorSwatches = this.colorSwatches;
            colorSwatches.remove(CollectionsKt.getLastIndex(colorSwatches));
            // The value is masked to 32 bits and its top (alpha) byte is set to all ones, so the
            // stored swatch is always opaque.
            this.colorSwatches.add(0, Integer.valueOf((int) (((long) i & 4294967295L) | 4278190080L)));
            setColorArgb(0);
        }
    }

    @Override
    public void seekTo(long j) {
    }
}
