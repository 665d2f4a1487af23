/*
 * Base for requests that launch another screen and turn its ActivityResult into a typed RESULT for
 * listeners. Subclasses supply parseResult. onResult sends a cancel code, missing data or a null
 * parse to the cancel callback, and sends anything else to the success callback. launch hands the
 * request to the config's launcher at most once per instance.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.annotation.MainThread;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.util.Consumer;

@StabilityInferred(parameters = 0)
public abstract class ActivityResultRequest<T extends ActivityResultRequest<T, RESULT>, RESULT>
extends AlbumBuilder<T> {
    public static final int stableBits = 8;
    @Nullable
    public Consumer<RESULT> successCallback;
    @Nullable
    public Runnable cancelCallback;
    public boolean launched;

    public ActivityResultRequest(@NonNull AlbumBuilder<?> builder) {
        super(builder);
    }

    @Override
    public void onResult(@NonNull ActivityResult activityResult) {
        activityResult.getClass();
        // Code 0 is Activity.RESULT_CANCELED. That code or an absent Intent counts as a cancel,
        // and parseResult is never called for it.
        if (activityResult.getResultCode() == 0 || activityResult.getData() == null) {
            Runnable runnable = this.cancelCallback;
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        Intent intent = activityResult.getData();
        intent.getClass();
        RESULT rESULT = this.parseResult(intent);
        // A subclass reports an unusable Intent by returning null, which is handled exactly like a
        // cancel.
        if (rESULT == null) {
            Runnable runnable = this.cancelCallback;
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        Consumer<RESULT> consumer = this.successCallback;
        if (consumer != null) {
            consumer.accept(rESULT);
        }
    }

    @Nullable
    public abstract RESULT parseResult(@NonNull Intent intent);

    @NonNull
    public final T withCancelListener(@NonNull Runnable runnable) {
        runnable.getClass();
        AlbumBuilder albumBuilder = AlbumBuilder.copyOf(this);
        this.cancelCallback = runnable;
        return (T) albumBuilder;
    }

    @NonNull
    public final T withResultListener(@NonNull Consumer<RESULT> consumer) {
        consumer.getClass();
        AlbumBuilder albumBuilder = AlbumBuilder.copyOf(this);
        this.successCallback = consumer;
        return (T) albumBuilder;
    }

    @MainThread
    public void launch() {
        // The launched flag turns repeated calls into no-ops, so one instance launches at most
        // once.
        if (this.launched) {
            return;
        }
        this.launched = true;
        this.getConfig().launch(this);
    }
}
