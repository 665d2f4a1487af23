package unnamed

import com.tencent.mmkv.MMKV

/**
 * Something whose settings live in one MMKV store; the property delegates of MmkvDelegates.kt read and write it.
 */
interface MmkvHolder {
    val mmkv: MMKV
}
