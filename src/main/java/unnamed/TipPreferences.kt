/*
 * Tracks one-time and limited-count user tips in the MMKV store with ID "tip", which defaultStore
 * also returns. Boolean flags default to true and are set to false once a tip is shown. Counters
 * start at defaultTipCount and drop by one on each consume call; once a counter reaches zero, the
 * call returns false.
 */
package unnamed

import com.tencent.mmkv.MMKV

object TipPreferences {

    val instance: TipPreferences get() = this

    const val erasePrompt = "erase_effect_switching_prompt"
    const val aiErasePrompt = "ai_erase_effect_switching_prompt"
    const val aiEraseVipTip = "ai_erase_effect_vip_prompt"
    const val smearTipKey = "SmearTipKey"
    const val textMultipleChoiceTipKey = "TextMultipleChoiceTipKey"

    /**默认提示次数*/
    const val defaultTipCount = 3

    val tipStore: MMKV
        get() = MMKV.mmkvWithID("tip")

    private val defaultStore: MMKV
        get() = tipStore

    // 默认提示值为 true
    fun shouldShowTip(key: String): Boolean {
        return defaultStore.getBoolean(key, true)
    }

    // 禁用特定的提示
    fun disableTip(key: String) {
        defaultStore.putBoolean(key, false)
    }

    /**
     * Returns true only on the first call, clearing the flag in that same call.
     */
    fun consumeErasePrompt(): Boolean {
        val mmkv=tipStore
        return if (!mmkv.getBoolean(erasePrompt,true)){
            return false
        }else{
            mmkv.putBoolean(erasePrompt,false)
            true
        }

    }

    fun consumeSmearTip(subType:Any?=null):Boolean{
        // A non-null subType gets its own counter, so subType 2 uses key SmearTipKey2 with its own
        // budget of three.
        val key= if (subType!=null)"$smearTipKey$subType" else smearTipKey
        val mmkv=tipStore
        val value=mmkv.getInt(key,defaultTipCount)
        if (value<=0) return false
        mmkv.putInt(key,value-1)
        return true
    }

    fun consumeMultipleChoiceTip():Boolean{
        val mmkv=tipStore
        val value=mmkv.getInt(textMultipleChoiceTipKey,defaultTipCount)
        if (value<=0)return false
        mmkv.putInt(textMultipleChoiceTipKey,value-1)
        return true
    }

    fun consumeCount(key:String, defaultCount: Int):Boolean{
        // A non-positive defaultCount returns false without reading or writing the store.
        if (defaultCount<=0)return false
        val value=defaultStore.getInt(key,defaultCount)
        return if (value>0){
            defaultStore.putInt(key,value-1)
            true
        }else false
    }

    /**
     * Backs aiEffectTipCount with the aiErasePrompt key and a default of 3, passing the boxed
     * Integer class as the value type.
     */
    private val aiEffectTipCountDelegate = PreferenceDelegates.GenericDelegate(
        tipStore,
        aiErasePrompt,
        defaultTipCount,
        Int::class.javaObjectType
    )
    private val aiEffectVipTipDelegate = PreferenceDelegates.GenericDelegate(
        tipStore,
        aiEraseVipTip,
        true,
        Boolean::class.javaObjectType
    )

    var aiEffectTipCount by aiEffectTipCountDelegate
    var aiEffectVipTip by aiEffectVipTipDelegate
}
