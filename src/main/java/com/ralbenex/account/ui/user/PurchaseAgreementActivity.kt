/*
 * Shows the purchase agreement screen from a view binding and wires its four actions through a
 * PurchaseAgreementBinder. Generic intents, the user agreement and the privacy policy each start
 * an activity behind a BaseActivity.isFastClick check, and back finishes this activity.
 */
package com.ralbenex.account.ui.user

import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.ralbenex.account.activity.UserAgreeActivity
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.usercenter.databinding.FragmentUserPurchaseAgreementBinding
import me.yokeyword.fragmentation.SupportActivity
import unnamed.PurchaseAgreementBinder

class PurchaseAgreementActivity : SupportActivity() {

    private lateinit var purchaseAgreementViewHolder: PurchaseAgreementBinder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The binder keeps the inflated binding, which is read back below for the content view
        // root.
        purchaseAgreementViewHolder = PurchaseAgreementBinder(
            binding = FragmentUserPurchaseAgreementBinding.inflate(layoutInflater),
            onIntent = { intent ->
                startActivityGuarded(intent)
            },
            onUserAgreement = {
                startUserAgreement()
            },
            onPrivacyPolicy = {
                startPrivacyAgreement()
            },
            onBack = {
                finishActivity()
            },
        )
        purchaseAgreementViewHolder.bind()
        setContentView(purchaseAgreementViewHolder.binding.root)
    }

    private fun startPrivacyAgreement() {
        // When isFastClick() returns true the call is dropped; the same early return guards the
        // other two starters.
        if (BaseActivity.isFastClick()) {
            return
        }
        UserAgreeActivity.startPrivacy(this)
    }

    private fun finishActivity() {
        // Plays the exit transition when one is set up, otherwise simply finishes.
        ActivityCompat.finishAfterTransition(this)
    }

    private fun startUserAgreement() {
        if (BaseActivity.isFastClick()) {
            return
        }
        UserAgreeActivity.startUserAgreement(this)
    }

    private fun startActivityGuarded(intent: Intent) {
        if (BaseActivity.isFastClick()) {
            return
        }
        startActivity(intent)
    }
}
