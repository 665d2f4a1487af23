/*
 * Registers two navigation destinations: a full page that loads one named tutorial from the app
 * database and shows its detail, and a dialog that pages through tutorials. The page loads through
 * fetchTutorial and queryTutorialByName on the IO dispatcher. On failure it shows a snackbar and
 * then calls onRetry, which pops the back stack. showTutorialDetail opens the dialog only when
 * TutorialDetailDialog.isShow returns true, and the dialog closes by popping its own route.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import com.ralbenex.commont.R
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.tutorial.dialog.TutorialDetailDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun NavGraphBuilder.register(navController: NavHostController, paddingValues: PaddingValues) {
    composable<Tutorial> {
        TutorialPage(
            values = paddingValues,
            onRetry = {
                navController.navigateBack()
            },
            onStart = navController::navigateToStart,
        )
    }

    // Turning off usePlatformDefaultWidth lets the dialog content size itself instead of taking
    // the platform's default dialog width.
    dialog<TutorialDialogRoute>(
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        TutorialDialogUI(
            onBack = {
                navController.popToDialogRoute()
            },
        )
    }
}

private fun NavHostController.navigateBack() {
    popBackStack()
}

@Composable
fun TutorialDialogUI(onBack: () -> Unit) {
    val context = LocalContext.current
    // Keyed on context, so the Pager survives recomposition. Pager calls the factory lambda
    // whenever it needs a new PagingSource, so the lambda builds a fresh source each time.
    val pagingDataFlow = remember(context) {
        Pager(PagingConfig(pageSize = 5)) {
            context.createTutorialPagingSource()
        }.flow
    }

    TutorialDetailDialogUI(
            flow = pagingDataFlow,
            onBack,
        )
}

// Opens the tutorial dialog when the tutorial detail should be shown.
suspend fun NavHostController.showTutorialDetail(
    name: String = "AI人脸去模糊",
) {
    // launchSingleTop keeps a second copy of the dialog from stacking when it is already on top.
    withContext(Dispatchers.Main) {
        val showTutorialDetail = TutorialDetailDialog.isShow(context, name)

        if (showTutorialDetail) {
            navigate(route = TutorialDialogRoute) {
                launchSingleTop = true
            }
        }
    }
}

/**
 * Reads every tutorial row and keeps the first whose name matches exactly. It returns null when
 * nothing matches or the table is empty.
 */
suspend fun Context.queryTutorialByName(name: String): TutorialAllBean? {
    return withContext(Dispatchers.IO) {
        TelsaTecDatabase.getDatabase(this@queryTutorialByName)
            .getTutorialDao()
            .getAll().firstOrNull { it.name == name }
    }
}

/**
 * Rows are filtered by the fixed tutorial name and by AppFeatures.isDomestic(), with Int page
 * keys.
 */
private fun Context.createTutorialPagingSource(): PagingSource<Int, TutorialAllBean> {
    return TelsaTecDatabase.getDatabase(this)
        .getTutorialDao()
        .getPagingSource("AI人脸去模糊", AppFeatures.isDomestic())
}

private fun NavHostController.navigateToStart() {
    navigate(route = FeedBack(false))
}

/**
 * inclusive = true removes the dialog entry itself, and saveState = false drops its saved state.
 */
private fun NavHostController.popToDialogRoute() {
    popBackStack(
        route = TutorialDialogRoute::class,
        inclusive = true,
        saveState = false,
    )
}

@Composable
fun TutorialPage(
    values: PaddingValues = PaddingValues.Zero,
    onRetry: () -> Unit,
    onStart: () -> Unit,
) {
    val snackBarHostState = LocalSnackbarHostState.current
    val context = LocalContext.current
    val resources = LocalResources.current
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The state starts as null and stays null after any failure, so the detail below never
        // renders in that case.
        val tutorialAllBean by produceState<TutorialAllBean?>(
            initialValue = null,
            producer = {
                val tutorialBean = kotlin.runCatching {
                    requireNotNull(context.fetchTutorial("AI人脸去模糊"))
                }.onFailure {
                    Logger3.fail("获取教程失败", it)
                    // A cancelled load is logged but skips both the snackbar and the navigation
                    // back.
                    if (it is CancellationException) return@onFailure

                    // showSnackbar suspends until the message is dismissed, so onRetry pops back
                    // only afterwards.
                    snackBarHostState.showSnackbar(
                        message = resources.getString(R.string.network_fail_retry),
                    )

                    onRetry()
                }.onSuccess {
                    Logger3.log("获取教程成功", it)
                }.getOrNull()
                value = tutorialBean
            },
        )

        // While the bean is null, return@Box leaves the Box content empty. The start button is
        // hidden and does nothing, and feedback navigates to FeedBack(false).
        TutorialDetailMain(
            values = values,
            bean = tutorialAllBean ?: return@Box,
            onBackClick = onRetry,
            showStartButton = false,
            isDarkMode = false,
            onStartClick = ::doNothing,
            onFeedbackClick = onStart,
        )

    }
}

/**
 * Passes straight through to queryTutorialByName, so a missing name yields null.
 */
suspend fun Context.fetchTutorial(name: String): TutorialAllBean? {
    return queryTutorialByName(name)
}
