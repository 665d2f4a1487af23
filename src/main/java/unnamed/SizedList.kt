/*
 * Keeps a fixed copy of a list together with an okio Options holding one ByteString per element,
 * so index i of items lines up with entry i of sizes. create builds both from an iterable and a
 * function that gives each element's ByteString.
 */
package unnamed

import okio.ByteString
import okio.Options
import java.util.RandomAccess
import kotlin.collections.AbstractList
import kotlin.jvm.JvmStatic

public class SizedList<T>(
    list: List<T>,
    public val sizes: Options,
) : AbstractList<T>(), RandomAccess {

    public val items: List<T> = list.toList()

    init {
        // Rejects a list whose length differs from the option count, so the indexes stay aligned.
        require(items.size == sizes.size)
    }

    override val size: Int get() = items.size

    override fun get(index: Int): T = items[index]

    public companion object {

        @JvmStatic
        public fun <T> create(
            iterable: Iterable<T>,
            measureSize: (T) -> ByteString,
        ): SizedList<T> {
            val list = iterable.toList()
            // measureSize is called once for each element, in list order.
            val measured = Array(list.size) { index -> measureSize(list[index]) }
            val sizes = Options.of(*measured)
            return SizedList(list, sizes)
        }
    }
}
