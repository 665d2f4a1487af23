/*
 * Shows an action alert as a Compose dialog: a request whose parameter is an ActionItem becomes
 * the item that Content draws as a white card with a title, a subtitle and two actions, plus an
 * optional checkbox row below the card. The item's span chooses the button layout: a value of 1
 * puts both actions side by side, and any other value stacks them. Each action runs the item's
 * callback first and then the supplied onDismissRequest. Back presses and outside taps do not
 * close the dialog.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties

internal class AlertDialogHandle : DialogHandle<ActionItem>() {

    /**
     * Exposed to Java as a plain field and returned unchanged as key, so assigning it changes the
     * key this handle reports.
     */
    @JvmField
    var variant: Int = 0

    override val key: Int
        get() = variant

    /**
     * The safe cast turns a null parameter, or one of any other type, into null instead of
     * throwing.
     */
    override fun resolve(request: DialogRequest<*>): ActionItem? {
        return request.parameter as? ActionItem
    }

    @Composable
    override fun createDialogProperties(item: ActionItem): DialogProperties {
        // With both flags off, the dialog ends only through the action handlers or an explicit
        // dismiss call.
        return DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    }

    override fun dismiss() {
        // The item's onDismiss runs before the base dismissal. It is skipped when no item is held
        // or the item has no callback.
        data?.onDismiss?.invoke()
        super.dismiss()
    }

    @Composable
    override fun Content(item: ActionItem, onDismissRequest: () -> Unit) {
        val alertTheme = TelsaTecColors
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier.background(Color.White, RoundedCornerShape(8.dp)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 标题
                if (!item.title.isNullOrEmpty()) {
                    // When the title is null or empty, a 10dp spacer takes its place above the
                    // subtitle.
                    Text(text = item.title,
                        modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp),
                        color = alertTheme.textColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium)
                } else {
                    Spacer(Modifier.height(10.dp))
                }

                // 副标题
                Text(text = item.subtitle,
                    modifier = Modifier.padding(start = 12.dp, top = 20.dp, end = 12.dp),
                    color = alertTheme.textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center)

                // Only span 1 gives the two-column row, so 0, 2 or any other value falls through
                // to the stacked layout.
                if (item.span == 1) {
                    // Padding comes before height and background, so only a 1dp line is painted,
                    // 20dp below the subtitle.
                    Spacer(Modifier.padding(top = 20.dp).fillMaxWidth().height(1.dp).background(alertTheme.disabledContainerColor))
                    Row(
                        modifier = Modifier.fillMaxWidth().height(45.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) on both texts splits the 45dp row in half. Clickable comes
                        // before wrapContentSize, so the whole half responds to taps while the
                        // text stays centered in it.
                        Text(text = item.badge,
                            modifier = Modifier.weight(1f).fillMaxHeight().clickable {
                                invokeFirstAction(item, onDismissRequest)
                            }.wrapContentSize(),
                            color = alertTheme.textColor,
                            fontSize = 15.sp,
                            textAlign = TextAlign.Center)
                        Spacer(Modifier.width(1.dp).fillMaxHeight().background(alertTheme.disabledContainerColor))
                        // Description is the secondary action here, the same as in the stacked
                        // layout.
                        Text(text = item.description,
                            modifier = Modifier.weight(1f).fillMaxHeight().clickable {
                                invokeSecondAction(item, onDismissRequest)
                            }.wrapContentSize(),
                            color = alertTheme.primaryColor,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center)
                    }
                } else {
                    // Clickable follows the padding, so the 18dp side margins and the 20dp top gap
                    // do not respond to taps. Only the 36dp filled area does.
                    Text(text = item.description,
                        modifier = Modifier.padding(top = 20.dp, start = 18.dp, end = 18.dp).fillMaxWidth()
                            .clickable { invokeSecondActionIfEnabled(item, onDismissRequest) }
                            .height(36.dp).background(alertTheme.primaryColor, RoundedCornerShape(8.dp))
                            .wrapContentSize(),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium)

                    // Badge runs onPrimary. Its 12dp bottom padding closes off the card.
                    Text(text = item.badge,
                        modifier = Modifier.padding(top = 4.dp, bottom = 12.dp).fillMaxWidth()
                            .height(36.dp)
                            .clickable { invokeFirstActionIfEnabled(item, onDismissRequest) }
                            .wrapContentSize(),
                        color = alertTheme.textColor,
                        fontSize = 14.sp)
                }
            }

            // CheckBox
            if (!item.label.isNullOrEmpty()) {
                // Keyed on item, so a new ActionItem starts again from its own checked value.
                // Recompositions with the same item keep the user's last toggle.
                val checked = remember(item) { mutableStateOf(item.checked) }
                // Tapping the row or the radio button flips the same state, through different
                // helpers.
                Row(
                    modifier = Modifier.padding(top = 16.dp).clickable { toggleCheckedIfEnabled(item, checked) },
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RetouchRadioButton(
                        selected = checked.isChecked,
                        onClick = { toggleChecked(item, checked) },
                        modifier = Modifier.size(14.dp),
                        colors = RadioButtonDefaults.colors(
                            selectedColor = Color.White,
                            unselectedColor = Color.White
                        )
                    )
                    Text(text = item.label, color = Color.White, fontSize = 12.sp)
                }
            }
        }
    }

    /**
     * Does nothing while isShowing is false, so a late tap fires neither onPrimary nor the dismiss
     * request.
     */
    private fun invokeFirstActionIfEnabled(item: ActionItem, onDismissRequest: () -> Unit) {
        if (isShowing) {
            item.onPrimary?.invoke()
            onDismissRequest()
        }
    }

    /**
     * Flips the state and then reports the new value. For example, false becomes true, and
     * onCheckedChange receives true.
     */
    private fun toggleChecked(item: ActionItem, checked: MutableState<Boolean>) {
        if (isShowing) {
            checked.isChecked = !checked.isChecked
            item.onCheckedChange?.invoke(checked.isChecked)
        }
    }

    /**
     * The callback runs before onDismissRequest, so onPrimary executes while the dialog is still
     * shown.
     */
    private fun invokeFirstAction(item: ActionItem, onDismissRequest: () -> Unit) {
        item.onPrimary?.invoke()
        onDismissRequest()
    }

    /**
     * Same order as invokeFirstAction, using onSecondary.
     */
    private fun invokeSecondAction(item: ActionItem, onDismissRequest: () -> Unit) {
        item.onSecondary?.invoke()
        onDismissRequest()
    }

    /**
     * Same body as toggleChecked. This one serves the row's click, and toggleChecked serves the
     * radio button.
     */
    private fun toggleCheckedIfEnabled(item: ActionItem, checked: MutableState<Boolean>) {
        if (isShowing) {
            checked.isChecked = !checked.isChecked
            item.onCheckedChange?.invoke(checked.isChecked)
        }
    }

    /**
     * Guarded by isShowing like invokeFirstActionIfEnabled. It is used by the stacked description
     * button.
     */
    private fun invokeSecondActionIfEnabled(item: ActionItem, onDismissRequest: () -> Unit) {
        if (isShowing) {
            item.onSecondary?.invoke()
            onDismissRequest()
        }
    }

    /**
     * A private alias for MutableState.value, so the toggle helpers read and write the checkbox
     * state by name.
     */
    private var MutableState<Boolean>.isChecked: Boolean
        get() = value
        set(value) {
            this.value = value
        }
}
