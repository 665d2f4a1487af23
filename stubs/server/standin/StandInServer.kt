// Stand-in for the app's servers and outside services (materials, config, account, OSS, colourize, review): plain answers, see below.
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.rules.ExternalResource
import unnamed.ServerSetting

/**
 * Stand-in for the app's servers, which can't be had here (OkHttp's MockWebServer does the HTTP part).
 * As a JUnit rule it starts on a free loopback port and points the app's setting ([ServerSetting.PROPERTY])
 * at itself for the test's run. It answers the paths the app's Retrofit interfaces call, each answer
 * computed from the request:
 * - materials, tutorials and their update times (`<kind>/find<What>Json`): the files under [root]/materials,
 *   filtered by the request's fields and paged when it asks; `files/` paths serve the files themselves;
 * - the remote and switch configuration (`appConfig/findJson`, `appConfig/json/findConfigJson`): the files
 *   under materials/appConfig;
 * - web image search in Pixabay's form (`api/?q=`): the pictures under files/search whose names match;
 * - feedback: stored in [received] and answered code 200 (account calls are stored there too);
 * - the old-photo colourize service: an OAuth token for the client asking, then the uploaded picture;
 * - the account host: sign-in and account calls answer "not available", orders are made but stay unpaid
 *   (the pay query answers 402), membership answers "not a member"; the member product lists answer the
 *   plans of [root]/account/products.json whole (their query is the app's encrypted `enData`), and the
 *   version check (`system/checkVersion`) answers [root]/account/checkVersion.json;
 * - the OSS token service (`oss/getToken`): STS credentials for the app id asking; the OSS hosts
 *   (`*.aliyuncs.com`): objects put (PUT) with credentials it handed out are stored in [objects], and
 *   HEAD, GET, DELETE and the multiple delete (`POST ?delete`) answer from there; the cloud-storage host
 *   reads the same objects (`GET TelsaTec/...`);
 * - the content review (`api/contentReviewImg`, `api/contentReviewImgEnhance`, the picture's address in the
 *   multipart part `url`): code 0 for a picture stored in [objects] that decodes, code 1 with a reason otherwise;
 * - any other GET whose path names a file under [root]/files (the IP region, the photo config).
 * Anything else answers 404.
 */
class StandInServer(private val root: File = File("stubs/server/data")) : ExternalResource() {

    private val server = MockWebServer()
    private val gson = Gson()
    private val tokens = CopyOnWriteArrayList<String>()
    private val orders = AtomicInteger()

    private val ossKeys = CopyOnWriteArrayList<String>()

    /** The objects the app put to OSS, by object key. */
    val objects = ConcurrentHashMap<String, ByteArray>()

    /** What the app sent (feedback), as path and body, in order. */
    val received = CopyOnWriteArrayList<Pair<String, String>>()

    /** The path of every request, answered or not, in order. */
    val asked = CopyOnWriteArrayList<String>()

    public override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start()
        System.setProperty(ServerSetting.PROPERTY, server.url("/").toString())
    }

    public override fun after() {
        System.clearProperty(ServerSetting.PROPERTY)
        server.shutdown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.trim('/')
        asked.add(path)
        val host = request.getHeader(ServerSetting.ORIGINAL_HOST) ?: ""
        val params = params(request)
        val material = Regex("(\\w+)/(?:json/)?find(\\w*)Json").matchEntire(path)
        return when {
            path.startsWith("files/") -> file(path.removePrefix("files/"))
            host.endsWith(".aliyuncs.com") -> oss(request, path)
            host == "cloud-storage.example" && request.method == "GET" -> stored(URLDecoder.decode(path, "UTF-8"))
            path == "oss/getToken" -> ossToken(params["appId"])
            host == "account.example" -> account(path).also { received.add(path to request.body.readUtf8()) }
            material != null -> material(material.groupValues[1], material.groupValues[2], params)
            path == "api" -> search(params["q"] ?: "", params)
            path == "feedback" -> {
                received.add(path to request.body.readUtf8())
                json(JsonObject().apply { addProperty("code", 200); addProperty("msg", "stored") })
            }
            path == "oauth/2.0/token" && params["grant_type"] == "client_credentials" ->
                json(JsonObject().apply {
                    val token = "token-${params["client_id"]}-${tokens.size + 1}"
                    tokens.add(token)
                    addProperty("access_token", token)
                    addProperty("expires_in", "2592000")
                })
            path == "image/restore" -> restore(params)
            path == "api/contentReviewImg" || path == "api/contentReviewImgEnhance" -> review(request)
            request.method == "GET" && File(root, "files/$path").isFile -> file(path)
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Query and form fields of [request] (a JSON or multipart body gives none). */
    private fun params(request: RecordedRequest): Map<String, String> {
        val url = request.requestUrl!!
        val params = url.queryParameterNames.associateWith { url.queryParameter(it) ?: "" }.toMutableMap()
        if (request.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
            request.body.clone().readUtf8().split('&').filter { it.contains('=') }.forEach {
                val (name, value) = it.split('=', limit = 2)
                params[URLDecoder.decode(name, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
            }
        }
        return params
    }

    private fun file(relative: String): MockResponse {
        val file = File(root, "files/$relative").canonicalFile
        if (!file.isFile || !file.path.startsWith(File(root, "files").canonicalPath)) return MockResponse().setResponseCode(404)
        val type = when (file.extension) {
            "png" -> "image/png"
            "json" -> "application/json"
            "ttf" -> "font/ttf"
            else -> "application/octet-stream"
        }
        return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(file.readBytes()))
    }

    /**
     * `<kind>/findUpdateTimeJson` answers the time the kind's files last changed; `<kind>/find<What>Json`
     * the list in materials/<kind>/<What>.json (or the lists of its map, keyed by class), keeping the items
     * whose fields agree with the request's, only the classes named in `fields`, and one page when the
     * request gives `page` and `pageSize`. `files/` paths in it become this server's addresses.
     */
    private fun material(kind: String, what: String, params: Map<String, String>): MockResponse {
        val dir = File(root, "materials/$kind")
        if (what == "UpdateTime") {
            val time = dir.listFiles()?.maxOfOrNull { it.lastModified() } ?: return MockResponse().setResponseCode(404)
            return json(envelope(JsonObject().apply { addProperty("updateTime", time.toString()) }))
        }
        val file = File(dir, "${what.ifEmpty { kind }}.json")
        if (!file.isFile) return MockResponse().setResponseCode(404)
        val data = JsonParser.parseString(addresses(file.readText()))
        val answer = if (data.isJsonObject) {
            val classes = params["fields"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
            JsonObject().apply {
                data.asJsonObject.entrySet().filter { classes == null || it.key in classes }.forEach {
                    add(it.key, if (it.value.isJsonArray) page(filter(it.value.asJsonArray, params), params) else it.value)
                }
            }
        } else {
            page(filter(data.asJsonArray, params), params)
        }
        return json(envelope(answer))
    }

    private fun addresses(text: String): String = text.replace("\"files/", "\"${server.url("/files/")}")

    private fun filter(items: JsonArray, params: Map<String, String>): JsonArray = JsonArray().apply {
        items.filter { item ->
            params.all { (name, value) ->
                val field = item.asJsonObject.get(name)
                field == null || !field.isJsonPrimitive || field.asString == value
            }
        }.forEach { add(it) }
    }

    private fun page(items: JsonArray, params: Map<String, String>): JsonArray {
        val page = params["page"]?.toIntOrNull() ?: return items
        val size = params["pageSize"]?.toIntOrNull() ?: return items
        return JsonArray().apply { items.drop((page - 1).coerceAtLeast(0) * size).take(size).forEach { add(it) } }
    }

    /**
     * The web image search (Pixabay's form): this server's pictures under files/search whose names hold a
     * word of the query, one page of `per_page` from `page`.
     */
    private fun search(query: String, params: Map<String, String>): MockResponse {
        val words = query.lowercase().split(' ', '+').filter { it.isNotBlank() }
        val pictures = File(root, "files/search").listFiles().orEmpty().sortedBy { it.name }
            .filter { picture -> words.any { picture.nameWithoutExtension.lowercase().contains(it) } }
        val hits = JsonArray().apply {
            pictures.forEachIndexed { index, picture ->
                add(JsonObject().apply {
                    addProperty("id", index + 1)
                    addProperty("previewURL", server.url("/files/search/${picture.name}").toString())
                    addProperty("largeImageURL", server.url("/files/search/${picture.name}").toString())
                })
            }
        }
        val paged = page(hits, mapOf("page" to (params["page"] ?: "1"), "pageSize" to (params["per_page"] ?: "20")))
        return json(JsonObject().apply { addProperty("totalHits", hits.size()); add("hits", paged) })
    }

    /** The colourize answer: the uploaded picture itself, for a token this server handed out. */
    private fun restore(params: Map<String, String>): MockResponse {
        val image = params["image"]
        if (params["access_token"] !in tokens || image == null) {
            return json(JsonObject().apply { addProperty("error_code", 110); addProperty("error_msg", "Access token invalid") })
        }
        return json(JsonObject().apply { addProperty("image", image) })
    }

    /**
     * A review service's answer (`code`, `msg`): the picture named by the multipart part `url` passes (code 0)
     * when it is an object this server's OSS store holds and it decodes as an image; anything else is refused.
     */
    private fun review(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        var address: String? = null
        if (!boundary.isNullOrEmpty()) {
            MultipartReader(request.body.clone(), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val text = part.body.readUtf8()
                    if (part.headers["Content-Disposition"]?.contains("name=\"url\"") == true) address = text
                }
            }
        }
        val key = address?.toHttpUrlOrNull()?.encodedPath?.trim('/')?.let { URLDecoder.decode(it, "UTF-8") }
        val bytes = key?.let { objects[it] }
        val (code, msg) = when {
            address == null -> 1 to "url missing"
            bytes == null -> 1 to "image not found"
            ImageIO.read(ByteArrayInputStream(bytes)) == null -> 1 to "image unreadable"
            else -> 0 to "pass"
        }
        return json(JsonObject().apply { addProperty("code", code); addProperty("msg", msg) })
    }

    /** STS credentials in the token service's form, valid for an hour, for the app id asking. */
    private fun ossToken(appId: String?): MockResponse {
        if (appId == null) return json(JsonObject().apply { addProperty("code", 400); addProperty("msg", "appId missing") }, 400)
        val keyId = "STS.standin-${ossKeys.size + 1}"
        ossKeys.add(keyId)
        val expiration = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() + 3_600_000))
        return json(envelope(JsonObject().apply {
            addProperty("AccessKeyId", keyId)
            addProperty("AccessKeySecret", "secret-$appId")
            addProperty("SecurityToken", "token-$keyId")
            addProperty("Expiration", expiration)
        }, code = 200))
    }

    /**
     * An OSS bucket (virtual-host form: the object key is the path). Requests signed with a key id this
     * server did not hand out answer 403 AccessDenied.
     */
    private fun oss(request: RecordedRequest, path: String): MockResponse {
        val keyId = request.getHeader("Authorization")?.removePrefix("OSS ")?.substringBefore(':')
        if (keyId !in ossKeys) return ossError(403, "AccessDenied")
        val key = URLDecoder.decode(path, "UTF-8")
        return when (request.method) {
            "PUT" -> {
                val bytes = request.body.readByteArray()
                objects[key] = bytes
                MockResponse().setHeader("ETag", "\"${md5(bytes)}\"").setHeader("x-oss-request-id", "put-${objects.size}")
            }
            "HEAD" -> objects[key]?.let {
                MockResponse().setHeader("ETag", "\"${md5(it)}\"").setHeader("Content-Length", it.size)
            } ?: MockResponse().setResponseCode(404)
            "GET" -> stored(key)
            "DELETE" -> MockResponse().setResponseCode(204).also { objects.remove(key) }
            "POST" -> if (request.requestUrl!!.queryParameterNames.contains("delete")) {
                val keys = Regex("<Key>(.*?)</Key>").findAll(request.body.readUtf8()).map { it.groupValues[1] }.toList()
                keys.forEach { objects.remove(it) }
                MockResponse().setHeader("Content-Type", "application/xml")
                    .setBody("<DeleteResult>${keys.joinToString("") { "<Deleted><Key>$it</Key></Deleted>" }}</DeleteResult>")
            } else {
                ossError(405, "MethodNotAllowed")
            }
            else -> ossError(405, "MethodNotAllowed")
        }
    }

    private fun stored(key: String): MockResponse =
        objects[key]?.let { MockResponse().setBody(Buffer().write(it)) } ?: ossError(404, "NoSuchKey")

    private fun ossError(status: Int, code: String) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/xml")
        .setBody("<Error><Code>$code</Code><Message>$code</Message><RequestId>standin</RequestId></Error>")

    private fun md5(bytes: ByteArray) =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02X".format(it) }

    private fun account(path: String): MockResponse = when (path) {
        "api/member/order" -> json(envelope(JsonObject().apply {
            addProperty("orderNo", "order-${orders.incrementAndGet()}")
        }, code = 0, msg = "unpaid"))
        "api/vipUser/status" -> json(envelope(JsonObject().apply {
            addProperty("isMember", false); addProperty("validTime", ""); addProperty("isPMember", false)
        }, code = 0))
        "api/member/payQuery" -> json(JsonObject().apply { addProperty("code", 402); addProperty("msg", "unpaid") }, 402)
        "api/member/products", "api/member/productByProductIds", "api/member/productByFunctionId", "api/member/product" ->
            json(envelope(JsonParser.parseString(File(root, "account/products.json").readText()), code = 0))
        "system/checkVersion" ->
            json(envelope(JsonParser.parseString(addresses(File(root, "account/checkVersion.json").readText())), code = 0))
        else -> json(JsonObject().apply { addProperty("code", 503); addProperty("msg", "not available") })
    }

    private fun envelope(data: JsonElement, code: Any = "0", msg: String = "ok") = JsonObject().apply {
        add("code", if (code is Int) JsonPrimitive(code) else JsonPrimitive(code.toString()))
        addProperty("msg", msg)
        add("data", data)
    }

    private fun json(body: JsonElement, status: Int = 200) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
}
