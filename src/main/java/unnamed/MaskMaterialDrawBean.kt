/*
 * Wraps a mask material for drawing and tracks, as Compose state, whether it is in a collection,
 * while its identity comes only from the material id.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class MaskMaterialDrawBean(
    val bean: MaskMaterialBean,
    val isBar: Boolean=false,
    var tagged: Boolean=false,
    var key: String? = null,
) : CollectionListener {


    private val _collectionState: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Stays at Int.MIN_VALUE until the first onCollectionChange call.
     */
    private var _generationId: Int = Int.MIN_VALUE
    override fun hasCollection(): Boolean = _collectionState.value
    override fun safeHasCollection(): Boolean = super.safeHasCollection()
    override val collectionGenerationId: Int get() = _generationId
    override val collectionId: Int get() = bean.id
    override fun onCollectionChange(generationId: Int, hasCollection: Boolean) {
        this._generationId = generationId
        _collectionState.value = hasCollection
    }

    /**
     * Equality ignores isBar, tagged, key and collection state, so two wrappers of the same
     * material are equal and collapse into one in sets and map keys.
     */
    override fun equals(other: Any?): Boolean {
        return other is MaskMaterialDrawBean && this.bean.id == other.bean.id
    }

    override fun hashCode(): Int {
        return bean.id.hashCode()
    }

    override fun toString(): String {
        return "MaskMaterialDrawBean@${hashCode()}(bean=$bean, isBar=$isBar, tag=$tagged, key=$key, " +
            "collectionState=$_collectionState, generationId=$_generationId)"
    }

}
