/*
 * Holds seven string fields used to label AI-generated content and turns them into JSON objects
 * whose keys are the capitalised field names. The fields come in two halves: the producer half
 * (Label, ContentProducer, ProduceID, ReservedCode1) and the propagator half (ContentPropagator,
 * PropagateID, ReservedCode2). There are four ways to write the JSON: each half on its own, both
 * halves in one flat object, or both halves nested under an "AIGC" key. Only the nested form can
 * be read back by fromJson.
 */
package unnamed

import org.json.JSONObject

/**
 * AIGC内容标识数据类
 */
data class AigcMetadata(
    val label: String,           // 标识类型
    val contentProducer: String, // 内容生成者
    val produceID: String,       // 生成者ID
    val reservedCode1: String,   // 预留字段1
    val contentPropagator: String, // 内容传播者
    val propagateID: String,     // 传播者ID
    val reservedCode2: String    // 预留字段2
) {
    /**
     * Writes only the four producer-half keys, so the propagator fields are left out of this
     * string.
     */
    fun toLabelJson(): String {
        return JSONObject().apply {
            put("Label", label)
            put("ContentProducer", contentProducer)
            put("ProduceID", produceID)
            put("ReservedCode1", reservedCode1)
        }.toString()
    }

    /**
     * Writes only the three propagator-half keys, so this output can be stored or sent separately
     * from toLabelJson.
     */
    fun toPropagationJson(): String {
        return JSONObject().apply {
            put("ContentPropagator", contentPropagator)
            put("PropagateID", propagateID)
            put("ReservedCode2", reservedCode2)
        }.toString()
    }

    /**
     * Writes the same seven keys as toAigcJson but without the "AIGC" wrapper, so fromJson returns
     * null for this string.
     */
    fun toJson(): String {
        return JSONObject().apply {
            put("Label", label)
            put("ContentProducer", contentProducer)
            put("ProduceID", produceID)
            put("ReservedCode1", reservedCode1)
            put("ContentPropagator", contentPropagator)
            put("PropagateID", propagateID)
            put("ReservedCode2", reservedCode2)
        }.toString()
    }

    /**
     * 转换为AIGC JSON格式
     * 包含完整的拓展字段
     */
    fun toAigcJson(): String {
        val aigcObject = JSONObject().apply {
            put("Label", label)
            put("ContentProducer", contentProducer)
            put("ProduceID", produceID)
            put("ReservedCode1", reservedCode1)
            put("ContentPropagator", contentPropagator)
            put("PropagateID", propagateID)
            put("ReservedCode2", reservedCode2)
        }
        // Example output: {"AIGC":{"Label":"1",…}}, which is the one shape fromJson expects.
        return JSONObject().apply {
            put("AIGC", aigcObject)
        }.toString()
    }

    companion object {

        // 标识类型常量
        const val LABEL_TYPE_1 = "1"
        const val LABEL_TYPE_2 = "2"
        const val LABEL_TYPE_3 = "3"

        /**
         * 从JSON字符串解析AigcMetadata
         */
        fun fromJson(jsonString: String): AigcMetadata? {
            // Any failure returns null after the stack trace is printed: bad JSON text, no "AIGC"
            // object, or any of the seven keys missing.
            return try {
                val jsonObject = JSONObject(jsonString)
                // The wrapper object is required, so input in the flat toJson shape fails here.
                val aigcObject = jsonObject.getJSONObject("AIGC")
                AigcMetadata(
                    label = aigcObject.getString("Label"),
                    contentProducer = aigcObject.getString("ContentProducer"),
                    produceID = aigcObject.getString("ProduceID"),
                    reservedCode1 = aigcObject.getString("ReservedCode1"),
                    contentPropagator = aigcObject.getString("ContentPropagator"),
                    propagateID = aigcObject.getString("PropagateID"),
                    reservedCode2 = aigcObject.getString("ReservedCode2")
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
