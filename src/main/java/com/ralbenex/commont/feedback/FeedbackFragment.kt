/*
 * Hosts a Compose feedback screen inside a fragment. newInstance packs two flags into the
 * arguments Bundle, onCreate reads them back and switches the host window's soft-input mode to
 * pan, and onDestroy puts the saved mode back. initData sets the Compose content, which lays out a
 * back icon, the feedback form and the helper's send-state tip in one column, all wrapped in
 * WithNoRippleIndication. The single FeedbackApiHelper created in initData is shared by the form's
 * submit callback and the tip. Both the back icon and the tip leave through closePage.
 */
package com.ralbenex.commont.feedback

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseComposeFragment
import unnamed.FeedbackApiHelper
import unnamed.LogUtils2
import unnamed.WithNoRippleIndication
import unnamed.divPadding
import unnamed.plusPadding
import unnamed.solidBorder
import unnamed.statusBarsVisibilityClick

class FeedbackFragment: BaseComposeFragment() {

    companion object Factory {

        const val REPORT_ARG = "report"
        const val STATUS_BARS_PADDING_ARG = "statusBarsPadding"

        /**
         * The defaults here are report = false and statusBarsPadding = true. onCreate reads a
         * missing argument as false, so a fragment built without this factory gets no status-bar
         * padding.
         */
        fun newInstance(report: Boolean = false, statusBarsPadding: Boolean = true): FeedbackFragment {
            val args = Bundle()
            args.putBoolean(REPORT_ARG, report)
            args.putBoolean(STATUS_BARS_PADDING_ARG, statusBarsPadding)
            val fragment = FeedbackFragment()
            fragment.arguments = args
            return fragment
        }
    }


    private var reportMode: Boolean = false
    private var statusBarsPaddingEnabled: Boolean = false
    /**
     * -1 means no mode was captured. onDestroy restores a mode only when onCreate found a window
     * and saved its value.
     */
    private var originalSoftInputMode: Int = -1

    /**
     * When the host is FeedbackActivity, the whole activity finishes instead of running the base
     * class's close logic.
     */
    override fun closePage() {
        val currentActivity = supportActivity
        if (currentActivity is FeedbackActivity) {
            currentActivity.finish()
            return
        }
        super.closePage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportMode = arguments?.getBoolean(REPORT_ARG) ?: false
        statusBarsPaddingEnabled = arguments?.getBoolean(STATUS_BARS_PADDING_ARG) ?: false
        // The current mode is saved before it is overridden so that onDestroy can restore it. With
        // ADJUST_PAN, the window pans rather than resizes when the keyboard opens.
        activity?.window?.let { window ->
            originalSoftInputMode = window.attributes.softInputMode
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            LogUtils2.log(originalSoftInputMode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This must run after super.onDestroy, while the activity reference is still available.
        // Without it, the pan mode would stay on the host window after this fragment is gone.
        activity?.window?.let { window ->
            if (originalSoftInputMode != -1) {
                window.setSoftInputMode(originalSoftInputMode)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val helper = FeedbackApiHelper()
        LogUtils2.log("=======================>")

        composeView.setContent {
            renderRoot(this@FeedbackFragment,helper)
        }

    }

    @Composable
    private fun renderRoot(fragment: FeedbackFragment, helper: FeedbackApiHelper) {
        WithNoRippleIndication {
            renderRootContent(fragment, helper)
        }
    }

    @Composable
    private fun renderRootContent(fragment: FeedbackFragment, helper: FeedbackApiHelper) {
        renderFeedbackContent(fragment, helper)
    }

    @Composable
    private fun renderFeedbackContent(fragment: FeedbackFragment, helper: FeedbackApiHelper) {
        val focusManager = LocalFocusManager.current
        // A click anywhere on the column force-clears focus, so tapping outside a field drops
        // focus from it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFFAFAFB))
                .let { if (fragment.statusBarsPaddingEnabled) it.statusBarsPadding() else it }
                .clickable { clearFocus(focusManager) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With padding enabled, the top offset starts at 51dp instead of 20dp, and the
            // status-bar inset passed through divPadding(2) is combined in. This comes on top of
            // the statusBarsPadding already applied to the Column.
            val paddings = if (fragment.statusBarsPaddingEnabled) {
                PaddingValues(start = 15.dp, top = 51.dp)
                    .plusPadding(WindowInsets.statusBars.asPaddingValues().divPadding(2))
            } else {
                PaddingValues(start = 15.dp, top = 20.dp)
            }


            // Modifier order matters here. The outer padding positions the icon, and size fixes
            // the 30dp circle that takes the click and gets the border. The final 5dp padding
            // insets the glyph inside that circle.
            Icon(
                painter = painterResource(id = R.drawable.icon_black_back),
                contentDescription = stringResource(R.string.describe_back),
                modifier = Modifier
                    .padding(paddings)
                    .size(30.dp)
                    .statusBarsVisibilityClick {
                        onBackPressedClick(fragment)
                    }
                    .solidBorder(
                        6.dp,
                        0.dp,
                        6.dp,
                        Color(0x0f000000),
                        Color.White,
                        CircleShape
                    )
                    .padding(5.dp)
            )

            // BoxWithConstraints exposes the available height so the form can size itself from it.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 30.dp, bottom = 40.dp)
            ) {
                renderFormBody(fragment, helper, this)
            }

            // Once the tip's callback fires, the page closes through the same closePage path as
            // the back icon.
            helper.FeedbackSendStateTip {
                closeFragment(fragment)
            }

            // This is keyed on focusManager, so focus is force-cleared when this content leaves
            // composition or the focus manager changes.
            DisposableEffect(focusManager) {
                onDispose {
                    clearFocusOnDispose(focusManager)
                }
            }
        }
    }

    @Composable
    private fun renderFormBody(
        fragment: FeedbackFragment,
        helper: FeedbackApiHelper,
        scope: BoxWithConstraintsScope
    ) {
        // The form height is whatever the box allows minus 300dp. For example, a 700dp maxHeight
        // gives the form 400dp.
        FeedbackUI(
            modifier = Modifier,
            isReport = fragment.reportMode,
            height = scope.maxHeight - 300.dp,
            submit = helper::sendFeedback
        )
    }

    private fun onBackPressedClick(fragment: FeedbackFragment) {
        // A tap judged too quick by isFastClick is dropped, so repeated taps don't call closePage
        // more than once in quick succession.
        if (BaseActivity.isFastClick()) return
        fragment.closePage()
    }

    private fun clearFocus(focusManager: FocusManager) {
        focusManager.clearFocus(force = true)
    }

    private fun clearFocusOnDispose(focusManager: FocusManager) {
        focusManager.clearFocus(force = true)
    }

    private fun closeFragment(fragment: FeedbackFragment) {
        fragment.closePage()
    }
}
