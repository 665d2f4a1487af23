package unnamed

import android.graphics.Bitmap
import android.net.Uri
import com.ralbenex.commont.unlock.UnlockHelper
import me.yokeyword.fragmentation.SupportActivity

/**
 * Gate for export quality/resolution checks.
 * Encapsulates VIP unlock logic and quality limit validation.
 */
class ExportQualityGate(
    var sessionId: Int = 0,
    uri: Uri?,
    options: ExportOptions?,
    width: Int,
    height: Int,
    quality: Int,
    highRes: Boolean = false,
    private val exempt: Boolean = false
) {
    /**
     * Longest side allowed without unlock: 2048 px when highRes, otherwise 1280. A 1920x1080
     * export passes freely only in highRes.
     */
    private val sizeLimit: Int = if (highRes) 2048 else 1280
    private val qualityLimit: Int = 60
    private val saveEntity: ImageSaver2

    /** Whether user has exceeded quality/resolution limits */
    private var limitExceeded = false

    /** Whether this gate is exempt from limit checks */
    val isExempt: Boolean get() = exempt

    /** Current width */
    val width: Int get() = saveEntity.outputWidth

    /** Current height */
    val height: Int get() = saveEntity.outputHeight

    /** Current quality */
    val quality: Int get() = saveEntity.quality

    /**
     * saveEntity holds the real output size and quality. The width, height and quality getters
     * read them back from it, so they reflect later apply calls.
     */
    init {
        saveEntity = ImageSaver2(sessionId, uri, options, width, height, quality)
    }

    /** Whether limit checks are bypassed (exempt or limits already exceeded) */
    val isLocked: Boolean
        get() {
            if (exempt) return true
            return limitExceeded
        }

    /** Whether user can proceed with export */
    fun canExport(): Boolean {
        return checkPaidUnlock()
    }

    fun checkPaidUnlock(): Boolean {
        // Always false for a locked or exempt gate. Otherwise the result comes from the
        // no-activity unlock check.
        if (isLocked || exempt) return false
        return UnlockHelper.checkUnlockByTypeNoActivity(4, false)
    }

    /** Apply default quality (resets to 60) */
    fun applyDefaultQuality() {
        saveEntity.quality = 60
    }

    /**
     * Check unlock and set width/height. Returns true if allowed, false if blocked.
     */
    suspend fun checkSizeAndApply(w: Int, h: Int, skipUnlock: Boolean): Boolean {
        // A locked gate (exempt, or a limit already accepted) applies any size with no unlock
        // check.
        if (isLocked || exempt) {
            saveEntity.outputWidth = w
            saveEntity.outputHeight = h
            return true
        }
        InAppPurchaseTracker.setSourceCode(7)
        // UnlockHelper.checkUnlock runs only when a side exceeds sizeLimit. A true result blocks
        // the change and leaves the entity untouched.
        val needsUnlock = if (w > sizeLimit || h > sizeLimit) {
            UnlockHelper.checkUnlockWithIds(4, intArrayOf(1))
        } else {
            false
        }
        if (!needsUnlock) {
            saveEntity.outputWidth = w
            saveEntity.outputHeight = h
            if (w > sizeLimit && h > sizeLimit) {
                limitExceeded = true
            }
            return true
        }
        return false
    }

    /**
     * Check unlock and set quality. Returns true if allowed, false if blocked.
     */
    suspend fun checkQualityAndApply(k: Int): Boolean {
        if (isLocked) {
            saveEntity.quality = k
            return true
        }
        InAppPurchaseTracker.setSourceCode(8)
        // Quality up to 60 applies directly. Above 60 it goes through checkUnlock, and once
        // accepted it sets limitExceeded, so later calls skip the check.
        val needsUnlock = if (k > qualityLimit) {
            UnlockHelper.checkUnlockWithIds(4, intArrayOf(1))
        } else {
            false
        }
        if (!needsUnlock) {
            saveEntity.quality = k
            if (k > qualityLimit) {
                limitExceeded = true
            }
            return true
        }
        return false
    }

    fun markLimitExceeded() {
        limitExceeded = true
    }

    fun setSaveStage(i: Int) {
        saveEntity.format = i
    }

    /** Export the bitmap to file */
    suspend fun exportBitmap(bitmap: Bitmap, activity: SupportActivity, i: Int = 0): Boolean {
        return saveEntity.saveBitmap(bitmap, i, activity)
    }

    /** Export the current entity to file */
    suspend fun exportEntity(activity: SupportActivity, i: Int = 0): Boolean {
        return saveEntity.saveImage(i, activity)
    }

    fun checkUnlockNeeded(): Boolean {
        LogUtils2.debug("unlockAction", "saveEntity.imgQuality ${saveEntity.quality} vipQualityLimit $qualityLimit")
        // VIP users and exempt gates never need an unlock, whatever the size or quality.
        if (VipManager.getInstance().isVip()) return false
        if (exempt) return false
        // True if any one value is over its limit, e.g. quality 80 > 60 even at 1280x720.
        val needsUnlock = saveEntity.outputWidth > sizeLimit || saveEntity.outputHeight > sizeLimit || saveEntity.quality > qualityLimit
        if (needsUnlock) {
            // Clears limitExceeded, so isLocked is false again (unless exempt) and later apply
            // calls repeat the unlock checks.
            limitExceeded = false
            return true
        }
        return false
    }
}
