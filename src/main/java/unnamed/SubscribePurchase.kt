/*
 * Builds the bottom purchase panel: a horizontal commodity list, then either an agreement radio or
 * a payment-period picker, a link to the service agreement screen, the buy button and a note. The
 * selection starts from selectDefaultCommodity and is rebuilt whenever a new list arrives.
 * Clicking buy on a type 0 commodity whose radio is unticked opens the protocol dialog, and the
 * click coroutine waits until that dialog closes before it decides whether to call onBuyClick.
 * Small private helpers wrap reads and writes of the Compose state holders, and CommodityList
 * scrolls the selected item toward the centre after each change.
 */
package unnamed

import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ralbenex.account.newSubscribe.MbServiceDescAct
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.usercenter.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Reading value inside composition subscribes the calling scope, so every getter here makes the
 * caller recompose when that state changes.
 */
private fun isChecked(state: MutableState<Boolean>) = state.value

private fun setChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isAgreed(state: MutableState<Boolean>) = state.value

private fun setAgreed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getSelectedCommodity(state: MutableState<CommodityBean?>) = state.value

private fun setSelectedCommodity(state: MutableState<CommodityBean?>, value: CommodityBean?) {
    state.value = value
}

private fun isFlagSet(flag: State<Boolean>) = flag.value

private fun getPeriod(state: MutableIntState) = state.intValue

private fun setPeriod(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Only ever called with checkFreeProduct, the radio state, never with isAgree, which controls
 * whether the dialog is shown.
 */
private fun isAgreedFlag(flag: MutableState<Boolean>) = isChecked(flag)

/**
 * Delegates to buildServiceAgreementText, which remembers the styled string per resource value.
 */
@Composable
private fun getServiceAgreementText() = buildServiceAgreementText()

/**
 * A visible item is centred by scrolling the gap between its centre and half of viewportEndOffset.
 * For example, with viewportEndOffset 1000 and an item at offset 700 of size 200, the centre is
 * 800, so it scrolls by 300 px. An item that is not visible is only brought into view by
 * animateScrollToItem, not centred.
 */
private suspend fun scrollToItemCentered(listState: LazyListState, index: Int) {
    val target = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    if (target != null) {
        val centerY = listState.layoutInfo.viewportEndOffset / 2
        val itemCenter = target.offset + target.size / 2
        listState.animateScrollBy((itemCenter - centerY).toFloat())
    } else {
        listState.animateScrollToItem(index)
    }
}

private fun selectDefaultCommodity(
    list: List<CommodityBean>,
    isDebug: Boolean,
    type: Int,
): CommodityBean? {
    // Types 1 to 4 map to the same period and any other type maps to 1, while debug always uses 1.
    // For example, type 3 picks the first non-placeholder type 0 item with goodsPeriod 3. If there
    // is none, it falls back to the first non-placeholder, and an empty or all-placeholder list
    // gives null.
    val goodsPeriod = if (isDebug) 1 else when (type) {
        1 -> 1
        2 -> 2
        3 -> 3
        4 -> 4
        else -> 1
    }
    return list.firstOrNull { !it.isShimmerPlaceholder && it.type == 0 && it.goodsPeriod == goodsPeriod }
        ?: list.firstOrNull { !it.isShimmerPlaceholder }
}

private fun selectCommodityOrDefault(
    list: List<CommodityBean>,
    isDebug: Boolean,
    defaultType: Int = if (isDebug) 1 else EffectSettings.defaultProductType,
): CommodityBean? {
    val commodity = selectDefaultCommodity(list, isDebug, defaultType)
    return commodity
}

/**
 * 订阅页购买外壳。
 *
 * 选中商品类型 [CommodityBean.type] 为 `0` 时，购买前需要先通过 [SubscribeAgreement] 同意协议。
 */
@Composable
fun SubscribePurchase(
    contentPadding: PaddingValues = PaddingValues.Zero,
    list: List<CommodityBean>,
    onBuyClick: (CommodityBean, Int) -> Unit = { _, _ -> },
    onAction: () -> Unit = { },
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .padding(contentPadding)
    ) {
        // True once the user ticks the radio or confirms in the dialog. It is not keyed on list,
        // so it survives a list change.
        val checkFreeProduct = remember {
            mutableStateOf(false)
        }

        // Despite its name this is the dialog visibility flag: true shows the Dialog, and every
        // close path sets it back to false.
        val isAgree = remember {
            mutableStateOf(false)
        }

        if (isAgreed(isAgree)) {
            Dialog(onDismissRequest = { setAgreed(isAgree, false) }) {
                SubscribeProtocolContent(
                    protocolClick = object : LinkInteractionListener {
                        override fun onClick(link: LinkAnnotation) {
                            onAction()
                        }
                    },
                    dismiss = {
                        setAgreed(isAgree, false)
                    },
                    toSubscribeBack = {
                        setChecked(checkFreeProduct, true)
                        setAgreed(isAgree, false)
                    }
                )
            }
        }

        val inspectionMode = LocalInspectionMode.current

        // Keyed on list, so each new list instance creates fresh state and rerun the default pick,
        // which discards the user's earlier choice.
        val selectedCommodity = remember(list) { mutableStateOf(selectCommodityOrDefault(list = list, isDebug = inspectionMode)) }

        val commodity = getSelectedCommodity(selectedCommodity)
        CommodityList(list, commodity) { setSelectedCommodity(selectedCommodity, it) }

        /* 选中商品类型是否为 0 */
        val hasFreeCommodity = remember(list) {
            // Keyed on list as well, because the selectedCommodity holder is replaced when list
            // changes and this derived state must read the new holder.
            derivedStateOf { getSelectedCommodity(selectedCommodity)?.type == 0 }
        }

        // Starts at 1 and is changed only by the Inapp callback. The buy handler reads it when
        // building the payment argument.
        val payType = remember { mutableIntStateOf(1) }

        Column(
            horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier
                .heightIn(80.dp)
        ) {
            // A type 0 selection shows the agreement radio, and every other selection or null
            // shows Inapp with the current period.
            if (isFlagSet(hasFreeCommodity)) {
                Agreement(checked = isChecked(checkFreeProduct), onAgreementClick = onAction, modifier = Modifier, onRadioClick = { setChecked(checkFreeProduct, !isChecked(checkFreeProduct)) })
            } else {
                Inapp(Modifier, getSelectedCommodity(selectedCommodity), getPeriod(payType), callback = { setPeriod(payType, it) })
            }

            val activity = LocalActivity.current

            TextButton(
                onClick = {
                    activity?.let {
                        // Nothing happens when there is no activity, and isFastClick skips
                        // repeated taps.
                        if (!BaseActivity.isFastClick()) {
                            activity.startActivity(Intent(activity, MbServiceDescAct::class.java))
                        }
                    }
                },
                content = { Text(getServiceAgreementText()) }
            )

            getSelectedCommodity(selectedCommodity)?.let { selectedSnapshot ->
                if (selectedSnapshot.desc.isNotEmpty()) {
                    Box(Modifier.height(30.dp).fillMaxWidth().padding(horizontal = 20.dp), contentAlignment = Alignment.TopCenter) {
                        // Only the plain text of the converted desc is used, so any span styling
                        // is dropped.
                        val descHtml = toSafeAnnotatedString(selectedSnapshot.desc, "").text
                        AutoSizeText(
                            descHtml,
                            color = Color(0x8A333333),
                            fontSize = 12.sp,
                            modifier = Modifier
                                .requiredHeightIn(max = 30.dp)
                                .padding(vertical = 2.dp),
                            sizeConstraint = SizeConstraint.All(4.sp)
                        )
                    }
                }
            }
        }

        val scope = rememberCoroutineScope()

        // This is read during composition, so the button gets the selection of the current frame.
        val commody = getSelectedCommodity(selectedCommodity)

        // Dispatchers.Main.immediate runs the block at once when already on the main thread, up to
        // its first suspension.
        val clickSheet:(CommodityBean)->Unit = {
            scope.launch(Dispatchers.Main.immediate) {
                // The dialog is needed only for a type 0 selection whose radio is unticked, and
                // all other cases go straight to onBuyClick.
                if (isFlagSet(hasFreeCommodity) && !isAgreedFlag(checkFreeProduct)) {
                    LogUtil.d("SubscribePurchase", "\u672a\u540c\u610f\u534f\u8bae,\u663e\u793a\u534f\u8bae\u5f39\u7a97")
                    setAgreed(isAgree, true)

                    // snapshotFlow first emits the current true and then each change, so first
                    // resumes on the first close, whatever path closed the dialog. If the panel
                    // leaves composition, the scope is cancelled and so is this wait.
                    snapshotFlow {
                        isAgreed(isAgree)
                    }.first { !it }

                    // A plain dismiss leaves the radio unticked, so the purchase is dropped.
                    if (isAgreedFlag(checkFreeProduct)) {
                        // The infix or binds tighter than !=, so this tests whether payType or
                        // supportPaymentType is nonzero. For example, 1 or 0 gives 1, so 1 is
                        // passed, and only when both are 0 is supportPaymentType, which is 0,
                        // passed.
                        onBuyClick(it, if (getPeriod(payType) or it.supportPaymentType != 0) getPeriod(payType) else it.supportPaymentType)
                    } else {
                        LogUtil.d("SubscribePurchase", "\u7528\u6237\u5173\u95ed\u534f\u8bae\u5f39\u7a97\uff0c\u4e14\u672a\u540c\u610f\u534f\u8bae")
                        return@launch
                    }
                } else {
                    // Uses the same payment argument rule as the path through the dialog.
                    onBuyClick(it, if (getPeriod(payType) or it.supportPaymentType != 0) getPeriod(payType) else it.supportPaymentType)
                }
            }
        }

        CommodityButtonContent(commody, clickSheet)

        /* 类型为 0 的商品显示订阅提示文字 */
        Box(modifier = Modifier.fillMaxWidth().height(60.dp).padding(horizontal = 20.dp), contentAlignment = Alignment.TopCenter) {
            // The 60 dp Box is laid out even with no note, so the panel height does not jump when
            // the selection changes type.
            getSelectedCommodity(selectedCommodity)?.takeIf { it.type == 0 }?.let {
                AutoSizeText(
                    stringResource(R.string.unbind_sub_note_title_xm),
                    color = Color(0x8A333333),
                    fontSize = 12.sp,
                    modifier = Modifier
                        .requiredHeightIn(max = 60.dp)
                        .padding(vertical = 2.dp),
                    sizeConstraint = SizeConstraint.All(4.sp)
                )
            }
        }
    }
}


/**
 * Draws the commodities in a padded LazyRow and reports taps through onClick. It does not hold a
 * selection of its own, and after each change it scrolls the selected item toward the centre.
 */
@Composable
private fun CommodityList(
    list: List<CommodityBean>,
    selectedCommodity: CommodityBean?,
    onClick: (CommodityBean) -> Unit
) {
    val listState = rememberLazyListState()

    LazyRow(state = listState, modifier = Modifier
        .padding(top = 20.dp)
        ,contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(list) { item ->
            val select = remember(selectedCommodity) {
                selectedCommodity == item
            }
            CommodityBeanItem(
                modifier = Modifier.clickable(
                    onClick = { onClick(item) },
                    enabled = !select && !item.isShimmerPlaceholder
                ),
                bean = item,
                highlighted = select
            )
        }
    }

    // Restarts on any change of list, selection or listState. indexOf gives -1 when the selection
    // is null or absent, and then no scroll happens.
    LaunchedEffect(list, selectedCommodity, listState) {
        val index = list.indexOf(selectedCommodity)
        if (index != -1) {
            try {
                scrollToItemCentered(listState, index)
            } catch (_: Exception) {
                // ignore scrolling errors
            }
        }
    }
}

    /**
     * Puts the agreement name between two fixed characters and styles the whole range from 0 to
     * length in blue at 12 sp. remember rebuilds it only when the resource string changes.
     */
    @Composable
    private fun buildServiceAgreementText(): AnnotatedString {
        val agreementHost = stringResource(R.string.setting_member_service_agreement)
        return remember(agreementHost) {
            buildAnnotatedString {
                append("\u300a")
                append(agreementHost)
                append("\u300b")
                addStyle(
                    SpanStyle(color = Color(0xFF3D73FF), fontSize = 12.sp),
                    0,
                    length
                )
            }
        }
    }
