/*
 * Collects a bitmap supplier, a scale supplier and six callbacks in mutable fields, then build()
 * packs them into an ObjectSelectorCallbacks and an ObjectSelectorConfig and passes that config to
 * a new AdjustController. Every field except bitmap starts with a default: the scale supplier
 * returns 1.0 and each callback does nothing. Each setter replaces one field and returns the
 * builder, so calls can be chained in any order. build reads the fields as they are at the moment
 * it is called, so one builder can produce several controllers.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.detection.DetectionOutline;
import com.ralbenex.newphotofix.ui.controller.adjust.AdjustController;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class AdjustControllerBuilder {
    public static final int $stable = 8;
    @Nullable
    public Function0<Bitmap> bitmap;
    @NonNull2
    public Function0<Float> threshold = () -> 1.0F;
    @NonNull2
    public Function0<Unit> onStart = () -> Unit.INSTANCE;
    @NonNull2
    public Function1<? super List<DetectionOutline>, Unit> onResults = results -> Unit.INSTANCE;
    @NonNull2
    public Function1<? super Throwable, Unit> onError = error -> Unit.INSTANCE;
    @NonNull2
    public Function1<? super Boolean, Unit> onToggle = toggled -> Unit.INSTANCE;
    @NonNull2
    public Function2<? super DetectionOutline, ? super Boolean, Unit> onDetection = (outline, selected) -> Unit.INSTANCE;
    @NonNull2
    public Function0<Unit> onDismiss = () -> Unit.INSTANCE;
    
    public AdjustControllerBuilder() {
        super();
    }
    
    @NonNull2
    public final AdjustController build() {
        // The callbacks constructor is positional, and onStart and onDismiss share the type
        // Function0<Unit>, so swapping them would still compile but send each callback to the
        // other's slot.
        ObjectSelectorCallbacks callbacks = new ObjectSelectorCallbacks(onStart, onResults, onError, onToggle, onDetection, onDismiss);
        ObjectSelectorConfig config = new ObjectSelectorConfig(bitmap, threshold, callbacks);
        return new AdjustController(config);
    }
    
    @NonNull2
    public final AdjustControllerBuilder setScaleProvider(@NonNull2 Function0<Float> threshold) {
        this.threshold = threshold;
        return this;
    }
    
    @NonNull2
    public final AdjustControllerBuilder setBitmapProvider(@Nullable Function0<Bitmap> bitmap) {
        this.bitmap = bitmap;
        return this;
    }
    
    /**
     * Stores the callback in onDismiss, which goes into the last slot of ObjectSelectorCallbacks.
     */
    @NonNull2
    public final AdjustControllerBuilder setOnInvalidate(@NonNull2 Function0<Unit> onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }
    
    /**
     * Stores the callback in onToggle, which receives a Boolean.
     */
    @NonNull2
    public final AdjustControllerBuilder setOnLoading(@NonNull2 Function1<? super Boolean, Unit> onToggle) {
        this.onToggle = onToggle;
        return this;
    }
    
    @NonNull2
    public final AdjustControllerBuilder setOnDetectError(@NonNull2 Function1<? super Throwable, Unit> onError) {
        this.onError = onError;
        return this;
    }
    
    @NonNull2
    public final AdjustControllerBuilder setOnDetectSuccess(@NonNull2 Function1<? super List<DetectionOutline>, Unit> results) {
        this.onResults = results;
        return this;
    }
    
    /**
     * Stores the callback in onStart, the first argument passed to ObjectSelectorCallbacks.
     */
    @NonNull2
    public final AdjustControllerBuilder setOnDetectEmpty(@NonNull2 Function0<Unit> onStart) {
        this.onStart = onStart;
        return this;
    }
    
    @NonNull2
    public final AdjustControllerBuilder setOnOutlineSelected(@NonNull2 Function2<? super DetectionOutline, ? super Boolean, Unit> onDetection) {
        this.onDetection = onDetection;
        return this;
    }
}
