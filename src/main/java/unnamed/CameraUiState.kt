/*
 * Holds the observable state of a camera screen as Compose state holders, so any composable that
 * reads a value recomposes when it changes. Each holder is exposed directly as a field and through
 * getter/setter pairs that read or write its value. The update and toggle methods do nothing while
 * lockEnabled is true. The three toggles for stabilization, recording and video mode each clear
 * all three modes through resetModes before setting their own, so after any toggle at most the
 * toggled mode is on.
 */
package unnamed

import android.util.Rational
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

@Stable
class CameraUiState {

    /**
     * Assigning a list equal to the current one does not notify readers under the default
     * structural equality policy, so changed contents must arrive as a new, unequal list through
     * setItems.
     */
    @JvmField
    val items = mutableStateOf<List<Any>>(emptyList())
    @JvmField
    val zoomLevel = mutableIntStateOf(0)
    @JvmField
    val errorMessage = mutableStateOf<String?>(null)
    @JvmField
    val autoFocusEnabled = mutableStateOf(true)
    @JvmField
    val flashEnabled = mutableStateOf(false)
    @JvmField
    val gridEnabled = mutableStateOf(false)
    @JvmField
    val meteringEnabled = mutableStateOf(false)
    @JvmField
    val lockEnabled = mutableStateOf(false)
    @JvmField
    val timerSeconds = mutableStateOf<Int?>(null)
    @JvmField
    val countdown = mutableIntStateOf(0)

    @JvmField
    val sensorController = FilterPickerState()
    @JvmField
    val histogram = BeautyPanelState()


    /**
     * Starts at 2 rather than 0; setExposureIndex applies no range check, so callers keep the
     * value within whatever range the exposure options use.
     */
    @JvmField
    val exposureIndex = mutableIntStateOf(2)
    @JvmField
    val stabilizationEnabled = mutableStateOf(false)
    /**
     * Starts true, which toggleStabilization needs before it will act.
     */
    @JvmField
    val hdrEnabled = mutableStateOf(true)
    @JvmField
    val brightness = mutableIntStateOf(0)
    @JvmField
    val recordingActive = mutableStateOf(false)
    /**
     * Default ratio is 3:4; Rational keeps the numerator and denominator it is given.
     */
    @JvmField
    val aspectRatio = mutableStateOf(Rational(3, 4))
    @JvmField
    val videoMode = mutableStateOf(false)

    fun isAutoFocusEnabled(): Boolean {
        return autoFocusEnabled.value
    }

    fun isMeteringEnabled(): Boolean {
        return meteringEnabled.value
    }

    fun setMeteringEnabled(value: Boolean) {
        meteringEnabled.value = value
    }

    fun getTimerSeconds(): Int? {
        return timerSeconds.value
    }

    fun setTimerSeconds(seconds: Int?) {
        timerSeconds.value = seconds
    }

    fun setAutoFocusEnabled(enabled: Boolean) {
        autoFocusEnabled.value = enabled
    }

    fun getBrightness(): Int {
        return brightness.intValue
    }

    fun setBrightness(value: Int) {
        brightness.intValue = value
    }

    fun isHdrEnabled(): Boolean {
        return hdrEnabled.value
    }

    fun setHdrEnabled(enabled: Boolean) {
        hdrEnabled.value = enabled
    }

    fun getExposureIndex(): Int {
        return exposureIndex.intValue
    }

    fun setExposureIndex(value: Int) {
        exposureIndex.intValue = value
    }

    fun isLockEnabled(): Boolean {
        return lockEnabled.value
    }

    fun setLockEnabled(enabled: Boolean) {
        lockEnabled.value = enabled
    }

    fun isGridEnabled(): Boolean {
        return gridEnabled.value
    }

    fun setGridEnabled(enabled: Boolean) {
        gridEnabled.value = enabled
    }

    fun isFlashEnabled(): Boolean {
        return flashEnabled.value
    }

    fun setFlashEnabled(enabled: Boolean) {
        flashEnabled.value = enabled
    }

    fun getErrorMessage(): String? {
        return errorMessage.value
    }

    fun setErrorMessage(message: String?) {
        errorMessage.value = message
    }

    fun getItems(): List<Any> {
        return items.value
    }

    fun setItems(list: List<Any>) {
        items.value = list
    }

    fun getZoomLevel(): Int {
        return zoomLevel.intValue
    }

    fun setZoomLevel(value: Int) {
        zoomLevel.intValue = value
    }

    fun getCountdown(): Int {
        return countdown.intValue
    }

    fun setCountdown(value: Int) {
        countdown.intValue = value
    }

    fun getSensorController(): FilterPickerState {
        return sensorController
    }


    fun getHistogram(): BeautyPanelState {
        return histogram
    }



    fun isVideoMode(): Boolean {
        return videoMode.value
    }

    fun setVideoMode(enabled: Boolean) {
        videoMode.value = enabled
    }

    fun isRecordingActive(): Boolean {
        return recordingActive.value
    }

    fun setRecordingActive(enabled: Boolean) {
        recordingActive.value = enabled
    }

    fun isStabilizationEnabled(): Boolean {
        return stabilizationEnabled.value
    }

    fun setStabilizationEnabled(enabled: Boolean) {
        stabilizationEnabled.value = enabled
    }

    fun getAspectRatio(): Rational {
        return aspectRatio.value
    }

    fun setAspectRatio(ratio: Rational) {
        aspectRatio.value = ratio
    }

    /**
     * Ignored while locked; otherwise it also leaves video mode, so choosing a ratio while in
     * video mode switches video mode off.
     */
    fun updateAspectRatio(ratio: Rational) {
        if (isLockEnabled()) return
        setAspectRatio(ratio)
        setVideoMode(false)
    }

    /**
     * Ignored while locked; otherwise it also turns stabilization off.
     */
    fun updateExposure(value: Int) {
        if (isLockEnabled()) return
        setExposureIndex(value)
        setStabilizationEnabled(false)
    }

    /**
     * Ignored while locked; otherwise it also sets recordingActive to false.
     */
    fun updateBrightness(value: Int) {
        if (isLockEnabled()) return
        setBrightness(value)
        setRecordingActive(false)
    }

    /**
     * Reads the current flash value and writes its negation, so two calls while unlocked restore
     * the starting value.
     */
    fun toggleFlash() {
        if (isLockEnabled()) return
        setFlashEnabled(!isFlashEnabled())
    }

    /**
     * Acts only when HDR is on and lock is off. The new value is read before resetModes because
     * resetModes clears it. Example: stabilization off and video on gives next = true, video is
     * cleared and stabilization ends on; with stabilization already on, next = false and all three
     * modes end off.
     */
    fun toggleStabilization() {
        if (isHdrEnabled() && !isLockEnabled()) {
            val next = !isStabilizationEnabled()
            resetModes()
            setStabilizationEnabled(next)
        }
    }

    /**
     * Same pattern without the HDR condition: from recording off with stabilization on,
     * stabilization is cleared and recording turns on.
     */
    fun toggleRecording() {
        if (!isLockEnabled()) {
            val next = !isRecordingActive()
            resetModes()
            setRecordingActive(next)
        }
    }

    fun toggleVideoMode() {
        if (!isLockEnabled()) {
            val next = !isVideoMode()
            resetModes()
            setVideoMode(next)
        }
    }

    /**
     * Writes false to all three mode flags with no lock check; the toggles rely on it to keep the
     * modes exclusive.
     */
    fun resetModes() {
        setStabilizationEnabled(false)
        setRecordingActive(false)
        setVideoMode(false)
    }

}
