/*
 * Shows a feedback form inside a white card. showFeedbackDialog and feedbackDialogUI each pass the
 * close and submit callbacks down one layer: feedbackDialogUI wraps the card in
 * WithNoRippleIndication, and the card's body holds a close icon above FeedbackUI. Tapping the
 * card anywhere outside its children clears keyboard focus. onSubmit reaches FeedbackUI unchanged.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R
import com.ralbenex.commont.feedback.FeedbackBody
import com.ralbenex.commont.feedback.FeedbackUI

@Composable
fun showFeedbackDialog(onClose: () -> Unit, onSubmit: suspend (FeedbackBody) -> Boolean) {
    feedbackDialogUI(onClose, onSubmit)
}

@Composable
fun feedbackDialogUI(onClose: () -> Unit, onSubmit: suspend (FeedbackBody) -> Boolean) {
    WithNoRippleIndication {
        feedbackDialogCard(onClose, onSubmit)
    }
}

@Composable
fun feedbackDialogCard(onClose: () -> Unit, onSubmit: suspend (FeedbackBody) -> Boolean) {
    val manager = LocalFocusManager.current
    // All six elevation states use 6dp, so the card's shadow stays the same when it is pressed,
    // focused, hovered, dragged or disabled.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        onClick = { clearFocus(manager) },
        elevation = CardDefaults.cardElevation(
            defaultElevation = 6.dp,
            pressedElevation = 6.dp,
            focusedElevation = 6.dp,
            hoveredElevation = 6.dp,
            draggedElevation = 6.dp,
            disabledElevation = 6.dp,
        )
    ) { feedbackDialogBody(onClose, onSubmit) }
}

@Composable
fun feedbackDialogBody(onClose: () -> Unit, onSubmit: suspend (FeedbackBody) -> Boolean) {
    Column {
        // close button
        Image(
            painter = painterResource(R.drawable.icon_unlock_close),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 8.dp, top = 6.dp)
                .clickable(onClick = onClose)
                .padding(10.dp)
                .size(20.dp)
        )
        FeedbackUI(
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 40.dp),
            height = 225.dp,
            submit = onSubmit
        )
    }
}

/**
 * Passing true forces focus to clear, even if the focused element would otherwise keep it.
 */
fun clearFocus(manger: FocusManager) = manger.clearFocus(true)


@Preview
@Composable
fun previewFeedbackDialogUI() = feedbackDialogUI(::doNothing) {true }
