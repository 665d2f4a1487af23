/*
 * A MutableList of PathSize that stores its items in an inner list and counts structural changes
 * in modCount, so callers can compare counts to notice edits. Each mutating override raises the
 * counter and then delegates. copyFrom takes over both the elements and the count. unionBounds
 * splits segment bounds by style, and transform builds a new mapped list.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF

/**
 * 封装 PathSize 列表，并记录结构性修改次数。
 */
class PathSegmentList(
    private val delegate: MutableList<PathSize> = mutableListOf()
) : MutableList<PathSize> by delegate {

    /** 修改计数；每次结构性修改时递增。 */
    var modCount: Int = 0

    /** 向末端追加一段 path。 */
    fun addPath(p: Path, w: Float, s: Int, d: Int = 0) {
        add(PathSize(p, w, s, d))
        // add already raises modCount, so each addPath raises it by two.
        modCount++
    }

    override fun add(element: PathSize): Boolean {
        modCount++
        return delegate.add(element)
    }

    override fun add(index: Int, element: PathSize) {
        modCount++
        delegate.add(index, element)
    }

    override fun addAll(elements: Collection<PathSize>): Boolean {
        modCount++
        return delegate.addAll(elements)
    }

    override fun addAll(index: Int, elements: Collection<PathSize>): Boolean {
        modCount++
        return delegate.addAll(index, elements)
    }

    override fun clear() {
        modCount++
        delegate.clear()
    }

    override fun remove(element: PathSize): Boolean {
        modCount++
        return delegate.remove(element)
    }

    override fun removeAt(index: Int): PathSize {
        modCount++
        return delegate.removeAt(index)
    }

    override fun removeAll(elements: Collection<PathSize>): Boolean {
        modCount++
        return delegate.removeAll(elements)
    }

    override fun retainAll(elements: Collection<PathSize>): Boolean {
        modCount++
        return delegate.retainAll(elements)
    }

    override fun set(index: Int, element: PathSize): PathSize {
        modCount++
        return delegate.set(index, element)
    }

    /**
     * 计算实笔画的并集矩形与 mark/erase 的并集矩形。
     *
     * @param keepRect  输出：实笔画并集（style != 2）
     * @param markRect  输出：标记/擦除并集（style == 2）
     * @param forward   传递给 [PathSize.computeBounds]
     */
    fun unionBounds(
        keepRect: RectF,
        markRect: RectF,
        forward: Boolean = true
    ) {
        // Both outputs are reset first, so an empty list gives two empty rects instead of leftover
        // values.
        keepRect.setEmpty()
        markRect.setEmpty()
        if (delegate.isEmpty()) return

        // One scratch rect is reused for every segment. Union onto an empty rect simply takes that
        // segment's bounds.
        val bounds = RectF()
        for (seg in delegate) {
            seg.computeBounds(bounds, forward)
            if (seg.style == 2) markRect.union(bounds) else keepRect.union(bounds)
        }
    }

    /** 移除末尾并返回元素。 */
    fun popLast(): PathSize = removeAt(lastIndex)

    /** 复制 [src] 的内容并继承其修改计数。 */
    fun copyFrom(src: PathSegmentList): PathSegmentList {
        delegate.clear()
        // Copying goes through the inner list, so it adds nothing to this list's count before the
        // count is replaced by src's.
        delegate.addAll(src.delegate)
        modCount = src.modCount
        return this
    }

    /**
     * 在递增 modCount 后执行 [block]。
     */
    inline fun <T> withModification(block: () -> T): T {
        // The counter rises before block runs, so it counts even if block changes nothing or
        // throws.
        modCount++
        return block()
    }

    /** 用 [matrix] 变换每段 path 并缩放笔宽，返回新列表。 */
    fun transform(matrix: Matrix): PathSegmentList {
        val out = PathSegmentList()
        for (seg in delegate) {
            val newPathHD = Path().also { seg.path.transform(matrix, it) }
            // Under a uniform scale of 2, a width of 3 becomes 6.
            val newW = matrix.mapRadius(seg.strokeWidth)
            // num and style are passed on unchanged. Each add bumps out's count once, so it ends
            // equal to the segment count.
            out.add(PathSize(newPathHD, newW, seg.num, seg.style))
        }
        return out
    }
}
