/*
 * Holds typed elements as an immutable chain: each node keeps one key and value plus a parent map
 * with the rest. Lookups walk parents until a key matches, and withElement returns a new chain
 * instead of changing any node.
 */
package unnamed

import kotlin.reflect.KClass

class ContextNode<K : Any>(val key: KClass<K>, val value: K, val parent: TypedElementMap) : TypedElementMap() {

    override fun <T : Any> getElement(type: KClass<T>): T? =
        if (type == key) type.java.cast(value)
        else parent.getElement(type);

    override fun <T : Any> withElement(type: KClass<T>, element: T?): TypedElementMap {
        var rest: TypedElementMap = this.parent
        // For the same key this node is dropped by using its parent. For any other key that key is
        // removed further up, and this node is copied only when that removal returned a different
        // parent.
        if (type != key) {
            val updatedParent: TypedElementMap = parent.withElement(type, null)
            rest = if (updatedParent !== parent) ContextNode(key = key, value = value, parent = updatedParent)
            else this
        }
        return if (element != null) ContextNode(type, element, rest) else rest
    }

    override fun toString(): String {
        return generateSequence(this, ::nextNode)
            .toList()
            .reversed()
            .joinToString(prefix = "{", postfix = "}", transform = { describe(it) })
    }

    companion object {
        private fun nextNode(node: ContextNode<*>): ContextNode<*>? = node.parent as? ContextNode<*>
        private fun describe(node: ContextNode<*>) = "${node.key}=${node.value}"
    }
}
