/*
 * Builds, signs, stores and checks a JSON identification record for AI-generated images, kept in
 * two EXIF tags. createMetadata or createMetadataFromParts produce an AigcMetadata. writeMetadata
 * validates its fields, hashes them with the hex of the image bytes, and stores the JSON in
 * UserComment with a fixed marker string in ImageDescription. readMetadata and hasAigcMarker
 * depend on that marker. verifyMetadata reads the record back, strips both tags from a temporary
 * copy and recomputes the two HMAC-SHA1 codes to compare them; the class has no fields, so calls
 * share nothing but the file on disk.
 */
package unnamed

import android.util.Log
import androidx.exifinterface.media.ExifInterface
import okio.BufferedSink
import okio.BufferedSource
import okio.ByteString.Companion.encodeUtf8
import okio.buffer
import okio.sink
import okio.source
import org.json.JSONException
import java.io.File
import java.io.IOException
import java.security.SecureRandom
import java.util.Locale

class AigcMetadataProcessor {
    companion object {
        const val USER_COMMENT_KEY = "UserComment"
        const val IMAGE_DESCRIPTION_KEY = "ImageDescription"
        const val HASH_ALGORITHM = "SHA-1"
        const val DEFAULT_SECRET = "ralbenex"

        /**
         * Byte count for generateRandomHex; 32 bytes give 64 hex characters.
         */
        const val RANDOM_BYTE_LENGTH = 32
    }

    /**
     * 计算哈希值（HMAC-SHA1）
     * @param input 输入字符串
     * @param secret 密钥，如果为null则使用默认密钥
     * @return 哈希值的hex字符串
     */
    fun computeHash(
        input: String,
        secret: String? = null
    ): String {
        return try {
            // A null secret falls back to DEFAULT_SECRET, so writing and verifying with no secret
            // both use the same key.
            val key = secret ?: DEFAULT_SECRET
            // okio computes HMAC-SHA1 over the UTF-8 bytes of input, keyed by the UTF-8 bytes of
            // key, and hex() yields 40 lowercase hex characters; any exception returns an empty
            // string, which never matches a stored non-empty code.
            input.encodeUtf8().hmacSha1(key.encodeUtf8()).hex()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 创建AI元数据对象
     * @param label 分类
     * @param producerName 生产者名称
     * @param produceId 发布ID
     * @param propagatorName 传播者名称。如果未指定，则与producerName保持一致
     * @param propagateId 传播ID。如果未指定，则与produceId保持一致
     * @return AI元数据对象
     */
    fun createMetadata(
        label: String,
        producerName: String,
        produceId: String,
        propagatorName: String = producerName,
        propagateId: String = produceId
    ): AigcMetadata {
        // The reserved codes start empty, and withHashes, encodeMetadata or writeMetadata fill
        // them. With the default arguments the propagator name and ID equal the producer's, so
        // those methods reuse reservedCode1 as reservedCode2.
        return AigcMetadata(
            label = label,
            contentProducer = producerName,
            produceID = produceId,
            reservedCode1 = "",
            contentPropagator = propagatorName,
            propagateID = propagateId,
            reservedCode2 = ""
        )
    }

    /**
     * 从字符串创建AI元数据对象
     * @param label 分类
     * @param contentProducer 生产者名称，使用其SHA-1值
     * @param produceIdStr 发布ID
     * @param contentPropagator 传播者名称
     * @param propagateIdStr 传播ID
     * @param some_route 参与生成ID的字符串
     * @return AI元数据对象
     */
    fun createMetadataFromParts(
        label: String,
        contentProducer: String,
        produceIdStr: String,
        contentPropagator: String,
        propagateIdStr: String,
        some_route: String,
    ): AigcMetadata {
        // Joins the IDs, the route and the propagator name behind a leading "u"; e.g. produceIdStr
        // "a-1", propagateIdStr "b", some_route "/x" and contentPropagator "p" give "ua-1b/xp".
        val debug_id = "u${produceIdStr}${propagateIdStr}${some_route}${contentPropagator}"
        // Removes every character outside ASCII letters and digits, so the example becomes
        // "ua1bxp" and the ID passes isValidCharset.
        val user_id = debug_id.replace("[^A-Za-z0-9]".toRegex(), "")
        // The producer name is stored only as its 40-character SHA-1 hex digest. The same digest
        // and ID fill both the producer and propagator fields, so withHashes and the writers reuse
        // reservedCode1 for reservedCode2.
        val hash_str_agent = contentProducer.encodeUtf8().sha1().hex().lowercase(Locale.getDefault())
        // 创建AigcMetadata实例
        return AigcMetadata(
            label = label,
            contentProducer = hash_str_agent,
            produceID = user_id,
            reservedCode1 = "",
            contentPropagator = hash_str_agent,
            propagateID = user_id,
            reservedCode2 = "",
        )
    }

    /**
     * 计算hash值并返回包含hash值的新元数据对象
     * @param metadata AI元数据对象
     * @param filePath 用于计算hash的字符串
     * @param secret 密钥，如果为null则使用默认密钥
     * @return 包含hash值的AI元数据对象
     */
    fun withHashes(metadata: AigcMetadata, filePath: String, secret: String? = null): AigcMetadata {
        // The string passed as filePath is appended to the hash input as it is; no file is read
        // here.
        val reservedCode1 = computeProducerHash(metadata, filePath, secret)
        // When name and ID match, computePropagatorHash would hash label+propagator+propagateID,
        // which is the same string as the producer input, so reusing reservedCode1 gives the
        // identical value without a second HMAC.
        val reservedCode2 = if (metadata.contentPropagator == metadata.contentProducer &&
            metadata.propagateID == metadata.produceID) {
            reservedCode1
        } else {
            computePropagatorHash(metadata, filePath, secret)
        }
        // copy keeps every other field of metadata and replaces only the two reserved codes.
        return metadata.copy(
            reservedCode1 = reservedCode1,
            reservedCode2 = reservedCode2
        )
    }

    /**
     * 生成完整的AI内容元数据JSON字符串
     * @param metadata AI元数据对象
     * @param filePath 用于计算hash的字符串
     * @param secret 密钥，如果为null则使用默认密钥
     * @return 完整的AI元数据JSON字符串
     */
    @Throws(JSONException::class)
    fun encodeMetadata(
        metadata: AigcMetadata,
        filePath: String,
        secret: String? = null,
    ): String {
        // 计算ReservedCode1 (内容生产者hash)
        val reservedCode1 = computeProducerHash(metadata, filePath, secret)

        // 计算ReservedCode2 (内容传播者hash)
        val reservedCode2 = if (metadata.contentPropagator == metadata.contentProducer &&
            metadata.propagateID == metadata.produceID) {
            reservedCode1
        } else {
            computePropagatorHash(metadata, filePath, secret)
        }
        val new_metadata = metadata.copy(
            reservedCode1 = reservedCode1,
            reservedCode2 = reservedCode2
        )

        // Returns the JSON of the hashed copy; the caller's metadata object is left as it was.
        return new_metadata.toJson()
    }

    /**
     * 写入AI标识元数据到图片文件
     * @param filePath 图片文件路径
     * @param metadata AI标识元数据对象
     * @param secret 密钥，如果为null则使用默认密钥
     * @return true表示写入成功，false表示失败
     */
    fun writeMetadata(
        filePath: String,
        metadata: AigcMetadata,
        secret: String? = null,
    ): Boolean {
        return try {
            // require throws IllegalArgumentException, which the catch below turns into false,
            // just as it does for any validation, hashing or EXIF failure.
            require(File(filePath).exists()) {
                "图片文件不存在: $filePath"
            }
            // The reserved codes are not checked here because they are filled with hex digests
            // below.
            require(isValidCharset(metadata.label.toString()) &&
                    (isValidCharset(metadata.contentProducer.toString())) &&
                    (isValidCharset(metadata.produceID.toString())) &&
                    (isValidCharset(metadata.contentPropagator.toString())) &&
                    (isValidCharset(metadata.propagateID.toString()))
            ) {
                "元数据字段包含不符合GB18030-2022规范的字符"
            }
            // If the marker is already present, the hash covers the hex of the file with both tags
            // cleared; otherwise it covers the hex of the file as it is. verifyMetadata hashes
            // stripMetadata output the same way, so its codes match only if writing these tags
            // leaves that output unchanged.
            val binaryStr = stripMetadata(filePath)
            // 计算两个hash值
            val reservedCode1 = computeProducerHash(metadata, binaryStr, secret)
            val reservedCode2 = if (metadata.contentPropagator == metadata.contentProducer &&
                metadata.propagateID == metadata.produceID) {
                // 如果两个值相同，确保reservedcode1_field和reservedcode2_field都相同
                reservedCode1
            } else {
                computePropagatorHash(metadata, binaryStr, secret)
            }
            // 创建包含hash值的新metadata对象
            val updatedMetadata = metadata.copy(
                reservedCode1 = reservedCode1,
                reservedCode2 = reservedCode2
            )
            // 使用ExifInterface写入元数据
            val exif = ExifInterface(filePath)
            // 生成AI内容元数据JSON字符串（使用包含hash值的metadata对象）
            val metadataJson = updatedMetadata.toAigcJson()
            // 写入UserComment字段
            exif.setAttribute(USER_COMMENT_KEY, metadataJson)
            // 写入ImageDescription字段
            exif.setAttribute(IMAGE_DESCRIPTION_KEY, "AIGC_GENERATED_CONTENT")
            // saveAttributes rewrites the file in place; the hashes above were computed from the
            // file's content before this write.
            exif.saveAttributes()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun writeMetadataRaw(
        filePath: String,
        metadata: AigcMetadata,
    ): Boolean {
        return try {
            require(File(filePath).exists()) {
                "图片文件不存在: $filePath"
            }
            require(isValidCharset(metadata.label.toString()) &&
                    (isValidCharset(metadata.contentProducer.toString())) &&
                    (isValidCharset(metadata.produceID.toString())) &&
                    (isValidCharset(metadata.contentPropagator.toString())) &&
                    (isValidCharset(metadata.propagateID.toString()))
            ) {
                "元数据字段包含不符合GB18030-2022规范的字符"
            }
            // Unlike writeMetadata, this computes no hashes and writes the reserved codes exactly
            // as metadata holds them, so verifyMetadata reports NO_HASH_DATA when both are empty.
            val exif = ExifInterface(filePath)
            // 生成AI内容元数据JSON字符串
            val metadataJson = metadata.toAigcJson()
            // 写入UserComment字段
            exif.setAttribute(USER_COMMENT_KEY, metadataJson)
            // 写入ImageDescription字段
            exif.setAttribute(IMAGE_DESCRIPTION_KEY, "AIGC_GENERATED_CONTENT")
            exif.saveAttributes()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 从图片文件读取AI内容元数据
     * @param filePath 图片文件路径
     * @return AI元数据对象，如果读取失败返回null
     */
    fun readMetadata(filePath: String): AigcMetadata? {
        return try {
            require(File(filePath).exists()) {
                "图片文件不存在: $filePath"
            }
            val exif = ExifInterface(filePath)
            // 首先检查ImageDescription字段，判断是否为AI生成内容
            val imageDescription = exif.getAttribute(IMAGE_DESCRIPTION_KEY)
            // Only the exact marker string counts; a missing tag gives null, which also fails here
            // and returns null before UserComment is read.
            if (imageDescription != "AIGC_GENERATED_CONTENT") {
                // 不是AI生成内容，直接返回null
                return null
            }
            // 从UserComment字段读取元数据
            val metadataJson = exif.getAttribute(USER_COMMENT_KEY)
            // An absent or empty UserComment also yields null, and any exception from fromJson
            // reaches the catch and yields null too.
            if (metadataJson.isNullOrEmpty()) {
                return null
            }
            // 解析JSON字符串为元数据对象
            AigcMetadata.fromJson(metadataJson)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 检查文件是否包含标识码
     * @param filePath 图片文件路径
     * @return true表示包含标识码，false表示不包含
     */
    fun hasAigcMarker(filePath: String): Boolean {
        return try {
            require(File(filePath).exists()) {
                "图片文件不存在: $filePath"
            }
            val exif = ExifInterface(filePath)
            // 检查ImageDescription字段是否存在且为AI生成内容
            val imageDescription = exif.getAttribute(IMAGE_DESCRIPTION_KEY)
            // The match is exact and case-sensitive; a missing file or unreadable EXIF gives false
            // through the catch.
            imageDescription != null && imageDescription == "AIGC_GENERATED_CONTENT"
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 验证AI内容元数据的完整性和真实性
     * @param filePath 图片文件路径
     * @param secret 密钥，如果为null则使用默认密钥
     * @return VerificationResult 验证结果状态
     */
    fun verifyMetadata(filePath: String, secret: String? = null): VerificationResult {
        // readMetadata returns null for a missing file, a missing marker or an empty comment, and
        // that null maps to NO_METADATA before any hashing.
        return try {
            // 1. 读取元数据
            val metadata = readMetadata(filePath) ?: return VerificationResult.NO_METADATA
            Log.d("AigcMetadataProcessor", "Extracted Metadata: $metadata")

            // 2. 获取拨离标识后的二进制流（用于计算hash）
            val binaryStr = stripMetadata(filePath)
            // 3. 使用提取的metadata和binstring重新计算hash值
            val calculatedReservedCode1 =
                computeProducerHash(metadata, binaryStr, secret)
            var calculatedReservedCode2: String
            // 根据ContentPropagator和ContentProducer是否相同来决定计算方式
            if (metadata.contentPropagator == metadata.contentProducer &&
                metadata.propagateID == metadata.produceID
            ) {
                // 如果两个值相同，使用ReservedCode1的hash值作为ReservedCode2的计算方式
                Log.d(
                    "AigcMetadataProcessor",
                    "ContentPropagator and ContentProducer are the same, using ReservedCode1 hash for ReservedCode2"
                )
                calculatedReservedCode2 = calculatedReservedCode1
            } else {
                // 如果两个值不同，分别计算各自的hash值
                Log.d(
                    "AigcMetadataProcessor",
                    "ContentPropagator and ContentProducer are different, generating ReservedCode2 hash separately"
                )
                // When they differ, the propagator code is hashed from label, contentPropagator
                // and propagateID plus the same stripped hex.
                calculatedReservedCode2 =
                    computePropagatorHash(metadata, binaryStr, secret)
            }
            // 4. 比较计算出的值和metadata中的值
            val reservedCode1Match = metadata.reservedCode1.isNotEmpty() && calculatedReservedCode1 == metadata.reservedCode1
            // An empty stored code counts as a mismatch even if the recomputed value is also
            // empty, so a failed computeHash cannot verify.
            val reservedCode2Match = metadata.reservedCode2.isNotEmpty() && calculatedReservedCode2 == metadata.reservedCode2
            // 两个hash值都为空时视为没有hash数据
            if (metadata.reservedCode1.isEmpty() && metadata.reservedCode2.isEmpty()) {
                // Both stored codes being empty means the record was never hashed, for example
                // when writeMetadataRaw stored createMetadata output; this check runs before the
                // match results are used.
                VerificationResult.NO_HASH_DATA
            } else {
                // Example: if reservedCode1 matches but reservedCode2 differs, as with an edited
                // propagateID, the result is PROPAGATOR_MODIFIED. Only reservedCode1 wrong gives
                // METADATA_MODIFIED, and both wrong, as when the image bytes change, gives
                // BOTH_MODIFIED.
                if (reservedCode1Match && reservedCode2Match) {
                    VerificationResult.VERIFIED
                } else if (!reservedCode1Match && !reservedCode2Match) {
                    VerificationResult.BOTH_MODIFIED
                } else if (!reservedCode1Match) {
                    VerificationResult.METADATA_MODIFIED
                } else {
                    VerificationResult.PROPAGATOR_MODIFIED
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions from stripMetadata or from logging become ERROR.
            return VerificationResult.ERROR
        }
    }

    /**
     * 拨离图片的标识，返回用于计算hash的字符串
     * @param filePath 图片文件路径
     * @return 从文件完整内容得到的hex字符串
     */
    @Throws(IOException::class)
    fun stripMetadata(filePath: String): String {
        // hasAigcMarker returns false on any error, so an unreadable EXIF block falls through to
        // the raw-bytes branch.
        val has_marker = hasAigcMarker(filePath)
        if (has_marker) {
            val input_pickle = File(filePath)
            require(input_pickle.exists()) {
                "图片文件不存在: $filePath"
            }
            // The original file is never modified. The tags are cleared on a copy in the default
            // temporary directory, and the finally block deletes it on success or failure.
            val temp_file = File.createTempFile("temp_image", null)
            try {
                // 读取原始文件内容并写入临时文件
                input_pickle.source().buffer().use { input: BufferedSource ->
                    temp_file.sink().buffer().use { output: BufferedSink ->
                        output.writeAll(input)
                        output.flush()
                    }
                }
                // 清空临时文件的exif标识
                val exif = ExifInterface(temp_file.absolutePath)
                // Setting null removes the attribute, so the copy lacks both tags when
                // saveAttributes rewrites it.
                exif.setAttribute(USER_COMMENT_KEY, null)
                exif.setAttribute(IMAGE_DESCRIPTION_KEY, null)
                exif.saveAttributes()
                // 读取临时文件的完整内容
                val stripped_binary_stream = temp_file.source().buffer().use { buffer_file ->
                    buffer_file.readByteString().hex()
                }
                return stripped_binary_stream
            } finally {
                // 删除临时文件
                temp_file.delete()
            }
        } else {
            // Without the marker the file is hashed unchanged. The whole file is held in memory,
            // and its hex form takes two characters per byte.
            val buffer_file = File(filePath).source().buffer().use {
                val raw_binary = it.readByteString()
                raw_binary.hex()
            }
            return buffer_file
        }
    }

    /**
     * 校验内容是否符合GB18030-2022编码规范
     * @param content 待校验的内容
     * @return true表示符合规范，false表示不符合
     */
    fun isValidCharset(content: String): Boolean {
        return try {
            // Accepts only printable ASCII from '!' to '~' except backslash: '!' and '"' singly,
            // '#' through '[', and ']' through '~'. Space, control characters, backslash and any
            // non-ASCII character fail, and an empty string passes because all() over no
            // characters is true.
            content.all { char ->
                char == '!' ||
                        // ASCII字符：#到[，]到~
                        (char in '#' until '\\') ||
                        (char in ']' until '\u007F') ||
                        (char == '"') // "
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 生成256bit(32字节)的随机数，并以hex方式编码为字符串
     * @return 64位十六进制字符串
     */
    @Throws(IOException::class)
    fun generateRandomHex(): String {
        val random = SecureRandom()
        val randomBytes = ByteArray(RANDOM_BYTE_LENGTH) // 256bit = 32字节
        // Formatting each byte with %02x yields two lowercase hex digits, negative bytes included,
        // so the result is 64 characters long.
        random.nextBytes(randomBytes)

        // 将字节数组转换为十六进制字符串
        return randomBytes.joinToString("") { String.format("%02x", it) }
    }

    /**
     * 为视频生成AI标识元数据，以"video"作为计算hash的内容
     * @return 完整的AI元数据JSON字符串
     */
    @Throws(JSONException::class)
    fun encodeForVideo(
        metadata: AigcMetadata,
        secret: String? = null,
    ): String {
        // The literal "video" takes the place of the file's hex content in both hash inputs, so
        // these codes depend only on the metadata fields and the secret.
        val input = "video"
        val hash_str = encodeMetadata(metadata, input, secret)
        return hash_str
    }

    /**
     * 内部函数：计算内容生产者Hash值
     * @param metadata AI元数据对象
     * @param filePath 用于计算hash的内容字符串
     * @param secret 密钥
     * @return ContentProducer的哈希值
     */
    private fun computeProducerHash(
        metadata: AigcMetadata,
        filePath: String,
        secret: String? = null
    ): String {
        return try {
            // 计算ContentProducer的哈希值
            val contentProducerBasicStr = "${metadata.label}${metadata.contentProducer}${metadata.produceID}"
            // The input order is label, contentProducer, produceID, then the content string, with
            // no separators; e.g. label "L", producer "P", ID "1" and content "ab" hash "LP1ab".
            val hash = computeHash(contentProducerBasicStr + filePath, secret)
            hash
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 内部函数：计算内容传播者Hash值
     * @param metadata AI元数据对象
     * @param filePath 用于计算hash的内容字符串
     * @param secret 密钥
     * @return ContentPropagator的哈希值
     */
    private fun computePropagatorHash(
        metadata: AigcMetadata,
        filePath: String,
        secret: String? = null
    ): String {
        return try {
            // 计算ContentPropagator的哈希值
            val contentPropagatorBasicStr = "${metadata.label}${metadata.contentPropagator}${metadata.propagateID}"
            // Uses the same layout with the propagator fields; when those equal the producer's,
            // this returns the same value as computeProducerHash.
            val hash = computeHash(contentPropagatorBasicStr + filePath, secret)
            hash
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
