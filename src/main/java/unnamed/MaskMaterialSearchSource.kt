/*
 * Turns search documents into a paged list of masks. loadSearchResult keeps the documents whose
 * materialType equals type. It then returns either a pager over the whole mask flow, or that pager
 * wrapped in a FilteredPagingRepository that admits only masks whose className is among the
 * requested classifications. The requested classifications are checked against loaded mask types
 * only after createPagingSourceFactory has built a source.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import androidx.paging.InvalidatingPagingSourceFactory
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.MaskBean
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.searchmaterial.MaskMaterialPagingSource
import com.telsatec.search.document.SearchDocument

class MaskMaterialSearchSource() : NetMaterialItem<Int, MaskBean>() {

    /**
     * Latest source built by the factory. While it is null, loadSearchResult keeps every requested
     * classification unchecked.
     */
    private var materialSource: MaskMaterialPagingSource? = null

    private val nameRes = R.string.imagefix_main_mask

    override val name: Int
        get() = nameRes
    override val type: Int = 4

    override fun isInstance(obj: Any): Boolean {
        return obj is MaskBean
    }

    override suspend fun loadSearchResult(flowProvider: FlowProvider, materials: List<SearchDocument>): TelsaTecPager<MaskBean>? {
        val list = mutableListOf<String>()
        // Once this is set, later classifications are not collected, since the unfiltered pager is
        // returned anyway.
        var isAll = false
        materials.forEach {
            if (it.materialType == type) {
                val v = it.materialClassification
                // An empty classification means every mask matches
                if (v.isEmpty()) {
                    isAll = true
                }
                if (!isAll) {
                    list.add(v)
                }

            }
        }
        if (isAll || list.isNotEmpty()) {
            // The lambda ignores its four arguments and asks flowProvider for the paging flow of
            // this source.
            val pager = TelsaTecPager<MaskBean> { _, _, _, _ ->
                flowProvider.pagingFlow(this)
            }


            if (isAll) {
                return pager
            }else {
                val classificationList = mutableListOf<String>()
                val maskTypeBeanList = materialSource?.stickerClassifications
                LogUtils2.e3("maskTypeBeanList", maskTypeBeanList, list)
                // Keep only classifications that exist among the loaded mask types
                if (maskTypeBeanList?.isNotEmpty() == true) {

                    // Example: requested ["A","B","B"] with loaded classes "B" and "C" gives
                    // ["B","B"], which toSet later reduces to {"B"}.
                    list.forEach {
                        for (i in maskTypeBeanList.indices) {
                            if (maskTypeBeanList.elementAt(i).className == it) {
                                classificationList += it
                                break
                            }
                        }
                    }
                }else {
                    list.forEach {
                        classificationList += it
                    }
                }

                LogUtils2.e3("classificationList", classificationList)
                if (classificationList.isNotEmpty()) {
                    val tags: Set<String> = classificationList.toSet()

                    return FilteredPagingRepository(pager, ClassNameFilter(tags))
                }

            }

        }
        // Reached when no document has this type, or when no requested classification matched a
        // loaded mask type.
        return null
    }


    override fun createPagingSourceFactory(context: Context, dataType: String, db: Lazy<TelsaTecDatabase>, api: Lazy<MaterialApi>): InvalidatingPagingSourceFactory<Int, MaskBean> {

        // Each invalidation builds a new source and overwrites materialSource, so searches check
        // the newest source's classifications.
        return    InvalidatingPagingSourceFactory{
            MaskMaterialPagingSource(db.value, api.value, dataType).apply {
                materialSource = this
            }
        }
    }

    override fun saveToBundle(bundle: Bundle, info: MaskBean) {
        bundle.putParcelable("Search_Material", info)
    }



    companion object {

        fun asMaskBean(bean: Any?): MaskBean? {
            return if (bean is MaskBean) bean else null
        }
    }

    /**
     * Exact, case-sensitive membership test on className.
     */
    class ClassNameFilter(private val classNames: Set<String>)  : SuspendPredicate<MaskBean> {

        override suspend fun matches(obj: MaskBean): Boolean {
            return classNames.contains(obj.className)
        }
    }
}
