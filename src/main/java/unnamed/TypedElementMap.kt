/*
 * Declares a sealed map keyed by KClass, in which getElement returns the element typed as its key
 * or null. withElement returns a TypedElementMap for the caller to keep.
 */
package unnamed

import kotlin.reflect.KClass

sealed class TypedElementMap {

    abstract fun <T : Any>getElement(key: KClass<T>): T?

    abstract fun <T : Any>withElement(key: KClass<T>, element: T?): TypedElementMap
}
