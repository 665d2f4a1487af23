/*
 * Binds ContinuationObserver to LoginModel results by passing the cancellable continuation
 * straight to the superclass constructor.
 */
package unnamed;

import com.ralbenex.account.moudle.LoginModel;

import kotlinx.coroutines.CancellableContinuation;

public final class LoginContinuation extends ContinuationObserver<LoginModel> {
    public LoginContinuation(@NonNull2 CancellableContinuation<? super LoginModel> cancellableContinuation) {
        super(cancellableContinuation);
    }
}
