/*
 * Declares an abstract item whose subclasses must report whether they are active.
 */
package unnamed

abstract class BaseEffectItem : BaseItem() {
    abstract val isActive: Boolean
}
