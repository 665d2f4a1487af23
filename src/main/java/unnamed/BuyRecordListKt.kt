/*
 * Shows a purchase-record screen built with Jetpack Compose: a top bar with a back button, and a
 * pull-to-refresh list of record cards. BayRecord keeps the record list and a loading flag in
 * remembered state. It calls loadRecords once on first composition and again on each
 * pull-to-refresh. loadRecords runs the suspend loader in the screen's coroutine scope, writes the
 * list only when the loader succeeds, and clears the flag when the job ends. Each record is drawn
 * by BuyRecordItem as a card of label/value rows from RowText. A preview feeds the screen two
 * fixed sample records.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.accountaervice.moudle.RecordData
import com.ralbenex.usercenter.R
import com.ralbenex.commont.R as CommontR

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reads the current list; when called during composition or a lazy-list build, that read makes the
 * caller update when the list is replaced.
 */
fun getRecords(state: MutableState<List<RecordData>>): List<RecordData> = state.value

private fun setRecords(state: MutableState<List<RecordData>>, value: List<RecordData>) {
    state.value = value
}

/**
 * The state comes from rememberUpdatedState, so this returns the loader passed on the latest
 * recomposition, not the one captured when loading first began.
 */
private fun getLoaderFunction(state: State<suspend () -> List<RecordData>>) = state.value

private fun isLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Starts one background load and returns at once; the caller gets no result, only the changed
 * states. The flag, the loader holder and the target list are passed in so the first load and the
 * refresh path share the same state.
 */
private fun loadRecords(
    scope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    loaderState: State<suspend () -> List<RecordData>>,
    targetState: MutableState<List<RecordData>>
) {
    // While a load is running, further calls, such as repeated pull gestures, return here, so one
    // loader call runs at a time for a given flag.
    if (isLoading(isLoadingState)) return
    // The flag is set before launching so PullToRefreshBox shows its indicator straight away and
    // the guard above sees it on any call that comes next.
    setLoading(isLoadingState, true)
    val job = scope.launch {
        // runCatching catches anything the loader throws. On failure the list already shown stays
        // as it was and no error reaches the UI.
        val result = runCatching { getLoaderFunction(loaderState)() }
        if (result.isSuccess) {
            setRecords(targetState, result.getOrThrow())
        }
    }
    // The completion handler runs whether the job finishes, fails or is cancelled when the scope
    // leaves composition, so the flag does not stay stuck at true.
    job.invokeOnCompletion {
        setLoading(isLoadingState, false)
    }
}

/**
 * The preview runs with the zh locale and a loader that returns two fixed records at once, so the
 * list draws without any network or repository.
 */
@Preview(locale = "zh")
@Composable
internal fun BuyRecordListPreview() {
    BayRecord(onBack = {}, loader = {
        buildList {
            add(
                RecordData(
                    id = 0,
                    background = null,
                    rightsId = "",
                    orderNo = "1234567890",
                    payActual = 100.0,
                    payType = 1,
                    payTime = "2023-10-01 12:05:00",
                    rightsType = 1101,
                    rightsTime = 2,
                    payStatus = "1",
                    pubTime = "2023-10-01 12:00:00",
                    createTime = "2023-10-01 12:10:00",
                    validTime = "永久"
                )
            )
            add(
                RecordData(
                    id = 1,
                    background = null,
                    rightsId = "",
                    orderNo = "0987654321",
                    payActual = 200.0,
                    payType = 2,
                    payTime = "2023-10-02 14:30:00",
                    rightsType = 1001,
                    rightsTime = 10,
                    payStatus = "2",
                    pubTime = "2023-10-02 14:25:00",
                    createTime = "2023-10-02 14:35:00",
                    validTime = "30天"
                )
            )
        }
    })
}

//////  购买记录页面

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BayRecord(onBack: () -> Unit, loader: suspend () -> List<RecordData>) {

    // Wrapping the loader keeps its newest value reachable from the one-time effect and the
    // refresh callback, without restarting the effect when the caller passes a new lambda.
    val currentLoader = rememberUpdatedState(loader)
    // The one loading flag drives both the overlap guard in loadRecords and the isRefreshing
    // indicator.
    val isLoading = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // The list starts empty, so until a load succeeds the screen shows no cards and no footer.
    val records = remember { mutableStateOf(emptyList<RecordData>()) }
    // The Unit key runs this effect only once, on entering composition. The load is launched in
    // coroutineScope and not in the effect's own scope, so the effect body returns at once.
    LaunchedEffect(Unit) {
        loadRecords(coroutineScope, isLoading, currentLoader, records)
    }


    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(
                title = BuyRecordListSingletons.buyLogTitleLambda,
                navigationIcon = {

                    Image(
                        painter = painterResource(id = CommontR.drawable.icon_black_back),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .size(40.dp)
                            .clickable(interactionSource = null, indication = null, onClick = onBack)
                            .padding(5.dp)
                            .solidShadow(
                                6.dp,
                                0.dp,
                                6.dp,
                                Color(0x0F000000),
                                Color(0xB3FFFFFF),
                                CircleShape
                            )
                            .padding(5.dp)
                    )
                },
                expandedHeight = 50.dp,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.White,
                    navigationIconContentColor = Color.Black,
                    titleContentColor = Color.Black
                )
            )
        },
        containerColor = colorResource(R.color.account_background),
        content = { innerPadding ->

            PullToRefreshBox(
                isRefreshing = isLoading(isLoading),
                onRefresh = {
                    loadRecords(coroutineScope, isLoading, currentLoader, records)
                },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // The 15.dp content padding and the 15.dp spacing space the cards evenly and inset
                // them from the screen edges.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(15.dp),
                    verticalArrangement = Arrangement.spacedBy(15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    val recordList = getRecords(records)
                    items(recordList) { data ->
                        BuyRecordItem(data)
                    }
                    // The end-of-list footer is added only when there is at least one record, so
                    // an empty screen shows nothing at all.
                    if (getRecords(records).isNotEmpty()) {
                        item(content = BuyRecordListSingletons.noMoreFooterLambda)
                    }
                }
            }
        })
}

// 购买记录单元项
@Composable
private fun BuyRecordItem(data: RecordData) {

    // Surface supplies gray_400 as LocalContentColor, which RowText uses as its default text
    // colour for every row in the card.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Color.White,
        contentColor = colorResource(CommontR.color.gray_400),
        shadowElevation = 2.dp
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The header row maps rightsType to a membership name, shows the fixed paid label on
            // the right, and overrides the default colours with black at 16.sp.
            RowText(
                modifier = Modifier.height(46.dp),
                leftText = ChannelConstants.membershipTypeName(data.rightsType),
                rightText = stringResource(R.string.mine_payed),
                color1 = colorResource(CommontR.color.black),
                color2 = colorResource(CommontR.color.black_ff333333),
                fontSize = 16.sp
            )

            HorizontalDivider(
                color = colorResource(R.color.account_background)
            )

            RowText(Modifier.padding(top = 10.dp), stringResource(R.string.mine_order_no), data.orderNo)

            // Copying validTime to a local value lets the null check below smart-cast it to a
            // non-null String.
            val validTime = data.validTime
            // The validity row is left out when rightsType is 2 or validTime is null or empty. For
            // example, a record with rightsType 1101 and validTime "30天" shows the row.
            if (data.rightsType != 2 && !validTime.isNullOrEmpty()) {
                RowText(Modifier.padding(top = 10.dp), stringResource(R.string.mine_validity), validTime)
            }

            // The pay-date label is filled from createTime, and the next two rows take payTime and
            // pubTime.
            RowText(Modifier.padding(top = 10.dp), stringResource(R.string.mine_pay_date), data.createTime)

            RowText(Modifier.padding(top = 10.dp), stringResource(R.string.mine_pay_time), data.payTime)

            RowText(Modifier.padding(top = 10.dp), stringResource(R.string.mine_equity_time), data.pubTime)

            // The last row adds bottom padding so the card ends with 10.dp below its final line;
            // payType is shown through the name mapping in ChannelConstants.
            RowText(
                modifier = Modifier.padding(top = 10.dp, bottom = 10.dp),
                leftText = stringResource(R.string.mine_pay_type2),
                rightText = ChannelConstants.paymentMethodName(data.payType)
            )

        }
    }
}

/**
 * color2 defaults to color1, which defaults to the surrounding LocalContentColor, so a bare call
 * draws both texts in the container's colour at 14.sp.
 */
@Composable
private fun RowText(
    modifier: Modifier = Modifier,
    leftText: String,
    rightText: String,
    color1: Color = LocalContentColor.current,
    color2: Color = color1,
    fontSize: TextUnit = 14.sp
) {
    // The caller's modifier comes first, so its top padding sits outside the row. The 15.dp
    // horizontal inset is applied after fillMaxWidth, pulling both texts in from the card edges
    // while SpaceBetween pushes them apart.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = leftText,
            color = color1,
            fontSize = fontSize

        )

        Text(
            text = rightText,
            color = color2,
            fontSize = fontSize
        )
    }
}
