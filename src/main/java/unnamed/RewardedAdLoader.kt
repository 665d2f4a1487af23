/*
 * Starts a rewarded ad through AdsUtils and returns a LoadRequest that hands its caller one
 * LoadResult: Cancelled, Failed with a message, or Rewarded. LoadRequestImpl is both the returned
 * handle and the RewardListener given to AdsUtils. Its AtomicInteger state goes from 0 to 1 when
 * the ad handle arrives and to 3 once a result callback is also present. Failure sets the state to
 * 2 and cancel sets it to -1. After showRewardAd accepts the request, a LoadDialog with a cancel
 * action stays up until the state first leaves 0.
 */
package unnamed

import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import com.belroro.ads.AdsUtils
import com.ralbenex.commont.dialog.LoadDialog
import java.util.concurrent.atomic.AtomicInteger

object RewardedAdLoader {
    sealed class LoadResult {
        /**
         * onLoad() is true only for Cancelled, and onShow() only for Failed.
         */
        fun onLoad(): Boolean = this is Cancelled
        fun onShow(): Boolean = this is Failed

        class Cancelled : LoadResult() {

        }

        class Failed(val message: String) : LoadResult() {

            override fun toString(): String {
                return "Failed(message='$message')"
            }
        }

        class Rewarded : LoadResult() {

        }

        fun isRewarded(): Boolean = this is Rewarded
    }

    interface LoadRequest {
        fun setResultCallback(callback: (LoadResult) -> Unit)
        fun cancel()
        fun getState(): Int
    }

    class LoadRequestImpl : LoadRequest, AdsUtils.RewardListener {
        // 0 = idle, 1 = loaded, 3 = showing, 2 = failed, -1 = cancelled
        private val state = AtomicInteger(0)
        var adHandle: AdsUtils.CancelableListener? = null
        /**
         * Only onRewardVerify sets this. deliverResult reports Rewarded only when it is true and
         * the state is not -1.
         */
        var earned = false
        private var resultCallback: ((LoadResult) -> Unit)? = null
        var errorMessage: String? = null
        private var stateListener: ((Int) -> Unit)? = null
        override fun getState(): Int = state.get()

        /**
         * A null listener detaches. If the state is already final, the listener is called once and
         * not kept. Otherwise a StateForwarder reports the current state from its constructor,
         * before it is stored, and later reports only changes.
         */
        fun setStateListener(listener: ((Int) -> Unit)?) {
            if (listener == null) {
                this.stateListener = null
                return
            }
            val finalState = getState()
            if (isFinalState(finalState)) {
                listener(finalState)
                return
            }
            this.stateListener = StateForwarder(finalState, listener)
        }


        fun setState(newState: Int) {
            state.set(newState)
        }

        override fun setResultCallback(callback: (LoadResult) -> Unit) {
            // In state 1 the request moves to 3 and completes the held handle with this callback
            // pending. In state 0 the callback waits for shouldCancel. In state -1 it gets
            // Cancelled at once, and in state 2 or 3 it gets Failed with errorMessage or a default
            // text.
            when (state.compareAndSet(1, 3)) {
                true -> {
                    resultCallback = callback
                    adHandle?.onComplete()
                }

                else -> {
                    when (state.get()) {
                        0 -> resultCallback = callback
                        -1 -> callback(LoadResult.Cancelled())
                        else -> callback(LoadResult.Failed(errorMessage ?: "未知错误"))
                    }
                }
            }
            notifyStateListener()
        }

        override fun onFail(vararg args: Any?) {
            errorMessage = args.contentToString()
            setState(2)
            notifyStateListener()
            deliverResult()
        }

        override fun onShow() {
            deliverResult()
        }

        override fun onDismiss() {
            deliverResult()
        }

        override fun onRewardVerify(vararg args: Any?) {
            earned = true
        }

        /**
         * Handled like onFail: it stores the arguments as errorMessage and sets state 2. The
         * delivered result is still Rewarded if onRewardVerify ran earlier.
         */
        override fun onRewardEarned(vararg args: Any?) {
            errorMessage = args.contentToString()
            setState(2)
            notifyStateListener()
            deliverResult()
        }

        override fun shouldCancel(adHandle: AdsUtils.CancelableListener): Boolean {
            // Only an arrival while in state 0 keeps the handle. If the request has already left
            // 0, any waiting callback is dropped. When setResultCallback already ran in state 0,
            // the handle completes here at once.
            when (state.compareAndSet(0, 1)) {
                true -> this.adHandle = adHandle
                else -> resultCallback = null
            }
            if (resultCallback != null && state.compareAndSet(
                    1,
                    3
                )
            ) {
                adHandle.onComplete()
            }
            notifyStateListener()
            return true
        }

        override fun onSkip() {
            deliverResult()
        }

        override fun cancel() {
            setState(-1)
            adHandle?.cancel()
            adHandle = null
            deliverResult()
            notifyStateListener()
        }

        /**
         * State 3 counts as final, so the state listener is released once showing starts.
         */
        fun isFinalState(state: Int): Boolean {
            return state == 2 || state == 3 || state == -1
        }

        private fun notifyStateListener() {
            val callback = getState()
            stateListener?.invoke(callback)
            if (isFinalState(callback)) {
                this.stateListener = null
            }
        }

        private fun deliverResult() {
            // The callback is cleared before it is invoked, so delivery happens only once. The
            // trailing cancel() re-enters here, finds nothing, and leaves the state at -1.
            val callback = resultCallback ?: return
            resultCallback = null
            when (getState()) {
                -1 -> callback(LoadResult.Cancelled())
                else -> when {
                    earned -> callback(LoadResult.Rewarded())
                    else -> callback(LoadResult.Failed(errorMessage ?: "未知错误"))
                }
            }
            cancel()
        }
    }

    class StateForwarder(
        private var state: Int,
        private val callback: (Int) -> Unit
    ) : (Int) -> Unit {
        init {
            callback(state)
        }

        fun update(state: Int) {
            if (this.state != state) {
                this.state = state
                callback(state)
            }
        }

        override fun invoke(p1: Int) {
            update(p1)
        }
    }

    @MainThread
    fun loadRewarded(activity: FragmentActivity): LoadRequest {
        // Reuses the activity's dialog when the activity is a StackHeadCallback with a non-null
        // dialog. Otherwise a new LoadDialog is created.
        val loader = activity as? StackHeadCallback
        val dialog = loader?.dialog ?: LoadDialog(activity)
        return loadRewardedWith(activity, dialog)
    }

    private fun onStateChanged(dialog: LoadDialog, b: LoadRequestImpl, integer: Int) {
        LogUtils2.log("showRewardedWithLoad state change $integer")
        // State 0 means the request is still waiting, so the dialog stays. Any other state
        // dismisses it.
        if (integer != 0) {
            dialog.dismiss()
        }
        b.setStateListener(null)
    }

    private fun cancelRequest(b: LoadRequestImpl) {
        b.cancel()
    }

    @MainThread
    fun loadRewardedWith(activity: FragmentActivity, dialog: LoadDialog): LoadRequest {
        val loadRequestImpl = LoadRequestImpl()
        val rewarded = AdsUtils.showRewardAd(activity, loadRequestImpl)
        if (rewarded) {
            dialog.showWithCancelAction { cancelRequest(loadRequestImpl) }
            loadRequestImpl.setStateListener { state -> onStateChanged(dialog, loadRequestImpl, state) }
        } else {
            // No dialog is shown, and the request is marked failed. A later setResultCallback
            // therefore gets Failed at once.
            loadRequestImpl.setState(2)
        }
        return loadRequestImpl
    }
}
