package unnamed

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.JvmInline
import org.json.JSONObject

/**
 * Represents STS (Security Token Service) temporary credentials.
 */
@JvmInline
value class StsCredentials(private val json: JSONObject) {

    /** Builds the credentials from a response body holding them under "data". */
    constructor(data: String) : this(JSONObject(data).getJSONObject("data"))

    fun getAccessKeyId(): String = getField("AccessKeyId")

    fun getAccessKeySecret(): String = getField("AccessKeySecret")

    private fun getExpiration(): Date {
        val e = getField("Expiration")
        // The 'Z' is quoted, so it is matched as a literal and carries no offset. Only the UTC
        // zone set below makes the text read as UTC.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()).apply {
            timeZone = getUtcTimeZone()
        }.parse(e)
    }

    fun getSecurityToken(): String = getField("SecurityToken")

    // A missing field is reported together with the whole credentials JSON.
    private fun getField(key: String): String = try {
        json.getString(key)
    } catch (e: Exception) {
        ErrorReporter.fail(toString())
    }

    private fun getCalendar(): Calendar = Calendar.getInstance(getUtcTimeZone())

    private fun getUtcTimeZone(): TimeZone = TimeZone.getTimeZone("UTC")

    /**
     * A time equal to the expiration still counts as valid. Only a current time after it is
     * expired.
     */
    fun isExpired(): Boolean = getCalendar().time.after(getExpiration())

    override fun toString(): String = json.toString()
}
