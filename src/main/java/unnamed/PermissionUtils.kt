package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.collection.SimpleArrayMap
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Utility object for checking Android runtime permissions,
 * including notification, storage and media permissions, and permission rationale.
 */
object PermissionUtils {
    // Permission string for notifications
    const val NOTIFICATION_PERMISSION = Manifest.permission.POST_NOTIFICATIONS

    // Mapping of permissions to their minimum required SDK versions
    private val MIN_SDK_BY_PERMISSION: SimpleArrayMap<String, Int> = SimpleArrayMap(15)

    // Initialize the permission to minimum SDK mapping
    init {
        // Permissions listed here count as met on devices below the given SDK, because
        // isPermissionSupported returns false there and areAllGranted skips them. Permissions
        // absent from the map are always checked. For example, READ_MEDIA_IMAGES on SDK 32 is
        // skipped, so areAllGranted(context, READ_MEDIA_IMAGES) returns true. The 15 entries match
        // the initial capacity; adding more only grows the map.
        MIN_SDK_BY_PERMISSION.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14)
        MIN_SDK_BY_PERMISSION.put("android.permission.READ_CALL_LOG", 16)
        MIN_SDK_BY_PERMISSION.put("android.permission.READ_EXTERNAL_STORAGE", 16)
        MIN_SDK_BY_PERMISSION.put("android.permission.WRITE_CALL_LOG", 16)
        MIN_SDK_BY_PERMISSION.put("android.permission.BODY_SENSORS", 20)
        MIN_SDK_BY_PERMISSION.put("android.permission.SYSTEM_ALERT_WINDOW", 23)
        MIN_SDK_BY_PERMISSION.put("android.permission.WRITE_SETTINGS", 23)
        MIN_SDK_BY_PERMISSION.put("android.permission.READ_PHONE_NUMBERS", 26)
        MIN_SDK_BY_PERMISSION.put("android.permission.ANSWER_PHONE_CALLS", 26)
        MIN_SDK_BY_PERMISSION.put("android.permission.ACCEPT_HANDOVER", 28)
        MIN_SDK_BY_PERMISSION.put("android.permission.ACCESS_MEDIA_LOCATION", 29)
        MIN_SDK_BY_PERMISSION.put("android.permission.ACCESS_BACKGROUND_LOCATION", 29)
        MIN_SDK_BY_PERMISSION.put("android.permission.READ_MEDIA_IMAGES", 33)
        MIN_SDK_BY_PERMISSION.put("android.permission.READ_MEDIA_VIDEO", 33)
        MIN_SDK_BY_PERMISSION.put("android.permission.READ_MEDIA_VISUAL_USER_SELECTED", 34)
    }

    /**
     * Creates an intent to open the application's settings page where permissions can be granted.
     *
     * @param context The context from which to launch the settings.
     * @return An intent to navigate to the application details settings.
     */
    fun getAppDetailsSettingsIntent(context: Context): Intent {
        // The intent carries no flags. Starting it from a non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        val intent = Intent()
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.setData(uri)
        return intent
    }

    /**
     * Checks if the app has permission to access audio storage based on the Android version.
     *
     * @param context The context used to check permissions.
     * @return true if the necessary storage permissions are granted, false otherwise.
     */
    fun hasAudioStoragePermission(context: Context): Boolean {
        // On 33+, READ_MEDIA_AUDIO alone decides. Below 33, both read and write storage must be
        // granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arePermissionsGranted(context, Manifest.permission.READ_MEDIA_AUDIO)
        } else {
            arePermissionsGranted(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Checks if the notification permission has been granted.
     *
     * @param context The context to check the permission.
     * @return true if notification permission is granted, false otherwise.
     */
    fun hasNotificationPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true
        }
        return ContextCompat.checkSelfPermission(
            context,
            NOTIFICATION_PERMISSION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks if a specific permission is granted.
     *
     * @param context The context to check the permission.
     * @param permission The permission to check.
     * @return true if the permission is granted, false otherwise.
     */
    fun isPermissionGranted(context: Context, permission: String): Boolean {
        // Any RuntimeException from the check is reported as not granted instead of propagating,
        // so loops such as logRequestedPermissions keep going.
        return try {
            ContextCompat.checkSelfPermission(
                context,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        } catch (runtimeException: RuntimeException) {
            false
        }
    }

    /**
     * Checks if multiple permissions are granted, with optional partial access support on Android 14+.
     *
     * @param context The context to check permissions.
     * @param supportPartial Whether to allow partial access on Android 14+ media permissions.
     * @param permissions The permissions to check.
     * @return true if the required permissions are granted, false otherwise.
     */
    fun arePermissionsGrantedPartial(
        context: Context,
        supportPartial: Boolean,
        vararg permissions: String
    ): Boolean {
        // The partial path runs only when the caller opts in, the device is 34+ and the list
        // contains READ_MEDIA_VISUAL_USER_SELECTED. Otherwise every permission, including
        // USER_SELECTED itself, is checked uniformly.
        if (supportPartial && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && permissions.contains("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
            val mediaPermissions = ArrayList<String>()
            val nonMediaPermissions = ArrayList<String>()
            for (permission in permissions) {
                // isMediaPermission requires API 33, which the SDK >= 34 guard above guarantees.
                // USER_SELECTED itself goes into neither list.
                if (isMediaPermission(permission)) {
                    mediaPermissions.add(permission)
                } else if (permission != "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") {
                    nonMediaPermissions.add(permission)
                }
            }

            // The media group passes if every full media permission is granted, or if
            // USER_SELECTED is granted. For example, [IMAGES, VIDEO, USER_SELECTED, CAMERA] with
            // only USER_SELECTED and CAMERA granted returns true.
            if (!mediaPermissions.isEmpty()) {
                if (!areAllGranted(context, *mediaPermissions.toTypedArray<String>())) {
                    if (!areAllGranted(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
                        return false
                    }
                }
            } else if (!areAllGranted(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
                return false
            }

            // When only media permissions were given, the media result above decides.
            if (nonMediaPermissions.isEmpty()) {
                return true
            }

            return areAllGranted(context, *nonMediaPermissions.toTypedArray<String>())
        } else {
            return areAllGranted(context, *permissions)
        }
    }

    /**
     * Simplified method to check if permissions are granted without partial access support.
     *
     * @param context The context to check permissions.
     * @param permissions The permissions to check.
     * @return true if all permissions are granted, false otherwise.
     */
    fun arePermissionsGranted(context: Context, vararg permissions: String): Boolean {
        // With supportPartial false, USER_SELECTED gets no special meaning.
        return arePermissionsGrantedPartial(context, false, *permissions)
    }

    /**
     * Checks if all specified permissions are granted.
     *
     * @param context The context to check permissions.
     * @param permissions The permissions to check.
     * @return true if all permissions are granted, false otherwise.
     */
    private fun areAllGranted(context: Context, vararg permissions: String): Boolean {
        // Permissions unsupported on this SDK never fail the check, and an empty list returns
        // true.
        for (permission in permissions) {
            if (isPermissionSupported(permission) && !isPermissionGranted(context, permission)) {
                return false
            }
        }
        return true
    }

    /**
     * Checks if the app has access to media based on the Android version and granted permissions.
     *
     * @param context The context to check media access.
     * @return true if the necessary media permissions are granted, false otherwise.
     */
    fun hasMediaAccess(context: Context): Boolean {
        // Either images or video is enough here. This is an OR, unlike areMediaPermissionsGranted,
        // which needs each requested type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    "android.permission.READ_MEDIA_IMAGES"
                ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    context,
                    "android.permission.READ_MEDIA_VIDEO"
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                return true
            }
        }
        // A partial selection grant counts as media access on 34+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                return true
            }
        }
        // Every SDK reaches this fallback when the newer permissions are not granted, including
        // 33+.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks if specific media permissions are granted based on the provided flags.
     *
     * @param context The context to check permissions.
     * @param readMediaImages Whether to check image read permissions.
     * @param readMediaVideo Whether to check video read permissions.
     * @param readMediaAudio Whether to check audio read permissions.
     * @return true if the required media permissions are granted, false otherwise.
     */
    fun areMediaPermissionsGranted(
        context: Context,
        readMediaImages: Boolean,
        readMediaVideo: Boolean,
        readMediaAudio: Boolean
    ): Boolean {
        // Requesting no media type counts as granted.
        if (!readMediaImages && !readMediaVideo && !readMediaAudio) {
            return true
        }
        // Each requested type must be granted separately, and unrequested flags are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (readMediaImages) {
                if (!areAllGranted(context, "android.permission.READ_MEDIA_IMAGES")) {
                    return false
                }
            }
            if (readMediaVideo) {
                if (!areAllGranted(context, "android.permission.READ_MEDIA_VIDEO")) {
                    return false
                }
            }
            if (readMediaAudio) {
                if (!areAllGranted(context, "android.permission.READ_MEDIA_AUDIO")) {
                    return false
                }
            }
            return true
        }

        // Below 33, the flags only matter through the early return above: both legacy storage
        // permissions are required whichever types were asked for.
        return (areAllGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && areAllGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }


    /**
     * Checks if a specific permission is related to media (API level 33+).
     *
     * @param permission The permission to check.
     * @return true if the permission is media-related, false otherwise.
     */
    @RequiresApi(value = Build.VERSION_CODES.TIRAMISU)
    fun isMediaPermission(permission: String?): Boolean {
        // This only compares strings, and null returns false. READ_MEDIA_VISUAL_USER_SELECTED is
        // not counted as a media permission here.
        return (permission == "android.permission.READ_MEDIA_IMAGES" || permission == "android.permission.READ_MEDIA_VIDEO" || permission == "android.permission.READ_MEDIA_AUDIO")
    }

    /**
     * Checks for partial media access on Android 14+ by verifying specific media permissions.
     *
     * @param context The context to check permissions.
     * @param permissions The permissions to check.
     * @return true if partial media access is granted, false otherwise.
     */
    fun hasPartialMediaAccess(context: Context, vararg permissions: String): Boolean {
        // Partial media access exists only on 34+.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return false
        }
        // Only the presence of USER_SELECTED switches on this logic, and full media permissions in
        // the list are never checked. For example, [IMAGES] alone returns false even if IMAGES is
        // granted.
        for (permission in permissions) {
            // If READ_MEDIA_VISUAL_USER_SELECTED is included, use partial permission logic
            if (permission == "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") {

                // Filter out media-specific permissions and READ_MEDIA_VISUAL_USER_SELECTED
                val nonMediaPermissions: MutableList<String> = ArrayList()
                for (perm in permissions) {
                    if (!isMediaPermission(perm) && perm != "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") {
                        nonMediaPermissions.add(perm)
                    }
                }
                // All non-media permissions must be granted before USER_SELECTED is considered.
                if (!nonMediaPermissions.isEmpty()) {
                    if (!areAllGranted(context, *nonMediaPermissions.toTypedArray<String>())) {
                        return false
                    }
                }
                // Check if READ_MEDIA_VISUAL_USER_SELECTED permission is granted
                return areAllGranted(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
            }
        }
        return false
    }

    /**
     * Checks if a permission is supported based on the current Android SDK version.
     *
     * @param permission The permission to check.
     * @return true if the permission is supported, false otherwise.
     */
    fun isPermissionSupported(permission: String): Boolean {
        // Unknown permissions count as supported. For example, ACCESS_BACKGROUND_LOCATION on SDK
        // 28 gives 28 >= 29, which is false.
        val requiredSdk = MIN_SDK_BY_PERMISSION.get(permission)
        return (requiredSdk == null) || (Build.VERSION.SDK_INT >= requiredSdk)
    }

    /**
     * Logs all the permissions requested by the application and their granted status.
     *
     * @param context The context used to log the requested permissions.
     */
    fun logRequestedPermissions(context: Context) {
        val packageManager = context.getPackageManager()
        val packageInfo = packageManager.getPackageInfo(
            context.getPackageName(),
            PackageManager.GET_PERMISSIONS
        )

        // This is null when the manifest declares no permissions.
        val requestedPermissions = packageInfo.requestedPermissions

        if (requestedPermissions != null) {
            for (permission in requestedPermissions) {
                // Goes through isPermissionGranted, so a check that throws is logged as false.
                val isGranted = isPermissionGranted(context, permission)

                Log.d(
                    "PermissionUtils",
                    "Permission: " + permission + ", Granted: " + isGranted
                )
            }
        } else {
            Log.d("PermissionUtils", "No permissions requested by the app.")
        }
    }

    /**
     * Checks if the rationale for any of the specified permissions should be shown in the activity.
     *
     * @param activity The activity context to check permissions rationale.
     * @param permissions The permissions to check.
     * @return true if the rationale for any permission should be shown, false otherwise.
     */
    fun shouldShowRequestRationale(activity: Activity, vararg permissions: String): Boolean {
        // Returns true as soon as any single permission needs a rationale.
        if (permissions.size == 0) {
            return false
        }
        for (permission in permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true
            }
        }
        return false
    }

    /**
     * Checks if the rationale for any of the specified permissions should be shown in the fragment.
     *
     * @param fragment The fragment context to check permissions rationale.
     * @param permissions The permissions to check.
     * @return true if the rationale for any permission should be shown, false otherwise.
     */
    fun shouldShowRequestRationaleForFragment(
        fragment: Fragment,
        vararg permissions: String
    ): Boolean {
        // An empty list skips the loop and returns false, the same result as the activity variant.
        for (permission in permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true
            }
        }
        return false
    }

    /**
     * Checks if all the given permission request results are granted.
     *
     * @param grantResults The results of the permission requests.
     * @return true if all results are granted, false otherwise.
     */
    fun allResultsGranted(vararg grantResults: Int): Boolean {
        // Empty results return false, unlike areAllGranted, which returns true on empty input. An
        // interrupted request delivers empty result arrays.
        if (grantResults.size == 0) {
            return false
        }
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}
