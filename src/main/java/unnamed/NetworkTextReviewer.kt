/*
 * Checks text by sending it to a remote reviewer. A result code of 0 counts as passing and any
 * other code as flagged. When AppLog is enabled, the text and result are logged at error level.
 * During that call the logging level and depth are swapped in, and the saved values are put back
 * afterwards.
 */
package unnamed

import com.ralbenex.database.search.TextReviewResult
import com.ralbenex.database.search.TextSearchChecker

class NetworkTextReviewer(
    private val remoteReviewer: ContentReviewApi,
) : TextSearchChecker {
    
    override suspend fun check(text: String): Boolean {
        val r: TextReviewResult = remoteReviewer.reviewText(text)
        val level = AppLog.config.level
        val depth = AppLog.config.depth
        if (AppLog.config.enabled) {
            // Apply the logging settings for this call and restore the previous ones afterwards
            val savedLevel: Int
            val savedDepth: Int
            synchronized(AppLog.config) {
                savedLevel = AppLog.config.level
                savedDepth = AppLog.config.depth
            }
            AppLog.config.level = level
            AppLog.config.depth = depth
            try {
                AppLog.e("Network review", text, r)
            } finally {
                synchronized(AppLog.config) {
                    // The saved values are restored only if nothing else has changed level or
                    // depth during the log call, so a concurrent change is kept.
                    if (AppLog.config.level == level && AppLog.config.depth == depth) {
                        AppLog.config.level = savedLevel
                        AppLog.config.depth = savedDepth
                    }
                }
            }
        }
        return when (r.code) {
            0 -> false
            else -> true
        }
    }
}
