/*
 * Holds one entry of a multi-type list: a function type, a drawable tag and an item type. It also
 * tracks a "new" badge that is shown once. isNew is worked out once at construction from
 * isNewFunction and the settings store, and consumeNewFlag clears it and records that it was
 * shown. Equality and hashing use the four constructor values and ignore isNew.
 */
package unnamed

import androidx.annotation.DrawableRes
import com.chad.library.adapter.base.entity.MultiItemEntity

class FunctionBean(
    val functionType: Int,
    val isNewFunction: Boolean = false,
    @DrawableRes val tagId: Int,
    override val itemType: Int = 0
): MultiItemEntity {
    var isNew = false
        private set

    /**
     * The badge needs both the constructor flag and an enabled setting for this functionType.
     */
    init {
        isNew = isNewFunction && isFunctionSupported()
    }

    /**
     * Returns true only on the first call while the badge is set; later calls return false without
     * touching the store.
     */
    fun consumeNewFlag(): Boolean {
        if (isNew) {
            isNew = false
            AiConfig.SettingsStore.markNewFlagShown(functionType)
            return true
        }
        return false
    }

    val functionKey: Int
        get() = functionType

    val tagKey: Int
        get() = tagId

    fun copyWith(
        functionType: Int = this.functionType,
        isNewFunction: Boolean = this.isNewFunction,
        @DrawableRes tagId: Int = this.tagId,
        itemType: Int = this.itemType
    ): FunctionBean {
        return FunctionBean(
            functionType = functionType,
            isNewFunction = isNewFunction,
            tagId = tagId,
            itemType = itemType
        )
    }

    /**
     * isNew is left out, so two beans with the same values stay equal after one consumes its
     * badge.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FunctionBean) return false
        
        return functionType == other.functionType &&
                isNewFunction == other.isNewFunction &&
                tagId == other.tagId &&
                itemType == other.itemType
    }

    override fun hashCode(): Int {
        var result = functionType.hashCode()
        result = 31 * result + isNewFunction.hashCode()
        result = 31 * result + tagId.hashCode()
        result = 31 * result + itemType.hashCode()
        return result
    }

    /**
     * If the settings class cannot be loaded, the function is treated as supported.
     */
    private fun isFunctionSupported(): Boolean {
        return try {
            AiConfig.SettingsStore.isNewFlagEnabled(functionType)
        } catch (e: NoClassDefFoundError) {
            true
        }
    }

    override fun toString(): String {
        return "FunctionBean(functionType=$functionType, isNewFunction=$isNewFunction, tagId=$tagId, itemType=$itemType)"
    }
}
