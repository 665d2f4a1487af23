// The preview builds LazyPagingItems through its internal constructor and collectors.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import coil3.compose.AsyncImage
import com.ralbenex.body.R
import com.ralbenex.bodybeautify.controller.hairstyle.ShadowImage
import com.ralbenex.commont.R as commontR
import com.ralbenex.database.bean.HairBean
import kotlinx.coroutines.flow.flowOf

/**
 * Builds a panel for picking a hairstyle. It has a titled header with a close button, a woman/man
 * toggle, and a three-column grid of HairBean cells. HairExpansionPager stacks Head, SexSelector
 * and HairList in a column inside an AnimatedVisibility and passes every callback down unchanged,
 * so visibility, sex and selection stay with the caller. HairList reads the paging items and the
 * selected hair through lambdas and marks a cell selected by matching ids. It draws placeholder
 * cells while the list is empty or a slot has not loaded. The preview supplies a fixed list and
 * must start the LazyPagingItems collectors before any real cell appears.
 */
@Composable
fun Head(
	modifier: Modifier = Modifier,
	onClose: () -> Unit,
) {
	Box(
		modifier = modifier
			.fillMaxWidth()
			.height(44.dp),
		contentAlignment = Alignment.TopStart
	) {
		Text(
			stringResource(id = R.string.styles),
			modifier = Modifier.align(Alignment.Center),
			color = Color(0xCC0F172A),
			fontSize = 18.sp,
			fontWeight = FontWeight.Medium
		)

		Image(
			painter = painterResource(id = commontR.drawable.ic_black_cross),
			contentDescription = null,
			modifier = Modifier
				.align(Alignment.CenterEnd)
				.padding(end = 15.dp)
				.solidBorder(
					6.dp, 0.dp, 6.dp,
					Color(0x0F000000),
					Color(0xB3FFFFFF),
					CircleShape
				)
				.size(30.dp)
				.clickable(onClick = onClose)
				.padding(5.dp),
		)
	}
}

/**
 * Uses the same full width, 1:1 ratio and 8dp rounded shadow as HairItem, so the grid keeps its
 * layout when loaded cells replace placeholders.
 */
@Composable
fun PlaceholderItem() {
	Image(
		painter = painterResource(id = commontR.drawable.placeholder),
		contentDescription = null,
		modifier = Modifier
			.fillMaxWidth()
			.aspectRatio(1f)
			.shadow(4.dp, RoundedCornerShape(8.dp))
			.background(Color.White),
	)
}


/**
 * Puts the woman button first and the man button second, and derives each button's icon, gradient
 * and selected flag from isMan, so exactly one button shows as selected. A click reports false for
 * woman and true for man. Nothing changes on screen until the caller feeds the new value back as
 * isMan.
 */
@Composable
fun SexSelector(
	modifier: Modifier,
	sexColors: SexButtonColors,
	isMan: Boolean,
	onSelect: (Boolean) -> Unit,
) {
	Row(
		modifier = modifier,
		horizontalArrangement = Arrangement.SpaceAround,
		verticalAlignment = Alignment.CenterVertically
	) {
		ShadowImage(
			modifier = Modifier.clickable { onSelect(false) },
			iconRes = if (isMan) R.drawable.ic_woman_unselected else R.drawable.ic_woman_selected,
			gradientStart = sexColors.selectStartColor(false),
			gradientEnd = sexColors.selectEndColor(false),
			borderColor = sexColors.shadowColor,
			outerColor = Color.White,
			selected = !isMan
		)

		ShadowImage(
			modifier = Modifier.clickable { onSelect(true) },
			iconRes = if (isMan) R.drawable.ic_man_selected else R.drawable.ic_man_unselected,
			gradientStart = sexColors.selectStartColor(true),
			gradientEnd = sexColors.selectEndColor(true),
			borderColor = sexColors.shadowColor,
			outerColor = Color.White,
			selected = isMan
		)
	}
}

/**
 * Draws a square card with the bean's small image, a VIP tag when pay is nonzero, and a download
 * badge while cacheState differs from 1.
 */
@Composable
fun HairItem(
	bean: HairBean,
	selected: Boolean,
	onHairClick: (HairBean) -> Unit,
) {
	// enabled is the inverse of selected, so tapping the cell that is already selected does not
	// call onHairClick again. Only the selected cell gets the 2.5dp blue border.
	Surface(
		checked = selected,
		onCheckedChange = { onHairClick(bean) },
		modifier = Modifier
			.fillMaxWidth()
			.aspectRatio(1f),
		enabled = !selected,
		shape = RoundedCornerShape(8.dp),
		color = Color.White,
		shadowElevation = 4.dp,
		border = if (selected) BorderStroke(2.5.dp, Color(0xFF3D73FF)) else null,
	) {
		Box(
			modifier = Modifier.fillMaxSize(),
			contentAlignment = Alignment.TopStart
		) {
			AsyncImage(
				model = bean.small,
				contentDescription = null,
				modifier = Modifier.fillMaxSize()
			)
			// 付费标签
			if (bean.pay != 0) {
				Image(
					painter = painterResource(id = commontR.drawable.icon_vip_tag),
					contentDescription = null,
					modifier = Modifier
						.align(Alignment.TopEnd)
						.padding(end = 6.dp, top = 6.dp)
						.size(18.dp)
						.shadow(1.dp, CircleShape),
				)
			}

			// The value is collected as state, so later changes to cacheState update the
			// download badge here.
			val state = bean.cacheState.collectAsState().value
			// 下载标签
			if (state != 1) run {
				// Any cacheState value other than 1 shows this badge, including the value the flow
				// holds before a download starts.
				Box(
					modifier = Modifier.fillMaxSize(),
					contentAlignment = Alignment.BottomStart
				) {
					Image(
						painter = painterResource(id = commontR.drawable.ic_bb_download),
						contentDescription = null,
						modifier = Modifier
							.padding(start = 6.dp, bottom = 6.dp)
							.size(18.dp)
							.background(
								brush = Brush.linearGradient(
									listOf(
										Color(0f, 0f, 0f, 0.05f),
										Color(0f, 0f, 0f, 0.35f)
									)
								),
								shape = CircleShape
							)
					)
				}
			}
		}
	}
}

/**
 * Both lambdas are invoked during composition, so the grid reflects whatever the caller's state
 * holds on each recomposition. selectedHair is itself composable, so it may read Compose state.
 */
@Composable
fun HairList(
	modifier: Modifier = Modifier,
	state: LazyGridState,
	selectedHair: @Composable () -> HairBean?,
	pagingItems: () -> LazyPagingItems<HairBean>,
	onHairClick: (HairBean) -> Unit,
) {
	val items = pagingItems()
	val hair = selectedHair()

	LazyVerticalGrid(
		GridCells.Fixed(3),
		modifier = modifier,
		state = state,
		contentPadding = PaddingValues(20.dp),
		verticalArrangement = Arrangement.spacedBy(18.dp),
		horizontalArrangement = Arrangement.spacedBy(18.dp),
	) {
		// An itemCount of 0, such as before the first page arrives, shows eight placeholder cells
		// instead of an empty grid.
		if (items.itemCount == 0) {
			items(8) {
				PlaceholderItem()
			}
		} else {
			// Cells are keyed by bean id, so a cell keeps its identity when pages insert or
			// reorder items. A slot whose item is still null draws a placeholder. A null selection
			// marks no cell, because the id comparison runs only when hair is non-null.
			items(count = items.itemCount, key = items.itemKey { it.id }) { index ->
				items[index]?.let {
					HairItem(it, hair != null && it.id == hair.id, onHairClick = onHairClick)
				} ?: PlaceholderItem()
			}
		}
	}
}

@Composable
fun HairExpansionPager(
	modifier: Modifier,
	state: LazyGridState,
	sexColors: SexButtonColors,
	visible: Boolean,
	selectedHair: @Composable () -> HairBean?,
	pagingItems: () -> LazyPagingItems<HairBean>,
	onHairClick: (HairBean) -> Unit,
	isMan: Boolean,
	onSelect: (Boolean) -> Unit,
	onClose: () -> Unit,
) {
	// Slides in from and out to the bottom edge
	AnimatedVisibility(
		visible = visible,
		modifier = modifier,
		enter = slideIn(initialOffset = { IntOffset(0, it.height) }),
		exit = slideOut(targetOffset = { IntOffset(0, it.height) }),
	) {
		// background comes before statusBarsPadding, so the light fill extends under the status
		// bar while the header starts below it.
		Column(
			modifier = Modifier
				.fillMaxSize()
				.background(Color(0xFFFAFAFB))
				.statusBarsPadding(),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start
		) {
			Head(onClose = onClose)
			SexSelector(
				modifier = Modifier
					.fillMaxWidth()
					.height(40.dp),
				sexColors = sexColors,
				isMan = isMan,
				onSelect = onSelect
			)
			// weight(1f) gives the grid all the height left after the 44dp header and the 40dp
			// selector, so scrolling stays inside that area.
			HairList(
				modifier = Modifier
					.fillMaxWidth()
					.weight(1f),
				state = state,
				selectedHair = selectedHair,
				pagingItems = pagingItems,
				onHairClick = onHairClick
			)
		}
	}
}

/**
 * Shows the panel open with a fixed list and with the man option selected.
 */
@Preview
@Composable
fun HairExpansionPagerPreview() {
	val items = remember {
		val list = mutableListOf<HairBean>()
		// The range 0..9 is inclusive, so it creates ten beans with ids 0 through 9.
		for (i in 0..9) {
			list.add(
				HairBean(
					i,
					"",
					"",
					0,
					if (i > 2) 1 else 0,
					0,
					true,
				)
			)
		}

		LazyPagingItems(flowOf(PagingData.from(list)))
	}
	// collectPagingData pushes the list into the LazyPagingItems. Without it itemCount stays 0 and
	// the grid shows only the eight placeholders.
	LaunchedEffect(items) {
		items.collectPagingData()
	}
	// Keeps the loadState of the LazyPagingItems current while the preview runs.
	LaunchedEffect(items) {
		items.collectLoadState()
	}
	// selectedHair returns a bean with id 0, so the first cell gets the selected border and is
	// disabled.
	HairExpansionPager(
		modifier = Modifier.fillMaxSize(),
		state = rememberLazyGridState(),
		sexColors = SexButtonColors(),
		visible = true,
		selectedHair = { HairBean(0, "", "", 0, 0, 0, true) },
		pagingItems = { items },
		onHairClick = {},
		isMan = true,
		onSelect = { _ -> },
		onClose = {},
	)
}
