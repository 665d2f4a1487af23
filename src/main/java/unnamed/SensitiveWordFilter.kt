/*
 * Matches text against a character trie of banned words loaded from an asset file, one word per
 * line. Spaces are dropped both when words are added and when text is scanned, so "a b" in text
 * matches the stored word "ab".
 */
package unnamed

import android.content.Context

internal class SensitiveWordFilter {
    @JvmInline
    value class Character(
        val value: Char
    )
    data class Node(
        val children: MutableMap<Character, Node> = mutableMapOf(),
        var isEnd: Boolean = false
    ) {
        fun getOrCreateChild(char: Char): Node {
            return children.getOrPut(Character(char)) { Node() }
        }
    }

    private val root = Node()

    fun add(word: String) {
        // Blank lines, including ones made only of spaces, add nothing.
        if (word.isBlank()) return

        var current = root
        for (char in word) {
            if (char == ' ') continue
            current = current.getOrCreateChild(char)
        }
        current.isEnd = true
    }

    // Walks the trie and falls back to the root whenever the path breaks.
    fun containsSensitiveWord(text: String): Boolean {
        var current = root

        for (char in text) {
            if (char == ' ') continue

            // On a miss, the scan restarts at this character under the root. For example, with
            // "ab" stored, "xab" goes x→root, a→a, b→b, and at b isEnd is true.
            current = current.children[Character(char)] ?: root.children[Character(char)] ?: root

            if (current.isEnd) {
                return true
            }
        }

        return false
    }

    companion object {
        fun load(context: Context): SensitiveWordFilter {
            val filter = SensitiveWordFilter()

            context.assets.open("SensitiveWords.txt").bufferedReader().useLines { word ->
                word.forEach { filter.add(it) }
            }

            return filter
        }
    }
}
