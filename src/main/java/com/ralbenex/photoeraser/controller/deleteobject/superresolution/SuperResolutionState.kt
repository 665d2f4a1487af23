/*
 * Decides how the super-resolution feature is offered to the user. Each outcome is modelled as an
 * ActionMode that supplies a button label, optional explanation text and a suspend action whose
 * Boolean result tells the caller whether to proceed. loadCommodityList picks the mode
 * asynchronously and may fetch three purchasable commodities from VipManager. getActionMode makes
 * the same VIP decision synchronously but never offers the purchase list. PayListActionMode keeps
 * its selected commodity in Compose state, so its explanation follows the selection.
 */
package com.ralbenex.photoeraser.controller.deleteobject.superresolution

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlockVip.Commodity
import kotlin.time.Duration.Companion.seconds
import unnamed.AiConfig
import unnamed.AppFeatures
import unnamed.StateChecks2
import unnamed.StringResolver2
import unnamed.VipManager

/**
 * When skipVipCheck is true, both loadCommodityList and getActionMode return GuideActionMode
 * without asking VipManager.
 */
open class SuperResolutionState(private val skipVipCheck: Boolean) {

    /**
     * Subclasses override ExplainContent only when they have text to show; the default is a bare
     * 10dp spacer.
     */
    sealed class ActionMode {
        @Composable
        open fun ExplainContent() {
            Spacer(modifier = Modifier.height(10.dp))
        }

        @Composable
        abstract fun actionName(): String

        abstract fun describe(context: Context): String

        abstract suspend fun performAction(activity: ComponentActivity): Boolean
    }

    /**
     * Offers one fixed commodity. describe and ExplainContent format the same instructions string,
     * with free days first and price second.
     */
    class PayActionMode(private val commodity: Commodity) : ActionMode() {
        override fun describe(context: Context): String {
            return StringResolver2.resolve(
                context,
                R.string.unlock_vip_subscription_instructions,
                commodity.freeDays,
                commodity.price
            )
        }

        @Composable
        override fun ExplainContent() {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(10.dp))
                val context = LocalContext.current
                // remember has no key, so the string is resolved once per composition entry. This
                // cannot go stale, because the commodity never changes for this instance.
                val describe = remember {
                    StringResolver2.resolve(
                        context,
                        R.string.unlock_vip_subscription_instructions,
                        commodity.freeDays,
                        commodity.price
                    )
                }
                Text(
                    text = describe,
                    color = Color(0xCC0F172A),
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )
            }
        }

        @Composable
        override fun actionName(): String = stringResource(id = com.ralbenex.photoeraser.R.string.enjoy_now)

        override suspend fun performAction(activity: ComponentActivity): Boolean {
            // Returns whatever VipManager reports for consuming this commodity.
            return VipManager.getInstance().consumeCommodity(activity, commodity)
        }
    }

    /**
     * Has no description, and performAction always returns true, so the caller goes straight on to
     * use the feature.
     */
    class GuideActionMode : ActionMode() {
        override fun describe(context: Context): String {
            return ""
        }

        @Composable
        override fun actionName(): String = stringResource(id = R.string.use_now)

        override suspend fun performAction(activity: ComponentActivity): Boolean {
            return true
        }
    }

    class JumpToVIPActionMode : ActionMode() {
        override fun describe(context: Context): String {
            return ""
        }

        @Composable
        override fun actionName(): String = stringResource(id = com.ralbenex.photoeraser.R.string.enjoy_now)

        override suspend fun performAction(activity: ComponentActivity): Boolean {
            // Suspends until the unlock dialog finishes and passes its result through.
            return UnlockHelper.getInstance().awaitUnlockDialog(activity)
        }
    }

    companion object {
        /**
         * Returns true only while the guide is still new, and marks it shown in that case;
         * otherwise the config is left untouched.
         */
        fun consumeGuideShown(): Boolean {
            return if (AiConfig.isNewFunction("SuperResolutionGuide")) {
                AiConfig.clearNewFunction("SuperResolutionGuide")
                true
            } else {
                false
            }
        }
    }

    /**
     * multi commodity
     */
    class PayListActionMode(val commodities: List<Commodity>) : ActionMode() {
        override fun describe(context: Context): String {
            // Only commodities with skuType 2 have a description; any other type yields an empty
            // string.
            return if (selectedCommodity.skuType == 2) {
                selectedCommodity.describe.describe
            } else {
                ""
            }
        }

        /**
         * Starts at the first commodity, so an empty list would throw here. fetchCommodityList
         * guarantees exactly three items. Because the value is Compose state, reassigning it
         * recomposes every reader.
         */
        var selectedCommodity by mutableStateOf(commodities.first())

        @Composable
        override fun ExplainContent() {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(10.dp))
                val describe by remember {
                    // derivedStateOf reads selectedCommodity, so the text updates when the
                    // selection changes even though remember has no key.
                    derivedStateOf {
                        if (selectedCommodity.skuType == 2) {
                            selectedCommodity.describe.describe
                        } else {
                            ""
                        }
                    }
                }
                // The 16dp minimum height keeps the column from collapsing when the text is empty,
                // for example after switching from a skuType 2 item to another type.
                Text(
                    text = describe,
                    modifier = Modifier
                        .heightIn(16.dp)
                        .wrapContentHeight(),
                    color = Color(0xCC0F172A),
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )
            }
        }

        @Composable
        override fun actionName(): String = stringResource(id = com.ralbenex.photoeraser.R.string.enjoy_now)

        override suspend fun performAction(activity: ComponentActivity): Boolean {
            // Charges whichever commodity is selected at the moment the action runs.
            return VipManager.getInstance().consumeCommodity(activity, selectedCommodity)
        }
    }


    /**
     * Waits up to 10 seconds. StateChecks2.fail must return Nothing for this function to compile,
     * so a null commodity ends in a throw.
     */
    suspend fun fetchCommodity(): Commodity {
        val commodity = VipManager.getInstance().loadCommodity(10.seconds)
        if (commodity != null) {
            return commodity
        }
        StateChecks2.fail("commodity is null")
    }

    suspend fun fetchCommodityList(): List<Commodity> {
        // Requests the commodity type codes 1, 4 and 0 in one query, with a 10-second limit.
        val list = VipManager.getInstance().queryCommodities(10.seconds, intArrayOf(1, 4, 0))
        // Exactly three items are required; a null, empty, two-item or four-item result all fail.
        if (!list.isNullOrEmpty() && list.size == 3) {
            return list
        }
        StateChecks2.fail("commodity list is null or size is not 3")
    }

    /**
     * The order of checks matters: VIP or skip yields the guide, a disallowed feature yields the
     * VIP jump, and only then are commodities fetched. runCatching turns a failed fetch into
     * Result.failure. For example, a non-VIP user with the feature allowed whose query returns two
     * items gets a failure, not a mode.
     */
    open suspend fun loadCommodityList(): Result<ActionMode> {
        if (skipVipCheck || VipManager.getInstance().isVip()) {
            return Result.success(GuideActionMode())
        }
        if (!AppFeatures.isSuperResolutionAllowed()) {
            return Result.success(JumpToVIPActionMode())
        }
        return runCatching { fetchCommodityList() }
            .mapCatching { PayListActionMode(it) }
    }

    @Stable
    fun getActionMode(): ActionMode {
        return if (skipVipCheck || VipManager.getInstance().isVip()) {
            GuideActionMode()
        } else {
            JumpToVIPActionMode()
        }
    }
}
