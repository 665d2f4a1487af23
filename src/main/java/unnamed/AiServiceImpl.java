/*
 * Adapts an AiApi to the AiApi2 interface by passing each call, with the caller's continuation, to
 * the wrapped service and returning its result as is. Most methods forward under the same name
 * with the same arguments. The two that return a CancelResult repackage the task id, and j and m
 * are left to the interface's own defaults.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import com.telsatec.aicore.model.AiQueueResult;
import com.telsatec.aicore.model.AiRequestBody;
import com.telsatec.aicore.model.AiResult;
import com.telsatec.aicore.model.TaskBody;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class AiServiceImpl implements AiApi2 {
    public static final int STABILITY = 8;
    
    /**
     * Set once in the constructor and never replaced; every forwarded call goes through it.
     */
    @NonNull2
    public final AiApi service;
    
    public AiServiceImpl(@NonNull2 AiApi service) {
        super();
        this.service = service;
    }
    
    @Override()
    @Nullable
    public Object a(@NonNull2 String taskId, @NonNull2 Continuation<? super Bitmap> continuation) {
        return this.service.a(taskId, continuation);
    }
    
    @Override()
    @Nullable
    public Object b(@NonNull2 String model, @NonNull2 AiRequestBody request, @NonNull2 Continuation<? super AiQueueResult> continuation) {
        return this.service.b(model, request, continuation);
    }
    
    @Override()
    @Nullable
    public Object c(@NonNull2 String model, @NonNull2 AiRequestBody request, @NonNull2 Continuation<? super AiQueueResult> continuation) {
        return this.service.c(model, request, continuation);
    }
    
    @Override()
    @Nullable
    public Object d(@NonNull2 String model, @NonNull2 AiRequestBody request, @NonNull2 Continuation<? super AiResult> continuation) {
        return this.service.d(model, request, continuation);
    }
    
    @Override()
    @Nullable
    public Object e(@NonNull2 String model, @NonNull2 AiRequestBody request, @NonNull2 Continuation<? super AiResult> continuation) {
        return this.service.e(model, request, continuation);
    }
    
    @Override()
    @Nullable
    public Object g(@NonNull2 String model, @NonNull2 String taskId, @NonNull2 Continuation<? super CancelResult> continuation) {
        // Names do not match between the two interfaces: g here reaches the service's f, and i
        // reaches its g. Each wraps the task id in a new TaskBody.
        return this.service.f(model, new TaskBody(taskId), continuation);
    }
    
    @Override()
    @Nullable
    public Object i(@NonNull2 String model, @NonNull2 String taskId, @NonNull2 Continuation<? super CancelResult> continuation) {
        return this.service.g(model, new TaskBody(taskId), continuation);
    }
    
    @Override()
    @Nullable
    public Object j(@NonNull2 String model, @NonNull2 AiRequestBody request, @NonNull2 Continuation<? super AiQueueResult> continuation) {
        // Calls AiApi2's default and not the service, so a change to that default changes this
        // method too; m below does the same.
        return AiApi2.super.j(model, request, continuation);
    }
    
    @Override()
    @Nullable
    public Object m(@NonNull2 String model, @NonNull2 AiRequestBody request, @NonNull2 Continuation<? super AiResult> continuation) {
        return AiApi2.super.m(model, request, continuation);
    }
}
