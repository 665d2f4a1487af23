/*
 * Holds an already known string as a StringResolver3.
 */
package unnamed

import androidx.compose.runtime.Composable

/**
 * 已解析的文本。
 *
 * 它在创建时就已经拿到最终字符串。
 */
@JvmInline
public value class RealTextResolver(public val text: String) : StringResolver3 {
    /**
     * Returns text as is, without any composition lookup.
     */
    @Composable
    override fun resolve(): String = text
}
