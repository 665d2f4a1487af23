/*
 * Base for clone-tool controllers that forwards brush, mode, mirror, ring and layout callbacks to
 * a BaseCloneDrawProxy kept in four fields, all set to the constructor's argument. Most calls go
 * through getProxy, which returns currentProxy. applyChanges and revertChanges use initialProxy,
 * getPainter uses cloneProxy and setCloneMode uses delegateProxy. beginEdit and finishEdit bracket
 * an edit: they fire the optional begin and end callbacks and hold the editing flag in between.
 * Subclasses supply the tool type, availability, erase-mode listeners, start, stop and the work
 * that dispose runs through onDispose.
 */
package com.ralbenex.photoeraser.controller.clone;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

import unnamed.AdaptiveUiListener;
import unnamed.BaseCanvasView;
import unnamed.BaseStateController;
import unnamed.CloneControl;
import unnamed.ImageWrapper;
import unnamed.NonNull2;
import unnamed.PaintSource;
import unnamed.ToggleStateSource;

@StabilityInferred(parameters = 0)
public abstract class CloneDrawProxyDelegate extends BaseStateController<BaseCloneDrawProxy> implements BaseCanvasView, PaintSource, AdaptiveUiListener, CloneControl {
    public static final int STABILITY = 8;
    /**
     * Target of applyChanges and revertChanges; until something reassigns currentProxy, all four
     * proxy fields hold the same object.
     */
    public final BaseCloneDrawProxy initialProxy;
    @NonNull2
    public BaseCloneDrawProxy currentProxy;
    public final BaseCloneDrawProxy cloneProxy;
    /**
     * True from beginEdit until the next finishEdit; finishEdit checks it, so onEndEdit fires once
     * per begun edit.
     */
    public boolean editing;
    @Nullable
    public Function0<Unit> onBeginEdit;
    @Nullable
    public Function0<Unit> onEndEdit;
    public final BaseCloneDrawProxy delegateProxy;

    public CloneDrawProxyDelegate(@NonNull2 BaseCloneDrawProxy controller) {
        super();
        this.initialProxy = controller;
        this.cloneProxy = controller;
        this.delegateProxy = controller;
        this.currentProxy = controller;
    }

    @Override
    public void onRingModeChanged(int ringMode) {
        this.getProxy().setRingMode(ringMode);
    }

    /**
     * The layout changed, and with it where the image sits in the view.
     */
    @Override
    public void onAdaptiveUiValuesChanged(int value) {
        this.getProxy().refreshBounds();
    }

    @Override
    public abstract int getToolType();

    @Override
    @Nullable
    public Object revertChanges(@NonNull2 Continuation<? super Unit> continuation) {
        return this.initialProxy.revertChanges(continuation);
    }

    @Override
    @Nullable
    public Object applyChanges(@NonNull2 Continuation<? super Unit> continuation) {
        return this.initialProxy.applyChanges(continuation);
    }

    @Override
    public void clampToLimit(float tx, float ty, @NonNull2 Function2<? super Float, ? super Float, Unit> onEachValue) {
        BaseCloneDrawProxy proxy = this.getProxy();
        // An empty limit rect means no limit, and the values pass through unchanged. A non-empty
        // rect has left < right and top < bottom, which coerceIn needs, since it throws on an
        // inverted range.
        if (proxy.getLimitRect().isEmpty()) {
            onEachValue.invoke(tx, ty);
        } else {
            // With a limit of (0, 0, 100, 50), tx = 120 and ty = -5 reach onEachValue as 100 and
            // 0.
            Float xValue = RangesKt.coerceIn(tx, proxy.getLimitRect().left, proxy.getLimitRect().right);
            Float yValue = RangesKt.coerceIn(ty, proxy.getLimitRect().top, proxy.getLimitRect().bottom);
            onEachValue.invoke(xValue.floatValue(), yValue.floatValue());
        }
    }

    @Override
    public void setCloneMode(int mirrorMode) {
        this.delegateProxy.setCloneMode(mirrorMode);
    }

    @Override
    public abstract void setOnEraseModel(@Nullable Function1<? super Boolean, Unit> onEraseModel);

    @Override
    public boolean isVipUsed() {
        return this.getProxy().hasVipOperation();
    }

    @Override
    public abstract void onDispose();

    @Override
    public void selectMode(int mode) {
        this.getProxy().changeMode(mode);
    }

    @Override
    @NonNull2
    public MutableLiveData<Integer> getModeLiveData() {
        return this.getProxy().getModeState();
    }

    @Override
    public void onMirrorModeChanged(int mirrorMode) {
        this.getProxy().setMirrorMode(mirrorMode);
    }

    @Override
    public void onHardnessChanged(float hardness) {
        this.getProxy().setHardness(hardness);
    }

    @Override
    public void setOnBeginEdit(@Nullable Function0<Unit> onBeginEdit) {
        this.onBeginEdit = onBeginEdit;
    }

    @Override
    public void setOnEndEdit(@Nullable Function0<Unit> onEndEdit) {
        this.onEndEdit = onEndEdit;
    }

    @Override
    @NonNull2
    public ToggleStateSource getPainter() {
        return this.cloneProxy.getPainter();
    }

    @Override
    public abstract boolean isAvailable();

    @Override
    public void onAlphaChanged(int alpha) {
        this.getProxy().setAlpha2(alpha);
    }

    @Override
    public void onBrushSizeChanged(float brushSize) {
        this.getProxy().setBrushSize(brushSize);
    }

    @Override
    @Nullable
    public ImageWrapper composeResult(@Nullable ImageWrapper srcBitmap) {
        return this.getProxy().composeWithMaskLayer(srcBitmap);
    }

    @Override
    public final void dispose() {
        this.onDispose();
    }

    public final void finishEdit() {
        // The flag is cleared before the callback runs, so a second finishEdit, even one made from
        // inside onEndEdit, does nothing.
        if (this.editing) {
            this.editing = false;
            Function0<Unit> onEndEdit = this.onEndEdit;
            if (onEndEdit != null) {
                onEndEdit.invoke();
            }
        }
    }

    public final void beginEdit() {
        // No editing check here: every call fires onBeginEdit, and the callback runs before
        // editing is set.
        Function0<Unit> onBeginEdit = this.onBeginEdit;
        if (onBeginEdit != null) {
            onBeginEdit.invoke();
        }
        this.editing = true;
    }

    @Override
    @NonNull2
    public BaseCloneDrawProxy getProxy() {
        return this.currentProxy;
    }

    @Override
    public void setProxy(@NonNull2 BaseCloneDrawProxy proxy) {
        // Always throws; the proxy is fixed by the constructor and can only be read through
        // getProxy.
        throw new IllegalStateException("不允许修改");
    }

    @Override
    public abstract void setEraseModeListener(@Nullable Function1<? super Boolean, Unit> listener);

    @Override
    public abstract boolean isErasing();

    @Override
    public abstract void start();

    @Override
    public abstract void stop();
}
