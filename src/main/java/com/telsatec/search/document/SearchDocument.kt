/*
 * Defines the AppSearch document stored for each function or material entry. keyword is indexed
 * for prefix matching with the plain tokenizer, so a query can match the start of its terms.
 * isFunction and materialType are stored to tell functions from materials and to group materials.
 * materialClassification is not indexed, so it comes back with results but never matches a query.
 */
package com.telsatec.search.document

import androidx.annotation.Keep
import androidx.appsearch.annotation.Document
import androidx.appsearch.annotation.Document.BooleanProperty
import androidx.appsearch.annotation.Document.Id
import androidx.appsearch.annotation.Document.LongProperty
import androidx.appsearch.annotation.Document.Namespace
import androidx.appsearch.annotation.Document.Score
import androidx.appsearch.annotation.Document.StringProperty
import androidx.appsearch.app.AppSearchSchema

@Keep
@Document
data class SearchDocument(
    @Namespace
    val namespace: String = NAME_SEARCH,
    @Id
    val id: String,
    @Score
    val score: Int = 0,
    @StringProperty(
        indexingType = AppSearchSchema.StringPropertyConfig.INDEXING_TYPE_PREFIXES,
        tokenizerType = AppSearchSchema.StringPropertyConfig.TOKENIZER_TYPE_PLAIN
    )
    val keyword: String,
    @BooleanProperty
    val isFunction: Boolean,
    @LongProperty
    val materialType: Int = 0,
    @StringProperty(
        indexingType = AppSearchSchema.StringPropertyConfig.INDEXING_TYPE_NONE,
        tokenizerType = AppSearchSchema.StringPropertyConfig.TOKENIZER_TYPE_NONE
    )
    val materialClassification: String = ""
) {
    /**
     * Builds a one-line summary of the id and the function and material fields, leaving out
     * keyword, namespace and score.
     */
    fun toSortString(): String {
        return "id:$id , isFunction : $isFunction , materialType : $materialType , materialClassification: $materialClassification"
    }

    companion object {
        /**
         * Default namespace, shared by every document unless the caller passes another.
         */
        const val NAME_SEARCH = "search"
    }
}
