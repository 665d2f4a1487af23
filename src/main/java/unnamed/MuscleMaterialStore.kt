/*
 * Keeps muscle material data for a primary and a secondary set as Compose state. `usePrimary`
 * picks which set `materials` and `muscles` expose. A chain of derived states turns the material
 * index into a selected material, a class-name key, a placeholder flag and the muscle list for
 * that key. `putMuscleData` stores collection data under a fixed placeholder key. `applyResult`
 * replaces all other data but carries the placeholder entries over, so the two can be called in
 * either order without losing the collection.
 */
package unnamed

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import com.ralbenex.database.bean.MaterialTypeBean
import com.ralbenex.database.bean.MuscleBean

class MuscleMaterialStore {
    /**
     * When the material index is -1, `classNameState` yields this key, which makes `isPlaceholder`
     * true and pulls the muscle list from the collection entries.
     */
    private val placeholderKey = "MuscleMaterialCollection"

    private var primaryMaterialTypes: MutableState<List<MaterialTypeBean>> =
        mutableStateOf(emptyList())
    private var secondaryMaterialTypes: MutableState<List<MaterialTypeBean>> =
        mutableStateOf(emptyList())

    private val usePrimary = mutableStateOf(true)

    /**
     * Reading `isPrimary` inside the block makes the set switch a dependency, along with both
     * lists.
     */
    private val visibleMaterials = derivedStateOf {
        if (isPrimary) primaryMaterialTypes.value else secondaryMaterialTypes.value
    }

    val materials: List<MaterialTypeBean>
        get() = visibleMaterials.value

    private val materialIndex = mutableIntStateOf(0)

    private val muscleIndexState = mutableIntStateOf(-1)

    private val primaryMuscles = mutableStateMapOf<String, List<MuscleBean>>()
    private val secondaryMuscles = mutableStateMapOf<String, List<MuscleBean>>()

    /**
     * Index -1 gives null. An index past the list end also gives null through `getOrNull`.
     */
    private val selectedMaterialState = derivedStateOf {
        if (materialIndex.intValue == -1) {
            null
        } else {
            if (isPrimary) {
                materialIndexState.value?.let { primaryMaterialTypes.value.getOrNull(it) }
            } else {
                materialIndexState.value?.let { secondaryMaterialTypes.value.getOrNull(it) }
            }
        }
    }

    private val selectedMaterial: MaterialTypeBean?
        get() = selectedMaterialState.value

    /**
     * Index -1 maps to the placeholder key. A selected material maps to its `className`, and an
     * out-of-range index gives "".
     */
    private val classNameState = derivedStateOf {
        if (materialIndexState.value == -1) {
            placeholderKey
        } else {
            selectedMaterial?.className ?: ""
        }
    }

    private val className: String
        get() = classNameState.value

    /**
     * Structural equality means readers are notified only when the boolean actually flips.
     */
    private val isPlaceholderState = derivedStateOf(structuralEqualityPolicy()) {
        className == placeholderKey
    }

    val isPlaceholder: Boolean
        get() = isPlaceholderState.value

    /**
     * A key with no entry gives an empty list, so callers never get null.
     */
    private val musclesState = derivedStateOf(structuralEqualityPolicy()) {
        val materials: List<MuscleBean>? = if (isPrimary) {
            primaryMuscles[className]
        } else {
            secondaryMuscles[className]
        }
        return@derivedStateOf (materials ?: emptyList<MuscleBean>())
    }

    val muscles: List<MuscleBean>
        get() = musclesState.value

    /**
     * Exposes the mutable state itself, so writing it changes the selection and every derived
     * value that depends on it.
     */
    val materialIndexState: MutableIntState
        get() = materialIndex

    val muscleIndex: Int
        get() = muscleIndexState.intValue

    val isPrimary: Boolean
        get() = usePrimary.value

    fun putMuscleData(collectionData: MuscleDataFactory.CollectionData) {
        // Only the placeholder entries are written; the other keys are kept.
        primaryMuscles[placeholderKey] = collectionData.manMaterials
        secondaryMuscles[placeholderKey] = collectionData.womanMaterials
    }

    fun applyResult(muscleData: MuscleDataFactory.MuscleData) {
        // Incomplete results are ignored and the previous data stays.
        if (muscleData.isIncomplete()) return

        // The collection entries are saved before `clear()` so they can be put back. If
        // `putMuscleData` never ran, the backups are null and no placeholder entry is added.
        val backupManMaterials = primaryMuscles[placeholderKey]
        val backupWomanMaterials = secondaryMuscles[placeholderKey]
        primaryMuscles.run {
            clear()
            putAll(muscleData.manMaterials)
            backupManMaterials?.let {
                put(placeholderKey, it)
            }
        }
        secondaryMuscles.run {
            clear()
            putAll(muscleData.womanMaterials)
            backupWomanMaterials?.let {
                put(placeholderKey, it)
            }
        }


        // The type lists are assigned after the maps, so derived states recompute against the new
        // muscle data.
        primaryMaterialTypes.value = muscleData.manClassifications
        secondaryMaterialTypes.value = muscleData.womanClassifications
    }

    fun setPrimary(isPrimary: Boolean) {
        usePrimary.value = isPrimary
    }

    fun setMaterialIndex(index: Int) {
        muscleIndexState.intValue = index
    }
}
