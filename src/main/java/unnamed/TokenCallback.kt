package unnamed

import com.mobile.auth.gatewayauth.TokenResultListener
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A one-key login token listener that the login page's cancel button can dispose while it waits.
 */
interface TokenCallback : TokenResultListener, Disposable
