/*
 * Lets kotlinx.serialization store an Android Parcelable of a given class. It writes the object
 * into a Parcel and encodes the marshalled bytes as a byte array, then reverses those steps to
 * read it back. The descriptor wraps the byte-array descriptor under the Parcelable type name.
 * Each call obtains its own Parcel and recycles it in a finally block, so no Parcel is shared
 * between calls.
 */
package unnamed;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.Objects;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

@StabilityInferred(parameters = 0)
public final class ParcelableSerializer<T extends Parcelable> implements KSerializer<T> {
    public static final int STABILITY = 8;
    
    @NonNull2
    public final Class<T> clazz;
    
    @NonNull2
    public final KSerializer<byte[]> bytesSerializer;
    
    @NonNull2
    public final SerialDescriptor descriptor;
    
    public ParcelableSerializer(@NonNull2 Class<T> clazz) {
        super();
        this.clazz = clazz;
        this.bytesSerializer = BuiltinSerializersKt.ByteArraySerializer();
        this.descriptor = SerialDescriptorsKt.SerialDescriptor("android.os.Parcelable", this.bytesSerializer.getDescriptor());
    }
    
    @NonNull2
    @Override()
    public T deserialize(@NonNull2 Decoder decoder) {
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = decoder.decodeSerializableValue(this.bytesSerializer);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so it must be rewound to
            // 0 before the object can be read.
            parcel.setDataPosition(0);
            // From Android 13 on, the overload that takes the class is used; older versions use
            // the untyped call and rely on the cast. On both paths a null read fails in
            // requireNonNull.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Object value$iv = parcel.readParcelable(ParcelableSerializer.class.getClassLoader(), this.clazz);
                Objects.requireNonNull(value$iv);
                return (T) value$iv;
            }
            Object it = parcel.readParcelable(ParcelableSerializer.class.getClassLoader());
            Objects.requireNonNull(it);
            return (T) it;
        }
        finally {
            parcel.recycle();
        }
    }
    
    @Override()
    public void serialize(@NonNull2 Encoder encoder, @NonNull2 T parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            // Flag 0 writes the object with no extra write flags, and the marshalled bytes are
            // passed to the encoder unchanged.
            parcel.writeParcelable(parcelable, 0);
            byte[] value$iv = parcel.marshall();
            encoder.encodeSerializableValue(this.bytesSerializer, value$iv);
        }
        finally {
            parcel.recycle();
        }
    }
    
    @NonNull2
    @Override()
    public SerialDescriptor getDescriptor() {
        return this.descriptor;
    }
}
