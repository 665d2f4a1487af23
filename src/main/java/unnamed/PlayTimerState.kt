/*
 * Holds lazily created LiveData for the playing flag, the loading flag, playback progress in
 * milliseconds and an mm:ss label derived from that progress. When the progress LiveData is first
 * created, an observer is attached forever that rewrites timeLabel on each new value. Setting or
 * posting progress is therefore enough to keep the label current. The set methods need the main
 * thread, while the post methods may be called from any thread and deliver later on the main
 * thread.
 */
package unnamed

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PlayTimerState {
    val playingFlag: MutableLiveData<Boolean> by lazy{
        createPlayingFlag()
    }
    /**
     * Creating this field, on first use of any progress method, is what attaches the label
     * observer.
     */
    private val progressMillis: MutableLiveData<Int> by lazy{
        createProgressMillis()
    }
    val timeLabel: MutableLiveData<String> by lazy{
        createTimeLabel()
    }
    val loadingFlag: MutableLiveData<Boolean> by lazy{
        createLoadingFlag()
    }



    private fun createPlayingFlag(): MutableLiveData<Boolean> {
        return MutableLiveData(false)
    }

    private fun createProgressMillis(): MutableLiveData<Int> {
        val liveData = MutableLiveData(0)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return liveData.apply { observeForever { updateTimeLabel(it) } }
        }
        // observeForever must be called on the main thread
        GlobalScope.launch(Dispatchers.Main) {
            liveData.observeForever {
                updateTimeLabel(it)
            }
        }
        return liveData
    }

    private fun createTimeLabel(): MutableLiveData<String> {
        return MutableLiveData("00:00")
    }

    private fun createLoadingFlag(): MutableLiveData<Boolean> {
        return MutableLiveData(false)
    }

    private fun updateTimeLabel(total: Int) {
        val label = formatMillis(total)
        // Assigning with value is allowed here because LiveData calls observers on the main
        // thread.
        timeLabel.value = label
    }

    private fun formatMillis(millis: Int): String {
        val totalSeconds = millis / 1000
        var minutes = totalSeconds / 60
        var seconds = totalSeconds % 60
        // Minutes are capped so the label stays two digits: 6,059,000 ms is 100 min 59 s and shows
        // 99:59, while 125,000 ms is 2 min 5 s and shows 02:05.
        if (minutes >= 100) {
            minutes = 99
        }
        val minuteText = if (minutes >= 10) minutes.toString() else "0$minutes"
        val secondText = if (seconds >= 10) seconds.toString() else "0$seconds"
        return "$minuteText:$secondText"
    }

    // sets (main thread)
    fun setPlaying(v: Boolean) { playingFlag.value = v }
    fun setProgress(v: Int) { progressMillis.value = v }
    fun setLoading(v: Boolean) { loadingFlag.value = v }

    // posts (any thread)
    fun postPlaying(v: Boolean) { playingFlag.postValue(v) }
    fun postProgress(v: Int) { progressMillis.postValue(v) }
    fun postLoading(v: Boolean) { loadingFlag.postValue(v) }

    // observation
    fun observePlaying(owner: LifecycleOwner, observer: Observer<Boolean>) {
        playingFlag.observe(owner, observer)
    }
    fun observeProgress(owner: LifecycleOwner, observer: Observer<Int>) {
        progressMillis.observe(owner, observer)
    }
    fun observeLoading(owner: LifecycleOwner, observer: Observer<Boolean>) {
        loadingFlag.observe(owner, observer)
    }
    fun removeProgressObserver(observer: Observer<Int>) {
        progressMillis.removeObserver(observer)
    }
}
