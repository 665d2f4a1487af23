/*
 * Abstract base for a subscription screen's state: Compose-observable flags for the renewal
 * agreement and for sheet visibility, a snackbar host, and a lazily loaded list of legal links.
 * Subclasses supply the composable content, the options and their labels, selection, refresh and
 * legal-link opening, while this class keeps the shared UI state. The companion's resolve asks the
 * subscription API for an instance when subscription is enabled and returns null otherwise.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf

/** 废弃了 */
@Deprecated("废弃了")
abstract class SubscribeState<T> {

    private val snackbarHostState = SnackbarHostState()

    /**
     * This is held in MutableState so that composables reading getRenewalAgreed recompose when the
     * value changes.
     */
    private var renewalAgreed: MutableState<Boolean> = mutableStateOf(false)

    private var sheetVisible: MutableState<Boolean> = mutableStateOf(false)

    /**
     * loadItems first runs on the first getItemList call rather than during construction, so the
     * subclass's own fields are initialized by then, and the result is cached afterwards.
     */
    private val items: List<LegalLink> by lazy { loadItems() }

    @Composable
    abstract fun boxContent(boxScope: BoxScope)

    @Composable
    abstract fun overlayContent(boxScope: BoxScope)

    @Composable
    abstract fun rowContent(rowScope: RowScope)

    abstract fun listOptions(): List<T>

    abstract fun loadItems(): List<LegalLink>

    abstract fun isSelectable(item: T): Boolean

    /**
     * This is an overridable hook, and the base version just stores the value.
     */
    open fun updateRenewalAgreed(agreed: Boolean) {
        setRenewalAgreed(agreed)
    }

    fun getRenewalAgreed(): Boolean {
        return renewalAgreed.value
    }

    fun getSnackbarHostState(): SnackbarHostState {
        return snackbarHostState
    }

    fun getItemList(): List<LegalLink> {
        return items
    }

    abstract suspend fun refresh()

    open suspend fun checkSubscribedAsync(): Boolean {
        return true
    }

    @Composable
    open fun automaticRenewalAgreement() {
    }

    fun setRenewalAgreed(enabled: Boolean) {
        renewalAgreed.value = enabled
    }

    fun getSheetVisible(): Boolean {
        return sheetVisible.value
    }

    fun setSheetVisible(show: Boolean) {
        sheetVisible.value = show
    }

    @Stable
    abstract fun labelOf(item: T): String

    fun hideSheet() {
        setSheetVisible(false)
    }

    fun showSheet() {
        setSheetVisible(true)
    }

    companion object {

        /**
         * A null result means subscription is disabled, so callers must handle it.
         */
        fun resolve(activity: ComponentActivity): SubscribeState<*>? {
            val api = AdsStartupInitializer.subscriptionApi
            return if (api.isSubscribeEnabled()) api.createSubscribeState(activity) else null
        }
    }

    abstract fun select(item: T)

    abstract fun openLegalLink(activity: ComponentActivity, link: LegalLink)
}
