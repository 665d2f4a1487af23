/*
 * Renders the purchase record screen: BayRecord gets a back action that pops this screen and a
 * loader that fetches records from ProductRecordRepository, toasts a non-blank failure message,
 * and returns the records reversed.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

import com.ralbenex.account.virtualfragment.BuyRecordRoute

class BuyRecordScreen : VirtualFragmentContent<BuyRecordRoute>() {

    @Composable
    override fun render(values: PaddingValues, route: BuyRecordRoute) {
        // When the result has no records, orEmpty makes the loader return an empty list instead of
        // null.
        BayRecord(
            onBack = this::pop,
            loader = {
                val result = ProductRecordRepository.getRecords()
                val errorMessage = result.errorMessageOrNull()
                // Only failed results show their message
                if (!errorMessage.isNullOrBlank() && result is ApiResult.Failure) {
                    ToastUtils.show(errorMessage)
                }
                result.getOrNull().orEmpty().reversed()
            },
        )
    }
}
