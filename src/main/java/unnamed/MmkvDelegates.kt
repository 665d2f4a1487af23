/*
 * Extension functions that let an MmkvHolder declare stored properties: each one passes the
 * holder's mmkv, the key and a default value to the matching PreferenceDelegates factory and
 * returns what that factory builds.
 */
package unnamed

import android.os.Parcelable

fun MmkvHolder.booleanProperty(key: String, defaultValue: Boolean = false) = PreferenceDelegates.booleanDelegate(mmkv, key, defaultValue)

fun MmkvHolder.byteArrayProperty(key: String, defaultValue: ByteArray? = null) = PreferenceDelegates.bytesDelegate(mmkv, key, defaultValue)

fun MmkvHolder.doubleProperty(key: String, defaultValue: Double = 0.0) = PreferenceDelegates.doubleDelegate(mmkv, key, defaultValue)

fun MmkvHolder.floatProperty(key: String, defaultValue: Float = 0F) = PreferenceDelegates.floatDelegate(mmkv, key, defaultValue)

fun MmkvHolder.intProperty(key: String, defaultValue: Int = 0) = PreferenceDelegates.intDelegate(mmkv, key, defaultValue)

fun MmkvHolder.longProperty(key: String, defaultValue: Long = 0L) = PreferenceDelegates.longDelegate(mmkv, key, defaultValue)

/**
 * Unlike the other helpers, this one has no default, so a non-null fallback must be given;
 * nullableStringProperty allows null instead.
 */
fun MmkvHolder.stringProperty(key: String, defaultValue: String) = PreferenceDelegates.stringDelegate(mmkv, key, defaultValue)

/**
 * It is inline with a reified type so that T::class.java can pass the concrete Parcelable class at
 * runtime, which a plain generic function cannot do.
 */
inline fun <reified T : Parcelable> MmkvHolder.parcelableProperty(key: String, defaultValue: T? = null) =
    PreferenceDelegates.ParcelableDelegate(mmkv, key, defaultValue, T::class.java)

fun MmkvHolder.nullableStringProperty(key: String, defaultValue: String? = null) = PreferenceDelegates.nullableStringDelegate(mmkv, key, defaultValue)
