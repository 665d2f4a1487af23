/*
 * Supplies mosaic materials, material type 5, to the material search and picker. The list is built
 * from two resource arrays plus four fixed drawables and served as one static PagingData page.
 * Items are keyed by drawable res, decoded through MosaicMaterialResolver registered with Coil,
 * and passed in a Bundle as a Parcelable.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import coil3.ComponentRegistry
import androidx.paging.PagingData
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.searchmaterial.MosaicMaterial
import com.telsatec.search.document.SearchDocument
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class MosaicMaterialProvider : MaterialItem2<MosaicMaterial> {
    private val labelRes = R.string.label_function_mosaic
    override val name: Int
        get() = labelRes
    override val type: Int = 5
    override val contentType: (material: MosaicMaterial) -> Any = { "default" }
    override val key: (material: MosaicMaterial) -> Any = { it.res }

    override suspend fun loadSearchResult(
        flowProvider: FlowProvider,
        documents: List<SearchDocument>
    ): TelsaTecPager<MosaicMaterial>? {
        // A pager is returned only if some document has materialType 5, matching type. Its lambda
        // ignores its arguments and hands this provider to flowProvider.pagingFlow.
        return if (documents.any { it.materialType == 5 }) {
            TelsaTecPager { workContext, query, dbLazy, apiLazy ->
                flowProvider.pagingFlow(this)
            }
        } else {
            null
        }
    }

    /**
     * 构建本地素材
     */
    fun buildMaterials(context: Context): List<MosaicMaterial> = buildList {
        val stickerArray = context.resources.obtainTypedArray(R.array.mosaic_icon_image_array)
        val fullStickerArray = context.resources.obtainTypedArray(R.array.mosaic_full_image_array)


        // The last entries of the icon array pair with the full-image array. For example, 6 icons
        // and 2 full images give offset 4, so indices 4 and 5 read full entries 0 and 1.
        val offset = stickerArray.length() - fullStickerArray.length()

        for (index in 0 until stickerArray.length()) {
            val fullIndex = index - offset

            // Paired entries get mosaicType 4 and are VIP, because index is at least 2 here.
            if (fullIndex >= 0 && fullIndex < fullStickerArray.length()) {
                val fullStaticRes = fullStickerArray.getResourceId(fullIndex, 0)

                //Open: 设计把前两个设置免费，后面设置 vip
                this += MosaicMaterial(
                    mosaicType = 4,
                    res = fullStaticRes,
                    isVIP = index >= 2,
                )
                continue
            }

            // Unpaired indices 0 to 3 map to types 0 to 3 with fixed drawables. An unpaired index
            // above 3 yields null and adds no item.
            val type = when (index) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3

                else -> null
            }

            val fullStaticRes = when (index) {
                0 -> R.drawable.mosaic_full_effect_1
                1 -> R.drawable.mosaic_full_effect_2
                2 -> R.drawable.mosaic_full_effect_3
                3 -> R.drawable.mosaic_full_effect_4

                else -> null
            }
            if (type != null && fullStaticRes != null) {
                this += MosaicMaterial(
                    mosaicType = type,
                    res = fullStaticRes,
                    //Open: 设计把前两个设置免费，后面设置 vip
                    isVIP = index >= 2,
                )
            }

        }
        // Recycling happens after the loop, once every getResourceId read is done.
        stickerArray.recycle()
        fullStickerArray.recycle()
    }

    /**
     * Query, database and api are ignored; every call rebuilds the full local list as a single
     * page.
     */
    override fun createPagingFlow(
        context: Context,
        query: String,
        database: Lazy<TelsaTecDatabase>,
        api: Lazy<MaterialApi>
    ): Flow<PagingData<MosaicMaterial>> {
        // 直接返回本地马赛克素材的数据流
        return flowOf(PagingData.from(buildMaterials(context)))
    }

    override fun registerDecoders(builder: ComponentRegistry.Builder) {
        builder.add(MosaicMaterialResolver(), MosaicMaterial::class)
    }

    override fun isVip(material: MosaicMaterial) = material.isVIP
    override fun saveToBundle(bundle: Bundle, material: MosaicMaterial) {
        // The material is stored under the key "Search_Material".
        bundle.putParcelable("Search_Material", material)
    }

    override fun isInstance(item: Any): Boolean = item is MosaicMaterial

    companion object {
        fun asMaterialType(item: Any?): MosaicMaterial? {
            return item as? MosaicMaterial
        }
    }

}
