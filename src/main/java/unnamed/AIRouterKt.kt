/*
 * Builds the AI feature's entry screen. AIRouter sets the requested orientation, prepares a
 * remembered hint flag and a coroutine scope, and passes them to AIRouterContent inside a white,
 * system-bar-padded box whose press indication is replaced by NoIndication.instance.
 * AIRouterContent picks between a gallery branch and a preparation branch, where PrepareStage
 * pages the inputs and ErrorMessage shows failures keyed on model.resultCode. Every generation
 * request first asks isLocked, and only a locked result leads to onGenerate.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralbenex.aiartist.R
import com.ralbenex.aiartist.ui.viewmodels.ImageRelevantViewModel
import com.ralbenex.aiartist.ui.viewmodels.PaintingGalleryViewModel
import com.ralbenex.aiartist.ui.viewmodels.TextRelevantViewModel
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.commont.base.windowadapter.RequestedOrientation
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import com.ralbenex.commont.widget.compose.NoIndication
import com.telsatec.aicore.dialog.GoTipDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AI功能的路由页
 */
@Composable
fun AIRouter(
	showGallery: Boolean, //是否展示生成作品画廊
	model: PaintingGalleryViewModel, //AI作品画廊模型
	textModel: TextRelevantViewModel, // 依据给定文本渲染图像模型
	onPickImage: ((suspend () -> ImageSource?) -> Unit), //请求获取图片
	onResult: (Boolean) -> Unit, //处理AI生成结果
	onGenerate: (GenerateParams?) -> Unit, //生成 AI 照片
	onCheck: (GenerateParams, Boolean) -> Boolean, //生成前的校验
) {
	//展开切换布局LayoutType信息
	val adaptiveInfo = currentWindowAdaptiveInfo()
	val adaptiveState = rememberAdaptiveUiValuesState()
	RequestedOrientation(adaptiveInfo)

	// The hint starts visible only while the stored counter is below 3. For example, after three
	// closes the counter reads 3 and the hint stays hidden.
	val hint = remember { mutableStateOf(EffectSettings.isHintDisplayEnough < 3) }

	val coroutineScope = rememberCoroutineScope()
	Box(
		modifier = Modifier
			.fillMaxSize()
			.systemBarsPadding()
			.background(Color.White),
		contentAlignment = Alignment.TopStart
	) {
		//按住画面，无点击效果
		CompositionLocalProvider(
			LocalIndication provides NoIndication.instance
		) {
			AIRouterContent(
				showGallery,
				model,
				onResult,
				onPickImage,
				onGenerate,
				textModel,
				coroutineScope,
				onCheck,
				hint,
				adaptiveState
			)
		}
	}
}

@Composable
private fun AIRouterContent(
	showGallery: Boolean,
	model: PaintingGalleryViewModel,
	onResult: (Boolean) -> Unit,
	onPickImage: ((suspend () -> ImageSource?) -> Unit),
	onGenerate: (GenerateParams?) -> Unit,
	textModel: TextRelevantViewModel,
	coroutineScope: CoroutineScope,
	onCheck: (GenerateParams, Boolean) -> Boolean,
	hint: MutableState<Boolean>,
	adaptiveState: State<Int>
) {
	val imageModel: ImageRelevantViewModel = viewModel()

	// This is evaluated once per composition entry. It sets the pager to two pages when true and
	// one page otherwise, and it also gates the hint.
	val adaptiveMode      =  remember { AppFeatures.isNotDebugOrAllowed() }

	val pagerState = rememberPagerState(pageCount = {
		if (adaptiveMode)  2 else 1
	})

	if (showGallery) {
		// While model.failed is false, a loading view with a cancel action is shown instead of the
		// gallery.
		if (!model.failed) {
			ArtistLoading(model) { model.cancelJob() }
		} else {
			// In the last lambda, a locked state calls onGenerate(null) and returns false. An
			// unlocked state returns true without calling onGenerate.
			paintingGallery(
				model,
				{
					// The result is cleared before onResult(false) is reported.
					model.setResult(null)
					onResult(false)
				},
				onPickImage,
				{
					val locked = isLocked()
					if (locked) onGenerate(null)
					!locked
				}
			)
		}
	} else {
		Box(
			modifier = Modifier.fillMaxSize(),
			contentAlignment = Alignment.TopCenter
		) {
			val context = LocalContext.current
			PrepareStage(
				pagerState = { pagerState },
				onPageSelected = {
					if (it == 0) {
						// Leaving for page 0 clears the text model's focus and collapses it before
						// the scroll animation starts.
						textModel.clearFocusAndCollapse()
					}
					coroutineScope.launch {
						pagerState.animateScrollToPage(it)
					}
				},
				isShowHint = hint.value && adaptiveMode,
				imageRelevantViewModel = imageModel,
				textRelevantViewModel = textModel,
				screenLayout = adaptiveState.value,
				onHintClose = {
					if (hint.value) {
						// The guard ensures each shown hint bumps the persisted counter only once,
						// even if close fires again.
						hint.value = false
						EffectSettings.isHintDisplayEnough = EffectSettings.isHintDisplayEnough + 1
					}
				},
				onAdToggle = { params ->
					coroutineScope.launch(Dispatchers.Main) {
						// A dialog error falls through to the lock check. Only a confirm result
						// that isn't true stops the flow. The dialog receives whether the user is
						// not VIP.
						try {
							val tipDialog: ComposeResultDialog<Boolean, Boolean> = GoTipDialog(context)
							val confirm = tipDialog.showForResult(!VipManager.getInstance().isVip())
							//弹窗判断
							if (!confirm.getOrDefault(false))  return@launch
						} catch (e: Exception) {
							// 弹窗出错时继续后续判断
						}
						if (isLocked()) {
							onGenerate(params)
						} else {
							// The Boolean that onCheck returns is discarded here.
							onCheck(params, params.isChecked())
						}
					}
				}
			)
			// Cancelling sets resultCode to -1, which matches no branch in ErrorMessage, so the
			// message disappears.
			ErrorMessage(model) { model.resultCode = -1 }
		}
	}
}

@Composable
private fun ErrorMessage(model: PaintingGalleryViewModel, cancelAction: () -> Unit) {
	if (model.hasResult) {
		Column(
			modifier = Modifier
				.padding(top = 45.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			// Code 1 shows a timeout message, 2 and 4 show a generation error, and 3 asks to check
			// the network. Any other code leaves the padded column empty.
			when (model.resultCode) {
				1 -> {
					displayFailContentFromRes(
						res = R.string.ai_time_out,
						cancelAction,
						modifier = Modifier.heightIn(70.dp)
					)
				}

				2, 4 -> {
					displayFailContentFromRes(
						res = R.string.ai_generate_error,
						cancelAction,
						modifier = Modifier.heightIn(70.dp)
					)
				}

				3 -> {
					displayFailContentFromRes(
						res = R.string.ai_check_network,
						cancelAction,
						modifier = Modifier.heightIn(70.dp)
					)
				}
			}
		}

	}
}

/**
 * Passes 11 and false to UnlockHelper.checkUnlockByTypeNoActivity, logs the outcome under the tag
 * checkIsLock, and returns it unchanged.
 */
private fun isLocked(): Boolean {
	val result = UnlockHelper.checkUnlockByTypeNoActivity(11, false)
	LogHelper.log("checkIsLock", "result = $result")
	return result
}
