/*
 * Applies a MemberDiscount config to the shared URL field on AdsStartupInitializer. A closed
 * config clears the field. An open one stores the url of the first object in the JSON array text
 * under data. The return value tells whether anything was applied.
 */
package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount
import org.json.JSONArray

class RecommendationLinkParser : DiscountConfigItem {
    private val linkKey = "recommendationLink"

    override suspend fun applyMemberDiscount(key: String, discount: MemberDiscount): Boolean {
        return super.applyMemberDiscount(key, discount)
    }

    override suspend fun applyDiscount(discount: MemberDiscount): Boolean {
        if(!discount.open){
            AdsStartupInitializer.tiktokUrl = null
            return true
        }
        val originJsonStr = discount.configUrl?.get("data")?.asString
        val dataArray=originJsonStr?.let {
            JSONArray(it)
        }
        // Missing data or an empty array returns false and leaves the stored URL unchanged.
        // Malformed JSON, a first element that is not an object, or a missing url throws from the
        // org.json calls.
        if(dataArray!=null&&dataArray.length()>0) {
            val firstItem = dataArray.getJSONObject(0)
            val tiktokUrl = firstItem.getString("url")
            AdsStartupInitializer.tiktokUrl = tiktokUrl
            return true
        }
        return false
    }

    override val key: String
        get() = linkKey

}
