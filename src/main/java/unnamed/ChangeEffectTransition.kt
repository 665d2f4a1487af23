/*
 * Records where a selected art effect sits in ArtEffectState, as classification, group and effect
 * indices plus its FilterKey, and swaps that record with the live selection. create computes the
 * indices through findIndices; execute captures the current selection's indices, re-selects the
 * stored effect through findEffect on the main dispatcher, then overwrites its fields with the
 * captured ones.
 */
package unnamed

import com.ralbenex.photoeraser.controller.arteffect.ArtEffectState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChangeEffectTransition(
    var classificationIndex: Int,
    var groupIndex: Int,
    var effectIndex: Int,
    var filterKey: FilterKey
): BaseArtEffect() {


    companion object {

        fun forState(state: ArtEffectState) = create(state, state.selectedItem)

        /**
         * The key falls back to INVALID when effect or its collection is null, which makes execute
         * clear the selection instead of searching.
         */
        fun create(state: ArtEffectState, effect: CollectionSelectionState?): ChangeEffectTransition {
            val (classificationIndex, groupIndex, effectIndex) = findIndices(state, effect)
            return ChangeEffectTransition(
                classificationIndex,
                groupIndex,
                effectIndex,
                effect?.collection?.packedSize ?: FilterKey(FilterKey.INVALID)
            )
        }

        /**
         * Only for an effect with isSelecting: finds it by key in classification i's flat
         * filterList and yields (i, -1, index), the -1 group marking that lookup.
         */
        private fun findInClassification(state: ArtEffectState, effect: CollectionSelectionState, i: Int): Triple<Int, Int, Int>? {
            if (effect.isSelecting) {
                val indexOfFirst = state.effectGroups[i].filterList.indexOfFirst { it.collection.packedSize == effect.collection.packedSize }
                return if (indexOfFirst != -1) Triple(i, -1, indexOfFirst) else null
            }
            return null
        }

        fun findIndices(
            state: ArtEffectState,
            effect: CollectionSelectionState?
        ): Triple<Int, Int, Int> {
            // Every failure path logs and returns (-1, -1, -1), so callers only check for -1.
            if (effect == null || effect is EmptyEffect) {
                LogUtils2.e2("getFilterIndex", "artEffect is null or EmptyEffect")
                return Triple(-1, -1, -1)
            }

            val classificationIndex = state.effectGroups.indexOfFirst { it.containsEffect(effect.collection.packedSize.packed) }
            if (classificationIndex == -1) {
                LogUtils2.e2("getFilterIndex", "classificationIndex is -1")
                return Triple(-1, -1, -1)
            }

            findInClassification(state, effect, classificationIndex)?.let {
                return it
            }

            val group = state.effectGroups[classificationIndex]

            // Picks the first sub-group with selectedIndex <= the effect's selectedIndex <
            // pageCount; e.g. ranges 0..4 and 4..9 with selectedIndex 6 give groupIndex 1.
            val groupIndex = group.getGroupList().indexOfFirst {
                it.selectedIndex <= effect.selectedIndex && it.pageCount > effect.selectedIndex
            }

            if (groupIndex == -1) {
                LogUtils2.e2("getFilterIndex", "groupIndex is -1")
                return Triple(-1, -1, -1)
            }

            // indexOf matches by equality, so the effect itself must be in that sub-group's items,
            // not merely share its key.
            val effectIndex = group.getGroupList()[groupIndex].items.indexOf(effect)
            if (effectIndex == -1) {
                LogUtils2.e2("getFilterIndex", "effectIndex is -1 classificationIndex:$classificationIndex groupIndex:$groupIndex effectIndex:$effectIndex")
                return Triple(-1, -1, -1)
            }

            return Triple(classificationIndex, groupIndex, effectIndex)
        }

        private fun findEffect(
            state: ArtEffectState,
            classificationIndex: Int,
            groupIndex: Int,
            effectIndex: Int,
            filterKey: FilterKey
        ): CollectionSelectionState? {
            if (filterKey.packed == FilterKey.INVALID) {
                return null
            }

            val group = state.effectGroups.getOrNull(classificationIndex)
                ?: return null

            // A groupIndex of -1 or out of range makes subGroup null, which switches to the
            // filterList branch below.
            val subGroup = group.getGroupList().getOrNull(groupIndex)

            val findCandidate =
                if (subGroup != null)
                    subGroup.items.getOrNull(effectIndex)
                else {
                    // The entry at effectIndex counts only if its key still equals filterKey;
                    // otherwise, unless effectIndex is -1, every sub-group is scanned for the
                    // first item with that key.
                    group.filterList.getOrNull(effectIndex).let {
                        if (it?.collection?.packedSize == filterKey) it else null
                    }.let { candidate ->

                        if (candidate == null && effectIndex != -1) {
                            group.getGroupList().firstNotNullOfOrNull { subGroup ->
                                subGroup.items.firstOrNull { it.collection.packedSize == filterKey }
                            }
                        } else candidate
                    }
                }
            // Selecting the matched group and page changes state before execute calls selectItem.
            return findCandidate?.also {
                LogUtils2.e2("findEffect", group, subGroup, it)
                if (group != state.selectedGroup) {
                    state.selectGroup(group)
                }
                if (subGroup != group.selectedGroup) {
                    group.setSelectedPageState(subGroup)
                }
            }
        }

    }

    override fun toString(): String {
        return "ChangeEffectTransition(classificationIndex=$classificationIndex, groupIndex=$groupIndex, effectIndex=$effectIndex, filterKey=$filterKey)"
    }

    override suspend fun execute(state: ArtEffectState) {
        val selected = state.selectedItem
        val (newClassificationIndex, foundGroupIndex, newEffectIndex) = findIndices(state, selected)
        // For a selecting item the group index is stored as -1 so the later findEffect takes the
        // filterList path, as findInClassification reports.
        val newGroupIndex = if (foundGroupIndex == -1 || selected == null || !selected.isSelecting) foundGroupIndex else -1
        if (filterKey.packed != FilterKey.INVALID) {
            // findEffect changes the state's group and page selection, so it and selectItem run on
            // the main dispatcher, and execute suspends until they finish.
            withContext(Dispatchers.Main) {
                val effect = findEffect(state, classificationIndex, groupIndex, effectIndex, filterKey)
                LogUtils2.e2("undo", "filter:${effect} ${this@ChangeEffectTransition}", effect?.collection?.packedSize)
                if (effect == null) {
                    state.selectItem(null, isSilence = false)
                } else {
                    state.selectItem(effect, isSilence = false, isManual = effect.isSelecting, coroutineScope = state.coroutineScope)
                }
            }
        } else {
            state.selectItem(null, isSilence = false)
        }
        // The selection captured before selectItem replaces the record, so the next execute brings
        // back what was selected before this one.
        classificationIndex = newClassificationIndex
        groupIndex = newGroupIndex
        effectIndex = newEffectIndex
        filterKey = selected?.collection?.packedSize ?: FilterKey(FilterKey.INVALID)
    }

}
