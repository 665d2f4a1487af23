package unnamed

import androidx.activity.result.ActivityResultLauncher

/** Opens the bind-phone screen for a third-party account that still needs a phone number. */
fun ActivityResultLauncher<BindPhoneRequest>.startBindPhone(
    authName: String,
    openId: String,
    accessToken: String,
    userName: String?,
    userAvatar: String?
) {
    launch(BindPhoneRequest(authName, openId, accessToken, userName, userAvatar))
}
