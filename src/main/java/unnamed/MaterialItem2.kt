package unnamed

/**
 * A kind of searchable material (filters, stickers, mosaics, ...) whose items of type [T] a search
 * result lists; see [SearchMaterialResultItem].
 */
interface MaterialItem2<T>
