package unnamed

/**
 * Checks a mobile number typed by the user; e-mail addresses are not accepted here.
 */
object PhoneNumberValidator {

    @JvmStatic
    fun isValid(phone: String?): Boolean = PhoneEmailValidator.isValidPhone(phone)
}
