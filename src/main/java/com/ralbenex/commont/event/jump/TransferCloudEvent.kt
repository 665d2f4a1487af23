/*
 * Event with no type code whose companion holds a flag persisted in the default MMKV store.
 */
package com.ralbenex.commont.event.jump

import com.tencent.mmkv.MMKV
import unnamed.PreferenceDelegates

class TransferCloudEvent : BaseEvent() {
    companion object {
        private const val IS_TRANSFER_CLOUD = "IsTransferCloud"

        /**
         * Backed by key IsTransferCloud; JvmStatic gives Java callers static accessors.
         */
        @JvmStatic
        var isTransferCloud: Boolean by PreferenceDelegates.GenericDelegate(
            MMKV.defaultMMKV(),
            IS_TRANSFER_CLOUD,
            true,
            Boolean::class.java
        )
    }
}
