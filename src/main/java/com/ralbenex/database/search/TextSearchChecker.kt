package com.ralbenex.database.search

/**
 * Reviews a search text before it is sent to an image engine. True means the text is flagged and
 * the search is not run; false means it may be searched.
 */
interface TextSearchChecker {
    suspend fun check(text: String): Boolean
}
