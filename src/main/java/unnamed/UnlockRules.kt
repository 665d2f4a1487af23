/*
 * Accepts unlock types 11, 14, 15 and 16. For type 16 with a positive limit, tryUnlock first asks
 * for confirmation with that limit and returns false if declined; otherwise, or once accepted, it
 * returns the unlock dialog's result.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.UnlockData

class UnlockRules : UnlockPolicy {
	
	override fun isUnlockable(helper: UnlockHelper, type: Int, count: Int): Boolean {
		return type == 11 || type == 14 || type == 15 || type == 16
	}
	
	override suspend fun tryUnlock(
		helper: UnlockHelper,
		type: Int,
		count: Int,
		activity: AppCompatActivity
	): Boolean {
		if (shouldPrompt(helper, type)) {
			val accepted = helper.awaitDialogResult(
				activity = activity,
				limit = UnlockData.getTypeLimit(type),
				isRewarded = false
			)

			if (!accepted) return false
		}
		return helper.awaitUnlockDialog(activity)
	}
	
	fun shouldPrompt(helper: UnlockHelper, type: Int): Boolean {
		return type == 16 && UnlockData.getTypeLimit(type) > 0
	}
	
}
