/*
 * Renders a search row made of a text field bound to state.queryState and, while the animation is
 * active or its frame is non-zero, a Cancel button. The field can only take focus once
 * state.isSearchFocused is true. A touch sets that flag on the Initial pointer pass, and onCancel
 * sets it as well. Each focus change is traced through Logger3 when tracing is enabled and passed
 * to onFocusChange. It then resets state.searchState or empties the query, depending on the
 * animation and the flag.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.ralbenex.stickers.state.StickersState

@Composable
fun SearchInput(
    modifier: Modifier = Modifier,
    state: StickersState,
    requester: FocusRequester,
    animationState: () -> StickerAnimationState,
    onFocusChange: (Boolean) -> Unit
) {
    // animationState is called once per composition, and the lambdas below read this captured anim
    // rather than calling it again.
    val anim = animationState()
    // Inactive with frame 0 gives false. Inactive with frame 3 still gives true, so the Cancel
    // button stays while the frame is non-zero.
    val showClear = StickerAnimationState.isActive(anim.packedValue) || StickerAnimationState.getFrame(anim.packedValue) != 0

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives the field all width the optional button leaves. The end padding drops
        // to 0.dp when the button follows, otherwise it is 18.dp to match the start.
        val textFieldWrapperModifier = Modifier
            .weight(1f)
            .padding(
                start = 18.dp,
                top = 9.dp,
                bottom = 9.dp,
                end = if (showClear) 0.dp else 18.dp
            )
            .pointerInput(state) {
                // Only the first event of each gesture is awaited, and it is not consumed, so the
                // text field below still receives the same tap.
                awaitEachGesture {
                    // The Initial pass reaches this handler before the field handles the event, so
                    // the flag is set before the field tries to take focus.
                    awaitPointerEvent(PointerEventPass.Initial)
                    state.isSearchFocused = true // Request search focus on touch
                }
            }
            .focusProperties { canFocus = state.isSearchFocused }
            .focusRequester(requester)
            .onFocusChanged { focusState: FocusState ->
                // Reports the focus change while tracing is enabled; the context ids are
                // restored afterwards unless they were changed in the meantime.
                val primaryId = Logger3.context.offset
                val secondaryId = Logger3.context.depth
                if (Logger3.context.isEnabled) {
                    val savedPrimaryId: Int
                    val savedSecondaryId: Int
                    synchronized(Logger3.context) {
                        savedPrimaryId = Logger3.context.offset
                        savedSecondaryId = Logger3.context.depth
                    }
                    Logger3.context.offset = primaryId
                    Logger3.context.depth = secondaryId
                    try {
                        // Only this logging is skipped when tracing is off; the listener call and
                        // state updates below run on every focus change.
                        Logger3.log(focusState.hasFocus, focusState, state.isSearchFocused)
                    } finally {
                        synchronized(Logger3.context) {
                            if (Logger3.context.offset == primaryId &&
                                Logger3.context.depth == secondaryId
                            ) {
                                Logger3.context.offset = savedPrimaryId
                                Logger3.context.depth = savedSecondaryId
                            }
                        }
                    }
                }
                onFocusChange(focusState.hasFocus) // Notify external listener

                // With the animation active and focus requested, searchState goes to 0. Otherwise
                // the query is emptied only if searchState is already 0, so other search states
                // keep their text.
                if (StickerAnimationState.isActive(anim.packedValue) && state.isSearchFocused) {
                    state.searchState = 0
                } else if (state.searchState == 0) {
                    state.queryState.value = ""
                }
            }

        // The field reads and writes state.queryState directly through lambdas, and onSearch
        // delegates to state.search().
        SearchTextField(
            modifier = textFieldWrapperModifier,
            query = { state.queryState.value },
            onQueryChange = { newValue -> state.queryState.value = newValue },
            onSearch = { state.search() },
            onCancel = {
                state.queryState.value = "" // Reset query
                if (!StickerAnimationState.isActive(anim.packedValue)) { // Focus the search field unless the animation is active
                    // The flag must be set before requestFocus, because canFocus reads it and the
                    // request would be refused while it is false.
                    state.isSearchFocused = true
                    requester.requestFocus()
                }
            },
            placeholder = {
                Text(
                    text = "Search",
                    maxLines = 1
                )
            }
        )

        // The button's onClick calls state.clearQuery(), which is separate from the field's
        // onCancel path above.
        if (showClear) {
            TextButton(
                onClick = { state.clearQuery() },
                modifier = Modifier.padding(end = 6.dp),
                colors = ButtonDefaults.textButtonColors(
                    contentColor = TelsaTecColors.primaryColor,
                    disabledContentColor = TelsaTecColors.primaryColor.copy(alpha = 0.5f)
                ),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
            ) {
                Text(
                    text = "Cancel",
                    maxLines = 1
                )
            }
        }
    }
}
