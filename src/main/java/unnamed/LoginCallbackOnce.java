/*
 * Bridges a login callback to a suspended coroutine: onSuccess and onError each wrap their
 * arguments in a result object and resume the stored continuation. The completed flag lets only
 * the first callback resume it, since a continuation may be resumed once; later calls are logged
 * and dropped.
 */
package unnamed;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

public final class LoginCallbackOnce implements LoginManager.LoginCallback {

    @NonNull2
    public final Continuation<StableConstants> continuation;
    /**
     * Set on the first result and never cleared, so one instance serves one login attempt.
     */
    public boolean completed;

    private final void setResult(StableConstants result) {
        if (this.completed) {
            Logger3.e("test_", "LoginListener 已经完成，忽略重复回调");
            return;
        }
        this.completed = true;
        Continuation<StableConstants> continuation = this.continuation;
        Result.Companion companion = Result.Companion;
        // A successful Result is the value itself on the JVM, so it is passed as it is.
        continuation.resumeWith(result);
    }

    public LoginCallbackOnce(@NonNull2 Continuation<? super StableConstants> continuation) {
        continuation.getClass();
        // The cast narrows the wildcard so resumeWith can accept a StableConstants result.
        this.continuation = (Continuation<StableConstants>) continuation;
    }

    @Override
    public void onSuccess(int code, @NonNull2 LoginManager.LoginProvider provider, @NonNull2 String token, @NonNull2 String openId, @Nullable String username, @Nullable String avatar, @NonNull2 Object... args) {
        provider.getClass();
        token.getClass();
        openId.getClass();
        args.getClass();
        setResult(new LoginSuccess(code, token, openId, username, avatar, args));
    }

    @Override
    public void onError(int code, int platform, @NonNull2 String error, @NonNull2 Object... args) {
        error.getClass();
        args.getClass();
        setResult(new LoginFailed(code, platform, error, args));
    }
}
