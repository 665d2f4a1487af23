/*
 * Shows a login/register page as a two-page pager and turns each action from LoginRegisterContent
 * into navigation to another route. render publishes pageCallback from a DisposableEffect and
 * clears it on dispose, so onBack only scrolls the pager while the composition is alive. onResult
 * logs every incoming result and closes this page when the result comes back from phone login.
 */
package com.ralbenex.account.activity

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.ralbenex.account.virtualfragment.AgreementRoute
import com.ralbenex.account.virtualfragment.BindPhoneRoute
import com.ralbenex.account.virtualfragment.ForgetPasswordRoute
import com.ralbenex.account.virtualfragment.LoginRegisterRoute
import com.ralbenex.account.virtualfragment.PhoneLoginRoute
import com.ralbenex.account.virtualfragment.VirtualFragmentResult
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute

import kotlinx.coroutines.launch

import unnamed.BindPhoneRequest
import unnamed.ControlCallbacks
import unnamed.Logger3
import unnamed.ErrorReporter
import unnamed.LoginRegisterContent

class LoginRegisterFragment : PopBaseFragment<LoginRegisterRoute>(), ControlCallbacks {

    /**
     * Holds a lambda that scrolls the pager; it is null before render and after its effect is
     * disposed, so onBack then does nothing.
     */
    private var pageCallback: ((Int) -> Unit)? = null

    override fun onResult(
        from: VirtualFragmentRoute,
        result: VirtualFragmentResult,
    ) {
        super.onResult(from, result)
        val logger = Logger3
        // These values are read before the enabled check, and the block below applies them for
        // this one message and then puts the earlier values back.
        val methodOffset = logger.config().getMethodOffset()
        val methodCount = logger.config().getMethodCount()
        if (logger.config().isEnabled()) {
            // Apply the captured settings for this message, then restore the previous ones
            val previousOffset: Int
            val previousCount: Int
            synchronized(logger.config()) {
                previousOffset = logger.config().getMethodOffset()
                previousCount = logger.config().getMethodCount()
            }
            logger.config().setMethodOffset(methodOffset)
            logger.config().setMethodCount(methodCount)
            try {
                Logger3.log("LoginRegisterFragment onFragmentResult from=$from,result=$result")
            } finally {
                synchronized(logger.config()) {
                    // Restores the earlier values only if the config still holds the values set
                    // here; if another caller changed them during the log call, its values are
                    // kept.
                    if (logger.config().getMethodOffset() == methodOffset &&
                        logger.config().getMethodCount() == methodCount
                    ) {
                        logger.config().setMethodOffset(previousOffset)
                        logger.config().setMethodCount(previousCount)
                    }
                }
            }
        }
        // A result from PhoneLoginRoute closes this page through onReset, but only when popping is
        // enabled for this fragment.
        if (from is PhoneLoginRoute && isPopEnabled()) {
            onReset()
        }
    }

    override fun onBack() {
        // Page 0 is the pager's initial page, so back returns the pager to where it started.
        pageCallback?.invoke(0)
    }

    override fun onReset() {
        popSilently()
    }

    override fun onResult(po: BindPhoneRequest) {
        navigateTo(BindPhoneRoute(po))
    }

    override fun onIndexChanged(index: Int) {
        // The index is passed on unchanged into AgreementRoute.
        navigateTo(AgreementRoute(index))
    }

    override fun onTextSubmitted(email: String) {
        navigateTo(PhoneLoginRoute(email))
    }

    override fun onTextChanged(email: String) {
        // Every call opens ForgetPasswordRoute carrying the given text, so it navigates rather
        // than only recording a change.
        navigateTo(ForgetPasswordRoute(email))
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun render(
        paddingValues: PaddingValues,
        route: LoginRegisterRoute,
    ) {
        // Runs on every recomposition and reapplies the route's popType.
        setPopType(route.popType)
        // The page count is fixed at 2, so valid indexes are 0 and 1, with the pager starting on
        // page 0 at offset fraction 0.
        val pageCount = { 2 }
        val initialPage = 0
        val pagerState = rememberPagerState(initialPage, 0f, pageCount)
        val coroutineScope = rememberCoroutineScope()
        // The effect is keyed on this fragment and pagerState, so a new pager state first nulls
        // the old callback and then installs one bound to the new state.
        DisposableEffect(this, pagerState) {
            pageCallback = { index ->
                try {
                    // launch returns at once, and the scroll animates in the scope tied to this
                    // composition.
                    coroutineScope.launch {
                        pagerState.animateScrollToPage(index)
                    }
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
            onDispose {
                pageCallback = null
            }
        }
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color.White
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.TopStart
            ) {
                // Content actions reach the ControlCallbacks overrides above, and its back action
                // calls pop directly rather than onBack.
                LoginRegisterContent(
                    modifier = Modifier.fillMaxSize(),
                    callbacks = this@LoginRegisterFragment,
                    pagerState = pagerState,
                    onBack = this@LoginRegisterFragment::pop
                )
            }
        }
    }
}
