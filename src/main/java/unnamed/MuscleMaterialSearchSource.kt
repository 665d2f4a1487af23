/*
 * Supplies muscle materials to search: it builds paging sources over the database and material
 * API, loads and disk-checks bitmaps through a lazily created Glide-backed loader, and turns
 * search documents into a pager. Each paging source the factory creates is stored in pagingSource,
 * and loadSearchResult reads its material types. Names are mapped through those types' English
 * names only once they have been loaded; otherwise fixed category names are expanded. Unless a
 * document asks for the whole type, the pager is wrapped with a filter on muscle class names.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.ralbenex.codeutils.AppUtils
import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.PagingSource
import com.ralbenex.body.R
import com.ralbenex.bodybeautify.searchmaterial.MuscleMaterialPagingSource
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.MaterialTypeBean
import com.ralbenex.database.bean.MuscleBean
import com.telsatec.search.document.SearchDocument

class MuscleMaterialSearchSource : NetMaterialItem<Int, MuscleBean>(), BitmapCacheSource {

    override fun getKeySource(): Any = this

    override val name: Int get() = R.string.beautify_function_title_muscle_material

    override val type: Int get() = 2
    override val cacheSource: BitmapCacheSource get() = this
    /**
     * The loader is built on the first access of repository, so the application is fetched only
     * when a bitmap is first loaded or checked.
     */
    private val lazyRepository = lazy {
        createRepository()
    }

    val repository: BitmapLoader get() = lazyRepository.value

    /**
     * Set by createPagingSource each time the factory runs. While it is null, loadSearchResult
     * falls back to expandCategory.
     */
    var pagingSource: MuscleMaterialPagingSource? = null


    override fun isInstance(value: Any): Boolean {
        return value is MuscleBean
    }

    override fun saveToBundle(bundle: Bundle, material: MuscleBean) {
        bundle.putParcelable("Search_Material", material)
    }

    override suspend fun fetch(key: CacheKeyRequest) {
        // Uses BitmapCacheSource's implementation.
        super<BitmapCacheSource>.fetch(key)
    }

    /**
     * Each factory call creates a fresh MuscleMaterialPagingSource and records it in pagingSource;
     * after invalidation the pager asks the factory for a new one.
     */
    override fun createPagingSourceFactory(
        context: Context,
        searchType: String,
        lazyDb: Lazy<TelsaTecDatabase>,
        lazyMaterialApi: Lazy<MaterialApi>
    ): InvalidatingPagingSourceFactory<Int, MuscleBean> {

        return InvalidatingPagingSourceFactory {
            createPagingSource(lazyDb, lazyMaterialApi, searchType, this@MuscleMaterialSearchSource)
        }
    }

    override suspend fun loadBitmap(key: CacheKeyRequest): Bitmap {
        // requireNotNull throws IllegalArgumentException when the loader returns null, so callers
        // get either a bitmap or an exception.
        return requireNotNull(repository.load(key))
    }

    override suspend fun isInDiskCache(key: CacheKeyRequest): Boolean {
        return repository.isCached(key)
    }


    override suspend fun loadSearchResult(
        de: FlowProvider,
        results: List<SearchDocument>
    ): TelsaTecPager<MuscleBean>? {

        // An empty classification of this type means the whole type is searched
        var isAll = false

        // Keeps the classifications of documents whose materialType equals type. Once one such
        // document has an empty classification, isAll stays true and later matches yield null,
        // though earlier ones stay in the list.
        val classifications = results.mapNotNull { doc ->
            when {
                doc.materialType == type -> {
                    if (doc.materialClassification.isEmpty()) {
                        isAll = true
                    }

                    when {
                        isAll -> null
                        else -> doc.materialClassification
                    }
                }

                else -> null
            }
        }

        // No document of this type was found, so there is nothing to page.
        if (!isAll && classifications.isEmpty()) {
            return null
        }

        val pager = TelsaTecPager<MuscleBean> { context, key, dbLazy, apiLazy ->
            buildFlow(de, this@MuscleMaterialSearchSource, context, key, dbLazy, apiLazy)
        }

        // The whole type was requested, so the pager is returned unfiltered.
        if (isAll) {
            withLogSettings {
                LogUtils2.log("test_", "getSearchMaterialResult", classifications, pagingSource?.materialTypes)
            }
            return pager
        }

        val materialTypes: List<MaterialTypeBean>? = pagingSource?.materialTypes

        withLogSettings {
            LogUtils2.log("test_", "getSearchMaterialResult", classifications, materialTypes)
        }

        val safeMaterialTypes = materialTypes;

        // Each selected name is compared to the English entry of every material type's
        // languageBean; a match in both groups yields both class names. Unmatched names are
        // dropped, so if none match the result is empty and null is returned, with no fallback to
        // expandCategory.
        val selectedClassifications = safeMaterialTypes?.takeIf { it.isNotEmpty() }?.run {

            // Class names starting with muscleM form the first group, and all others form the
            // second.
            val (m, f) = this.partition { it.className.startsWith("muscleM") }

            classifications.map { selected ->

                val matchedM = m.firstOrNull { it.languageBean.get("en") == selected }
                val matchedF = f.firstOrNull { it.languageBean.get("en") == selected }

                val resultList: List<String>? = when {
                    matchedM != null && matchedF != null -> {
                        listOf(matchedM.className, matchedF.className)
                    }

                    matchedM != null -> listOf(matchedM.className)
                    matchedF != null -> listOf(matchedF.className)
                    else -> {
                        null
                    }
                }
                resultList

            }.filterNotNull().flatten()

        } ?: run {
            // With no or empty material types, each name goes through expandCategory: "Abs" gives
            // muscleM1 and muscleF1, while an unknown name passes through as its own class name.
            buildList {
                for (classification in classifications) {
                    addAll(expandCategory(classification))
                }
            }
        }

        if (selectedClassifications.isEmpty()) {
            return null
        }

        // The set drops duplicates, for example when two documents name the same classification.
        val classNames = selectedClassifications.toSet()
        val filterPredicate = MuscleClassFilter<MuscleBean>(classNames)

        return FilteredPagingRepository(pager, filterPredicate)
    }

    // Runs the block with the logger's current depth and offset, restoring the previous values afterwards
    private inline fun withLogSettings(block: () -> Unit) {
        val settings = LogUtils2.settings
        val depth = settings.depth
        val offset = settings.offset
        // When logging is disabled, block never runs, so the log call inside is skipped.
        if (!settings.isEnabled) {
            return
        }
        val (savedDepth, savedOffset) = synchronized(settings) {
            settings.depth to settings.offset
        }
        settings.depth = depth
        settings.offset = offset
        try {
            block()
        } finally {
            synchronized(settings) {
                // The old values are restored only if nothing else changed depth or offset while
                // block ran.
                if (settings.depth == depth && settings.offset == offset) {
                    settings.depth = savedDepth
                    settings.offset = savedOffset
                }
            }
        }
    }

    /**
     * Maps a display category to its paired muscleM and muscleF class names; any other name comes
     * back as a one-element list.
     */
    fun expandCategory(category: String): List<String> {
        return when (category) {
            "Pectoralis" -> listOf("muscleM2", "muscleF2")
            "Abs" -> listOf("muscleM1", "muscleF1")
            "Biceps" -> listOf("muscleM3", "muscleF3")
            "Mermaid line" -> listOf("muscleM4", "muscleF4")
            "Tattoo" -> listOf("muscleM5", "muscleF5")
            else -> listOf(category)
        }
    }


    companion object {

        fun asMuscleBean(source: Any?): MuscleBean? {
            return source as? MuscleBean
        }

        fun createRepository(): BitmapLoader {
            return GlideImageLoader(AppUtils.getApplication())
        }

        fun createPagingSource(
            dbLazy: Lazy<TelsaTecDatabase>,
            apiLazy: Lazy<MaterialApi>,
            key: String,
            classObject: MuscleMaterialSearchSource,
        ): PagingSource<Int, MuscleBean> {

            return MuscleMaterialPagingSource(
                dbLazy.value, apiLazy.value, key
            ).also {
                // Each factory call replaces the stored source, so after invalidation pagingSource
                // is the newest one. loadSearchResult reads its material types.
                classObject.pagingSource = it
            }
        }

        fun buildFlow(
            repository: FlowProvider,
            classObject: MuscleMaterialSearchSource,
            context: Context,
            key: String,
            dbLazy: Lazy<TelsaTecDatabase>,
            apiLazy: Lazy<MaterialApi>,
        ) = repository.pagingFlow(classObject)
    }
}
