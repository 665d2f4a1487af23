/*
 * Builds a Compose screen that switches between a login page and a register page through a
 * two-page horizontal pager with a tab row above it. Tapping a tab animates the shared PagerState
 * to that tab's page. Each tab's selected flag and the tab indicator read that same state, so
 * tapping and swiping stay in step. Each page creates a state holder bound to the current
 * ComponentActivity and a composition coroutine scope, then renders it with a route object. The
 * file also supplies a do-nothing ControlCallbacks default and a helper that sends a LoginRequest
 * through an activity result launcher.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ralbenex.account.virtualfragment.LoginRoute
import com.ralbenex.account.virtualfragment.RegisterRoute

import kotlinx.coroutines.launch

@Composable
@Preview(showBackground = true, showSystemUi = false)
internal fun LoginRegisterContent(
    modifier: Modifier = Modifier,
    callbacks: ControlCallbacks = ControlCallbacks.DEFAULT.emptyCallbacks(),
    pagerState: PagerState = rememberPagerState { 2 },
    onBack: () -> Unit = {}
) {
    // The column fills the screen, and the pager's weight(1f) gives it whatever height is left
    // after the back button and the tab row.
    Column(
        modifier = modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 返回按钮
        ShadowCircleBackButton(
            Modifier.align(Alignment.Start).padding(start = 10.dp, top = 2.dp).size(40.dp),
            PaddingValues(5.dp),
            onClick = onBack
        )
        // 选项卡 ：登录、注册
        val coroutineScope = rememberCoroutineScope()
        // The tab row is centred inside a full-width box, so it sits in the middle of the screen
        // rather than stretching across it.
        Box(modifier = Modifier.fillMaxWidth().padding(top = 20.dp), contentAlignment = Alignment.Center) {
            // The indicator is a 24 by 2 dp rounded bar whose modifier comes from
            // pagerTabIndicator, which is given the pager state.
            simpleTabRow(
                modifier = Modifier.padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.Absolute.spacedBy(30.dp),
                containerColor = Color.Transparent,
                contentColor = TelsaTecColors.instance.textColor,

                indicator = {
                    Spacer(
                        modifier = pagerTabIndicator(Modifier.height(2.dp).width(24.dp), pagerState)
                            .background(TelsaTecColors.instance.textColor, CircleShape)
                    )
                },

                divider = TabComposables.divider()
            ) {
                simpleTab(
                    selected = pagerState.currentPage == 0,
                    onClick = {
                        coroutineScope.launch {
                            // animateScrollToPage is a suspend function, so the click handler
                            // launches it in the remembered scope instead of blocking.
                            pagerState.animateScrollToPage(0)
                        }
                    },
                    modifier = Modifier.sizeIn(minWidth = 40.dp, minHeight = 30.dp),
                    unselectedContentColor = TelsaTecColors.instance.textColor.copy(alpha = 0.2f),


                    content = TabComposables.loginTabContent()
                )

                simpleTab(
                    selected = pagerState.currentPage == 1,
                    onClick = {
                        coroutineScope.launch {
                            pagerState.animateScrollToPage(1)
                        }
                    },
                    modifier = Modifier.sizeIn(minWidth = 40.dp, minHeight = 30.dp),
                    unselectedContentColor = TelsaTecColors.instance.textColor.copy(alpha = 0.2f),

                    content = TabComposables.registerTabContent()
                )
            }
        }

        // Page 0 shows login and any other index shows register, so with the default two-page
        // state, page 1 is the register page.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) { page ->
            if (page == 0) {
                LoginScreen(callbacks)
            } else {
                RegisterScreen(callbacks)
            }
        }
    }
}

@Composable
fun LoginScreen(callbacks: ControlCallbacks) {
    // LocalActivity.current can be null, for example in a preview.
    val activity = LocalActivity.current
    val coroutineScope = rememberCoroutineScope()
    val loginStateHolder = remember(callbacks) {
        // When there is no ComponentActivity, the holder is null and this page draws nothing.
        if (activity is ComponentActivity) {
            LoginFragment(activity, coroutineScope, callbacks)
        } else {
            null
        }
    }

    // render runs on every recomposition with zero padding and a newly built LoginRoute.
    loginStateHolder?.render(PaddingValues.Zero, LoginRoute())
}

@Composable
fun RegisterScreen(callbacks: ControlCallbacks) {
    val activity = LocalActivity.current
    val coroutineScope = rememberCoroutineScope()
    // Keyed on callbacks, so a new RegisterFragment is built whenever a different callbacks
    // instance arrives; otherwise the same holder survives recomposition.
    val loginStateHolder = remember(callbacks) {
        if (activity is ComponentActivity) {
            RegisterFragment(activity, coroutineScope, callbacks)
        } else {
            null
        }
    }

    // A null holder skips rendering entirely, leaving the register page blank.
    loginStateHolder?.render(PaddingValues.Zero, RegisterRoute())
}

@Stable
fun ControlCallbacks.DefaultsHolder.emptyCallbacks(): ControlCallbacks {
    // Each call returns a new object, and every override ignores its arguments and does nothing.
    return object : ControlCallbacks {
        override fun onResult(request: BindPhoneRequest) {}
        override fun onBack() {}
        override fun onReset() {}
        override fun onIndexChanged(index: Int) {}
        override fun onTextChanged(text: String) {}
        override fun onTextSubmitted(text: String) {}

    }
}


/**
 * The popType and isNoClose values are passed unchanged into LoginRequest, defaulting to 0 and
 * false. The launcher must already be registered before launch is called.
 */
fun launchRequest(requestLauncher: ActivityResultLauncher<LoginRequest>, popType: Int = 0, isNoClose: Boolean = false) {
    requestLauncher.launch(LoginRequest(popType, isNoClose))
}
