/*
 * Renders a card where the user picks one of several plans and confirms it. Each plan is a row
 * showing its times count and its price. The plan list starts from repository.getAllProducts() and
 * is replaced by whatever pollUnlockState loads. While that list is empty, a spinner takes the
 * place of the rows and the confirm button is dimmed and disabled. The chosen row index lives in a
 * MutableState that the rows write and the confirm button reads. Every outcome goes through
 * onSelected: a plan index on confirm, -2 on close, and -1 from the poller when the load fails.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.R

/**
 * Both callbacks default to no-ops. onSelected receives signed codes rather than only indices, so
 * a caller must tell values of 0 and above apart from -1 and -2.
 */
@Composable
fun AiDeleteUnlock(
	modifier: Modifier = Modifier,
	repository: CommodityRepository,
	isCompact: Boolean,
	onSelected: (Int) -> Unit = ::ignoreInt,
	onSubscribe: () -> Unit = ::doNothing
) = WithNoRippleIndication {

	// produceState has no keys, so pollUnlockState is launched once per entry into composition and
	// is not restarted if a different repository is passed later. The synchronous getAllProducts()
	// result is what shows until the load finishes.
	val plansState = produceState<List<AiDeletePrice>>(initialValue = repository.getAllProducts()) {
		pollUnlockState(repository, onSelected)
	}
	// This is derived from the list, so its readers recompose only when the list's emptiness
	// flips.
	val isLoadingState = remember { derivedStateOf { isListEmpty(plansState) } }

	// This is keyed on the list, so a new list resets the choice to its first hot plan. For [A,
	// B(hot), C] the choice is 1. With no hot plan, indexOfFirst gives -1, which is coerced to 0.
	// An empty list also gives 0, while the confirm button is disabled.
	val selectedState = remember(getPlans(plansState)) { mutableStateOf(getPlans(plansState).indexOfFirst { it.isHot }.coerceAtLeast(0)) }

	Column(
		modifier = modifier
			.fillMaxWidth()
			.background(Color.White, RoundedCornerShape(12.dp))
			.clip(RoundedCornerShape(12.dp)),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {

		Image(
			painter = painterResource(R.drawable.icon_unlock_close),
			contentDescription = null,
			modifier = Modifier
				.padding(start = 10.dp, top = 10.dp)
				.clickable { notifyDismiss(onSelected) }
				.padding(start = 4.dp, top = 4.dp)
				.size(26.dp)
		)

		Text(
			text = stringResource(com.ralbenex.photoeraser.R.string.pe_effect_ai_unlock_title),
			modifier = Modifier
				.padding(start = 32.dp, top = 17.dp, end = 32.dp)
				.align(Alignment.CenterHorizontally),
			color = Color(0xFF0F172A),
			fontSize = 20.sp,
			fontWeight = FontWeight.Medium,
			textAlign = TextAlign.Center
		)

		Text(
			text = stringResource(com.ralbenex.photoeraser.R.string.pe_effect_ai_unlock_content),
			modifier = Modifier
				.padding(start = 32.dp, top = 12.dp, end = 32.dp),
			color = Color(0xCC0F172A),
			fontSize = 14.sp,
			fontWeight = FontWeight.Medium,
			textAlign = TextAlign.Center
		)

		if (isLoading(isLoadingState)) {
			CircularProgressIndicator(
				modifier = Modifier
					.padding(top = 48.dp)
					.size(84.dp)
					.align(Alignment.CenterHorizontally),
				color = Color(0xFF3D73FF),
				strokeWidth = 8.dp,
				strokeCap = StrokeCap.Round
			)
		} else {
			Column(
				modifier = Modifier
					.fillMaxWidth()
					.padding(start = 32.dp, top = 24.dp, end = 32.dp),
				verticalArrangement = Arrangement.spacedBy(14.dp),
				horizontalAlignment = Alignment.Start
			) {
				// The row position is the value that is stored and later sent to onSelected, so
				// what an index means depends on the order of the list.
				getPlans(plansState).forEachIndexed { index, plan ->

					val checked = remember { derivedStateOf { isSelected(index, selectedState) } }

					Box(
						modifier = Modifier
							.fillMaxWidth()
							.height(40.dp)
							.clickable { selectIndex(index, selectedState) },
						contentAlignment = Alignment.TopStart
					) {

						// The border is appended after the fill, and only for the checked row, so
						// it draws over the pale background with the same 8dp corners.
						var background = Modifier
							.fillMaxSize()
							.background(Color(0xFFF5F6FF), RoundedCornerShape(8.dp))

						if (isChecked(checked)) {
							background = background.border(2.dp, Color(0xFF3D73FF), RoundedCornerShape(8.dp))
						}

						Box(
							modifier = background
								.padding(horizontal = 12.dp),
							contentAlignment = Alignment.TopStart
						) {

							Text(
								text = StringResolver2.resolve(
									LocalContext.current,
									com.ralbenex.photoeraser.R.string.pe_effect_ai_unlock_times,
									plan.times
								),
								modifier = Modifier.align(Alignment.CenterStart),
								color = Color(0xFF0F172A),
								fontSize = 14.sp
							)

							Text(
								text = plan.price,
								modifier = Modifier.align(Alignment.CenterEnd),
								color = Color(0xFF0F172A),
								fontSize = 12.sp,
								fontWeight = FontWeight.Medium
							)
						}

						// The badge appears only when this hot plan is also the selected one. It
						// is 18dp high and shifted up 9dp, so its middle sits on the row's top
						// edge.
						if (plan.isHot && isChecked(checked)) {
							Box(
								modifier = Modifier
									.height(18.dp)
									.align(Alignment.TopEnd)
									.offset(y = (-9).dp)
									.background(Color(0xFF005BED), RoundedCornerShape(3.dp))
									.padding(horizontal = 12.dp),
								contentAlignment = Alignment.Center
							) {
								Text(
									text = "HOT",
									color = Color.White,
									fontSize = 10.sp,
									fontWeight = FontWeight.Medium
								)
							}
						}
					}
				}
			}
		}

		// While loading, the button is half transparent and gets 60dp of top padding instead of
		// 20dp to clear the spinner. Its click is also disabled, so no index is sent while no rows
		// exist.
		val alphaValue = if (isLoading(isLoadingState)) 0.5f else 1f
		Box(
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = 20.dp)
				.padding(top = if (isLoading(isLoadingState)) 60.dp else 20.dp)
				.height(40.dp)
				.background(Color(0xFF3D73FF), RoundedCornerShape(6.dp))
				.alpha(alphaValue)
				.clickable(enabled = !isLoading(isLoadingState)) { notifySelected(onSelected, selectedState) },
			contentAlignment = Alignment.Center
		) {
			Text(
				text = stringResource(com.ralbenex.photoeraser.R.string.pe_effect_ai_unlock_go),
				color = Color.White,
				fontSize = 14.sp,
				fontWeight = FontWeight.Medium
			)
		}

		Text(
			text = stringResource(com.ralbenex.photoeraser.R.string.pe_effect_ai_unlock_instructions_1),
			modifier = Modifier
				.padding(start = 32.dp, top = 10.dp, end = 32.dp)
				.align(Alignment.CenterHorizontally),
			color = Color(0x800F172A),
			fontSize = 10.sp,
			textAlign = TextAlign.Center
		)

		Text(
			text = stringResource(com.ralbenex.photoeraser.R.string.pe_effect_ai_unlock_instructions_2),
			modifier = Modifier
				.padding(start = 32.dp, end = 32.dp)
				.align(Alignment.CenterHorizontally),
			color = Color(0x800F172A),
			fontSize = 10.sp,
			textAlign = TextAlign.Center
		)

		// The compact layout drops the alternative subscription offer and keeps only a 22dp gap.
		if (isCompact) {
			Spacer(modifier = Modifier.height(22.dp))
		} else {
			Text(
				text = stringResource(com.ralbenex.photoeraser.R.string.pe_effect_ai_unlock_or),
				modifier = Modifier
					.padding(top = 8.dp)
					.align(Alignment.CenterHorizontally),
				color = Color(0xCC0F172A),
				fontSize = 14.sp,
				fontWeight = FontWeight.Medium,
				textAlign = TextAlign.Center
			)

			Box(
				modifier = Modifier
					.fillMaxWidth()
					.padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 16.dp)
					.height(40.dp)
					.background(Color(0xFF3D73FF), RoundedCornerShape(6.dp))
					.clickable { onSubscribe() },
				contentAlignment = Alignment.Center
			) {

				// This is read outside remember, because remember's calculation is not composable
				// and cannot read a composition local.
				val inspectionMode = LocalInspectionMode.current
				// This has no keys and is computed once, so later changes to
				// EffectSettings.isOpenAiEffectTwo are not seen while it stays composed. Previews
				// always use 2 and never read EffectSettings.
				val count = remember {
					if (inspectionMode) 2 else {
						if (EffectSettings.isOpenAiEffectTwo) 4 else 2
					}
				}

				Text(
					text = stringResource(com.ralbenex.photoeraser.R.string.pe_effect_ai_unlock_subscription, count),
					color = Color.White,
					fontSize = 14.sp,
					fontWeight = FontWeight.Medium
				)
			}
		}
	}
}

@Preview(locale = "zh")
@Composable
fun AiDeleteUnlockPreview() {
	AiDeleteUnlock(repository = ProductRepository(), isCompact = false)
}

/**
 * This is the no-op default for onSelected.
 */
private fun ignoreInt(ignored: Int) = Unit

/**
 * An empty list is the loading signal. A failed load sets an empty list, so the spinner stays
 * shown.
 */
private fun isListEmpty(state: androidx.compose.runtime.State<List<AiDeletePrice>>) = getPlans(state).isEmpty()

private fun getPlans(state: androidx.compose.runtime.State<List<AiDeletePrice>>) = state.value

private fun isLoading(state: androidx.compose.runtime.State<Boolean>) = state.value

private fun isChecked(state: androidx.compose.runtime.State<Boolean>) = state.value

private fun setSelected(state: MutableState<Int>, value: Int) {
	state.value = value
}

private fun getSelected(state: MutableState<Int>) = state.value

/**
 * -2 marks a close from the top-left icon, which keeps it apart from every plan index and from the
 * poller's -1.
 */
private fun notifyDismiss(onSelected: (Int) -> Unit) = onSelected(-2)

/**
 * This sends the index stored at tap time. If the user never touched a row, that is the default
 * from the hot-plan rule.
 */
private fun notifySelected(onSelected: (Int) -> Unit, selectedState: MutableState<Int>) = onSelected(getSelected(selectedState))

private fun selectIndex(index: Int, selected: MutableState<Int>) = setSelected(selected, index)

/**
 * Each row's derivedStateOf reads this, so a row's checked value changes only when the selection
 * moves onto or off that row.
 */
private fun isSelected(index: Int, selected: MutableState<Int>) = index == getSelected(selected)
