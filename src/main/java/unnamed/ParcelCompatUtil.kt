/*
 * Reads a Parcelable of the reified type using that type's class loader.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat

inline fun <reified T : Parcelable> Parcel.readParcelable(): T? = ParcelCompat.readParcelable(this, T::class.java.classLoader, T::class.java)
