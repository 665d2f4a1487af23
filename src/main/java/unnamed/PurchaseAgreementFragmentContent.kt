/*
 * Shows the purchase agreement screen in Compose by inflating a view binding inside a
 * PurchaseAgreementBinder hosted by AndroidView. Binder callbacks open AgreementRoute 0 for the
 * user agreement and 1 for the privacy policy, forward back to onBackClick, and launch intents
 * through an activity-result launcher.
 */
package unnamed

import android.view.LayoutInflater
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import com.ralbenex.account.virtualfragment.AgreementRoute
import com.ralbenex.account.virtualfragment.PurchaseAgreementRoute
import com.ralbenex.usercenter.databinding.FragmentUserPurchaseAgreementBinding

class PurchaseAgreementFragmentContent(
	private val onAgreementClick: (AgreementRoute) -> Unit,
	private val onBackClick: () -> Unit,
) : VirtualFragmentRenderer<PurchaseAgreementRoute> {
	@Composable
	override fun render(padding: PaddingValues,
		route: PurchaseAgreementRoute) {
		// The padding comes after the background in the modifier chain, so the white background
		// also fills the padded area.
		Box(
			modifier = Modifier.fillMaxSize()
				.background(Color.White)
				.padding(padding),
			contentAlignment = Alignment.TopStart
		) {
			// Keeps the binder that factory creates so that update can reach it; it stays null
			// until factory runs.
			val viewBi = remember { mutableStateOf<PurchaseAgreementBinder?>(null) }
			// The activity result is not used
			val launcher = rememberLauncherForActivityResult(
				contract = ActivityResultContracts.StartActivityForResult(),
				onResult = { }
			)
			// Because update reads viewBi, it runs again once factory stores the binder, so bind
			// is called on the new binder.
			AndroidView(
				factory = { context ->
					PurchaseAgreementBinder(
						FragmentUserPurchaseAgreementBinding.inflate(LayoutInflater.from(context)),
						onIntent = { launcher.launch(it) },
						onUserAgreement = { onAgreementClick(AgreementRoute(0)) },
						onPrivacyPolicy = { onAgreementClick(AgreementRoute(1)) },
						onBack = onBackClick
					)
						.also {
							viewBi.value = it
						}.binding.root
				},
				modifier = Modifier.fillMaxSize(),
				update = {
					viewBi.value?.bind()
				}
			)
		}
	}
}
