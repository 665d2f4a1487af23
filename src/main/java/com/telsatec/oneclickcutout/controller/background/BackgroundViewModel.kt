/*
 * Builds the paged data for a background picker: a strip of categories and, for each category, a
 * grid of materials, all exposed as LazyPagingItems that Compose can read. Categories come from a
 * Pager that pairs a remote mediator with a local database source, and two header categories are
 * prepended once the source completes. getMaterialItemsFor sends a category to placeholders, the
 * fixed color palette, the collection controller's flow or a database-backed Pager, and caches
 * each grid by className. Every paged flow is cached in the scope passed in, and the class also
 * picks an image loader for each image material.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.telsatec.oneclickcutout.controller.background

import coil3.ImageLoader
import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.TerminalSeparatorType
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.insertHeaderItem
import androidx.paging.map
import androidx.paging.compose.LazyPagingItems
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.BackgroundBean
import com.ralbenex.database.bean.GetBackgroundIdBean
import com.ralbenex.database.paging.BackgroundRemoteMediator
import com.telsatec.oneclickcutout.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import unnamed.AppFeatures
import unnamed.BackgroundClassification
import unnamed.LanguageBean
import unnamed.MaterialApi
import unnamed.RetrofitFactory
import unnamed.TextCodec
import unnamed.getSharedImageLoader
import unnamed.isLevelEnabled

class BackgroundViewModel(
    private val context: Context,
    private val scope: CoroutineScope
) : ImageMaterial.MaterialSourceFactory {

    /**
     * Incremented on each refreshCategory call and handed to loadRequest, so every refresh gives
     * the items a new count.
     */
    private var refreshCount = 0

    /**
     * Constructed with this view model; its pagingFlow backs the type-5 grid.
     */
    private val dataSource: BackgroundCollectionController = BackgroundCollectionController(context, this)

    /**
     * Lazy, so the Pager and its mediator are only created when the category strip is first read.
     */
    val categoriesFlow by lazy { createMaterialsFlow() }
    val categoryItems by lazy { toLazyPagingItems(categoriesFlow)  }

    /**
     * A single emission of the palette list, with no database behind it.
     */
    val materialsFlow by lazy { createPaletteFlow() }
    val materialItems by lazy { toLazyPagingItems(materialsFlow)  }

    // Twelve placeholder cells, used when no category is given
    val placeholderItems by lazy {
        toLazyPagingItems(flow<PagingData<BaseMaterial>> {
            emit(PagingData.from(List(12) { PlaceholderMaterial(it) }))
        })
    }

    /**
     * Holds one LazyPagingItems per className, so switching categories reuses the grid already
     * built. Null and type-1 categories never enter it.
     */
    private val itemsCache = mutableMapOf<String, LazyPagingItems<BaseMaterial>>()

    init {
        // initialize runs in a coroutine on scope, so the constructor returns before it has
        // finished.
        scope.launch {
            dataSource.initialize()
        }
    }


    /**
     * itemSnapshotList holds only the items loaded so far. Unloaded slots fail the ImageMaterial
     * check. An exception from loadRequest is printed and ends the loop for the remaining items.
     */
    fun refreshCategory(index: Int) {
        refreshCount ++

        categoryItems.refresh()
        val category = categoryItems.safeGet(index)
        if (category != null) {
            val data = getMaterialItemsFor(category).itemSnapshotList

            try {
                data.forEach { item ->
                    if (item is ImageMaterial) {
                        item.loadRequest(context, refreshCount)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Returns whatever TextCodec yields after parsing and formatting. createCategory turns a null
     * into an empty label.
     */
    private fun normalizeName(name: String): String? {
        return TextCodec.format(TextCodec.parse(name))
    }

    private fun createMaterial(bean: BackgroundBean): ImageMaterial {
        // Every material shares the same dataSource controller.
        return ImageMaterial(bean.id, bean.small, bean.big, bean.viewNum, bean.isLock, bean.type, dataSource)
    }

    @OptIn(ExperimentalPagingApi::class)
    private fun createMaterialsFlow(): Flow<PagingData<BackgroundClassification>> {
        // The mediator writes into the database, and the paging source reads it back filtered by
        // the same region flag. Rows whose className is Import, Color or Collection get types 0, 1
        // and 5 in createCategory and are removed by the filter. The second insertHeaderItem lands
        // in front of the first, so the list starts with Collection and then Color.
        return Pager(
            config = PagingConfig(pageSize = 20),
            remoteMediator = BackgroundRemoteMediator(TelsaTecDatabase.getDatabase(context), RetrofitFactory.createRetrofit("https://privacy.retouch.example/").create(MaterialApi::class.java), if (AppFeatures.isDomestic()) { "domestic" }  else { "foreign"}),
            pagingSourceFactory = {TelsaTecDatabase.getDatabase(context).getBackgroundIdDao().getPagingSource(AppFeatures.isDomestic())}
        ).flow.map { pagingData ->
            pagingData.map { createCategory(it) }
                .filter { item-> item.type != 0 && item.type != 1 && item.type != 5 }
                .insertHeaderItem(TerminalSeparatorType.SOURCE_COMPLETE, BackgroundClassification(context.getString(com.telsatec.oneclickcutout.R.string.one_color) , "Color", 1))
                .insertHeaderItem(TerminalSeparatorType.SOURCE_COMPLETE, BackgroundClassification(context.getString(com.ralbenex.commont.R.string.label_collection) , "Collection", 5))
        }.cachedIn(scope)
    }

    private fun createCategory(bean: GetBackgroundIdBean): BackgroundClassification {
        // Import, Color and Collection get fixed types 0, 1 and 5. Every other className keeps the
        // constructor's default type and a label decoded from names.
        return when(bean.className) {
            "Import" -> BackgroundClassification(context.getString(com.telsatec.oneclickcutout.R.string.one_import_image) + "+" , bean.className, 0)
            "Color" -> BackgroundClassification(context.getString(R.string.one_color), bean.className, 1)
            "Collection" -> BackgroundClassification(bean.className , bean.className, 5)
            else -> BackgroundClassification(normalizeName(bean.names) ?: "", bean.className)
        }

    }

    private fun createMaterialPagingSource(category: BackgroundClassification): PagingSource<Int, BackgroundBean> {
        // Reads one category's rows for the current region.
        return TelsaTecDatabase.getDatabase(context).getBackgroundDao().getPagingSource(AppFeatures.isDomestic(), category.className)

    }

    private fun createPaletteFlow(): Flow<PagingData<BaseMaterial>> {
        return  flow {
            emit(PagingData.from(paletteItems()))
        }
    }

    /**
     * For example, null gives the 12 placeholders, type 1 gives the palette, and type 5 gives the
     * controller's flow. Any other type gets its own database Pager. A later call with the same
     * className returns the cached grid, even if the category's other fields differ.
     */
    fun getMaterialItemsFor(category: BackgroundClassification?): LazyPagingItems<BaseMaterial> {
        return when {
            category == null -> placeholderItems
            category.type == 1 -> materialItems
            else -> {
                itemsCache.getOrPut(category.className) {
                    val flow = if(category.type == 5) { dataSource.pagingFlow.cachedIn(scope) }else {
                        Pager(
                            config = PagingConfig(20),
                            pagingSourceFactory = { createMaterialPagingSource(category) }
                        ).flow.map { paging ->
                            paging.map<BackgroundBean, BaseMaterial> {
                                val material = createMaterial(it)
                                // Runs for each item as its page is mapped, before the UI receives
                                // it.
                                material.checkDiskCache(context)
                                material
                            }
                        }.cachedIn(scope)
                    }
                    toLazyPagingItems(flow)
                }
            }
        }
    }

    /**
     * The palette and picker buttons always come first, followed by one ColorMaterial per array
     * entry. An entry that is not a color falls back to 0, which is a fully transparent color.
     */
    fun paletteItems(): List<BaseMaterial> {

        val list = ArrayList<BaseMaterial>()

        //color palette
        list.add(BackgroundButton(R.drawable.ic_one_palette))
        list.add(BackgroundButton(R.drawable.ic_one_color_picker))
        //color

        val colorArray = context.resources.obtainTypedArray(R.array.one_click_color_array)
        for (i in 0 until colorArray.length()) {
            list.add(ColorMaterial(Color(colorArray.getColor(i, 0))))
        }
        // Recycled only after the loop, because the typed array must not be read once it is
        // recycled.
        colorArray.recycle()

        return list
    }

    // Uses the library's internal constructor directly, hence the file-level suppression
    fun <T : Any> toLazyPagingItems(flow: Flow<PagingData<T>>) : LazyPagingItems<T> {
        // Each call builds a new instance, which is why the lazy fields and itemsCache keep hold
        // of them.
        return LazyPagingItems(flow)
    }

    fun getDataSource(): BackgroundCollectionController {
        return dataSource
    }

    fun getScope(): CoroutineScope {
        return scope
    }

    /**
     * A private loader for this view model, while secondaryLoader comes from the shared getter.
     */
    val primaryLoader: ImageLoader by lazy { ImageLoader(context) }

    val secondaryLoader: ImageLoader by lazy { getSharedImageLoader(context) }

    private fun doNothing() {
    }

    override fun create(context: Context, material: ImageMaterial): ImageLoader {
        // Both loaders are lazy, so each one is created only the first time a material selects it.
        return if(material.isLevelEnabled()) {
            primaryLoader
        }else {
            secondaryLoader
        }
    }
}
