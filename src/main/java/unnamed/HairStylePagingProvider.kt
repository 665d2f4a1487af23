/*
 * Supplies hair-style material for paging and search. It recognises HairBean items and builds a
 * paging source factory over the database and API for a region. loadSearchResult turns search hits
 * into a pager. It scans the documents to learn whether male hair, other hair, or both were
 * matched. It returns null when neither was matched, the plain pager when both were, and otherwise
 * a pager filtered by MaleHairFilter.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import androidx.paging.InvalidatingPagingSourceFactory
import com.ralbenex.body.R
import com.ralbenex.bodybeautify.searchmaterial.HairMaterialPagingSource
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.HairBean
import com.ralbenex.database.bean.MuscleBean
import com.telsatec.search.document.SearchDocument

class HairStylePagingProvider : NetMaterialItem<Int, HairBean>() {

    override val name: Int = R.string.hairstyle

    override val type: Int = 6

    override fun isInstance(obj: Any): Boolean {
        return obj is HairBean
    }

    override suspend fun loadSearchResult(
        flowProvider: FlowProvider,
        list: List<SearchDocument>
    ): TelsaTecPager<HairBean>? {
        var hasMale = false
        var hasHair = false
        // A document with an empty classification counts as matching both kinds. Any other
        // document counts only when its materialType equals 6 and its classification is exactly
        // "maleHair" or "hair". For example, documents ("hair", 6) and ("maleHair", 3) set only
        // hasHair.
        for (index in list.indices) {
            val document = list[index]
            if (document.materialClassification.isEmpty()) {
                hasMale = true
                hasHair = true
            } else if (document.materialType == type) {
                if (!hasMale && document.materialClassification == "maleHair") {
                    hasMale = true
                }
                if (!hasHair && document.materialClassification == "hair") {
                    hasHair = true
                }
            }
        }
        if (!hasMale && !hasHair) {
            return null
        }
        val telsaTecPager = TelsaTecPager<HairBean> { _, _, _, _ ->
            flowProvider.pagingFlow(this)
        }
        if (hasMale && hasHair) {
            return telsaTecPager
        }
        // Exactly one flag is true at this point. If hasMale is true, the filter keeps beans with
        // isMan true; otherwise it keeps beans with isMan false.
        return FilteredPagingRepository(telsaTecPager, MaleHairFilter(hasMale))
    }

    override fun createPagingSourceFactory(
        context: Context,
        region: String,
        database: Lazy<TelsaTecDatabase>,
        api: Lazy<MaterialApi>
    ): InvalidatingPagingSourceFactory<Int, HairBean> {
        return InvalidatingPagingSourceFactory<Int, HairBean> {
            // Each invalidation gets a fresh paging source, and the lazy database and API are
            // first resolved when a source is created here.
            HairMaterialPagingSource(database.value, api.value, region)
        }
    }

    override fun saveToBundle(bundle: Bundle, hairBean: HairBean) {
        bundle.putParcelable("Search_Material", hairBean)
    }

    class MaleHairFilter(private val hasMale: Boolean) : SuspendPredicate<HairBean> {

        override suspend fun matches(hairBean: HairBean): Boolean {
            // Keeps a bean only when its kind, male or not, matches the kind the search matched.
            return hairBean.isMan == hasMale
        }
    }

    companion object {
        fun asHairBean(obj: Any?): HairBean? {
            return if (obj is HairBean) obj else null
        }
    }
}
