/*
 * Supplies fixed sample data to a SubscribeState<Commodity> so the subscription screen can be
 * drawn without real products. refresh, select and openLegalLink do nothing, so this state never
 * changes. Options, legal links and labels come from hardcoded lists. The three composable slots
 * draw fixed texts for the button row, the box and the overlay.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.unlockVip.Commodity
import com.ralbenex.commont.unlockVip.CommodityDescribe

class PreviewSubscribeState : SubscribeState<Commodity>() {
    override suspend fun refresh() {}

    override fun select(commodity: Commodity) {}

    /**
     * The label is read from describe.priceDescribe, so the yearly option shows "¥98/年".
     */
    override fun labelOf(commodity: Commodity): String = commodity.describe.priceDescribe

    /**
     * Of the three ids built in listOptions, only the second matches, so only that option reports
     * true.
     */
    override fun isSelectable(commodity: Commodity): Boolean = commodity.id == "preview_id_2"

    override fun openLegalLink(activity: ComponentActivity, legalLink: LegalLink) { }

    /**
     * Every call builds a new list. The second LegalLink argument is passed through unchanged, and
     * the last two links share the value 1.
     */
    override fun loadItems(): List<LegalLink> {
        return listOf(
            LegalLink("用户协议",0),
            LegalLink("隐私政策",1),
            LegalLink("订阅说明",1)
        )
    }

    /**
     * Every call builds a new list. The third option has freeDays 0 and a different skuType from
     * the two recurring options.
     */
    override fun listOptions(): List<Commodity> {
        return  listOf(
            Commodity(
                id = "preview_id_1",
                freeDays = 3,
                price = "¥30/月",
                pricePerDay = "¥1/天",
                skuType = 2,
                describe = CommodityDescribe(
                    title = "月度订阅",
                    priceDescribe = "¥30/月",
                    describe = "到期前一天以¥30自动续费一个月，可随时取消")
            ),
            Commodity(
                id = "preview_id_2",
                freeDays = 7,
                price = "¥98/年",
                pricePerDay = "¥0.27/天",
                skuType = 2,
                describe = CommodityDescribe(
                    title = "年度订阅",
                    priceDescribe = "¥98/年",
                    describe = "到期前一天以¥98自动续费一年，可随时取消")
            ),
            Commodity(
                id = "preview_id_3",
                freeDays = 0,
                price = "¥198/永久",
                pricePerDay = "一次性付费，永久使用",
                skuType = 1,
                describe = CommodityDescribe(
                    title = "永久会员",
                    priceDescribe = "¥198/永久",
                    describe = "一次性付费，永久使用")
            )
        )
    }

    @Composable
    override fun rowContent(scope: RowScope) {
        Text("立即开通",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold)
    }


    @Composable
    override fun boxContent(scope: BoxScope) {
        // Modifier.align is only available inside BoxScope, hence with(scope). The text is fixed
        // and matches the monthly option's describe text.
        Text("到期前一天以¥30自动续费一个月，可随时取消",
            with(scope) { Modifier.align(Alignment.BottomCenter) },
            color = TelsaTecColors.instance.textColor,
            fontSize = 12.sp)
    }

    @Composable
    override fun overlayContent(scope: BoxScope) {
        // No modifier is given, so the enclosing layout alone decides where this text sits.
        Text(text = "订阅将自动更新，除非您在订阅期结速前24小时内取消订阅",
            color = Color(0x660F172A),
            fontSize = 10.sp)
    }

}
