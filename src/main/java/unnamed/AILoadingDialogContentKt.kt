/*
 * Renders the body of a loading dialog for an AI task. It has a header with a close icon and the
 * title, a loading animation, two progress tip lines, a fixed-height scrollable area showing an ad
 * or tips, and a gradient action button while the task is unfinished. Back presses open a
 * confirmation dialog only while the persisted counter EffectSettings.aiLoadBackTipTimes is above
 * zero, and each press uses one count. When isFinished becomes true, the code resets the shared
 * progress flow and shows the VIP banner once. The tip texts come from rememberTipTextPair, which
 * is fed the same flow and finished state.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.telsatec.aicore.R
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * AI Loading 对话框
 * 
 * 显示处理进度，支持展示广告或 Tips 内容
 * 
 * @param modifier 修饰符
 * @param index Tip 内容索引
 * @param title 对话框标题
 * @param progress 处理进度
 * @param showAd true 显示广告，false 显示 Tips
 * @param isFinished 是否处理完成
 * @param onClick 点击底部按钮的回调
 * @param onConfirm 确认返回的回调
 */
@Composable
fun AILoadingDialogContent(
    modifier: Modifier = Modifier,
    index:Int = -1,
    title: String,
    progress:MutableStateFlow<TaskProgress>,
    showAd:Boolean,
    isFinished:Boolean,
    onClick: () -> Unit,
    onConfirm: () -> Unit,
) {
    // 返回确认弹窗可见状态
    var visible by remember { mutableStateOf(false) }
    // 返回键是否启用（预览模式下默认可用）
    val isPreview = LocalInspectionMode.current
    // The stored counter is read only on first composition and then remembered. In preview mode
    // the handler is enabled without reading the settings.
    var isEnableBack by remember { mutableStateOf(if (isPreview) true else EffectSettings.aiLoadBackTipTimes > 0) }

    // 处理返回键：在剩余提示次数内显示确认弹窗
    BackHandler(enabled = isEnableBack) {
        visible = true
        // Decrement first, then re-check. With a counter of 1, the first back press shows the
        // dialog and drops it to 0, which disables this handler, so later presses pass to whatever
        // back handling sits outside this composable. A counter of 2 allows two dialog prompts.
        EffectSettings.aiLoadBackTipTimes = EffectSettings.aiLoadBackTipTimes - 1
        isEnableBack = !(EffectSettings.aiLoadBackTipTimes <= 0)
    }

    
    // 显示确认返回弹窗
    if (visible) {
        // Cancel only hides the dialog again. Confirm is handed straight to the caller's
        // onConfirm.
        BackDialog(cancel = { visible = false }, confirm = onConfirm)
    }
    
    // 主内容容器
    Column(
        modifier = modifier.background(Color.White, RoundedCornerShape(12.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 标题栏：关闭按钮 + 标题
        Box(modifier = Modifier.fillMaxWidth().height(50.dp)) {
            // The close icon opens the same confirmation dialog but does not touch the back
            // counter, so it still works after back handling has been disabled.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterStart).clickable { visible = true }.padding(start = 10.dp).size(20.dp),
                tint = Color.Black
            )
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = Color(0xFF0F172A),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
        // Loading 动画
        AsyncImage(
            model = com.ralbenex.commont.R.drawable.ai_loading,
            contentDescription = null,
            modifier = Modifier.padding(top = 10.dp).size(90.dp)
        )
        // VIP 横幅状态
        var isShowVip by remember { mutableStateOf(false) }
        // newStatus always holds the latest isFinished. oldStatus keeps the value from first
        // composition, so a dialog that is first shown already finished never shows the banner.
        val newStatus = rememberUpdatedState(isFinished)
        var oldStatus = remember { mutableStateOf(isFinished) }
        // 监听完成状态变化，首次完成时显示 VIP 横幅
        LaunchedEffect(newStatus.value) {
            if(newStatus.value){
                // Writing the flow here resets the progress that rememberTipTextPair reads.
                progress.value = TaskProgress(0,1)
                // 只在首次完成时显示 VIP 横幅
                if (!oldStatus.value){
                    oldStatus.value = true
                    isShowVip = true
                }
            }
        }

        // 显示 VIP 横幅
        if (isShowVip) {
            // Tapping the banner dismisses it; it does not come back while oldStatus stays true.
            VipBanner(text = stringResource(R.string.ai_core_vip), onClick = { isShowVip = false })
        }
        // 进度提示文本
        val tipTexts by rememberTipTextPair(progress, newStatus)

        // The first and second parts of the pair are shown as two separate lines with the same
        // style.
        Text(
            modifier = Modifier.padding(top = 20.dp).padding(horizontal = 10.dp),
            color = Color(0x800F172A),
            fontSize = 14.sp,
            text = tipTexts.first
        )
        Text(
            modifier = Modifier.padding(top = 10.dp).padding(horizontal = 10.dp),
            color = Color(0x800F172A),
            fontSize = 14.sp,
            text = tipTexts.second
        )
        
        // 内容区域（广告或 Tips）
        val scrollState = rememberScrollState()
        Column(modifier = Modifier.fillMaxWidth()) {
            // requiredHeight fixes this area at 280dp, and the 20dp top padding comes out of that.
            // Content taller than the remaining 260dp scrolls with scrollState.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .requiredHeight(280.dp).heightIn(max = 280.dp)
                    .padding(top = 20.dp)
                    .verticalScroll(scrollState)
            ) {
                // showAd is read on every recomposition, so flipping it swaps between the ad and
                // the tips in place. TipLoading gets 250dp, which fits inside the 260dp left after
                // padding.
                if (showAd) {
                    // 显示广告
                    AdLoading(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp))
                } else {
                    // 显示 Tips 内容
                    TipLoading(height = 250.dp, index = index)
                }
            }
            // 未完成时显示底部按钮
            if (!isFinished){
                // This button shows only while the task is unfinished, and taps go to the caller's
                // onClick. Once finished, an 80dp spacer takes its place so the dialog keeps a
                // similar height.
                Box(
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                        .padding(top = 10.dp, bottom = 26.dp).fillMaxWidth()
                        .padding(horizontal = 20.dp).height(44.dp)
                        .background(
                            brush = Brush.horizontalGradient(
                                listOf(
                                    Color(0xFFFFD544),
                                    Color(0xFFFFBF00)
                                )
                            ), RoundedCornerShape(8.dp)
                        )
                        .clickable(onClick = onClick)
                ) {
                    // The label is capped at the 44dp button height, and its sizing is left to
                    // AutoSizeText with a height constraint.
                    AutoSizeText(
                        modifier = Modifier.align(Alignment.Center).padding(horizontal = 10.dp).heightIn(max = 44.dp),
                        color = Color(0xFF8B3200),
                        fontSize = 14.sp, text = stringResource(R.string.ai_core_first_queuing),
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        sizeConstraint = SizeConstraint.Height()
                    )
                }
            }else{
                // 处理完成后隐藏按钮区域
                Spacer(Modifier.fillMaxWidth().height(80.dp))
            }
        }
    }
}

/**
 * Fixed sample inputs for the preview. Inspection mode enables back handling without reading the
 * settings.
 */
@Preview(locale = "zh")
@Composable
fun AILoadingDialogContentPreview(){
    AILoadingDialogContent(
        title = "Ai效果",
        progress = MutableStateFlow(TaskProgress(0,1)),
        showAd = false,
        isFinished = false,
        onClick = {},
        onConfirm = {},
        modifier = Modifier.fillMaxWidth()
    )
}
