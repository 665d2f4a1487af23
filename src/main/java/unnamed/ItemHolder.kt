package unnamed

/**
 * One picked material: its kind and the item of that kind, handed on to the function it opens.
 */
open class ItemHolder<T : Any>(val item: MaterialItem2<T>, val value: T)
