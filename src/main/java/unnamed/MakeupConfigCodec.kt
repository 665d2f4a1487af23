package unnamed

import android.os.Parcel
import com.ralbenex.makeup.sdk.config.MakeupConfig

/** Reads and writes one makeup config in a parcel, through the config's own parcel form. */
object MakeupConfigCodec {

    fun read(parcel: Parcel): MakeupConfig = MakeupConfig.CREATOR.createFromParcel(parcel)

    fun write(parcel: Parcel, config: MakeupConfig) {
        config.writeToParcel(parcel, 0)
    }
}
