package unnamed

import android.util.Patterns

/**
 * Checks an account name typed by the user: a mobile number (11 digits starting with 1, the
 * default country code 86) or an e-mail address.
 */
object PhoneEmailValidator {
    private val phonePattern = Regex("^1\\d{10}$")

    @JvmStatic
    fun isValidPhone(text: String?): Boolean = text != null && phonePattern.matches(text)

    @JvmStatic
    fun isValidEmail(text: String?): Boolean = text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches()

    @JvmStatic
    fun isEmail(text: String?): Boolean = isValidEmail(text)

    /** A valid account name is either a mobile number or an e-mail address. */
    @JvmStatic
    fun isValid(text: String?): Boolean = isValidPhone(text) || isValidEmail(text)
}
