/*
 * Builds a new PurchaseAgreementScreen on each call, as a plain no-argument function.
 */
package com.ralbenex.account

import unnamed.PurchaseAgreementScreen

object PurchaseAgreementFragmentFactory: () -> PurchaseAgreementScreen {
    override fun invoke(): PurchaseAgreementScreen {
        return PurchaseAgreementScreen()
    }
}
