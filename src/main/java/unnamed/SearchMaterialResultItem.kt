package unnamed

/**
 * 搜索素材结果项：素材仓库与分页数据源
 */
data class SearchMaterialResultItem<T : Any>(val materialRepository: MaterialItem2<T>, val dataFactory: TelsaTecPager<T>) {

}
