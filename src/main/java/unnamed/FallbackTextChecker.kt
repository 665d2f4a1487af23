package unnamed

import android.content.Context
import com.ralbenex.database.search.TextSearchChecker

/**
 * The local review used when the network review fails: a DFA (a trie of the blocked words) run
 * over the text, flagging it when any blocked word occurs in it, case-insensitively.
 *
 * The words come from the asset [WORDS_ASSET], one per line.
 */
class FallbackTextChecker(words: Collection<String>) : TextSearchChecker {

    private class Node {
        val next = HashMap<Char, Node>()
        var end = false
    }

    private val root = Node()

    init {
        for (word in words) {
            val w = word.trim().lowercase()
            if (w.isEmpty()) continue
            var node = root
            for (c in w) node = node.next.getOrPut(c) { Node() }
            node.end = true
        }
    }

    override suspend fun check(text: String): Boolean {
        val t = text.lowercase()
        for (start in t.indices) {
            var node = root
            var i = start
            while (i < t.length) {
                node = node.next[t[i]] ?: break
                if (node.end) return true
                i++
            }
        }
        return false
    }

    companion object {
        const val WORDS_ASSET = "search_blocked_words.txt"

        /** Reads the word list asset; a missing asset gives an empty list. */
        fun fromAssets(context: Context): FallbackTextChecker {
            val words = try {
                context.assets.open(WORDS_ASSET).bufferedReader().use { it.readLines() }
            } catch (e: java.io.IOException) {
                emptyList()
            }
            return FallbackTextChecker(words)
        }
    }
}
