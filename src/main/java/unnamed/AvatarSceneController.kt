/*
 * Drives a native rendering API (RenderSdk.api) for scenes and avatar instances that callers name
 * by Long ids; the matching Int native handles are kept in sceneHandles and avatarHandles. Many
 * public setters go through runSceneGl or runAvatarGl. A block passed to runOnRelease first checks
 * the id against sceneBackgroundSet or avatarBackgroundSet, and a block passed to runOnGl then
 * looks up the native handle and runs the action; a miss at either step logs a warning. Larger
 * edits are gathered into a ChangeSet and handed to commitSceneChanges, which updates the id sets
 * and bundle bookkeeping, loads bundles and waits for them, then unbinds, destroys, creates, binds
 * and releases in a fixed order inside one runOnGl block. Bundles are addressed by path, and
 * bundleStore.getHandle turns a path into an Int handle that is used only when positive.
 */
package unnamed

import java.util.concurrent.CountDownLatch

/**
 * The id sets are written only by syncSceneState, before the native step of a commit. The handle
 * maps are written only inside the commit's runOnGl block or clearAllItems. An id can therefore
 * pass the set check before its native handle exists, and the runOnGl-side lookup then logs and
 * skips.
 */
class AvatarSceneController : RenderBase() {
    /**
     * Goes through runAvatarGl with its default enabled = true, so the avatarBackgroundSet check
     * applies before applyAvatarItemBundle unbinds the bundles of data from the instance handle.
     */
    fun setSceneItemGL(sceneId: Long, data: ImageKey) {
        runAvatarGl(sceneId) {
            applyAvatarItemBundle(it, data)
        }
    }

    fun replaceSceneItemPair(
        sceneId: Long, removeData: ImageKey, addData: ImageKey, enabled: Boolean
    ) {
        // With enabled false, runSceneGl skips the sceneBackgroundSet check and only needs a scene
        // handle when the action runs.
        runSceneGl(sceneId, enabled, ReplaceSceneItemPairAction(this, addData, sceneId, removeData))
    }

    fun replaceAvatarItemPair(
        sceneId: Long, removeData: ImageKey, addData: ImageKey
    ) {
        // The action gets no native handle, because runAvatarAction only performs the
        // avatarBackgroundSet check before invoking it.
        runAvatarAction(sceneId, ReplaceAvatarItemPairAction(this, addData, sceneId, removeData))
    }

    fun setSceneFlagDefault(sceneId: Long, flag: Boolean = true) {
        // flag is passed as runSceneGl's enabled argument, so it only decides whether the
        // sceneBackgroundSet check runs; the callback receives nothing but the scene handle.
        runSceneGl(sceneId, flag, SetSceneFlagDefaultCallback)
    }

    fun applySceneBundleDefault(sceneId: Long, avatarData: AvatarData) {
        // The ChangeSet is built and committed only if sceneId is in sceneBackgroundSet;
        // commitSceneChanges then does its own native work in a runOnGl block.
        runSceneAction(sceneId) {
            val changes = ChangeSet()
            collectAvatarChanges(sceneId, avatarData, changes)
            commitSceneChanges(changes)
        }
    }

    /**
     * Runs function inside runOnRelease only when avatarId is in avatarBackgroundSet. Otherwise it
     * logs a warning and function is never called, so callers get no error back.
     */
    fun runAvatarAction(avatarId: Long, function: () -> Unit) {
        runOnRelease {
            if (avatarBackgroundSet.contains(avatarId)) {
                function()
            } else {
                Logger8.warn(
                    tag,
                    "doAvatarActionBackground failed  avatarBackgroundSet not contains avatarId=$avatarId"
                )
            }
        }
    }

    /**
     * enabled selects the path. When it is true, the id must be in avatarBackgroundSet (checked
     * inside runOnRelease) before runAvatarIdAction is reached. When it is false, the set check is
     * skipped. For example, an id added by a commit but not yet given a handle passes the check
     * and then fails at the handle lookup.
     */
    fun runAvatarGl(sceneId: Long, enabled: Boolean = true, action: (Int) -> Unit) {
        if (enabled) {
            runOnRelease {
                if (avatarBackgroundSet.contains(sceneId)) {
                    runAvatarIdAction(sceneId, action)
                } else {
                    Logger8.warn(
                        tag,
                        "doAvatarActionBackgroundGL failed  avatarBackgroundSet not contains avatarId=$sceneId"
                    )
                }
            }
            // Without this return the action would also be handed to runAvatarIdAction directly,
            // and it would run a second time.
            return
        }
        runAvatarIdAction(sceneId, action)
    }

    /**
     * The handle is read inside the runOnGl block, so it reflects avatarHandles when the block
     * runs, not when the call was made. A missing handle only produces a warning.
     */
    fun runAvatarIdAction(avatarId: Long, function: (Int) -> Unit) {
        runOnGl {
            val avatarHandle = avatarHandles[avatarId]
            if (avatarHandle != null) {
                function(avatarHandle)
            } else {
                Logger8.warn(tag, "doAvatarActionGL failed  avatarId=$avatarId    id=$avatarHandle")
            }
        }
    }

    /**
     * Each setAvatarFlag* method here and setAvatarFlagLatest below has the same shape: flag goes
     * into its own action object, and enabled decides whether runAvatarGl performs the
     * avatarBackgroundSet check.
     */
    fun setAvatarFlag(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFlagAction(flag))
    }

    fun setAvatarFlagOff(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFlagOffAction(flag))
    }

    fun setAvatarFlagMode(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFlagModeAction(flag))
    }

    fun setAvatarFlagOption(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFlagOptionAction(flag))
    }

    fun setAvatarFlagSwitch(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFlagSwitchAction(flag))
    }

    fun setAvatarFlagPair(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFlagPairAction(flag))
    }

    fun setAvatarFlagDelay(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFlagDelayAction(flag))
    }

    fun setAvatarFlagLatch(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFlagLatchAction(flag))
    }

    fun setAvatarFlagMode2(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFlagMode2Action(flag))
    }

    fun setAvatarFlagExtra(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFlagExtraAction(flag))
    }

    /**
     * This method does not check avatarBackgroundSet. It reads the handle inside runOnRelease and
     * does nothing when the avatar has no handle.
     */
    fun setAvatarFlagInt(sceneId: Long, enabled: Boolean) {
        runOnRelease {
            val avatarHandle = avatarHandles[sceneId]
            if (avatarHandle != null) {
                RenderSdk.api.setInstanceEnabled(avatarHandle, enabled)
            }
        }
    }

    /**
     * Same pattern as setAvatarFlagInt: the handle is looked up in the runOnRelease block, with no
     * set check, and an absent handle means the call is dropped silently.
     */
    fun setAvatarMode(avatarId: Long, mode: Int) {
        runOnRelease {
            val avatarHandle = avatarHandles[avatarId]
            if (avatarHandle != null) {
                RenderSdk.api.setInstanceMode(avatarHandle, mode)
            }
        }
    }

    /**
     * Visibility is applied only if avatarHandles already holds the avatar when the runOnRelease
     * block runs.
     */
    fun setAvatarVisible(avatarId: Long, visible: Boolean) {
        runOnRelease {
            val avatarHandle = avatarHandles[avatarId]
            if (avatarHandle != null) {
                RenderSdk.api.setInstanceVisible(avatarHandle, visible)
            }
        }
    }

    fun setAvatarFaceBeautyColor(
        avatarId: Long, bundle: BundleInfo, color: ColorRgbaData, enabled: Boolean = true
    ) {
        // The bundle handle is resolved inside the GL-side block. Each colour channel is converted
        // with toInt before the call, and a non-positive bundle handle leads to the warning
        // instead of a native call.
        runAvatarGl(avatarId, enabled) { id: Int ->
            val anInt = bundleStore.getHandle(bundle.path)
            if (anInt > 0) {
                RenderSdk.api.setInstanceFaceBeautyColor(
                    id, anInt, color.red.toInt(), color.green.toInt(), color.blue.toInt()
                )
                // Returning here keeps the success path from falling through to the failure
                // warning below.
                return@runAvatarGl
            }
            Logger8.warn(tag, "fuSetInstanceFaceBeautyColor failed  bundle=${bundle.name} handle=$anInt")
        }
    }

    fun setAvatarStringParam(
        sceneId: Long, name: String, color: ColorRgbaData, enabled: Boolean = true
    ) {
        // name and color are captured in the action object and applied to the instance handle once
        // runAvatarGl has passed its checks.
        runAvatarGl(sceneId, enabled, SetAvatarStringParamAction(name, color))
    }

    fun setAvatarIntArray(
        sceneId: Long, intArray: IntArray, enabled: Boolean = true
    ) {
        // The array and float setters from here to setAvatarMaterialGL all wrap their argument in
        // an action object and route it through runAvatarGl, so enabled has the same meaning as in
        // runAvatarGl.
        runAvatarGl(sceneId, enabled, SetAvatarIntArrayAction(intArray))
    }

    fun setAvatarIntArrayOption(
        sceneId: Long, intArray: IntArray, enabled: Boolean = true
    ) {
        runAvatarGl(sceneId, enabled, SetAvatarIntArrayOptionAction(intArray))
    }

    fun setAvatarFloatArrayFlag(
        sceneId: Long, intArray: FloatArray, enabled: Boolean = true
    ) {
        runAvatarGl(sceneId, enabled, SetAvatarFloatArrayFlagAction(intArray))
    }

    fun setAvatarFloatArrayMode(
        sceneId: Long, intArray: FloatArray, enabled: Boolean = true
    ) {
        runAvatarGl(sceneId, enabled, SetAvatarFloatArrayModeAction(intArray))
    }

    fun setAvatarFloatFlag(
        sceneId: Long, floatValue: Float, enabled: Boolean = true
    ) {
        runAvatarGl(sceneId, enabled, SetAvatarFloatFlagAction(floatValue))
    }

    fun setAvatarFloatOpt(
        sceneId: Long, floatValue: Float, enabled: Boolean = true
    ) {
        runAvatarGl(sceneId, enabled, SetAvatarFloatOptAction(floatValue))
    }

    fun setAvatarFloatMode(sceneId: Long, mode: Float, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFloatModeAction(mode))
    }

    fun setAvatarFloatBundle(sceneId: Long, bundle: Float, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFloatBundleAction(bundle))
    }

    fun setAvatarFloatFlagGL(
        sceneId: Long, floatValue: Float, enabled: Boolean = true
    ) {
        runAvatarGl(sceneId, enabled, SetAvatarFloatFlagGLAction(floatValue))
    }

    fun setAvatarMaterialGL(sceneId: Long, array: MaterialParams, enabled: Boolean = true) {
        // The MaterialParams object is captured by the action as is and is read only when the
        // action runs.
        runAvatarGl(sceneId, enabled, SetAvatarMaterialGLAction(array))
    }

    fun setAvatarFloatBuffer(sceneId: Long, mode: Int, array: FloatArray) {
        // Unlike the setters around it, this one uses no runOnRelease or runOnGl block: the handle
        // lookup and the native call happen on the calling thread, and a missing handle is
        // ignored.
        val avatarHandle = avatarHandles[sceneId]
        if (avatarHandle != null) {
            RenderSdk.api.setInstanceFloatBuffer(avatarHandle, mode, array)
        }
    }

    fun setAvatarShown(sceneId: Long, enabled: Boolean = true) {
        // The four callbacks from here to clearAvatarState take only the instance handle, so these
        // methods differ only in which callback object they pass.
        runAvatarGl(sceneId, enabled, AvatarShownCallback)
    }

    fun resetAvatar(sceneId: Long, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, ResetAvatarCallback)
    }

    fun refreshAvatar(sceneId: Long, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, RefreshAvatarCallback)
    }

    fun clearAvatarState(sceneId: Long, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, ClearAvatarStateCallback)
    }

    fun getAvatarIntProperty(sceneId: Long): Int {
        // Read synchronously on the calling thread; -1 stands for "no handle for this id".
        val avatarHandle = avatarHandles[sceneId]
        if (avatarHandle != null) {
            return RenderSdk.api.getInstanceIntProperty(avatarHandle)
        }
        return -1
    }

    /**
     * Both lookups must succeed. If getHandle returns 0 or less for key.path, the result is -1
     * even when the avatar handle exists.
     */
    fun getAvatarIntValue(sceneId: Long, key: BundleInfo): Int {
        val avatarHandle = avatarHandles[sceneId]
        val id = bundleStore.getHandle(key.path)
        if (avatarHandle != null && id > 0) {
            return RenderSdk.api.getInstanceItemInt(avatarHandle, id)
        }
        return -1
    }

    fun getAvatarFloatValue(sceneId: Long, key: BundleInfo): Float {
        // Although the method names an avatar, the id is looked up in sceneHandles and the scene
        // item API is used, so it needs a scene handle for sceneId.
        val sceneHandle = sceneHandles[sceneId]
        val id = bundleStore.getHandle(key.path)
        if (sceneHandle != null && id > 0) {
            return RenderSdk.api.getSceneItemFloat(sceneHandle, id)
        }
        return -1f
    }

    fun getAvatarFloatProperty(sceneId: Long, key: BundleInfo): Float {
        val avatarHandle = avatarHandles[sceneId]
        val id = bundleStore.getHandle(key.path)
        if (avatarHandle != null && id > 0) {
            return RenderSdk.api.getInstanceItemFloat(avatarHandle, id)
        }
        return -1f
    }

    /**
     * Returns -1f when either the avatar handle is absent or the bundle handle is not positive.
     */
    fun getAvatarFloatOption(sceneId: Long, key: BundleInfo): Float {
        val avatarHandle = avatarHandles[sceneId]
        val id = bundleStore.getHandle(key.path)
        if (avatarHandle != null && id > 0) {
            return RenderSdk.api.getInstanceItemFloatOption(avatarHandle, id)
        }
        return -1f
    }

    /**
     * Unlike the getters above, the fallback here is 0 rather than -1.
     */
    fun getAvatarArrayResult(sceneId: Long, key: FloatArray): Int {
        val avatarHandle = avatarHandles[sceneId]
        if (avatarHandle != null) {
            return RenderSdk.api.getInstanceArrayResult(avatarHandle, key)
        }
        return 0
    }

    /**
     * The fallback is 0f, so a key whose real value is 0 looks the same as a missing avatar
     * handle.
     */
    fun getAvatarFloatByKey(sceneId: Long, key: String): Float {
        val avatarHandle = avatarHandles[sceneId]
        if (avatarHandle != null) {
            return RenderSdk.api.getInstanceFloatByKey(avatarHandle, key)
        }
        return 0f
    }

    fun getAvatarItemIndex(sceneId: Long, key: BundleInfo): Int {
        // Like getAvatarFloatValue, this resolves sceneId through sceneHandles and returns -1 when
        // either handle is unusable.
        val sceneHandle = sceneHandles[sceneId]
        val id = bundleStore.getHandle(key.path)
        if (sceneHandle != null && id > 0) {
            return RenderSdk.api.getSceneItemInt(sceneHandle, id)
        }
        return -1
    }

    fun setAvatarStringFloat(sceneId: Long, name: String, value: Float, enabled: Boolean = true) {
        // The three string-keyed float setters differ only in their action class; name and value
        // are captured when the method is called.
        runAvatarGl(sceneId, enabled, SetAvatarStringFloatAction(name, value))
    }

    fun setAvatarStringFloatOpt(
        sceneId: Long, name: String, value: Float, enabled: Boolean = true
    ) {
        runAvatarGl(sceneId, enabled, SetAvatarStringFloatOptAction(name, value))
    }

    fun setAvatarStringFloatValue(
        sceneId: Long, name: String, value: Float, enabled: Boolean = true
    ) {
        runAvatarGl(sceneId, enabled, SetAvatarStringFloatValueAction(name, value))
    }

    fun replaceAvatarBundle(sceneId: Long, data: AvatarData) {
        // Gated by sceneBackgroundSet. collectAvatarRemoval fills the ChangeSet from data, and
        // commitSceneChanges applies it.
        runSceneAction(sceneId) {
            val changes = ChangeSet()
            collectAvatarRemoval(sceneId, data, changes)
            commitSceneChanges(changes)
        }
    }

    fun replaceAvatarBundleGL(sceneId: Long, data: AvatarData) {
        // The GL variant skips the sceneBackgroundSet check and only needs a scene handle.
        // commitSceneChanges is then invoked from inside that runOnGl block, including its
        // blocking wait for bundle loads.
        runSceneIdAction(sceneId) {
            val changes = ChangeSet()
            collectAvatarRemoval(sceneId, data, changes)
            commitSceneChanges(changes)
        }
    }

    fun updateAvatarBundle(
        sceneId: Long, avatarData: ImageKey, hasAir: Boolean?
    ) {
        // Only the avatarBackgroundSet check runs here; the action object receives the controller,
        // data, id and hasAir and decides the rest itself.
        runAvatarAction(sceneId, ReplaceSceneBundleAction(this, avatarData, sceneId, hasAir))
    }

    fun setAvatarFlagLatest(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runAvatarGl(sceneId, enabled, SetAvatarFlagLatestAction(flag))
    }

    fun setAvatarItemBundle(sceneId: Long, data: BundleInfo) {
        // The bundle reference is added on the caller's side straight away, while loading and
        // binding wait for the runOnGl block. No avatarBackgroundSet check is made, only the
        // handle lookup.
        addBundleRef(bundleHandles, data.path)
        runAvatarIdAction(sceneId) {
            loadBundle(data.path)
            val anInt = bundleStore.getHandle(data.path)
            if (anInt > 0) {
                RenderSdk.api.bindInstanceItems(it, intArrayOf(anInt))
            }
        }
    }

    fun addAvatarItemBundle(avatarId: Long, data: BundleInfo) {
        // Unlike setAvatarItemBundle, the reference and load happen only after the
        // avatarBackgroundSet check passes, and binding follows in a nested GL-side lookup.
        runAvatarAction(avatarId) {
            addBundleRef(bundleHandles, data.path)
            loadBundle(data.path)
            runAvatarIdAction(avatarId) {
                val anInt = bundleStore.getHandle(data.path)
                if (anInt > 0) {
                    RenderSdk.api.bindInstanceItems(it, intArrayOf(anInt))
                }
            }
        }
    }

    /**
     * Each off item goes into both lists, so it is bound and then, if hasAir is given, toggled.
     * For example, off = [A], applied = [B] and hasAir = false bind [A, B] and then disable A.
     * With hasAir = null the same bind happens with no toggle.
     */
    fun applyAvatarItems(
        handle: Int,
        appliedItems: ArrayList<BundleInfo>,
        offItems: ArrayList<BundleInfo>,
        hasAir: Boolean? = null
    ) {
        val addItems = ArrayList<Int>()
        val removeItems = ArrayList<Int>()
        offItems.forEach {
            val offId = bundleStore.getHandle(it.path)
            // A non-positive handle means the path is skipped entirely, so it is neither bound nor
            // toggled.
            if (offId > 0) {
                removeItems.add(offId)
                addItems.add(offId)
            }
        }

        appliedItems.forEach {
            val id = bundleStore.getHandle(it.path)
            if (id > 0) {
                addItems.add(id)
            }

        }
        if (addItems.isNotEmpty()) {
            RenderSdk.api.bindInstanceItems(handle, addItems.toIntArray())
        }
        // Toggling runs after the bind call, so items are enabled or disabled on an instance that
        // already carries them.
        if (hasAir != null) {
            removeItems.forEach {
                if (!hasAir) {
                    RenderSdk.api.disableInstanceItem(handle, it)
                } else {
                    RenderSdk.api.enableInstanceItem(handle, it)
                }
            }
        }
    }

    /**
     * Same algorithm as applyAvatarItems, but with the scene bind, enable and disable calls, so
     * handle must be a scene handle.
     */
    fun applySceneItems(
        handle: Int,
        appliedItems: ArrayList<BundleInfo>,
        offItems: ArrayList<BundleInfo>,
        hasAir: Boolean? = null
    ) {
        val addItems = ArrayList<Int>()
        val removeItems = ArrayList<Int>()
        offItems.forEach {
            val offId = bundleStore.getHandle(it.path)
            if (offId > 0) {
                removeItems.add(offId)
                addItems.add(offId)
            }
        }
        appliedItems.forEach {
            val id = bundleStore.getHandle(it.path)
            if (id > 0) {
                addItems.add(id)
            }
        }
        if (addItems.isNotEmpty()) {
            RenderSdk.api.bindSceneItems(handle, addItems.toIntArray())
        }
        if (hasAir != null) {
            removeItems.forEach {
                if (!hasAir) {
                    RenderSdk.api.disableSceneItem(handle, it)
                } else {
                    RenderSdk.api.enableSceneItem(handle, it)
                }
            }
        }
    }

    /**
     * Splits [data] into its own bundles ([appliedItems]) and, for groups, the extra bundles ([items]).
     */
    fun collectSceneItems(data: ImageKey, items: ArrayList<BundleInfo>, appliedItems: ArrayList<BundleInfo>) {
        // Callers may pass the same list as both items and appliedItems to collect the group
        // bundle, its child bundles and its extra bundles together.
        if (data is EffectGroupTemplate) {
            appliedItems.add(data.bundle)
            appliedItems.addAll(data.childBundles)
            items.addAll(data.extraBundles)
            return
        }
        appliedItems.add(data.bundle)
    }

    /**
     * Each path gets addBundleRef before loadBundle, applied bundles first and extra bundles
     * second; a path listed twice is referenced and loaded twice.
     */
    fun loadBundles(items: ArrayList<BundleInfo>, appliedItems: ArrayList<BundleInfo>) {
        for (bundle in appliedItems) {
            addBundleRef(bundleHandles, bundle.path)
            loadBundle(bundle.path)
        }
        for (bundle in items) {
            addBundleRef(bundleHandles, bundle.path)
            loadBundle(bundle.path)
        }
    }

    fun applyAvatarItemBundle(handle: Int, data: ImageKey) {
        // The same list is passed twice, so for a group the extra bundles are unbound and released
        // along with the main and child bundles.
        val list = ArrayList<BundleInfo>()
        collectSceneItems(data, list, list)
        val ids = ArrayList<Int>()
        list.forEach {
            val anInt = bundleStore.getHandle(it.path)
            if (anInt > 0) {
                bindBundleHandle(bundleHandles, it.path)
                ids.add(anInt)
            }
        }
        // The native unbind is skipped when no path resolved, but releaseBundle below still runs
        // for every path in the list.
        if (ids.isNotEmpty()) {
            RenderSdk.api.unbindInstanceItems(handle, ids.toIntArray())
        }
        list.forEach { releaseBundle(it.path) }
    }

    fun removeAvatarItemBundle(sceneId: Long, removeData: BundleInfo) {
        // Needs an avatar handle. bindBundleHandle is called only when the bundle handle is
        // positive, while releaseBundle runs in every case.
        runAvatarGl(sceneId) {
            val anInt = bundleStore.getHandle(removeData.path)
            if (anInt > 0) {
                bindBundleHandle(bundleHandles, removeData.path)
                RenderSdk.api.unbindInstanceItems(it, intArrayOf(anInt))
            }
            releaseBundle(removeData.path)
        }
    }

    fun removeAvatarItemBundles(avatarId: Long, removeItems: ArrayList<BundleInfo>) {
        // Collects all resolvable handles into one unbind call, then releases every listed path,
        // including paths whose handle was not positive.
        runAvatarGl(avatarId) { id: Int ->
            val ids = ArrayList<Int>()
            removeItems.forEach {
                val anInt = bundleStore.getHandle(it.path)
                if (anInt > 0) {
                    bindBundleHandle(bundleHandles, it.path)
                    ids.add(anInt)
                }
            }
            if (ids.isNotEmpty()) {
                RenderSdk.api.unbindInstanceItems(id, ids.toIntArray())
            }
            removeItems.forEach { releaseBundle(it.path) }
        }
    }

    fun replaceAvatarItems(
        avatarId: Long, removeItems: ArrayList<BundleInfo>, addItems: ArrayList<BundleInfo>
    ) {
        // References and loads for the added bundles happen in the runAvatarAction block; the swap
        // itself waits for a separate GL-side handle lookup.
        runAvatarAction(avatarId) {
            addItems.forEach { addBundleRef(bundleHandles, it.path) }
            addItems.forEach { loadBundle(it.path) }
            runAvatarIdAction(avatarId) { id: Int ->
                swapInstanceItems(id, removeItems, addItems)
            }
        }
    }

    fun replaceAvatarItemsGL(
        avatarId: Long, removeItems: ArrayList<BundleInfo>, addItems: ArrayList<BundleInfo>
    ) {
        // The GL variant adds references on the caller's side but loads inside the runOnGl block,
        // with no avatarBackgroundSet check.
        addItems.forEach { addBundleRef(bundleHandles, it.path) }
        runAvatarIdAction(avatarId) { id: Int ->
            addItems.forEach { loadBundle(it.path) }
            swapInstanceItems(id, removeItems, addItems)
        }
    }

    /**
     * Unbinds the removed bundles first, then binds the added ones, and releases the removed paths
     * last, after both native calls.
     */
    private fun swapInstanceItems(
        id: Int, removeItems: ArrayList<BundleInfo>, addItems: ArrayList<BundleInfo>
    ) {
        val removeIds = ArrayList<Int>()
        removeItems.forEach {
            val anInt = bundleStore.getHandle(it.path)
            if (anInt > 0) {
                bindBundleHandle(bundleHandles, it.path)
                removeIds.add(anInt)
            }
        }
        // The condition tests removeItems, not removeIds, so the unbind call is made whenever
        // anything was listed, even if no path resolved.
        if (removeItems.size > 0) {
            RenderSdk.api.unbindInstanceItems(id, removeIds.toIntArray())
        }
        val addIds = ArrayList<Int>()
        addItems.forEach {
            val anInt = bundleStore.getHandle(it.path)
            if (anInt > 0) {
                addIds.add(anInt)
            }
        }
        if (addIds.isNotEmpty()) {
            RenderSdk.api.bindInstanceItems(id, addIds.toIntArray())
        }
        removeItems.forEach { releaseBundle(it.path) }
    }

    /**
     * Instances are destroyed before scenes, and bundles are released by the path keys of
     * bundleHandles; each map is cleared only after its loop finishes.
     */
    fun clearAllItems() {
        avatarHandles.forEach {
            RenderSdk.api.destroyInstance(it.value)
        }
        avatarHandles.clear()
        sceneHandles.forEach {
            RenderSdk.api.destroyScene(it.value)
        }
        sceneHandles.clear()
        bundleHandles.forEach {
            releaseBundle(it.key)
        }
        bundleHandles.clear()
    }

    fun swapAvatarItem(
        avatarId: Long, addItem: BundleInfo, removeItem: BundleInfo
    ) {
        // Only the avatarBackgroundSet check runs here; SwapAvatarItemAction receives both items
        // and the id.
        runAvatarAction(avatarId, SwapAvatarItemAction(this, removeItem, avatarId, addItem))
    }

    fun swapSceneItem(
        sceneId: Long, addItem: BundleInfo, removeItem: BundleInfo
    ) {
        // The scene counterpart of swapAvatarItem, gated by sceneBackgroundSet instead.
        runSceneAction(sceneId, SwapSceneItemAction(this, removeItem, sceneId, addItem))
    }

    fun setSceneFloatParam(sceneId: Long, floatValue: Float, enabled: Boolean = true) {
        // The scene setters from here to setSceneIntValue wrap their argument, or nothing, in an
        // action object and pass it to runSceneGl, where enabled selects whether the
        // sceneBackgroundSet check runs.
        runSceneGl(sceneId, enabled, SetSceneFloatParamAction(floatValue))
    }

    fun setSceneShown(sceneId: Long, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneShownCallback)
    }

    fun resetScene(sceneId: Long, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, ResetSceneCallback)
    }

    fun refreshScene(sceneId: Long, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, RefreshSceneCallback)
    }

    fun setSceneFlag(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        // Each setSceneFlag* method captures flag in its own action class; none of them differ in
        // routing.
        runSceneGl(sceneId, enabled, SetSceneFlagAction(flag))
    }

    fun setSceneFlagLatest(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFlagLatestAction(flag))
    }

    fun setSceneFlagEnabled(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFlagEnabledAction(flag))
    }

    fun setSceneFlagValue(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFlagValueAction(flag))
    }

    fun setSceneFlagState(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFlagStateAction(flag))
    }

    fun setSceneFlagMode(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFlagModeAction(flag))
    }

    fun setSceneFlagValueB(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFlagValueBAction(flag))
    }

    fun setSceneFlagBit(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFlagBitAction(flag))
    }

    fun setSceneFlagOn(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFlagOnAction(flag))
    }

    fun setSceneFlagValue2(sceneId: Long, flag: Boolean, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFlagValue2Action(flag))
    }

    fun setSceneFloat(sceneId: Long, bundle: Float, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFloatAction(bundle))
    }

    fun setSceneFloatLatch(sceneId: Long, value: Float, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFloatLatchAction(value))
    }

    fun setSceneFloatValue(sceneId: Long, value: Float, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFloatValueAction(value))
    }

    fun setSceneFloatOption(sceneId: Long, value: Float, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFloatOptionAction(value))
    }

    fun setSceneColor(sceneId: Long, color: ColorRgbaData, enabled: Boolean = true) {
        // The whole ColorRgbaData object is captured by the action; how it is converted is up to
        // SetSceneColorAction.
        runSceneGl(sceneId, enabled, SetSceneColorAction(color))
    }

    fun setSceneFloatArrayValue(sceneId: Long, floatArray: FloatArray, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneFloatArrayValueAction(floatArray))
    }

    fun setSceneIntValue(sceneId: Long, value: Int, enabled: Boolean = true) {
        runSceneGl(sceneId, enabled, SetSceneIntValueAction(value))
    }

    fun getSceneFloat(sceneId: Long): Float {
        // Synchronous read on the calling thread that returns -1f when the scene has no handle.
        val sceneHandle = sceneHandles[sceneId] ?: return -1f
        return RenderSdk.api.getSceneFloat(sceneHandle)
    }

    fun applySceneItemFlag(
        sceneId: Long, data: ImageKey, enable: Boolean, enabled: Boolean = true
    ) {
        // Only appliedItems (group bundle and child bundles) are toggled; extra bundles are
        // collected into items but left untouched. enable chooses enable or disable, while enabled
        // chooses the gate.
        runSceneGl(sceneId, enabled) { id: Int ->
            val items = ArrayList<BundleInfo>()
            val appliedItems = ArrayList<BundleInfo>()
            collectSceneItems(data, items, appliedItems)
            appliedItems.forEach {
                val anInt = bundleStore.getHandle(it.path)
                if (anInt > 0) {
                    if (!enable) {
                        RenderSdk.api.disableSceneItem(id, anInt)
                    } else {
                        RenderSdk.api.enableSceneItem(id, anInt)
                    }
                }
            }
        }
    }

    fun applySceneItemFlagGL(
        sceneId: Long,
        data: ImageKey,
        enable: Boolean,
        enabled: Boolean = true
    ) {
        // This goes through runAvatarGl, so sceneId is checked against avatarBackgroundSet and id
        // is an instance handle; extra bundles of a group are not included.
        runAvatarGl(sceneId, enabled) { id: Int ->
            val items = ArrayList<BundleInfo>()
            if (data is EffectGroupTemplate) {
                items.add(data.bundle)
                items.addAll(data.childBundles)
            } else {
                items.add(data.bundle)
            }
            items.forEach {
                val anInt = bundleStore.getHandle(it.path)
                if (anInt > 0) {
                    if (!enable) {
                        RenderSdk.api.disableInstanceItem(id, anInt)
                    } else {
                        RenderSdk.api.enableInstanceItem(id, anInt)
                    }
                }
            }
        }
    }

    fun setSceneBundleGL(sceneId: Long, data: ImageKey, enabled: Boolean) {
        // applyAvatarItemBundleGL treats the handle as a scene handle and unbinds the data's
        // bundles from it.
        runSceneGl(sceneId, enabled) {
            applyAvatarItemBundleGL(it, data)
        }
    }


    fun applySceneTransformGL(sceneId: Long, offData: AvatarData, appliedData: AvatarData) {
        // Skips the sceneBackgroundSet check; the replace ChangeSet is built and committed from
        // inside the GL-side block.
        runSceneIdAction(sceneId) {
            val changes = ChangeSet()
            collectAvatarReplace(offData, appliedData, changes)
            commitSceneChanges(changes)
        }
    }

    fun applySceneBundleGL(sceneId: Long, avatarData: AvatarData) {
        // GL-side twin of applySceneBundleDefault: it needs a scene handle instead of set
        // membership.
        runSceneIdAction(sceneId) {
            val changes = ChangeSet()
            collectAvatarChanges(sceneId, avatarData, changes)
            commitSceneChanges(changes)
        }
    }

    fun replaceSceneBundle(
        sceneId: Long,
        avatarData: ImageKey,
        hasAir: Boolean?,
        enabled: Boolean
    ) {
        // hasAir is passed through to the action object unchanged, with null kept as null.
        runSceneGl(sceneId, enabled, ReplaceSceneBundleDataAction(this, avatarData, sceneId, hasAir))
    }

    fun replaceSceneItemGL(sceneId: Long, removeItem: BundleInfo, addItem: BundleInfo) {
        // The reference for addItem is taken immediately. The load, unbind of removeItem, bind of
        // addItem and release of removeItem happen in that order once the scene handle is found.
        addBundleRef(bundleHandles, addItem.path)
        runSceneIdAction(sceneId) { id: Int ->
            loadBundle(addItem.path)
            val removeId = bundleStore.getHandle(removeItem.path)
            if (removeId > 0) {
                bindBundleHandle(bundleHandles, removeItem.path)
                RenderSdk.api.unbindSceneItems(id, intArrayOf(removeId))
            }
            val addId = bundleStore.getHandle(addItem.path)
            if (addId > 0) {
                RenderSdk.api.bindSceneItems(id, intArrayOf(addId))
            }
            releaseBundle(removeItem.path)
        }
    }

    fun removeSceneItemByBundle(sceneId: Long, removeData: BundleInfo) {
        // Requires sceneBackgroundSet membership, because enabled defaults to true, and then a
        // scene handle; the path is released even when its handle was not positive.
        runSceneGl(sceneId) { id: Int ->
            val anInt = bundleStore.getHandle(removeData.path)
            if (anInt > 0) {
                bindBundleHandle(bundleHandles, removeData.path)
                RenderSdk.api.unbindSceneItems(id, intArrayOf(anInt))
            }
            releaseBundle(removeData.path)
        }
    }

    fun removeSceneItemIndex(sceneId: Long, removeData: BundleInfo) {
        // Adds a reference and, inside the GL-side block, loads the bundle and binds it to the
        // scene. A loadBundle result of 0 stops before binding, and the reference taken here stays
        // in place.
        addBundleRef(bundleHandles, removeData.path)
        runSceneIdAction(sceneId) { id: Int ->
            val anInt = loadBundle(removeData.path)
            if (anInt == 0) {
                return@runSceneIdAction
            }
            RenderSdk.api.bindSceneItems(id, intArrayOf(anInt))
        }
    }

    fun updateSceneItemSlot(sceneId: Long, removeData: BundleInfo) {
        // The load happens first, and the reference is added only when loadBundle returned
        // non-zero; the resulting handle is handed to UpdateSceneItemSlotCallback.
        runSceneAction(sceneId) {
            val anInt = loadBundle(removeData.path)
            if (anInt == 0) {
                return@runSceneAction
            }
            addBundleRef(bundleHandles, removeData.path)
            runSceneIdAction(sceneId, UpdateSceneItemSlotCallback(anInt))
        }
    }

    fun removeAvatarItemIndex(sceneId: Long, removeData: BundleInfo) {
        // Needs only a scene handle, with no set check; it unbinds the bundle when it resolves and
        // always calls releaseBundle.
        runSceneIdAction(sceneId) { id: Int ->
            val anInt = bundleStore.getHandle(removeData.path)
            if (anInt > 0) {
                bindBundleHandle(bundleHandles, removeData.path)
                RenderSdk.api.unbindSceneItems(id, intArrayOf(anInt))
            }
            releaseBundle(removeData.path)
        }
    }

    fun loadAvatarByName(scene: String) {
        // The scene name is handed to LoadAvatarByNameTask, which runs through runOnRelease.
        runOnRelease(LoadAvatarByNameTask(this, scene))
    }

    fun addScene(scene: FuaSceneData, listener: SceneLoadListener?) {
        runOnRelease {
            prepareScene(scene)
            // When contextId is 0 or less after prepareScene, nothing is committed and
            // listener.onLoaded is never called.
            if (contextId <= 0) {
                return@runOnRelease
            }
            val changes = ChangeSet()
            collectSceneAdd(scene, changes)
            // Passing sceneId and listener makes commitSceneChanges report that scene once its
            // GL-side steps finish.
            commitSceneChanges(changes, scene.sceneId, listener)
        }
    }

    fun addSceneGL(scene: FuaSceneData, listener: SceneLoadListener?) {
        // Same steps as addScene, but prepareScene, the contextId check and the commit all start
        // from inside a runOnGl block.
        runOnGl {
            prepareScene(scene)
            if (contextId <= 0) {
                return@runOnGl
            }
            val changes = ChangeSet()
            collectSceneAdd(scene, changes)
            commitSceneChanges(changes, scene.sceneId, listener)
        }
    }

    fun linkSceneItems(oldSceneData: FuaSceneData, newSceneData: FuaSceneData) {
        // collectSceneReplace compares the old and new scene data and fills one ChangeSet, so
        // removals and additions are committed together.
        runOnRelease {
            val changes = ChangeSet()
            collectSceneReplace(oldSceneData, newSceneData, changes)
            commitSceneChanges(changes)
        }
    }


    fun removeSceneItem(data: FuaSceneData) {
        // No set check; the removal ChangeSet is committed and syncSceneState drops the scene's id
        // from sceneBackgroundSet.
        runOnRelease {
            val changes = ChangeSet()
            collectSceneRemoval(data, changes)
            commitSceneChanges(changes)
        }
    }

    fun applySceneTransform(sceneId: Long, removeData: AvatarData, addData: AvatarData) {
        // Gated by sceneBackgroundSet; removeData and addData go into one ChangeSet.
        runSceneAction(sceneId) {
            val changes = ChangeSet()
            collectAvatarReplace(removeData, addData, changes)
            commitSceneChanges(changes)
        }
    }

    fun setAvatarTransform(sceneId: Int, offx: Float, offY: Float) {
        // The Int id goes straight into SetAvatarTransformAction; no avatarHandles lookup happens
        // here.
        runOnRelease(SetAvatarTransformAction(sceneId, offx, offY))
    }

    fun setAvatarColor(sceneId: Long, red: Float, green: Float, blue: Float) {
        // The colour is applied only if the avatar has a handle when the runOnRelease block runs;
        // otherwise nothing happens.
        runOnRelease {
            val avatarHandle = avatarHandles[sceneId]
            if (avatarHandle != null) {
                RenderSdk.api.setInstanceColor(avatarHandle, red, green, blue)
            }
        }
    }

    /**
     * Applies [changes]: bookkeeping and bundle loading happen here, native objects are
     * updated on the GL thread, after which [listener] is told about [sceneId].
     */
    fun commitSceneChanges(changes: ChangeSet, sceneId: Long = 0L, listener: SceneLoadListener? = null) {
        // Set updates and bundle loading happen before the runOnGl block is scheduled, so the sets
        // already reflect the change while native objects do not.
        syncSceneState(changes)
        loadPendingBundles(changes)
        runOnGl {
            // Bundles are unbound before their instances are destroyed, and scene bundles before
            // their scenes.
            unbindAvatarBundles(changes)
            destroyRemovedAvatars(changes)
            unbindSceneBundles(changes)
            destroyRemovedScenes(changes)
            // Scenes must exist before scene bundles are bound and before instances are created in
            // them, because both look up sceneHandles.
            createAddedScenes(changes)
            bindSceneBundles(changes)
            createAddedAvatars(changes)
            runSceneActions(changes)
            bindAvatarBundles(changes)
            runAvatarActions(changes)
            // Release comes last so that no bundle is released while an unbind or bind in this
            // pass still needs its handle.
            releaseRemovedBundles(changes)
            // The listener is told only after every step above; with the default listener of null
            // nothing is reported.
            listener?.onLoaded(sceneId)
        }
    }

    fun syncSceneState(changes: ChangeSet) {
        // Removals run before additions, so an id that is both removed and added ends up present.
        // For example, scene 5 in both lists is removed and then re-added.
        for (scene in changes.removedScenes) {
            sceneBackgroundSet.remove(scene.sceneId)
        }
        for (scene in changes.addedScenes) {
            sceneBackgroundSet.add(scene.sceneId)
        }
        for ((_, avatarIds) in changes.removedAvatars) {
            for (avatarId in avatarIds) {
                avatarBackgroundSet.remove(avatarId)
            }
        }
        for ((_, avatarIds) in changes.addedAvatars) {
            for (avatarId in avatarIds) {
                avatarBackgroundSet.add(avatarId)
            }
        }
        // A replaced avatar leaves the set under its old id and enters it under its new id.
        for ((oldId, newId) in changes.replacedAvatars) {
            avatarBackgroundSet.remove(oldId)
            avatarBackgroundSet.add(newId)
        }
        // Each path to load has its reference entry set to the count in the ChangeSet through
        // putBundleRef.
        for ((path, count) in changes.bundlesToLoad) {
            putBundleRef(bundleHandles, path, count)
        }
    }

    // Loads all pending bundles on the executor and waits until every one has finished.
    fun loadPendingBundles(changes: ChangeSet) {
        // One latch count per bundle. With no bundles the count is 0, so await returns at once.
        val latch = CountDownLatch(changes.bundlesToLoad.size)
        for ((path, _) in changes.bundlesToLoad) {
            executor.execute(LoadBundleTask(path, this, latch))
        }
        // Blocks the calling thread until every LoadBundleTask has counted the latch down.
        latch.await()
    }

    fun createAddedAvatars(changes: ChangeSet) {
        for ((sceneId, avatarIds) in changes.addedAvatars) {
            // Avatars whose scene has no handle are skipped. A handle of 0 or less is not stored,
            // so later lookups treat that avatar as absent.
            if (sceneHandles.containsKey(sceneId)) {
                val sceneHandle = sceneHandles[sceneId]!!
                for (avatarId in avatarIds) {
                    val avatarHandle = RenderSdk.api.createInstance(sceneHandle)
                    if (avatarHandle > 0) {
                        avatarHandles[avatarId] = avatarHandle
                    }
                }
            }
        }
    }

    fun bindAvatarBundles(changes: ChangeSet) {
        for ((avatar, paths) in changes.avatarBundlesToBind) {
            // Bundles are bound only for avatars that now have handles, and only paths with
            // positive handles; the native call is skipped when none resolve.
            if (avatarHandles.containsKey(avatar.avatarId)) {
                val avatarHandle = avatarHandles[avatar.avatarId]!!
                val ids = ArrayList<Int>()
                for (path in paths) {
                    val anInt = bundleStore.getHandle(path)
                    if (anInt > 0) {
                        ids.add(anInt)
                    }
                }
                if (ids.isNotEmpty()) {
                    RenderSdk.api.bindInstanceItems(avatarHandle, ids.toIntArray())
                }
            }
        }
    }

    fun createAddedScenes(changes: ChangeSet) {
        for (scene in changes.addedScenes) {
            val sceneHandle = RenderSdk.api.createScene()
            // A failed createScene leaves sceneHandles without an entry, so bundle binding and
            // instance creation for that scene are skipped.
            if (sceneHandle > 0) {
                sceneHandles[scene.sceneId] = sceneHandle
            }
        }
    }

    fun bindSceneBundles(changes: ChangeSet) {
        for ((scene, paths) in changes.sceneBundlesToBind) {
            if (sceneHandles.containsKey(scene.sceneId)) {
                val sceneHandle = sceneHandles[scene.sceneId]!!
                val ids = ArrayList<Int>()
                for (path in paths) {
                    val anInt = bundleStore.getHandle(path)
                    if (anInt > 0) {
                        ids.add(anInt)
                    }
                }
                // Unlike bindAvatarBundles, this calls the native bind even when ids is empty.
                RenderSdk.api.bindSceneItems(sceneHandle, ids.toIntArray())
            }
        }
    }

    fun runAvatarActions(changes: ChangeSet) {
        for ((avatarId, actions) in changes.avatarActions) {
            // An avatar's queued actions run only if it has a handle; they run in the map's entry
            // order.
            if (avatarHandles[avatarId] != null) {
                for (entry in actions.entries) {
                    entry.value()
                }
            }
        }
    }

    fun releaseRemovedBundles(changes: ChangeSet) {
        // Only the path keys are used; each path gets one releaseBundle call regardless of its
        // count.
        for ((path, _) in changes.bundlesToRelease) {
            releaseBundle(path)
        }
    }

    fun destroyRemovedAvatars(changes: ChangeSet) {
        for ((sceneId, avatarIds) in changes.removedAvatars) {
            // Removed avatars are handled only while their scene still has a handle, which holds
            // here because scenes are destroyed after this step.
            if (sceneHandles.containsKey(sceneId)) {
                for (avatarId in avatarIds) {
                    if (avatarHandles.containsKey(avatarId)) {
                        val avatarHandle = avatarHandles[avatarId]!!
                        RenderSdk.api.destroyInstance(avatarHandle)
                        avatarHandles.remove(avatarId)
                    }
                }
            }
        }
        // A replaced avatar keeps its native instance; only the map key moves from oldId to newId.
        for ((oldId, newId) in changes.replacedAvatars) {
            val avatarHandle = avatarHandles[oldId]
            if (avatarHandle != null) {
                avatarHandles[newId] = avatarHandle
                avatarHandles.remove(oldId)
            }
        }
    }

    fun unbindAvatarBundles(changes: ChangeSet) {
        for ((avatarId, paths) in changes.avatarBundlesToUnbind) {
            if (avatarHandles.containsKey(avatarId)) {
                val avatarHandle = avatarHandles[avatarId]!!
                val ids = ArrayList<Int>()
                for (path in paths) {
                    val anInt = bundleStore.getHandle(path)
                    // bindBundleHandle is called for every path, even those whose handle is not
                    // positive and so are left out of the unbind.
                    bindBundleHandle(bundleHandles, path)
                    if (anInt > 0) {
                        ids.add(anInt)
                    }
                }
                RenderSdk.api.unbindInstanceItems(avatarHandle, ids.toIntArray())
            }
        }
    }

    fun destroyRemovedScenes(changes: ChangeSet) {
        // Scenes without a handle, for example because creation failed, are skipped without a
        // warning.
        for (scene in changes.removedScenes) {
            if (sceneHandles.containsKey(scene.sceneId)) {
                val sceneHandle = sceneHandles[scene.sceneId]!!
                RenderSdk.api.destroyScene(sceneHandle)
                sceneHandles.remove(scene.sceneId)
            }
        }
    }

    fun unbindSceneBundles(changes: ChangeSet) {
        for ((sceneId, paths) in changes.sceneBundlesToUnbind) {
            if (sceneHandles.containsKey(sceneId)) {
                val sceneHandle = sceneHandles[sceneId]!!
                val ids = ArrayList<Int>()
                for (path in paths) {
                    val anInt = bundleStore.getHandle(path)
                    // As with avatars, bindBundleHandle runs for each path, and the unbind is
                    // called even when ids is empty.
                    bindBundleHandle(bundleHandles, path)
                    if (anInt > 0) {
                        ids.add(anInt)
                    }
                }
                RenderSdk.api.unbindSceneItems(sceneHandle, ids.toIntArray())
            }
        }
    }

    fun runSceneActions(changes: ChangeSet) {
        // Pending actions run only for scenes added in this ChangeSet, whether or not createScene
        // gave them a handle.
        for (scene in changes.addedScenes) {
            for (entry in scene.pendingActions.entries) {
                entry.value()
            }
        }
    }

    fun applyAvatarItemBundleGL(sceneId: Int, data: ImageKey) {
        val items = ArrayList<BundleInfo>()
        // sceneId here is already a native scene handle, and passing one list twice gathers main,
        // child and extra bundles together.
        collectSceneItems(data, items, items)
        val ids = ArrayList<Int>()
        items.forEach {
            val anInt = bundleStore.getHandle(it.path)
            if (anInt > 0) {
                bindBundleHandle(bundleHandles, it.path)
                ids.add(anInt)
            }
        }
        // Unbinds through the scene API, then releases every collected path, including paths that
        // did not resolve.
        if (ids.isNotEmpty()) {
            RenderSdk.api.unbindSceneItems(sceneId, ids.toIntArray())
        }
        items.forEach { releaseBundle(it.path) }
    }

    /**
     * Scene counterpart of runAvatarAction: function runs inside runOnRelease only if sceneId is
     * in sceneBackgroundSet.
     */
    fun runSceneAction(sceneId: Long, function: () -> Unit) {
        runOnRelease {
            if (sceneBackgroundSet.contains(sceneId)) {
                function()
            } else {
                Logger8.warn(
                    tag,
                    "doSceneActionBackground failed  sceneBackgroundSet not contains sceneId=$sceneId"
                )
            }
        }
    }

    fun runSceneIdAction(sceneId: Long, function: (Int) -> Unit) {
        runOnGl {
            // The handle is read when the runOnGl block runs; a null handle logs a warning and
            // function is not called.
            val sceneHandle = sceneHandles[sceneId]
            if (sceneHandle != null) {
                function(sceneHandle)
            } else {
                Logger8.warn(tag, "doSceneActionGL failed  sceneId=$sceneId    id=$sceneHandle")
            }
        }
    }

    fun runSceneGl(sceneId: Long, enabled: Boolean = true, action: (Int) -> Unit) {
        // true adds the sceneBackgroundSet check inside runOnRelease before the GL-side lookup;
        // false goes straight to runSceneIdAction.
        if (enabled) {
            runOnRelease {
                if (sceneBackgroundSet.contains(sceneId)) {
                    runSceneIdAction(sceneId, action)
                } else {
                    Logger8.warn(
                        tag,
                        "doSceneActionBackgroundGL failed  sceneBackgroundSet not contains sceneId=$sceneId"
                    )
                }
            }
        } else {
            runSceneIdAction(sceneId, action)
        }

    }

    // Releases every native avatar, scene and bundle handle held by this controller.
    override fun release(callback: (() -> Unit)?) {
        // clearAllItems runs before the caller's callback inside the block given to the base
        // release, so the callback sees empty handle maps.
        super.release {
            clearAllItems()
            callback?.invoke()
        }
    }
}
