package unnamed;

import com.ralbenex.accountaervice.moudle.BaseModel;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Bridges a callback-style request into a suspended coroutine, resuming it once with the data or a
 * CodedException.
 */
public class ContinuationObserver<T extends BaseModel> extends ResultObserverBase<T> {

   @gfc
   public final CancellableContinuation<T> continuation;
   @fgc
   public Disposable upstream;
   public boolean cancelled;

   public ContinuationObserver(@gfc CancellableContinuation<? super T> continuation) {
      super();
      this.continuation = (CancellableContinuation<T>)continuation;
      // On coroutine cancellation, disposes the upstream if already subscribed and records the
      // cancel for a later subscription.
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
   public void onSubscribe(@gfc Disposable d) {
      super.onSubscribe(d);
      this.upstream = d;
      // A subscription that arrives after cancellation is disposed at once.
      if (cancelled) {
         d.dispose();
      }
   }

   @Override
   public void onFailure(@fgc Throwable error, @fgc String message, int code) {
      CodedException codedException = new CodedException(code, message, error);
      // 恢复协程并传递异常
      continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(codedException)));
   }

   @Override
   public void onSuccess(@gfc T data) {
      // 恢复协程并传递数据
      continuation.resumeWith(Result.constructor_impl(data));
   }
}
