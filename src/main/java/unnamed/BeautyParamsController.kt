/*
 * Connects six lists of beauty items and a key-to-default map, all loaded lazily from
 * BeautyParamStore, to live parameter values that are read through paramMap and written through
 * filterMap. applyAllBeautyValues and syncBeautyValues push each item's standard value back into
 * those params. hasChangedBeauty and hasChangedIn report whether a "gexing" filter with nonzero
 * intensity, or any enabled item, differs from its standard. applyFilter stores the filter name
 * and intensity on the companion's shared config, but getFilterName, setFilterName and the value
 * map go through the BeautyState object instead. The optional listener hears level and enabled
 * changes.
 */
package unnamed

import unnamed.LogUtils2.loge

class BeautyParamsController(private var listener: Listener?) : BaseBeautyController() {

    /**
     * Resets the categories in face, eye, eyebrow, mouth, nose, skin order and, unlike
     * syncBeautyValues, ignores item.enabled.
     */
    fun applyAllBeautyValues() {
        applyListValues(getFaceBeautyList())
        applyListValues(getEyeBeautyList())
        applyListValues(getEyebrowBeautyList())
        applyListValues(getMouthBeautyList())
        applyListValues(getNoseBeautyList())
        applyListValues(getSkinBeautyList())
    }

    /**
     * Writes a standard value only when it differs from the current one, so unchanged params get
     * no setter call. Items with no map entry are skipped, and the result is false in every case.
     */
    fun applyListValues(list: ArrayList<BeautyItem>): Boolean {
        for (item in list) {
            val value = getBeautyValues()[item.key]
            if (null != value) {
                if (getParamValue(item.key) != value.standard) {
                    setParamValue(item.key, value.standard)
                }
            }
        }
        return false
    }

    /**
     * Does nothing when syncFilter is true. Otherwise it writes the standard value for every
     * enabled item without comparing first, then may reset the filter.
     */
    fun syncBeautyValues(syncFilter: Boolean) {
        if (!syncFilter) {
            // A fresh combined list is built on each call, so the cached lazy lists are never
            // modified.
            val compareList = ArrayList<BeautyItem>()
            compareList.addAll(getEyeBeautyList())
            compareList.addAll(getEyebrowBeautyList())
            compareList.addAll(getFaceBeautyList())
            compareList.addAll(getMouthBeautyList())
            compareList.addAll(getNoseBeautyList())
            compareList.addAll(getSkinBeautyList())
            for (item in compareList) {
                if (item.enabled) {
                    val value = getBeautyValues()[item.key]
                    if (null != value) {
                        setParamValue(item.key, value.standard)
                    }
                }
            }
            // This is a substring match, so any filter name containing "gexing" is reset to
            // "origin" at intensity 0.0. Through applyFilter, the listener is also told level 0.
            if (config.getFilterName().contains("gexing")) {
                applyFilter("origin", 0.0, 0)
            }
        }
    }

    private val manager: RenderKitManager = RenderKitManager.getInstance()
    /**
     * The JvmName annotations rename the generated property getters so they don't clash on the JVM
     * with the overriding getSkinBeautyList and related methods below.
     */
    @get:JvmName("skinBeautyListLazy")
    private val skinBeautyList: ArrayList<BeautyItem> by lazy { BeautyParamStore.skinBeautyList() }
    @get:JvmName("faceBeautyListLazy")
    private val faceBeautyList: ArrayList<BeautyItem> by lazy { BeautyParamStore.faceBeautyList() }
    @get:JvmName("eyeBeautyListLazy")
    private val eyeBeautyList: ArrayList<BeautyItem> by lazy { BeautyParamStore.eyeBeautyList() }
    @get:JvmName("eyebrowBeautyListLazy")
    private val eyebrowBeautyList: ArrayList<BeautyItem> by lazy { BeautyParamStore.eyebrowBeautyList() }
    @get:JvmName("noseBeautyListLazy")
    private val noseBeautyList: ArrayList<BeautyItem> by lazy { BeautyParamStore.noseBeautyList() }
    @get:JvmName("mouthBeautyListLazy")
    private val mouthBeautyList: ArrayList<BeautyItem> by lazy { BeautyParamStore.mouthBeautyList() }
    /**
     * Keyed by item.key. Every loop in this class skips items that have no entry here.
     */
    @get:JvmName("beautyValuesLazy")
    private val beautyValues: HashMap<String, ModelAttributes> by lazy { BeautyParamStore.beautyValueMap() }

    /**
     * Checks the filter first, then the face, eye, mouth, nose, eyebrow and skin lists, logging
     * only the first hit and returning at once. For example, filter "gexing_a" at intensity 0.5
     * returns true before any list is read.
     */
    fun hasChangedBeauty(): Boolean {
        if (config.getFilterName().contains("gexing") && config.getFilterIntensity() != 0.0) {
            loge("faceBeauty.filterIntensity != 0.0")
            return true
        }
        if (hasChangedIn(getFaceBeautyList())) {
            loge("faceBeautyList")
            return true
        }
        if (hasChangedIn(getEyeBeautyList())) {
            loge("eyeBeautyList")
            return true
        }
        if (hasChangedIn(getMouthBeautyList())) {
            loge("mouthBeautyList")
            return true
        }
        if (hasChangedIn(getNoseBeautyList())) {
            loge("noseBeautyList")
            return true
        }
        if (hasChangedIn(getEyebrowBeautyList())) {
            loge("eyebrowBeautyList")
            return true
        }
        val list1 = getSkinBeautyList()
        if (hasChangedIn(list1)) {
            loge("skinBeautyList")
            return true
        }
        return false
    }

    /**
     * Disabled items and items missing from the value map never count as changed, so an empty list
     * gives false.
     */
    fun hasChangedIn(list: ArrayList<BeautyItem>): Boolean {
        for (item in list) {
            if (item.enabled) {
                val value = getBeautyValues()[item.key]
                if (null != value) {
                    if (getParamValue(item.key) != value.standard) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Both maps are built once from defaultConfig rather than config, on the first getParamValue
     * or setParamValue. Reassigning config afterwards does not change where params are read or
     * written.
     */
    val paramMap: Map<String, LevelValue> by lazy { LevelValue.createValueMap(defaultConfig) }
    val filterMap: Map<String, LevelSetter> by lazy { LevelSetter.createSetterMap(defaultConfig) }


    override fun getBeautyValues(): HashMap<String, ModelAttributes> {
        return beautyValues
    }

    override fun getFaceBeautyList(): ArrayList<BeautyItem> {
        return faceBeautyList
    }

    override fun getSkinBeautyList(): ArrayList<BeautyItem> {
        return skinBeautyList
    }

    override fun getEyeBeautyList(): ArrayList<BeautyItem> {
        return eyeBeautyList
    }

    override fun getEyebrowBeautyList(): ArrayList<BeautyItem> {
        return eyebrowBeautyList
    }

    override fun getNoseBeautyList(): ArrayList<BeautyItem> {
        return noseBeautyList
    }

    override fun getMouthBeautyList(): ArrayList<BeautyItem> {
        return mouthBeautyList
    }

    override fun setEnabled(enabled: Boolean) {
        listener?.onEnabledChanged(enabled)
    }

    /**
     * The name is written to config, while getFilterName reads BeautyState, so the two can
     * disagree.
     */
    override fun applyFilter(name: String, intensity: Double, level: Int) {
        BeautyParamsController.config.setFilterName(name)
        BeautyParamsController.config.setFilterIntensity(intensity)
        listener?.onLevelChanged(level)
    }

    /**
     * Returns "cheek_v" when BeautyState holds null.
     */
    override fun getFilterName(): String {
        return BeautyParamsController.BeautyState.getFilterName() ?: "cheek_v"
    }

    override fun setFilterName(name: String) {
        BeautyState.setFilterName(name)
    }

    override fun setFilterIntensity(intensity: Double) {
        BeautyParamsController.config.setFilterIntensity(intensity)
    }

    /**
     * Unknown names and null values both read as 0.0, so an unknown key whose standard is 0.0
     * looks unchanged.
     */
    override fun getParamValue(name: String): Double {
        if (paramMap.containsKey(name)) {
            return paramMap[name]?.value?.toDouble() ?: 0.0
        }
        return 0.0
    }

    /**
     * Writes to unknown names are silently dropped.
     */
    override fun setParamValue(name: String, value: Double) {
        if (filterMap.containsKey(name)) {
            filterMap[name]?.setValue(value)
        }
    }

    override fun getValueMap(): HashMap<String, Double> {
        return BeautyParamsController.BeautyState.getValueMap()
    }

    /**
     * Refills the existing map in place, so references obtained earlier from getValueMap see the
     * new contents.
     */
    override fun setValueMap(map: HashMap<String, Double>) {
        BeautyParamsController.BeautyState.getValueMap().clear()
        BeautyParamsController.BeautyState.getValueMap().putAll(map)
    }

    /**
     * Registers config with the manager and sets the face limit to 4. It queues the landmark model
     * only when the device reports landmark support.
     */
    fun initLandmarkModel() {
        manager.setStickerModule(BeautyParamsController.config)
        BeautyConfigHolder.getInstance().setMaxFaces(4)
        //地标
        if (DeviceInfo.supportsLandmarks) {
            val bundleInfo = BundleInfo("others/landmarks.bundle")
            val aiModelRequest = AiModelRequest(bundleInfo)
            aiModelRequest.setAiType(AiType.FUAITYPE_FACELANDMARKS239)
            //添加待处理任务
            manager.pendingQueue.enqueue(aiModelRequest)
        }
    }


    companion object {
        private val defaultConfig: FaceBeautyState = BeautyParamStore.defaultState()

        /**
         * Shared by every instance and exposed to Java as a plain static field. It starts as the
         * same object as defaultConfig.
         */
        @JvmField
        var config: FaceBeautyState = defaultConfig
    }

    interface Listener {
        fun onLevelChanged(level: Int)
        fun onEnabledChanged(enable: Boolean)
    }

    /**
     * Process-wide state shared by all controllers, independent of config.
     */
    object BeautyState {
        private var filterName: String? = "cheek_v"
        private var valueMap: HashMap<String, Double> = HashMap()
        fun getFilterName(): String? {
            return filterName
        }

        fun setFilterName(name: String?) {
            filterName = name
        }

        fun getValueMap(): HashMap<String, Double> {
            return valueMap
        }

        /**
         * Replaces the reference, so maps previously returned by getValueMap no longer reflect
         * later changes.
         */
        fun setValueMap(map: HashMap<String, Double>) {
            valueMap = map
        }
    }
}
