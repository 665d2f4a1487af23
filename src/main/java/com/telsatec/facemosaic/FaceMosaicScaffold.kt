/*
 * Builds the app's root screen: a Material 3 Scaffold whose body is a NavHost driven by a
 * NavController built on DynamicActivityNavigator. The caller can receive that controller through
 * a Ref, pass its own SnackbarHostState, and supply callbacks and an install-state flow that go to
 * the registered destinations. Forward navigation slides the new screen up from below while the
 * old one fades; going back reverses this.
 */
package com.telsatec.facemosaic

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.ralbenex.album.datasource.bean.MediaFile
import com.telsatec.facemosaic.navigator.DynamicActivityNavigator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import unnamed.InstallState
import unnamed.SerializableHome
import unnamed.LocalSnackbarHostState
import unnamed.CustomSnackbarHost
import unnamed.addErrorDialog
import unnamed.addHomeGraph
import unnamed.addInstallProgressDialog
import unnamed.requestInstallDialog
import unnamed.FaceMosaicEditNav
import unnamed.feedBack
import unnamed.register

/**
 * 人脸马赛克 Scaffold 根容器
 *
 * 封装 NavHostController 创建和 Scaffold + NavHost，注册所有导航目标
 */
@Composable
fun FaceMosaicScaffold(
    navControllerRef: Ref<NavHostController>? = null,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    onNavigateIntoHomePage: ((Boolean) -> Unit) -> Unit = {},
    onOpenFeedBackPage: ((MediaFile) -> Unit) -> Unit = {},
    onRefreshWebPic: ((Boolean) -> Unit) -> Unit = {},
    downloadStateFlow: () -> Flow<InstallState> = { emptyFlow() }
) {
    // Remembered, so the navigator and its controller survive recomposition and are created once
    // per entry into the composition.
    val context = LocalContext.current
    // 使用自定义的 DynamicActivityNavigator 创建 NavController
    val fmNavController = rememberNavController(
        remember { DynamicActivityNavigator(context) }
    )

    // 将 NavController 暴露给调用者，离开组合时清除
    DisposableEffect(navControllerRef) {
        // When navControllerRef changes, the old ref is cleared in onDispose before the new one is
        // set.
        navControllerRef?.value = fmNavController
        onDispose { navControllerRef?.value = null }
    }

    // Descendants that read LocalSnackbarHostState get the same instance that CustomSnackbarHost
    // shows.
    CompositionLocalProvider(LocalSnackbarHostState provides snackbarHostState) {
        // Every animation below lasts 700 ms; for a 2000 px tall screen, enter starts at y = 2000
        // and slides to 0, and pop-exit moves from 0 to 2000.
        Scaffold(
            snackbarHost = { CustomSnackbarHost(state = snackbarHostState) }
        ) { innerPadding ->
            NavHost(
                navController = fmNavController,
                startDestination = SerializableHome.INSTANCE,
                modifier = Modifier.padding(innerPadding),
                enterTransition = {
                    slideInVertically(
                        animationSpec = tween(700),
                        initialOffsetY = ::keepEnterOffset
                    )
                },
                exitTransition = {
                    fadeOut(
                        animationSpec = tween(700)
                    )
                },
                popEnterTransition = {
                    fadeIn(
                        animationSpec = tween(700)
                    )
                },
                popExitTransition = {
                    slideOutVertically(
                        animationSpec = tween(700),
                        targetOffsetY = ::keepExitOffset
                    )
                }
            ) {
                // onNavigateIntoHomePage reaches the home graph under the name onCameraPermission.
                addHomeGraph(
                    fmNavController,
                    onCameraPermission = onNavigateIntoHomePage,
                    onOpenFeedBackPage = onOpenFeedBackPage,
                    onRefreshWebPic = onRefreshWebPic
                )
                // The NavHost modifier already applies the Scaffold's innerPadding to every
                // destination, so these receive zero padding.
                register(fmNavController, PaddingValues.Zero)
                feedBack(fmNavController, PaddingValues.Zero)
                FaceMosaicEditNav.registerDestination(this, fmNavController)
                // Calls the factory passed in, which by default gives an empty flow.
                addInstallProgressDialog(fmNavController, downloadStateFlow)
                requestInstallDialog(fmNavController)
                addErrorDialog(fmNavController)
            }
        }
    }
}

/**
 * Returns the full height it is given, so the screen starts or ends exactly one height below the
 * visible area.
 */
private fun keepEnterOffset(offset: Int): Int = offset
private fun keepExitOffset(offset: Int): Int = offset

/**
 * Renders with every default: no ref, a fresh SnackbarHostState, callbacks that do nothing, and no
 * install states.
 */
@Composable
@Preview
fun FaceMosaicScaffoldPreview() {
    FaceMosaicScaffold()
}
