/*
 * Builds the home destination of the face mosaic flow: a top bar and a horizontal pager with one
 * page per blur level, a select-image button and a tip line. The pager's current page is copied
 * into uiState.blurAmbiguity, and both the tutorial route and the edit route read that value. The
 * button opens the image picker straight away for VIP users or when free uses remain. Otherwise it
 * asks the unlock callback first and opens the picker only when that reports success. After a
 * pick, the install check decides whether the edit page or the install dialog opens.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.ralbenex.album.datasource.bean.MediaFile
import com.telsatec.facemosaic.R
import com.telsatec.facemosaic.page.edit.FaceMosaic
import com.telsatec.facemosaic.page.edit.FaceMosaicRouteData
import com.telsatec.facemosaic.page.home.HomeStateSaver
import com.telsatec.facemosaic.page.home.HomeTopBar
import kotlinx.coroutines.launch

/** The blur levels the home pager shows, in page order: 0 mild, 1 severe. */
private val homePages = listOf(0, 1)

/**
 * Three example drawables per level, shown left to right in list order.
 */
private val mildExamples = listOf(R.drawable.mild_blur_example_1, R.drawable.mild_blur_example_2, R.drawable.mild_blur_example_3)
private val severeExamples = listOf(R.drawable.severe_blur_example_1, R.drawable.severe_blur_example_2, R.drawable.severe_blur_example_3)

/**
 * The face mosaic start page (route SerializableHome): one pager page per blur level with its
 * examples, and the select-image button. [onCameraPermission] asks for the unlock when no free use
 * is left, [onOpenFeedBackPage] picks the image; the edit page opens when its module is installed,
 * else the install request dialog. [onRefreshWebPic] asks for the permissions only.
 */
fun NavGraphBuilder.addHomeGraph(
    navController: NavHostController,
    onCameraPermission: ((Boolean) -> Unit) -> Unit,
    onOpenFeedBackPage: ((MediaFile) -> Unit) -> Unit,
    onRefreshWebPic: ((Boolean) -> Unit) -> Unit,
) {
    // Registers the type-safe route; the screen composes each time this destination is shown.
    composable<SerializableHome> {
        FaceMosaicHome(navController, onCameraPermission, onOpenFeedBackPage)
    }
}

@Composable
private fun FaceMosaicHome(
    navController: NavHostController,
    onCameraPermission: ((Boolean) -> Unit) -> Unit,
    onOpenFeedBackPage: ((MediaFile) -> Unit) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The saver keeps the state across configuration changes, so a restored blurAmbiguity also
    // restores the pager page in the next line.
    val uiState = rememberSaveable(saver = HomeStateSaver.Instance) { HomeUiState() }
    // The level is used directly as the page index, which holds because each value in homePages
    // equals its position (0 at 0, 1 at 1).
    val pagerState = rememberPagerState(initialPage = uiState.blurAmbiguity) { homePages.size }
    // This is read during composition; the effect below copies it into uiState when a
    // recomposition sees a different value.
    val isVip = VipManager.getInstance().isVip()

    // Keyed on isVip, so the effect reruns only when the read value changes.
    LaunchedEffect(isVip) { uiState.setVipUser(isVip) }
    // The free uses left per blur level, as the face mosaic unlock rule counts them.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so both counts are read once when the screen first composes and are not
        // refreshed while it stays composed.
        uiState.setMildFreeCount(EffectSettings.faceMosaicFreeMildCount)
        uiState.setSevereFreeCount(EffectSettings.faceMosaicFreeSevereCount)
    }
    // Keyed on the current page, e.g. swiping to page 1 sets homePages[1] = 1 (severe).
    LaunchedEffect(pagerState.currentPage) { uiState.setBlurAmbiguity(homePages[pagerState.currentPage]) }

    // Shared by both button paths: the direct pick and the pick after a successful unlock.
    fun pickAndOpen() {
        // The lambda runs with the picked media; nothing navigates if the picker delivers none.
        onOpenFeedBackPage { media ->
            if (InstallStateCodec.installer.isGranted(context)) {
                // The route carries the image Uri as a string and the blur level at the moment of
                // the pick.
                navController.navigate(FaceMosaic(FaceMosaicRouteData(media.uri.toString(), uiState.blurAmbiguity)))
            } else {
                // launchSingleTop stops repeated picks from stacking copies of the dialog when it
                // is already on top.
                navController.navigate(RequestInstallDialog.INSTANCE) { launchSingleTop = true }
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        // A tab gives a level value, and indexOf turns it into a page. The suspending animated
        // scroll runs in the composition's coroutine scope.
        HomeTopBar(
            pagerState = pagerState,
            pages = homePages,
            onIconClick = { navController.navigate(Tutorial(uiState.blurAmbiguity)) },
            onPageClick = { page -> scope.launch { pagerState.animateScrollToPage(homePages.indexOf(page)) } }
        )
        // weight(1f) gives the pager the height left after the bar, button and tip are measured.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().weight(1f)) { index ->
            HomePage(homePages[index])
        }
        Button(
            onClick = {
                if (uiState.isVipUser || uiState.remainingFreeCount > 0) {
                    // E.g. a non-VIP user with remainingFreeCount 0 skips this branch and goes to
                    // the unlock request.
                    pickAndOpen()
                } else {
                    // If the callback reports false, nothing happens and the user stays on this
                    // page.
                    onCameraPermission { unlocked -> if (unlocked) pickAndOpen() }
                }
            },
            modifier = Modifier.padding(top = 12.dp).widthIn(max = 284.dp).fillMaxWidth(0.72f),
            colors = TelsaTecColors.createButtonColors(TelsaTecColors.primaryColor, androidx.compose.ui.graphics.Color.White)
        ) {
            Text(stringResource(R.string.fm_select_image), fontSize = 15.sp)
        }
        // VIP users see the select tip; all others see the subscription tip.
        Text(
            text = if (uiState.isVipUser) stringResource(R.string.fm_select_image_tip_1) else stringResource(R.string.fm_subscription_tip),
            modifier = Modifier.padding(top = 8.dp, bottom = 20.dp, start = 30.dp, end = 30.dp),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            color = TelsaTecColors.textColor
        )
    }
}

/**
 * One pager page: the level's description, a label and a row with that level's examples.
 */
@Composable
private fun HomePage(blurAmbiguity: Int) {
    // Level 0 picks the mild set; any other value picks the severe set, the same split the
    // description uses.
    val examples = remember(blurAmbiguity) { if (blurAmbiguity == 0) mildExamples else severeExamples }
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(if (blurAmbiguity == 0) R.string.fm_blur_mild_desc else R.string.fm_blur_severe_desc),
            modifier = Modifier.padding(top = 12.dp),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            color = TelsaTecColors.textColor
        )
        Text(stringResource(R.string.fm_try_these), fontSize = 12.sp, color = TelsaTecColors.textColor)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each image has weight 1f, so the three split the row width equally, and Crop fills
            // each rounded box.
            examples.forEach { example ->
                Image(
                    painter = painterResource(example),
                    contentDescription = null,
                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}
