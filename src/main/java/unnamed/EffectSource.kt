package unnamed

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * The source of one GPU effect: it creates its filter and sets its parameters on a filter when
 * bound (and takes them back when unbound). Binding a filter of another type does nothing.
 */
abstract class EffectSource<F : GPUImageFilter> {
    abstract fun createFilter(): F

    /** filter as this source's filter type, or null when it is of another type. */
    abstract fun castFilter(filter: GPUImageFilter): F?

    abstract fun onBindFilter(filter: F)

    abstract fun onUnBindFilter(filter: F)

    /** Whether the parameters differ from the neutral ones, so the effect changes the image. */
    abstract fun hasChange(): Boolean

    fun bindFilter(filter: GPUImageFilter) {
        castFilter(filter)?.let { onBindFilter(it) }
    }

    fun unBindFilter(filter: GPUImageFilter) {
        castFilter(filter)?.let { onUnBindFilter(it) }
    }

    /** A source that is looked up by a key. */
    interface Keyed {
        fun key(): Any
    }
}
