/*
 * Turns the success and failure callbacks of ResultObserverBase into the resumption of a coroutine
 * continuation. Success resumes with the data, and failure resumes with a CodedException built
 * from the code, message and cause. Cancelling the coroutine disposes the upstream subscription,
 * whether it is already stored or arrives later.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.accountaervice.moudle.BaseModel;

import io.reactivex.rxjava3.disposables.Disposable;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;

public class ContinuationObserver<T extends BaseModel> extends ResultObserverBase<T> {

   @NonNull
   public final CancellableContinuation<T> continuation;
   @Nullable
   public Disposable upstream;
   public boolean cancelled;

   public ContinuationObserver(@NonNull CancellableContinuation<? super T> continuation) {
      super();
      this.continuation = (CancellableContinuation<T>)continuation;
      // On cancellation the flag is set first, so an onSubscribe that comes after it sees it and
      // disposes the new subscription at once.
      continuation.invokeOnCancellation(cause -> {
         this.cancelled = true;
         Disposable disposable = this.upstream;
         if (disposable != null) {
            disposable.dispose();
         }
         this.upstream = null;
         return Unit.INSTANCE;
      });
   }

   @Override
   public void onSubscribe(@NonNull Disposable d) {
      super.onSubscribe(d);
      this.upstream = d;
      // Covers a coroutine that was cancelled before the subscription arrived, when the handler
      // had no upstream to dispose.
      if (cancelled) {
         d.dispose();
      }
   }

   @Override
   public void onFailure(@Nullable Throwable error, @Nullable String message, int code) {
      // The failure's code, message and cause are packed into one exception, so the suspended
      // caller gets them as a thrown error.
      CodedException codedException = new CodedException(code, message, error);
      // 恢复协程并传递异常
      continuation.resumeWith(ResultKt.createFailure(codedException));
   }

   @Override
   public void onSuccess(@NonNull T data) {
      // 恢复协程并传递数据
      continuation.resumeWith(data);
   }
}
