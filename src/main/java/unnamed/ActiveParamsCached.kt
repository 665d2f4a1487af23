/*
 * Keeps a faceIndex-ordered list of per-face parameter sets that are customized and differ from
 * the global beauty parameters. refreshParams first asks isUpToDate, which compares the stored
 * global change count, tracked face count, per-face change counts and customized flags with the
 * current inputs. On a match, the cached list is returned. Otherwise all cached state is cleared
 * and rebuilt in one pass, so the maps and the list always describe the same input.
 */
package unnamed

import androidx.collection.IntObjectMap
import androidx.collection.MutableIntIntMap
import androidx.collection.MutableObjectList
import androidx.collection.ObjectList
import androidx.collection.mutableIntIntMapOf

internal data class ActiveParamsCached(
    var globalParamsVersion: Int = Int.MIN_VALUE,
    var trackedFaceCount: Int = 0,
    val faceVersions: MutableIntIntMap = mutableIntIntMapOf(),
    val faceCustomizedFlags: MutableIntIntMap = mutableIntIntMapOf(),
    val params: MutableObjectList<SingleFaceParams> = MutableObjectList(),
) {
    fun isForegroundCustomized(
        param: SingleFaceParams,
        globalParam: FaceBeautyParams,
    ): Boolean {
        return param.hasCustomizedParams && param.params != globalParam
    }

    fun isForeignCustomizedFor(
        faceIndex: Int,
        param: SingleFaceParams,
        globalParam: FaceBeautyParams,
        trackedFaceCount: Int,
    ): Boolean {
        // A face counts only if its index lies in [0, trackedFaceCount); with 2 tracked faces,
        // index 2 is skipped even if customized.
        return faceIndex in 0 until trackedFaceCount && isForegroundCustomized(param, globalParam)
    }

    fun hasForeignCustomizedFace(
        globalParam: FaceBeautyParams,
        foreignParams: IntObjectMap<SingleFaceParams>,
    ): Boolean {
        var present = false
        // Unlike refreshParams, this ignores the tracked face count, so any customized entry makes
        // it true.
        foreignParams.forEachValue { param ->
            if (!present && isForegroundCustomized(param, globalParam)) {
                present = true
            }
        }
        return present
    }

    fun isUpToDate(
        globalParam: FaceBeautyParams,
        foreignParams: IntObjectMap<SingleFaceParams>,
        trackedFaceCount: Int,
    ): Boolean {
        if (globalParamsVersion != globalParam.changeCount) return false
        if (this.trackedFaceCount != trackedFaceCount) return false
        // Equal sizes plus the containsKey checks below mean both key sets are identical.
        if (faceVersions.size != foreignParams.size) return false

        var matched = true
        foreignParams.forEach { index, param ->
            if (!matched) return@forEach
            // The Int.MIN_VALUE default is paired with containsKey, so a missing key never passes
            // as a stored version.
            val cachedVersion = faceVersions.getOrDefault(index, Int.MIN_VALUE)
            if (!faceVersions.containsKey(index) || cachedVersion != param.params.changeCount) {
                matched = false
                return@forEach
            }

            val cachedCustomized = faceCustomizedFlags.getOrDefault(index, 0) == 1
            if (!faceCustomizedFlags.containsKey(index) || cachedCustomized != param.hasCustomizedParams) {
                matched = false
            }
        }
        return matched
    }

    fun refreshParams(
        globalParam: FaceBeautyParams,
        foreignParams: IntObjectMap<SingleFaceParams>,
        trackedFaceCount: Int,
    ): ObjectList<SingleFaceParams> {
        // This is the object's own list, which a later rebuild clears and refills in place.
        if (isUpToDate(globalParam, foreignParams, trackedFaceCount)) {
            return params
        }

        faceVersions.clear()
        faceCustomizedFlags.clear()
        params.clear()
        globalParamsVersion = globalParam.changeCount
        this.trackedFaceCount = trackedFaceCount

        // Version and flag are recorded for every entry, including ones filtered out below, so
        // isUpToDate sees the full input.
        foreignParams.forEach { key, value: SingleFaceParams ->
            faceVersions[key] = value.params.changeCount
            faceCustomizedFlags[key] = if (value.hasCustomizedParams) 1 else 0
            if (!isForeignCustomizedFor(key, value, globalParam, trackedFaceCount)) {
                return@forEach
            }

            // 保持 params 按 index 升序
            val index = params.indexOfFirst { it.faceIndex > value.faceIndex }
            // With [0, 3] and a new 2, indexOfFirst gives 1 and the list becomes [0, 2, 3]; an
            // equal faceIndex goes after existing ones, and -1 appends.
            if (index >= 0) {
                params.add(index, value)
            } else {
                params.add(value)
            }
        }
        return params
    }
}
