/*
 * Shows one tutorial's detail screen inside a fragment and launches that tutorial when the user
 * asks. The factory packs four options into the arguments bundle, onCreateView unpacks them and
 * hosts a Compose tree, and the composable loads the matching tutorial row from the local database
 * off the main thread before rendering it. The start button runs startTutorial, which gates two
 * specific base signs behind membership and all others behind login, then pops this fragment,
 * closes an open tutorial dialog and asks the router to jump to the tutorial. startWithCallback
 * applies the same gate but hands success to a caller-supplied callback instead of navigating.
 */
package com.ralbenex.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.feedback.FeedbackFragment
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.tutorial.dialog.TutorialDetailDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment
import unnamed.LogUtils2
import unnamed.PermissionRequester2
import unnamed.Router
import unnamed.TutorialDetailMain
import unnamed.VipManager
import unnamed.WithNoRippleIndicationAndLtr

class TutorialDetailFragment : SupportFragment() {

    /**
     * Build instances through newInstance so that onCreateView finds its four argument keys; null
     * strings are stored as null and omitted flags default to false.
     */
    companion object Factory {
        fun newInstance(
            sign: String? = null,
            baseSign: String? = null,
            needStartNow: Boolean = false,
            ifBlackMode: Boolean = false
        ): TutorialDetailFragment {
            val bundle = Bundle().apply {
                putString("sign", sign)
                putString("baseSign", baseSign)
                putBoolean("needStartNow", needStartNow)
                putBoolean("ifBlackMode", ifBlackMode)
            }

            return TutorialDetailFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Returns null when the host is not a BaseActivity, which runWithLoginCheck turns into a
     * silent no-op.
     */
    private fun getBaseActivity(): BaseActivity<*>? {
        return _mActivity as? BaseActivity<*>
    }

    /**
     * If no BaseActivity is available the callback is never invoked, so the caller's success path
     * simply does not run. With the default needLogin of true the requester's requireLogin path is
     * used, and with false its checkLogin path; both report the outcome through callback.
     */
    private fun runWithLoginCheck(
        needLogin: Boolean = true,
        callback: (Boolean) -> Unit
    ) {
        val activity = getBaseActivity() ?: return
        if (needLogin) {
            PermissionRequester2.requireLogin(activity, callback)
        } else {
            PermissionRequester2.checkLogin(activity, callback)
        }
    }

    @Composable
    fun TutorialDetailContent(
        sign: String?,
        baseSign: String?,
        needStartNow: Boolean,
        ifBlackMode: Boolean
    ) {
        val context = LocalContext.current

        // produceState starts at null and restarts this loader whenever sign or baseSign changes,
        // so nothing is drawn until the lookup finishes.
        val bean by produceState<TutorialAllBean?>(
            initialValue = null,
            sign,
            baseSign
        ) {
            value = try {
                // The database is read on the IO dispatcher so the composition's main thread is
                // not blocked.
                withContext(Dispatchers.IO) {
                    // sign wins over baseSign. With sign "a" and baseSign "b", only rows whose
                    // sign is "a" are considered, and a miss yields null with no fallback to
                    // baseSign. The whole table is read and filtered in memory, and the first
                    // match is taken.
                    when {
                        sign != null -> {
                            TelsaTecDatabase.getDatabase(context)
                                .getTutorialDao()
                                .getAll().firstOrNull { it.sign == sign }
                        }

                        baseSign != null -> {
                            TelsaTecDatabase.getDatabase(context)
                                .getTutorialDao()
                                .getAll().firstOrNull { it.baseSign == baseSign }
                        }

                        else -> null
                    }
                }
            } catch (e: Exception) {
                // Log with the current stack settings, then restore the previous ones
                val depth = LogUtils2.config().getStackDepth()
                val offset = LogUtils2.config().getStackOffset()
                // The save and restore runs only when logging is enabled; otherwise the exception
                // goes unlogged and the state still becomes null.
                if (LogUtils2.config().isEnabled()) {
                    var savedDepth = 0
                    var savedOffset = 0
                    synchronized(LogUtils2.config()) {
                        savedDepth = LogUtils2.config().getStackDepth()
                        savedOffset = LogUtils2.config().getStackOffset()
                    }
                    LogUtils2.config().setStackDepth(depth)
                    LogUtils2.config().setStackOffset(offset)
                    try {
                        LogUtils2.logException("TutorialDetailFragment", "Failed to load tutorial data", e)
                    } finally {
                        synchronized(LogUtils2.config()) {
                            // The previous settings are put back only if nothing else changed
                            // depth or offset while the log call ran, so a concurrent change is
                            // left in place.
                            if (LogUtils2.config().getStackDepth() == depth &&
                                LogUtils2.config().getStackOffset() == offset
                            ) {
                                LogUtils2.config().setStackDepth(savedDepth)
                                LogUtils2.config().setStackOffset(savedOffset)
                            }
                        }
                    }
                }
                // Any failure leaves the bean null, which renders an empty screen.
                null
            }
        }

        // A null bean, whether still loading, unmatched or failed, renders nothing. The fixed 46dp
        // top padding and the non-full-screen mode are passed unchanged.
        bean?.let { tutorialBean ->
            TutorialDetailMain(
                isFullScreen = false,
                values = PaddingValues(top = 46.dp),
                bean = tutorialBean,
                onBackClick = {
                    pop()
                },
                showStartButton = needStartNow,
                isDarkMode = ifBlackMode,
                onStartClick = {
                    startTutorial(
                        bean = tutorialBean,
                        sign = sign,
                        baseSign = baseSign
                    )
                },
                onFeedbackClick = {
                    openFeedback()
                }
            )
        }
    }

    fun openFeedback() {
        // isFastClick guards against repeated taps pushing several feedback fragments onto the
        // stack.
        if (BaseActivity.isFastClick()) return
        start(FeedbackFragment.newInstance())
    }

    /**
     * Navigation happens only after the gate passes, and each passing branch does the same three
     * steps in order: pop this fragment, close the dialog, then call the router.
     */
    fun startTutorial(
        bean: TutorialAllBean,
        sign: String?,
        baseSign: String?
    ) {
        // Log with the current stack settings, then restore the previous ones
        val depth = LogUtils2.config().getStackDepth()
        val offset = LogUtils2.config().getStackOffset()
        if (LogUtils2.config().isEnabled()) {
            var savedDepth = 0
            var savedOffset = 0
            synchronized(LogUtils2.config()) {
                savedDepth = LogUtils2.config().getStackDepth()
                savedOffset = LogUtils2.config().getStackOffset()
            }
            LogUtils2.config().setStackDepth(depth)
            LogUtils2.config().setStackOffset(offset)
            try {
                LogUtils2.logMessage(
                    "TutorialDetailFragment",
                    "startNow: baseSign = ${bean.baseSign}"
                )
            } finally {
                synchronized(LogUtils2.config()) {
                    if (LogUtils2.config().getStackDepth() == depth &&
                        LogUtils2.config().getStackOffset() == offset
                    ) {
                        LogUtils2.config().setStackDepth(savedDepth)
                        LogUtils2.config().setStackOffset(savedOffset)
                    }
                }
            }
        }

        // The branch keys on the loaded bean's baseSign, not on the arguments. The two listed
        // values need membership, and every other value needs only login.
        when (bean.baseSign) {
            "MainFeatureRemoveMosaic",
            "AI人脸去模糊",
            -> {
                val membershipChecker = VipManager.getInstance()
                val activity = _mActivity
                // A member proceeds at once. Otherwise isAllowed runs in a coroutine on the
                // hosting activity's lifecycle scope, and a false result does nothing, leaving
                // this screen open.
                if (membershipChecker.isVip()) {
                    pop()

                    // The dialog is closed only when the fragment was opened by sign, and it is
                    // identified by the bean's baseSign rather than by sign.
                    sign?.let {
                        TutorialDetailDialog.closeDialog(bean.baseSign)
                    }

                    // The router receives sign when present, else baseSign. For example, sign "s1"
                    // with baseSign "b1" sends "s1" under the tutorial_base_sign key.
                    Router
                        .builder()
                        .module("Main")
                        .action("tutorialJump")
                        .param("tutorial_base_sign", sign ?: baseSign)
                        .build()
                        .call()
                } else {
                    activity.lifecycleScope.launch {
                        val isVip = membershipChecker.isAllowed(activity)

                        if (isVip) {
                            pop()
                            sign?.let {
                                TutorialDetailDialog.closeDialog(bean.baseSign)
                            }

                            Router
                                .builder()
                                .module("Main")
                                .action("tutorialJump")
                                .param("tutorial_base_sign", sign ?: baseSign)
                                .build()
                                .call()
                        }
                    }
                }
            }

            else -> {
                // Uses the default needLogin of true. If the user is not logged in, or the host is
                // not a BaseActivity, nothing happens.
                runWithLoginCheck { isLoggedIn ->
                    if (isLoggedIn) {
                        pop()
                        sign?.let {
                            TutorialDetailDialog.closeDialog(bean.baseSign)
                        }

                        Router
                            .builder()
                            .module("Main")
                            .action("tutorialJump")
                            .param("tutorial_base_sign", sign ?: baseSign)
                            .build()
                            .call()
                    }
                }
            }
        }
    }

    /**
     * Unlike startTutorial, this gates on the sign argument itself rather than on a loaded bean,
     * and it does no navigation. On success it only invokes callback, which may run later from the
     * coroutine.
     */
    fun startWithCallback(
        sign: String?,
        callback: () -> Unit
    ) {
        // Log with the current stack settings, then restore the previous ones
        val depth = LogUtils2.config().getStackDepth()
        val offset = LogUtils2.config().getStackOffset()
        if (LogUtils2.config().isEnabled()) {
            var savedDepth = 0
            var savedOffset = 0
            synchronized(LogUtils2.config()) {
                savedDepth = LogUtils2.config().getStackDepth()
                savedOffset = LogUtils2.config().getStackOffset()
            }
            LogUtils2.config().setStackDepth(depth)
            LogUtils2.config().setStackOffset(offset)
            try {
                LogUtils2.logMessage("TutorialDetailFragment", "startNow: baseSign = $sign")
            } finally {
                synchronized(LogUtils2.config()) {
                    if (LogUtils2.config().getStackDepth() == depth &&
                        LogUtils2.config().getStackOffset() == offset
                    ) {
                        LogUtils2.config().setStackDepth(savedDepth)
                        LogUtils2.config().setStackOffset(savedOffset)
                    }
                }
            }
        }

        when (sign) {
            "MainFeatureRemoveMosaic",
            "AI人脸去模糊",
            -> {
                val membershipChecker = VipManager.getInstance()
                val activity = _mActivity

                // As in startTutorial, a non-member who is then refused by isAllowed never gets
                // the callback.
                if (membershipChecker.isVip()) {
                    callback()
                } else {
                    activity.lifecycleScope.launch {
                        val isVip = membershipChecker.isAllowed(activity)
                        if (isVip) {
                            callback()
                        }
                    }
                }
            }

            else -> {
                runWithLoginCheck { isLoggedIn ->
                    if (isLoggedIn) {
                        callback()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Missing arguments give null signs and false flags. getBoolean already returns false for
        // absent keys, and the elvis covers a null bundle.
        val sign = arguments?.getString("sign")
        val baseSign = arguments?.getString("baseSign")
        val isShow = arguments?.getBoolean("needStartNow") ?: false
        val ifBlackMode = arguments?.getBoolean("ifBlackMode") ?: false

        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, which ties
            // it to the fragment's view rather than to the fragment instance.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            setContent {
                WithNoRippleIndicationAndLtr {
                    TutorialDetailContent(
                        sign = sign,
                        baseSign = baseSign,
                        needStartNow = isShow,
                        ifBlackMode = ifBlackMode
                    )
                }
            }
        }
    }

}
