/*
 * Holds three makeup controllers, lipstick, blush and freckle, selected by mode 0, 1 or 2. All
 * three share one PreviewControllerFactory, built from the coroutine scope, surface helper and
 * bitmap processor, and one LabelProvider. Each reports value changes through the same onUpdate
 * callback. Each controller is created lazily on first access through its getter. getEngine picks
 * a controller by mode, and applyConfig restores all three from one MakeupConfig.
 */
package com.ralbenex.bodybeautify.controller.makeup;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

import unnamed.BitmapProcessor;
import unnamed.BlushController;
import unnamed.FreckleController;
import unnamed.LabelProvider;
import unnamed.Logger;
import unnamed.LipstickController;
import unnamed.NonNull2;
import unnamed.PreviewControllerFactory;

public final class MakeupEngineHolder {
    /**
     * Set as the value-changed listener on every controller, so a change in any of them runs this
     * same callback.
     */
    @NonNull2
    public final Function0<Unit> onUpdate;
    @NonNull2
    public final LabelProvider paramStore;
    /**
     * Shared by all three controllers, and created in the constructor before any controller
     * exists.
     */
    @NonNull2
    public final PreviewControllerFactory glRenderer;
    /**
     * Each of these Kotlin lazies runs its factory once, on the first getValue call.
     */
    @NonNull2
    public final Lazy engineForMode0;
    @NonNull2
    public final Lazy engineForMode1;
    @NonNull2
    public final Lazy engineForMode2;

    public MakeupEngineHolder(@NonNull2 CoroutineScope scope, @NonNull2 Lazy<OffScreenGLSurfaceHelper> surfaceHelper, @NonNull2 Lazy<? extends BitmapProcessor> processorLazy, @NonNull2 Function0<Unit> onUpdate) {
        this.onUpdate = onUpdate;
        this.glRenderer = new PreviewControllerFactory(scope, surfaceHelper, processorLazy);
        this.paramStore = new LabelProvider();
        this.engineForMode0 = LazyKt.lazy(() -> createEngineForMode0(this));
        this.engineForMode1 = LazyKt.lazy(() -> createEngineForMode1(this));
        this.engineForMode2 = LazyKt.lazy(() -> createEngineForMode2(this));
    }

    /**
     * Builds the mode-0 controller on the shared renderer and parameter store and hooks it to
     * onUpdate; the other two factories do the same for their own types.
     */
    public static final LipstickController createEngineForMode0(MakeupEngineHolder makeupEngineHolder) {
        LipstickController lipstickController = new LipstickController(makeupEngineHolder.glRenderer, makeupEngineHolder.paramStore);
        lipstickController.setValueChangedListener(makeupEngineHolder.onUpdate);
        return lipstickController;
    }

    public static final BlushController createEngineForMode1(MakeupEngineHolder makeupEngineHolder) {
        BlushController blushController = new BlushController(makeupEngineHolder.glRenderer, makeupEngineHolder.paramStore);
        blushController.setValueChangedListener(makeupEngineHolder.onUpdate);
        return blushController;
    }

    public static final FreckleController createEngineForMode2(MakeupEngineHolder makeupEngineHolder) {
        FreckleController freckleController = new FreckleController(makeupEngineHolder.glRenderer, makeupEngineHolder.paramStore);
        freckleController.setValueChangedListener(makeupEngineHolder.onUpdate);
        return freckleController;
    }

    @NonNull2
    public final LipstickController getEngineForMode0() {
        // The cast matches the factory given to engineForMode0 in the constructor.
        return (LipstickController) engineForMode0.getValue();
    }

    @NonNull2
    public final BlushController getEngineForMode1() {
        return (BlushController) engineForMode1.getValue();
    }

    @NonNull2
    public final FreckleController getEngineForMode2() {
        return (FreckleController) engineForMode2.getValue();
    }

    @NonNull2
    public final MakeupState.MakeupController2 getEngine(int i) {
        // Mode 0 is lipstick, 1 is blush and 2 is freckle. Any other mode is logged and returns
        // null.
        if (i == 0) {
            return getEngineForMode0();
        } else {
            if (i == 1) {
                return getEngineForMode1();
            }
            if (i == 2) {
                return getEngineForMode2();
            } else {
                Logger.log("Invalid makeup mode: ", i);
                return null;
            }
        }
    }

    public final void applyConfig(@NonNull2 MakeupConfig config) {
        // Calling all three getters creates any controller not yet built, so every one is restored
        // from the config even if it was never used.
        getEngineForMode0().restoreFromConfig(config);
        getEngineForMode1().restoreFromConfig(config);
        getEngineForMode2().restoreFromConfig(config);
    }
}
