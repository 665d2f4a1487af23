package unnamed

import android.os.Parcelable

/**
 * Each delegate reads and writes the holder's mmkv under key.
 */
fun MmkvHolder.booleanProperty(key: String, default: Boolean = false) = MmkvDelegates.booleanDelegate(mmkv, key, default)

fun MmkvHolder.byteArrayProperty(key: String, default: ByteArray? = null) = MmkvDelegates.bytesDelegate(mmkv, key, default)

fun MmkvHolder.doubleProperty(key: String, default: Double = 0.0) = MmkvDelegates.doubleDelegate(mmkv, key, default)

fun MmkvHolder.floatProperty(key: String, default: Float = 0F) = MmkvDelegates.floatDelegate(mmkv, key, default)

fun MmkvHolder.intProperty(key: String, default: Int = 0) = MmkvDelegates.intDelegate(mmkv, key, default)

fun MmkvHolder.longProperty(key: String, default: Long = 0L) = MmkvDelegates.longDelegate(mmkv, key, default)

fun MmkvHolder.stringProperty(key: String, default: String) = MmkvDelegates.stringDelegate(mmkv, key, default)

/**
 * Reified T supplies the class object needed to read the stored Parcelable.
 */
inline fun <reified T : Parcelable> MmkvHolder.parcelableProperty(key: String, default: T? = null) =
    MmkvDelegates.ParcelableDelegate(mmkv, key, default, T::class.java)

fun MmkvHolder.nullableStringProperty(key: String, default: String? = null) = MmkvDelegates.nullableStringDelegate(mmkv, key, default)
