/*
 * Keeps the signed-in user and VIP status as Compose states and refreshes them from the server
 * through refreshStates, which runs one pull at a time behind a mutex. A refresh requested while a
 * pull is running only sets a flag, and the running pull repeats its fetches until the flag stays
 * clear. The user comes from an auto-login path, or from stored PrivacyStore data when that path
 * throws. VIP status comes from member data, from the helper's cached value, or from a JniLib
 * login callback. The first refresh fills both states from local data before contacting the
 * server.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.ralbenex.accountaervice.JniLib
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Holds the signed-in user and VIP states and refreshes them from the server.
 */
class AccountViewModel {
    /**
     * Built from the stored token when the object is constructed, so a stored token shows as
     * logged in before any server call.
     */
    private val userState = mutableStateOf<UserState>(buildUserState())
    private val vipState = mutableStateOf<VipState>(VipState.NoVip)

    private val statusLock: Mutex by lazy { Mutex() }
    /**
     * Read-only views of the same state objects, handed out by the getters; writes happen only in
     * this class, through the setters or a refresh.
     */
    private val userStateView: State<UserState> = userState
    private val vipStateView: State<VipState> = vipState

    // Set when a refresh is requested while another one is still pulling.
    private var refreshInvalidated = false
    // The first refresh also reloads the locally stored states before pulling.
    private var firstRefresh = true

    private fun buildUserState(): UserState {
        // A null or empty token means logged out; a missing name becomes "Unknown" and a missing
        // id an empty string.
        if (TextUtils.isEmpty(PrivacyStore.token)) return UserState.LoggedOut
        return UserState.LoggedIn(
            userName = PrivacyStore.userName ?: "Unknown",
            userId = PrivacyStore.userNO ?: "",
        )
    }

    private suspend fun fetchVipState(activity: Context): VipState {
        val jniLogin = checkJniLogin(activity)
        return if (jniLogin) {
            // Both JniLib outcomes produce Vip and differ only in vipType, 4 or -1; NoVip comes
            // only from the first login callback.
            if (JniLib.isLoggedIn(activity)) VipState.Vip(vipType = 4) else VipState.Vip(vipType = -1)
        }
        else VipState.NoVip
    }

    // Resumes once, with false from the first callback or true from the second, whichever fires first.
    private suspend fun checkJniLogin(activity: Context): Boolean {
        // A continuation may be resumed only once, so the resumed flag drops a second callback; if
        // neither callback fires, this call stays suspended.
        return suspendCoroutine { continuation ->
            var resumed = false
            JniLib.login(activity, { if (!resumed) { resumed = true; continuation.resume(false) } }) {
                if (!resumed) { resumed = true; continuation.resume(true) }
            }
        }
    }

    private fun getMutex(): Mutex {
        return statusLock
    }

    fun getUserState(): State<UserState> {
        return userStateView
    }

    fun getVipState(): State<VipState> {
        return vipStateView
    }

    fun isLoggedIn(): Boolean {
        // The when has no else branch, so any new UserState subtype must get a branch here before
        // this compiles.
        return when (userStateView.value) {
            is UserState.LoggedIn -> true
            is UserState.LoggedOut -> false
        }
    }

    private suspend fun loginWithHuawei(activity: Activity): UserState {
        val helper = AppModuleInitializer.accountHelper
        if (helper == null) {
            throw IllegalStateException("HuaweiHelper is null")
        }
        // Throws ClassCastException unless the activity is an AppCompatActivity, and getOrThrow
        // rethrows a failed login; in a refresh, fetchUserState turns either exception into the
        // stored user.
        helper.loginHuawei(activity as AppCompatActivity).getOrThrow()
        return buildUserState()
    }

    private fun getCachedVipState(): VipState {
        return AppModuleInitializer.accountHelper?.currentVipState() ?: VipState.NoVip
    }

    suspend fun refreshStates(activity: Activity) {
        val mutex = getMutex()
        // A caller that finds the lock held does not wait; it marks the running pull stale and
        // returns at once.
        val isLocked = mutex.isLocked
        val alreadyRefreshing = isLocked
        if (alreadyRefreshing) {
            refreshInvalidated = true
            logGuarded { LogUtil.debug("refreshStates: pull in progress, mark invalid") }
            return
        }
        mutex.lock()
        try {
            // Runs once per instance, filling both states from local data so they are current
            // before the server pull starts.
            val isFirstPull = firstRefresh
            if (isFirstPull) {
                refreshUserState(activity)
                firstRefresh = false
            }
            logGuarded { LogUtil.debug("refreshStates: start pulling states from server") }
            userState.value = fetchUserState(activity)
            logGuarded { LogUtil.debug("refreshStates: pulled userState=${userState.value}") }
            vipState.value = fetchVipStatus(activity)
            logGuarded { LogUtil.debug("refreshStates: pulled vipState=${vipState.value}") }
            // Example: a request that arrives during the first fetch sets the flag; the first pass
            // clears it and fetches again, and the second pass sees false, logs completion and
            // ends the loop.
            var continueRefreshing = true
            while (continueRefreshing) {
                continueRefreshing = refreshInvalidated
                if (continueRefreshing) {
                    refreshInvalidated = false
                    logGuarded { LogUtil.debug("refreshStates: detected invalid during pull, re-pulling") }
                    userState.value = fetchUserState(activity)
                    vipState.value = fetchVipStatus(activity)
                } else {
                    logGuarded { LogUtil.debug("refreshStates: pull completed with userState=${userState.value}, vipState=${vipState.value}") }
                }
            }
        } finally {
            // Unlocks on normal exit, on an exception and on cancellation, so later refreshes are
            // not turned away forever.
            mutex.unlock()
        }
    }

    // Falls back to the locally stored user when the server call fails.
    private suspend fun fetchUserState(activity: Activity): UserState {
        return try {
            autoLoginAndFetchUser(activity)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            buildUserState()
        }
    }

    private suspend fun autoLoginAndFetchUser(activity: Activity): UserState {
        val jniEnabled = AppFeatures.isJniEnabled()
        // With the JNI feature on, the helper login decides the user and the stored token is not
        // read.
        if (jniEnabled) { // Branch if jniEnabled
            return loginWithHuawei(activity)
        }
        val token = PrivacyStore.token
        val hasToken = TextUtils.isEmpty(token).not()
        if (hasToken) { // Branch if hasToken
            when (val result = LoginRepository.getUserInfo()) {
                is ApiResult.Success -> {
                    // The auto-login runs only when all three conditions hold; its result is only
                    // logged and does not change the returned state.
                    val miLoggedIn = AppFeatures.isLoginFlowEnabled() && LoginManager.isLoggedInDefault && !LoginManager.isAvailableDefault
                    if (miLoggedIn) {
                        LogUtil.print("=============>开始自动登录小米")
                        val loginResult = LoginManager.autoLoginSuspend(activity, 10103)
                        logGuarded { LogUtil.printTagged("UserCenterFragment", "自动登录小米结果: $loginResult") }
                    }
                    return UserState.LoggedIn(result.data.userName, result.data.userNo)
                }
                is ApiResult.Failure -> {
                    // Failure code 3 wipes all stored data and returns logged out; any other code
                    // goes to throwApiFailure, and an exception it throws reaches fetchUserState's
                    // fallback.
                    return if (result.code == 3) {
                        PrivacyStore.clearAllData()
                        UserState.LoggedOut
                    } else {
                        throwApiFailure(result)
                    }
                }
            }
        } else {
            return UserState.LoggedOut
        }
    }

    private suspend fun fetchVipStatus(activity: Context): VipState {
        if (AppFeatures.isJniEnabled()) // Branch if jniEnabled
 {
            // Uses the helper's cached status without a server call, or NoVip when the helper is
            // null.
            return getCachedVipState()
        }
        when (val result = LoginRepository.getMemberData()) {
            is ApiResult.Success -> {
                val memberData = result.data
                // isPMember is checked first, so a member with both flags gets Vip(4) with no
                // validTime.
                if (memberData.isPMember) { // Branch if isPMember
                    return VipState.Vip(4) }
                else if (memberData.isMember) { // Branch if isMember
                    return VipState.Vip(-1, memberData.validTime) }
                else {
                    return VipState.NoVip
                }
            }
            is ApiResult.Failure -> {
                // When the member call fails, the status comes from the JniLib login callback
                // instead.
                return fetchVipState(activity)
            }
        }
    }

    private suspend fun refreshUserState(activity: Activity) {
        // The user is filled from local data, while the VIP part still suspends on the JniLib
        // login callback.
        userState.value = buildUserState()
        vipState.value = fetchVipState(activity)
    }

    fun setUserState(value: UserState) {
        userState.value = value
    }

    fun setVipState(value: VipState) {
        vipState.value = value
    }

    // Runs the log call only when logging is enabled, with the logger's offset and depth
    // pinned for the call and restored afterwards unless they were changed meanwhile.
    private inline fun logGuarded(block: () -> Unit) {
        val logger = LogUtil
        val offset = logger.settings().offset()
        val depth = logger.settings().depth()
        if (logger.settings().isEnabled()) {
            var savedOffset = 0
            var savedDepth = 0
            // The settings object's own lock is held for this read and for the restore below.
            synchronized(logger.settings()) {
                savedOffset = logger.settings().offset()
                savedDepth = logger.settings().depth()
            }
            logger.settings().setOffset(offset)
            logger.settings().setDepth(depth)
            try {
                block()
            } finally {
                synchronized(logger.settings()) {
                    if (LogUtil.settings().offset() == offset && LogUtil.settings().depth() == depth) {
                        LogUtil.settings().setOffset(savedOffset)
                        LogUtil.settings().setDepth(savedDepth)
                    }
                }
            }
        }
    }
}
