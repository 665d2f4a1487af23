/*
 * Holds at most one tip message in Compose state, either literal text or a string resource id,
 * which is turned into text only during composition. Each show call replaces the current message,
 * and clear empties it so hasMessage becomes false.
 */
package com.ralbenex.newphotofix.ui.controller.adjust

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource

class TipPopupState {
    private val message = mutableStateOf<Message?>(null)

    sealed class Message {
        data class Resource(@StringRes val resId: Int) : Message()
        data class Text(val text: String) : Message()

        // This is composable because stringResource must read resources from the current
        // composition.
        @Composable
        fun getText(): String {
            return when (this) {
                is Text -> text
                is Resource -> stringResource(resId)
            }
        }
    }

    val messageState: Message? get() = message.value

    val hasMessage get() = message.value != null

    fun showText(text: String) {
        message.value = Message.Text(text)
    }

    fun showResource(@StringRes resId: Int) {
        message.value = Message.Resource(resId)
    }

    fun clear() {
        message.value = null
    }
}
