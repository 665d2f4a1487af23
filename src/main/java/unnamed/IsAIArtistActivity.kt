/*
 * A singleton predicate that is true only for AIArtistActivity instances and false for null.
 */
package unnamed

import com.ralbenex.aiartist.AIArtistActivity

object IsAIArtistActivity: (Any?) -> Boolean {
    override fun invoke(context: Any?): Boolean = context is AIArtistActivity
}
