/*
 * Implements AiApi by handing each call to the AiRemoteSource given at construction, except
 * enqueueRequest and processRequest, which run AiApi's own default bodies. Every method takes a
 * Kotlin Continuation and returns Object, so each one returns either the source's result or the
 * coroutine suspension marker, unchanged. The two cancel methods differ from the rest only in
 * wrapping the raw JSON string in a TaskBody before forwarding. No state is held beyond the source
 * reference, so calls need no particular order.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import com.telsatec.aicore.model.AiQueueResult;
import com.telsatec.aicore.model.AiRequestBody;
import com.telsatec.aicore.model.AiResult;
import com.telsatec.aicore.model.TaskBody;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 簡單委派呼叫 AiRemoteSource 的服務實作。
 */
@StabilityInferred(parameters = 0)
public final class AiServiceDelegate implements AiApi {

    public static final int $stable = 8;

    /**
     * The only collaborator; every forwarded call goes through it, so it must be non-null from
     * construction on.
     */
    @NotNull
    public final AiRemoteSource source;

    public AiServiceDelegate(@NotNull AiRemoteSource source) {
        this.source = source;
    }

    @Override
    @Nullable
    public Object loadBitmap(@NotNull String src, @NotNull Continuation<? super Bitmap> $completion) {
        return source.loadBitmap(src, $completion);
    }

    @Override
    @Nullable
    public Object enqueue(@NotNull String path, @NotNull AiRequestBody body, @NotNull Continuation<? super AiQueueResult> $completion) {
        return source.enqueue(path, body, $completion);
    }

    @Override
    @Nullable
    public Object enqueueTask(@NotNull String path, @NotNull AiRequestBody body, @NotNull Continuation<? super AiQueueResult> $completion) {
        return source.enqueueTask(path, body, $completion);
    }

    @Override
    @Nullable
    public Object process(@NotNull String path, @NotNull AiRequestBody body, @NotNull Continuation<? super AiResult> $completion) {
        return source.process(path, body, $completion);
    }

    @Override
    @Nullable
    public Object processTask(@NotNull String path, @NotNull AiRequestBody body, @NotNull Continuation<? super AiResult> $completion) {
        return source.processTask(path, body, $completion);
    }

    @Override
    @Nullable
    public Object cancel(@NotNull String path, @NotNull String jsonBody, @NotNull Continuation<? super CancelResult> $completion) {
        // The caller passes cancel parameters as a JSON string, and the source expects them
        // wrapped in a TaskBody.
        return source.cancel(path, new TaskBody(jsonBody), $completion);
    }

    @Override
    @Nullable
    public Object cancelTask(@NotNull String path, @NotNull String jsonBody, @NotNull Continuation<? super CancelResult> $completion) {
        return source.cancelTask(path, new TaskBody(jsonBody), $completion);
    }

    @Override
    @Nullable
    public Object enqueueRequest(@NotNull String path, @NotNull AiRequestBody body, @NotNull Continuation<? super AiQueueResult> $completion) {
        // Not forwarded to the source; this runs the AiApi interface's default body with the same
        // arguments.
        return AiApi.super.enqueueRequest(path, body, $completion);
    }

    @Override
    @Nullable
    public Object processRequest(@NotNull String path, @NotNull AiRequestBody body, @NotNull Continuation<? super AiResult> $completion) {
        return AiApi.super.processRequest(path, body, $completion);
    }

}
