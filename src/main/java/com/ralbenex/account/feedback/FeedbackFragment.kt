/*
 * Renders a full-screen feedback page inside a virtual-fragment host: a white column holding a
 * title bar, the shared feedback form and a send-state tip. The form's submissions go to the
 * helper's sendFeedback. Both the top bar's back action and the tip's finish callback call pop()
 * to leave the page. Focus is cleared on background taps and again when this content leaves
 * composition.
 */
package com.ralbenex.account.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp

import com.ralbenex.account.virtualfragment.FeedbackRoute
import com.ralbenex.commont.feedback.FeedbackUI

import unnamed.FeedbackApiHelper
import unnamed.TitleTopBar
import unnamed.VirtualFragmentContent

class FeedbackFragment : VirtualFragmentContent<FeedbackRoute>() {

    /**
     * Created once with the fragment, so the form's submit and the send-state tip drawn below use
     * the same helper instance.
     */
    val viewModel = FeedbackApiHelper()

    @Composable
    override fun render(values: PaddingValues, route: FeedbackRoute) {
        // Tapping the background clears focus, which also hides the keyboard
        val local = LocalFocusManager.current
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(values)
                .clickable { local.clearFocus() },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TitleTopBar { pop() }

            FeedbackUI(
                modifier = Modifier
                    .padding(
                        top = 20.dp,
                        bottom = 58.dp
                    )
                    .fillMaxWidth(),
                route.report,
                submit = viewModel::sendFeedback
            )

            // The send-state tip is given pop() as its onFinish callback, so it can close this page
            // the same way the top bar does.
            viewModel.FeedbackSendStateTip(onFinish = {
                pop()
            })

            // Keyed on the focus manager, so onDispose runs when this content leaves composition;
            // clearFocus(true) forces focus off any field, so the keyboard does not stay up after
            // the page closes.
            DisposableEffect(local) {
                onDispose {
                    local.clearFocus(true)
                }
            }
        }
    }
}
