/*
 * Supplies sticker material for search: it creates paging sources over the database and the
 * material service, and it maps search documents to a sticker pager. The factory keeps the last
 * source it created. loadSearchResult later reads that source's classification names to drop hit
 * classifications that do not match any of them.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import androidx.paging.InvalidatingPagingSourceFactory
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.StickersBean
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.searchmaterial.StickerMaterialPagingSource
import com.telsatec.search.document.SearchDocument
import kotlin.Lazy

/**
 * 贴纸素材的搜索数据源
 */
class StickerSearchDataSource :
    NetMaterialItem<Int, StickersBean>() {

    companion object {
        fun castToType(data: Any?): StickersBean? = data as? StickersBean
    }

    /**
     * Set each time the factory builds a source and null until the first build. Read in
     * loadSearchResult for the allowed class names.
     */
    private var stickerSource: StickerMaterialPagingSource? = null
    override fun isInstance(data: Any): Boolean = data is StickersBean


    override val name: Int = R.string.label_function_sticker

    /**
     * Compared with each document's materialType to pick the documents that belong to stickers.
     */
    override val type: Int = 1


    override fun createPagingSourceFactory(
        context: Context,
        keywords: String,
        lazyDatabase: Lazy<TelsaTecDatabase>,
        lazyClient: Lazy<MaterialApi>
    ): InvalidatingPagingSourceFactory<Int, StickersBean> {
        // Each invocation resolves the lazy database and client and builds a new source for the
        // same keywords.
        return InvalidatingPagingSourceFactory {
            val database = lazyDatabase.value
            val service = lazyClient.value
            val source =
                StickerMaterialPagingSource(database, service, keywords)
            stickerSource = source
            source
        }

    }

    override fun saveToBundle(bundle: Bundle, data: StickersBean) {
        bundle.putParcelable("Search_Material", data)
    }

    /**
     * 将文档结果映射到 Sticker 分页结果（按命中分类过滤）
     */
    override suspend fun loadSearchResult(
        pagerFactory: FlowProvider,
        documents: List<SearchDocument>
    ): TelsaTecPager<StickersBean>? {
        // 命中空分类时不再按分类过滤
        var matchesAll = false
        // Once an empty classification is seen, matchesAll stays true and all later documents
        // yield null. Example: classifications "a", "", "b" collect only "a", but the unfiltered
        // pager is returned anyway.
        val hitClassifications = documents.mapNotNull { doc ->
            if (doc.materialType == this.type) {
                if (doc.materialClassification.isEmpty()) {
                    matchesAll = true
                }
                if (!matchesAll) doc.materialClassification else null
            } else {
                null
            }
        }

        // No sticker document matched, so there is no pager to return.
        if (!matchesAll && hitClassifications.isEmpty()) {
            return null
        }

        val basePager = TelsaTecPager<StickersBean> { _, _, _, _ ->
            pagerFactory.pagingFlow(this@StickerSearchDataSource)
        }
        if (matchesAll) {
            return basePager
        }

        // 仅保留与数据库分类一致的命中分类，过滤非法类名
        val allowNames = stickerSource?.stickerClassification?.map { it.className }.orEmpty()
        // With no source built yet, allowNames is empty and the hits pass through unchanged.
        // Example: hits "cat" and "x" with allowed "cat" and "dog" leave only "cat".
        val filtered = if (allowNames.isEmpty()) hitClassifications else hitClassifications.filter { allowNames.contains(it) }
        if (filtered.isEmpty()) return null
        val classNames = filtered.toSet()
        return FilteredPagingRepository(basePager, object : SuspendPredicate<StickersBean> {
            // A bean passes only if its type equals one of the kept class names.
            override suspend fun matches(bean: StickersBean): Boolean = classNames.contains(bean.type)
        })
    }
}
