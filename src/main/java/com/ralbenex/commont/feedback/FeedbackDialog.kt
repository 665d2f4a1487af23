/*
 * Bottom sheet that hosts the feedback form. One remembered FeedbackApiHelper takes submissions
 * from showFeedbackDialog and also renders FeedbackSendStateTip, which is handed dismiss as its
 * callback.
 */
package com.ralbenex.commont.feedback

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import unnamed.FeedbackApiHelper
import unnamed.showFeedbackDialog

class FeedbackDialog : ComposeBottomSheetFragment() {
    @Composable
    override fun Content() {
        // remember keeps the same helper across recompositions, so the submit handler and the
        // state tip share one instance.
        val feedback = remember { FeedbackApiHelper() }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 添加一个占位符，将内容推到底部
            Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
            // Closing the form only dismisses the sheet. Submitting goes straight to the helper's
            // sendFeedback.
            showFeedbackDialog(
                onClose = {
                    dismiss()
                },
                onSubmit = feedback::sendFeedback,
            )
        }
        // This sits outside the Column, so the Column's arrangement does not position it.
        feedback.FeedbackSendStateTip {
            dismiss()
        }
    }
}
