/*
 * Turns the sign server's response into its data string for the Alipay step. A missing or blank
 * value is reported as PaymentSignFailed and mapped to null.
 */
package unnamed

import com.ralbenex.telsatec.utils.AliSignModel

object SignDataMapper : ThrowingFunction<AliSignModel, String?> {
    private fun extractData(signData: AliSignModel): String? {
        if (signData.data == null || signData.data!!.isBlank()) {
            //结果没get回来或者签名有误
            Preconditions3.reportError("PaymentSignFailed")
            return null
        }
        return signData.data
    }

    override fun apply(signData: AliSignModel): String? {
        return extractData(signData)
    }
}
