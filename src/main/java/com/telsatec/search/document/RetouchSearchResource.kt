package com.telsatec.search.document

import androidx.annotation.Keep

/**
 * Keep preserves property names of this top-level resource and children.
 */
@Keep
data class RetouchSearchResource(
    val version: String,
    val hot: List<HotItem>,
    val functions: List<FunctionItem>,
    val materials: List<MaterialItem>
) {
    /**
     * The documents to index: one per function entry (its name is the function tag) and one per
     * material entry (of the group's material type, classified by the entry's name).
     */
    fun toDocuments(): List<SearchDocument> =
        functions.flatMap { group ->
            group.data.map { SearchDocument(id = it.name, keyword = it.keyword, isFunction = true) }
        } + materials.flatMap { group ->
            group.data.map {
                SearchDocument(
                    id = it.key,
                    keyword = it.keyword,
                    isFunction = false,
                    materialType = group.mid,
                    materialClassification = it.name
                )
            }
        }
}
