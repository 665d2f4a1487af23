/*
 * Exposes an MMKV key-value store as Kotlin property delegates: reading a delegated property
 * decodes the value stored under a fixed key, and assigning it encodes the new value under that
 * key. The factory functions only construct one of the nested delegate classes, and each delegate
 * keeps one MMKV instance, key and default for its lifetime. The typed delegates call the matching
 * MMKV decode and encode overloads directly. GenericDelegate instead picks the overload at runtime
 * from a Class token that the reified inline factories capture.
 */
package unnamed

import android.os.Parcelable
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object PreferenceDelegates {
    fun stringDelegate(kv: MMKV, key: String, defaultValue: String): ReadWriteProperty<Any?, String> {
        return StringDelegate(kv, key, defaultValue)
    }

    fun nullableStringDelegate(kv: MMKV, key: String, defaultValue: String? = null): ReadWriteProperty<Any?, String?> {
        return NullableStringDelegate(kv, key, defaultValue)
    }

    /**
     * The default is returned only while the key has nothing stored; reading never writes it to
     * storage.
     */
    fun intDelegate(kv: MMKV, key: String, value: Int = 0): ReadWriteProperty<Any?, Int> {
        return IntDelegate(kv, key, value)
    }

    fun longDelegate(kv: MMKV, key: String, value: Long = 0): ReadWriteProperty<Any?, Long> {
        return LongDelegate(kv, key, value)
    }

    fun floatDelegate(kv: MMKV, key: String, value: Float = 0.0f): ReadWriteProperty<Any?, Float> {
        return FloatDelegate(kv, key, value)
    }

    fun booleanDelegate(kv: MMKV, key: String, defaultValue: Boolean = false): ReadWriteProperty<Any?, Boolean> {
        return BooleanDelegate(kv, key, defaultValue)
    }

    fun doubleDelegate(kv: MMKV, key: String, value: Double = 0.0): ReadWriteProperty<Any?, Double> {
        return DoubleDelegate(kv, key, value)
    }

    fun bytesDelegate(kv: MMKV, key: String, value: ByteArray? = null): ReadWriteProperty<Any?, ByteArray?> {
        return ByteArrayDelegate(kv, key, value)
    }

    /**
     * Reified T supplies the Class token that decodeParcelable needs to rebuild the object,
     * because T is erased inside ParcelableDelegate.
     */
    inline fun <reified T: Parcelable> parcelableDelegate(kv: MMKV, key: String, defaultValue: T? = null): ReadWriteProperty<Any?, T?> {
        return ParcelableDelegate(kv, key, defaultValue, T::class.java)
    }

    /**
     * Generic delegate on the default MMKV instance.
     */
    inline fun <reified T> defaultDelegate(key: String, defaultValue: T? = null): ReadWriteProperty<Any?, T> {
        // MMKV.defaultMMKV() is evaluated once here, so the delegate keeps that instance for all
        // later reads and writes.
        return GenericDelegate(MMKV.defaultMMKV(), key, defaultValue, T::class.java)
    }

    @Deprecated(
        message = "\u4f7f\u7528\u5177\u4f53\u7684\u7c7b\u578b\u4ee3\u66ff",
        replaceWith = ReplaceWith(
            "MMKVReadWriteProperty(this, key, defaultValue, T::class.java)",
            "com.example.commont.utils.MMKVCompat.MMKVReadWriteProperty",
            "com.example.commont.utils.MMKVCompat.delegates"
        )
    )
    /**
     * T::class.java becomes GenericDelegate's valueType, which selects the MMKV overload on every
     * read and write.
     */
    inline fun <reified T> delegate(kv: MMKV, key: String, defaultValue: T? = null): ReadWriteProperty<Any?, T> {
        return GenericDelegate(kv, key, defaultValue, T::class.java)
    }

    open class StringDelegate(private val kv: MMKV, private val key: String,  private val defaultValue: String) : ReadWriteProperty<Any?, String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            // decodeString returns a nullable String, so the elvis falls back to defaultValue and
            // the property stays non-null.
            return kv.decodeString(key, defaultValue) ?: defaultValue
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
            kv.encode(key, value)
        }
    }

    class NullableStringDelegate(private val kv: MMKV, private val key: String,  private val defaultValue: String?) : ReadWriteProperty<Any?, String?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String? {
            // There is no fallback here: when nothing is stored, the result is the default
            // argument, which may itself be null.
            return kv.decodeString(key, defaultValue)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            kv.encode(key, value)
        }
    }

    class IntDelegate(private val kv: MMKV, private val key: String,  private val defaultValue: Int) : ReadWriteProperty<Any?, Int> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Int {
            // With default 5 and an empty store, this read gives 5 until an assignment encodes
            // another value.
            return kv.decodeInt(key, defaultValue)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
            kv.encode(key, value)
        }
    }

    class LongDelegate(private val kv: MMKV, private val key: String,  private val defaultValue: Long) : ReadWriteProperty<Any?, Long> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Long {
            return kv.decodeLong(key, defaultValue)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) {
            kv.encode(key, value)
        }
    }

    class FloatDelegate(private val kv: MMKV, private val key: String,  private val defaultValue: Float) : ReadWriteProperty<Any?, Float> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Float {
            return kv.decodeFloat(key, defaultValue)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Float) {
            kv.encode(key, value)
        }
    }

    class BooleanDelegate(private val kv: MMKV, private val key: String,  private val defaultValue: Boolean) : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
            return kv.decodeBool(key, defaultValue)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            kv.encode(key, value)
        }
    }

    class DoubleDelegate(private val kv: MMKV, private val key: String,  private val defaultValue: Double) : ReadWriteProperty<Any?, Double> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Double {
            return kv.decodeDouble(key, defaultValue)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Double) {
            kv.encode(key, value)
        }
    }

    class ByteArrayDelegate(private val kv: MMKV, private val key: String,  private val defaultValue: ByteArray?) : ReadWriteProperty<Any?, ByteArray?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): ByteArray? {
            return kv.decodeBytes(key, defaultValue)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: ByteArray?) {
            kv.encode(key, value)
        }
    }

    class ParcelableDelegate<T: Parcelable>(private val kv: MMKV, private val key: String,  private val defaultValue: T?, private val valueType: Class<T>) : ReadWriteProperty<Any?, T?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            // valueType tells MMKV which Parcelable class to recreate; a missing key yields
            // defaultValue.
            return kv.decodeParcelable(key, valueType, defaultValue)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            kv.encode(key, value)
        }
    }

    /**
     * Keeps the runtime Class of T because the type parameter is erased; every read and write
     * branches on typeKey, which is derived from it.
     */
    class GenericDelegate<T>(private val kv: MMKV, private val key: String,  private val defaultValue: T? = null, private val valueType: Class<T>) : ReadWriteProperty<Any?, T> {

        // Concrete Parcelable classes are matched through the Parcelable interface.
        private val typeKey: Class<*> = if (Parcelable::class.java.isAssignableFrom(valueType)) Parcelable::class.java else valueType

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // The local copy lets the null check and the branch below use one value. A null
            // default selects decodeByType, which relies on MMKV's built-in defaults of false,
            // zero or null.
            val defaultValue = defaultValue
            return if (defaultValue == null) {
                // Example: for valueType java.lang.Integer with nothing stored, this calls
                // decodeInt(key) and returns 0.
                decodeByType(kv, key) as T
            } else {
                // Example: for valueType java.lang.Integer with default 7, this calls
                // decodeInt(key, 7), which yields 7 until a value is stored.
                decodeWithDefault(kv, key, defaultValue)
            }
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // Writes use the same typeKey dispatch as reads, so another GenericDelegate with the
            // same key and type reads the value back.
            encodeByType(kv, key, value)
        }

        @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
        private fun decodeByType(mmkv: MMKV, key: String): Any? {
            // Matching is on the exact class. Primitives are compared by their boxed
            // javaObjectType, so valueType must be the boxed class, such as java.lang.Integer, for
            // those branches to match. Any other class falls to the else branch.
            return when (typeKey) {
                Boolean::class.javaObjectType -> mmkv.decodeBool(key)
                Int::class.javaObjectType -> mmkv.decodeInt(key)
                Long::class.javaObjectType -> mmkv.decodeLong(key)
                Float::class.javaObjectType -> mmkv.decodeFloat(key)
                Double::class.javaObjectType -> mmkv.decodeDouble(key)
                String::class.java -> mmkv.decodeString(key)
                // The unchecked cast holds because typeKey is Parcelable only when valueType is
                // assignable to Parcelable.
                Parcelable::class.java -> mmkv.decodeParcelable(key, valueType as Class<Parcelable>)
                ByteArray::class.java -> mmkv.decodeBytes(key)
                else -> {
                    // An unsupported type is passed to LogUtils2.e2 with its key, and the read
                    // yields null.
                    LogUtils2.e2("MMKV", "mmkv not can get values. type: ", valueType, key)
                    null
                }
            }
        }


        @Suppress("UNCHECKED_CAST")
        private fun decodeWithDefault(mmkv: MMKV, key: String, value: T): T {
            // Each branch casts the default to the type that typeKey names, so a default whose
            // runtime class differs from valueType throws ClassCastException here.
            return when (typeKey) {
                Boolean::class.javaObjectType -> mmkv.decodeBool(key, value as Boolean)
                Int::class.javaObjectType -> mmkv.decodeInt(key, value as Int)
                Long::class.javaObjectType -> mmkv.decodeLong(key, value as Long)
                Float::class.javaObjectType -> mmkv.decodeFloat(key, value as Float)
                Double::class.javaObjectType -> mmkv.decodeDouble(key, value as Double)
                String::class.java -> mmkv.decodeString(key, value as String?)
                Parcelable::class.java -> mmkv.decodeParcelable(key, valueType as Class<Parcelable>, value as Parcelable?)
                ByteArray::class.java -> mmkv.decodeBytes(key, value as ByteArray?)
                else -> {
                    LogUtils2.e2("MMKV", "mmkv not can get values. type: ", valueType, key)
                    // This null goes through the trailing cast to T and reaches the caller in
                    // place of the given default.
                    null
                }
            } as T
        }


        private fun encodeByType(mmkv: MMKV, key: String, value: T) {
            // The nullable casts for String, Parcelable and ByteArray let a null value reach
            // encode. For the boxed primitive branches, a null value throws on the cast.
            when (typeKey) {
                Boolean::class.javaObjectType -> mmkv.encode(key, value as Boolean)
                Int::class.javaObjectType -> mmkv.encode(key, value as Int)
                Long::class.javaObjectType -> mmkv.encode(key, value as Long)
                Float::class.javaObjectType -> mmkv.encode(key, value as Float)
                Double::class.javaObjectType -> mmkv.encode(key, value as Double)
                String::class.java -> mmkv.encode(key, value as String?)
                Parcelable::class.java -> mmkv.encode(key, value as Parcelable?)
                ByteArray::class.java -> mmkv.encode(key, value as ByteArray?)
                else -> LogUtils2.e2("MMKV", "mmkv not can put values. type: ", valueType, key)
            }
        }
    }
}
