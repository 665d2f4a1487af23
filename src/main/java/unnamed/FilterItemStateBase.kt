/*
 * Requires subclasses to define equality and a copy returning the base type.
 */
package unnamed

abstract class FilterItemStateBase: KeyedStore<SkinToneTouchDrawProxy> {

    abstract override fun equals(other: Any?): Boolean

    abstract fun copy():FilterItemStateBase

}
