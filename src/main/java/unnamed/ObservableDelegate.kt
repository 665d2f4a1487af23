/*
 * Serves as a property delegate whose value lives in a StateFlowBox under a fixed key, and exposes
 * that value as an RxJava Observable. Subscribing to the shared Observable runs subscribe, which
 * registers an emitter and sends it the stored value, or the default value when emitDefault is
 * set. setValue writes the store, then pushes the value to every emitter that is still live. The
 * emitter set is read and changed only while holding the instance lock.
 */
package unnamed

import androidx.collection.MutableScatterSet
import androidx.collection.mutableScatterSetOf
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import kotlin.reflect.KProperty

abstract class ObservableDelegate<T : Any>(
    private val store: StateFlowBox<T>,
    private val key: String,
    private val defaultValueProvider: (String) -> T,
    private val emitDefault: Boolean,
    private val tag: String = "ObservableDelegatesImpl"
) : DefaultedProperty<T>, ObservableOnSubscribe<T> {
    private val emitters: MutableScatterSet<ObservableEmitter<T>> = mutableScatterSetOf()
    /**
     * share() keeps a single upstream subscription for all downstream observers, so subscribe runs
     * when the first observer arrives and cancellation happens when the last one leaves.
     * distinctUntilChanged drops a value equal to the previous one, so setting the same value
     * twice emits only once.
     */
    private val flow: Observable<T> = Observable.create(this)
        .distinctUntilChanged().share()

    override fun getObservable(): Observable<T> = flow

    // Logs under the tag while the logger's stack settings are pinned, then restores them
    // unless they were changed in the meantime.
    private inline fun log(message: () -> String) {
        val config = LogUtils.config()
        val stackOffset = config.stackOffset()
        val stackDepth = config.stackDepth()
        if (config.isEnabled()) {
            val (previousOffset, previousDepth) = synchronized(config) {
                config.stackOffset() to config.stackDepth()
            }
            config.setStackOffset(stackOffset)
            config.setStackDepth(stackDepth)
            try {
                LogUtils.d(tag, message())
            } finally {
                synchronized(config) {
                    if (config.stackOffset() == stackOffset && config.stackDepth() == stackDepth) {
                        config.setStackOffset(previousOffset)
                        config.setStackDepth(previousDepth)
                    }
                }
            }
        }
    }

    private fun removeEmitter(emitter: ObservableEmitter<T>) {
        synchronized(this) {
            log { "emitter disposed for key=$key ,emitter=$emitter" }
            emitters.remove(emitter)
        }
    }

    /**
     * A stored value takes priority over the default. With no stored value and emitDefault false,
     * the new subscriber receives nothing until the next setValue.
     */
    override fun subscribe(emitter: ObservableEmitter<T>) {
        synchronized(this) {
            log { "subscribe: new emitter for key=$key ,emitter=$emitter" }
            emitters += emitter
            if (!emitter.isDisposed) {
                when {
                    store.contains(key) -> getValue().also { value ->
                        emitter.onNext(value)
                        log { "subscribe: emit current value for key=$key,value=$value" }
                    }

                    emitDefault -> getDefaultValue().also { value ->
                        emitter.onNext(value)
                        log { "subscribe: emit default value for key=$key,value=$value" }
                    }
                }
            }
        }
        // Drop the emitter once it is cancelled
        emitter.setCancellable { removeEmitter(emitter) }
    }

    override fun getDefaultValue(): T = defaultValueProvider(key)

    /**
     * The default is computed on every call, because it is evaluated as an argument even when the
     * key has a stored value.
     */
    override fun getValue(): T = store.getValue(key, getDefaultValue())

    override fun setValue(value: T) {
            // The store is written before the lock is taken. A subscribe that runs in between may
            // emit this value, and setValue then sends it again, which distinctUntilChanged
            // filters out.
            store.putValue(key, value)
            synchronized(this) {
                log { "setValue: key=$key ,value=$value ,notifying ${emitters.size} emitters" }
                emitters.forEach { emitter ->
                    if (!emitter.isDisposed) emitter.onNext(value)
                }
            }
    }

    /**
     * Both KProperty overloads ignore thisRef and property, so each delegated property reads and
     * writes only this instance's key.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = getValue()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        setValue(value)
    }
}
