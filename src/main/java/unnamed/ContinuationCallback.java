/*
 * Adapts a result callback to a suspended coroutine: onResult reduces the FFmpegResult to a
 * Boolean with FFmpegResultChecker.check and resumes the stored continuation with it as a
 * successful Result.
 */
package unnamed;

import kotlin.Result;
import kotlin.coroutines.Continuation;

public final class ContinuationCallback implements OnResultListener {

    public final Continuation<Boolean> continuation;

    public ContinuationCallback(Continuation<? super Boolean> continuation) {
        this.continuation = (Continuation<Boolean>) continuation;
    }

    // 将回调结果转换为布尔值后恢复挂起的协程
    @Override
    public final void onResult(FFmpegResult cont) {
        Continuation<Boolean> continuation = this.continuation;
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(Result.constructor_impl(FFmpegResultChecker.check(cont)));
    }
}
