/*
 * Manages effect bundles for props. Add, remove, replace and per-prop parameter calls are wrapped
 * as QueueItems and passed to enqueue, and handleCommand dispatches each item to loadProp,
 * unloadProp, swapProp or the item's own callback. Two maps carry the shared state: propHandles
 * maps a prop id to the effect id returned by loadBundle, and propExtras keeps that prop's extras
 * for later syncs. After each successful load or swap, applyPropDefaults writes parameters chosen
 * by the extras' propType. The sync and get methods read these maps directly rather than through
 * the queue.
 */
package unnamed

class PropController : PropEffectBase() {

    fun addProp(prop: EffectContext) {
        enqueue(QueueItem(QueueItemType.ADD, prop))
    }

    fun removeProp(prop: EffectContext) {
        enqueue(QueueItem(QueueItemType.REMOVE, prop))
    }

    fun replaceProp(oldProp: EffectContext, newProp: EffectContext) {
        enqueue(QueueItem(QueueItemType.REPLACE, oldProp, newProp))
    }

    /**
     * The handle is looked up when the callback runs, not when this is called, and an unknown id
     * does nothing.
     */
    fun setPropEnabled(propId: Long, enabled: Boolean) {
        enqueue(
            QueueItem(QueueItemType.UNIT, unitCallback = {
            val effect = propHandles()[propId]
            if (effect != null) {
                if (enabled) effectManager().enableBundle(effect)
                else effectManager().disableBundle(effect)
            }
        }))
    }

    fun setPropParam(propId: Long, key: String, value: Any) {
        enqueue(QueueItem(QueueItemType.UNIT, unitCallback = {
            val effect = propHandles()[propId]
            if (effect != null) {
                setItemParam(effect, key, value)
            }
        }))
    }

    /**
     * Unlike setPropParam, the write is not done inside the callback but passed to postTask once
     * the handle is found.
     */
    fun queueSetPropParam(propId: Long, key: String, value: Any) {
        enqueue(
            QueueItem(QueueItemType.UNIT, unitCallback = {
            val effect = propHandles()[propId]
            if (effect != null) {
                postTask {
                    setItemParam(effect, key, value)
                }
            }
        }))
    }

    /**
     * extras() must be a non-null LinkedHashMap or the cast throws. propType is compared with
     * equals, so it matches only a boxed Int; a Long or Double 1 falls to the else branch, which
     * copies every entry of params() onto the effect.
     */
    fun applyPropDefaults(effectId: Int, prop: EffectContext) {
        val extra = prop.extras() as LinkedHashMap<String, Any>
        when {
            extra["propType"] == 1 -> {
                setItemParam(effectId, "is3DFlipH", 1)
                setItemParam(effectId, "isFlipTrack", 1)
                setItemParam(effectId, "isFlipLight", 1)
                // A true follow flag gives follow 1.0 and is_fix_x, is_fix_y, is_fix_z and
                // fix_rotation 0.0, and false gives the reverse. The value must be a Boolean or
                // the cast throws inside the posted task.
                if (prop.params().containsKey("{\"thing\":\"<global>\",\"param\":\"follow\"}")) {
                    postTask {
                        setItemParam(
                            effectId,
                            "{\"thing\":\"<global>\",\"param\":\"follow\"}",
                            if (prop.params()["{\"thing\":\"<global>\",\"param\":\"follow\"}"] as Boolean) 1.0 else 0.0
                        )
                        setItemParam(
                            effectId,
                            "{\"thing\":\"<global>\",\"param\":\"is_fix_x\"}",
                            if (prop.params()["{\"thing\":\"<global>\",\"param\":\"follow\"}"] as Boolean) 0.0 else 1.0
                        )
                        setItemParam(
                            effectId,
                            "{\"thing\":\"<global>\",\"param\":\"is_fix_y\"}",
                            if (prop.params()["{\"thing\":\"<global>\",\"param\":\"follow\"}"] as Boolean) 0.0 else 1.0
                        )
                        setItemParam(
                            effectId,
                            "{\"thing\":\"<global>\",\"param\":\"is_fix_z\"}",
                            if (prop.params()["{\"thing\":\"<global>\",\"param\":\"follow\"}"] as Boolean) 0.0 else 1.0
                        )
                        setItemParam(
                            effectId,
                            "fix_rotation",
                            if (prop.params()["{\"thing\":\"<global>\",\"param\":\"follow\"}"] as Boolean) 0.0 else 1.0
                        )
                    }
                    return
                }
            }

            // Type 5 takes rotation_mode from the current render config; syncRotationModes and
            // syncAllPropParams rewrite it when called.
            extra["propType"] == 5 -> {
                setItemParam(
                    effectId,
                    "rotation_mode",
                    renderConfig().rotationMode().toDouble()
                )
                setItemParam(effectId, "bg_align_type", 1)
                return
            }

            extra["propType"] == 10 -> {
                // Points are flipped (1.0) for image or video input or for the back camera,
                // otherwise 0.0; e.g. CAMERA_BACK gives 1.0 whatever the input type.
                if (extra.containsKey("is_flip_points")) {
                    setItemParam(
                        effectId,
                        "is_flip_points",
                        if (renderConfig().inputType() == ExternalInputType.EXTERNAL_INPUT_TYPE_IMAGE || renderConfig()
                                .inputType() == ExternalInputType.EXTERNAL_INPUT_TYPE_VIDEO ||
                            renderConfig().cameraFacing() == CameraFacing.CAMERA_BACK
                        ) 1.0 else 0.0
                    )
                }
                if (extra.containsKey("is3DFlipH")) {
                    setItemParam(effectId, "is3DFlipH", 1.0)
                }
                // force_portrait must be stored as an Int, or the cast throws.
                if (extra.containsKey("force_portrait")) {
                    setItemParam(
                        effectId,
                        "force_portrait",
                        extra["force_portrait"] as Int
                    )
                }
                return
            }

            else -> {
                for ((key, value) in prop.params()) {
                    setItemParam(effectId, key, value)
                }
                return
            }
        }
    }

    /**
     * Runs at call time over every registered prop, skipping props with no stored extras, and
     * updates only propType 5.
     */
    fun syncRotationModes() {
        for ((propId, effectId) in propHandles()) {
            val extra = propExtras()[propId] as LinkedHashMap<String, Any?>?
            if (extra != null) {
                if (extra["propType"] == 5) {
                    setItemParam(
                        effectId,
                        "rotation_mode",
                        renderConfig().rotationMode().toDouble()
                    )
                }
            }
        }
    }

    /**
     * Same pass as syncRotationModes, plus is_flip_points for propType 10 props that declared it.
     * Other type 10 keys and the type 1 settings are not rewritten here.
     */
    fun syncAllPropParams() {
        for ((propId, effectId) in propHandles()) {
            val extra = propExtras()[propId] as LinkedHashMap<String, Any?>?
            if (extra != null) {
                if (extra["propType"] == 5) {
                    setItemParam(
                        effectId,
                        "rotation_mode",
                        renderConfig().rotationMode().toDouble()
                    )
                    continue
                }
                if (extra["propType"] == 10 && (extra.containsKey("is_flip_points"))) {
                    setItemParam(
                        effectId,
                        "is_flip_points",
                        if (renderConfig().inputType() == ExternalInputType.EXTERNAL_INPUT_TYPE_IMAGE || renderConfig()
                                .inputType() == ExternalInputType.EXTERNAL_INPUT_TYPE_VIDEO ||
                            renderConfig().cameraFacing() == CameraFacing.CAMERA_BACK
                        ) 1.0 else 0.0
                    )
                }
            }
        }
    }

    /**
     * payload and replacePayload are forced non-null, so ADD, REMOVE and REPLACE items must carry
     * them; a UNIT item with no callback does nothing.
     */
    override fun handleCommand(command: QueueItem) {
        when (command.type) {
            QueueItemType.ADD -> loadProp(command.payload!!)
            QueueItemType.REMOVE -> unloadProp(command.payload!!)
            QueueItemType.REPLACE -> swapProp(command.payload!!, command.replacePayload!!)
            QueueItemType.UNIT -> {
                command.unitCallback?.invoke()
            }
        }
    }

    /**
     * bundleInfo() must be non-null. An effect id of 0 or less counts as a failed load, which is
     * logged and leaves both maps unchanged. A disabled prop is loaded and registered but not
     * enabled.
     */
    fun loadProp(prop: EffectContext) {
        val metadata = prop.bundleInfo()!!
        val effectId = effectManager().loadBundle(metadata.name, metadata.path)
        if (effectId <= 0) {
            Logger8.error(
                tag(),
                "load Prop bundle failed bundle path:${metadata.path}"
            )
            return
        }

        propHandles()[prop.propId()] = effectId
        propExtras()[prop.propId()] = prop.extras()!! as LinkedHashMap<String, Any>
        if (prop.isEnabled()) {
            effectManager().enableBundle(effectId)
        }
        applyPropDefaults(effectId, prop)
    }

    fun unloadProp(prop: EffectContext) {
        // Unknown ids are ignored; otherwise the bundle is destroyed and both map entries are
        // dropped.
        val effectId = propHandles()[prop.propId()]
        if (effectId != null) {
            effectManager().destroyBundle(effectId)
            propHandles().remove(prop.propId())
            propExtras().remove(prop.propId())
        }
    }

    fun swapProp(oldProp: EffectContext, newProp: EffectContext) {
        // With the same bundle path, the loaded effect is kept and re-keyed to the new prop id,
        // then enabled or disabled to match it and given the new defaults. If the old prop was
        // never registered, nothing is loaded for the new one.
        if (oldProp.bundleInfo()!!.path == newProp.bundleInfo()!!.path) {
            val effectId = propHandles()[oldProp.propId()]
            if (effectId != null) {
                propHandles().remove(oldProp.propId())
                propExtras().remove(oldProp.propId())
                propHandles()[newProp.propId()] = effectId
                propExtras()[newProp.propId()] = newProp.extras()!! as LinkedHashMap<String, Any>
                if (newProp.isEnabled()) {
                    effectManager().enableBundle(effectId)
                } else {
                    effectManager().disableBundle(effectId)
                }
                applyPropDefaults(effectId, newProp)
            }
        } else {
            // With a different path, the new bundle is loaded before the old one is destroyed. The
            // old one is destroyed even when the new load fails (id 0 or less), leaving neither
            // prop registered.
            val metadata = newProp.bundleInfo()!!
            val newEffectId = effectManager().loadBundle(metadata.name, metadata.path)
            val oldEffectId = propHandles()[oldProp.propId()]
            if (oldEffectId != null) {
                effectManager().destroyBundle(oldEffectId)
                propHandles().remove(oldProp.propId())
                propExtras().remove(oldProp.propId())
            }
            if (newEffectId <= 0) {
                Logger8.error(
                    tag(),
                    "load Prop bundle failed bundle path:${metadata.path}"
                )
                return
            }
            propHandles()[newProp.propId()] = newEffectId
            propExtras()[newProp.propId()] = newProp.extras()!! as LinkedHashMap<String, Any>
            if (newProp.isEnabled()) {
                effectManager().enableBundle(newEffectId)
            }

            applyPropDefaults(newEffectId, newProp)
        }
    }

    fun setBytesParam(propId: Long, key: String, bytes: ByteArray, offset: Int, length: Int) {
        enqueue(QueueItem(QueueItemType.UNIT, unitCallback = {
            val effect = propHandles()[propId]
            if (effect != null) {
                postTask {
                    // Any bytes held under the key are cleared before the new bytes, offset and
                    // length are passed on.
                    NativeFuBridge.clearItemBytes(effect, key)
                    NativeFuBridge.setItemBytes(effect, key, bytes, offset, length)
                }
            }
        }))
    }


    /**
     * Only clears the key's bytes, through postTask, as setBytesParam does before writing.
     */
    fun resetParam(propId: Long, key: String) {
        enqueue(QueueItem(QueueItemType.UNIT, unitCallback = {
            val effect = propHandles()[propId]
            if (effect != null) {
                postTask {
                    NativeFuBridge.clearItemBytes(effect, key)
                }
            }
        }))
    }

    /**
     * Reads from the native bridge at call time, not through the queue, and returns null when the
     * prop id has no handle.
     */
    fun getParam(propId: Long, key: String, clazz: Class<*>): Any? {
        val effect = propHandles()[propId]
        return effect?.let { NativeFuBridge.getItemParam(it, key, clazz) }
    }

    fun getStringParam(propId: Long, key: String): String? {
        val value = getParam(propId, key, String::class.java)
        return value as? String
    }

    fun getFloatArrayParam(propId: Long, key: String): FloatArray? {
        val value = getParam(propId, key, FloatArray::class.java)
        return value as? FloatArray
    }

    fun getDoubleArrayParam(propId: Long, key: String): DoubleArray? {
        val value = getParam(propId, key, DoubleArray::class.java)
        return value as? DoubleArray
    }

    /**
     * Asks for the primitive double type. Any non-Double result, including null for an unknown
     * prop, becomes 0.0, so a stored 0.0 and a missing value look the same.
     */
    fun getDoubleParam(propId: Long, key: String): Double {
        val param = getParam(propId, key, Double::class.javaPrimitiveType!!)
        return if (param is Double) {
            param
        } else {
            0.0
        }
    }
}
