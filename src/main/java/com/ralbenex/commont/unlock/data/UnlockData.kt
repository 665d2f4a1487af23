/*
 * Tracks per-id unlock rewards and how many share and video unlocks have been used, keeping the
 * counts in a DataMap that is read from and written to the default MMKV store under storeKey.
 * Grant methods add pending rewards to a DataBean. isLocked both answers whether an id is locked
 * and marks one pending reward for consumption, and consumeRewardAndSave then moves marked rewards
 * into the used counters and persists the map. Beans are created on first lookup, seeded with a
 * per-type free count as their special reward. The whole map is cleared once the current time
 * passes its stored expiry, which is set to the next local midnight.
 */
package com.ralbenex.commont.unlock.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.ralbenex.commont.unlock.UnlockHelper
import com.tencent.mmkv.MMKV
import java.util.Calendar
import java.util.GregorianCalendar
import unnamed.AppFeatures
import unnamed.EffectSettings
import unnamed.LogUtils2
import unnamed.EventLogger
import unnamed.TypeConfig

/**
 * Construction loads the saved map and, through init, clears it if its expiry has passed; that
 * clearing is not written back until saveDataMap runs.
 */
class UnlockData {

    fun grantShareReward(id: Int) {
        EventLogger.setMode(0)
        dataMap.incrementShareReward(id)
    }

    fun grantVideoReward(id: Int) {
        EventLogger.setMode(1)
        dataMap.incrementVideoReward(id)
    }

    /**
     * Raises the id's special reward by one, but a zero or negative count is set straight to 1, so
     * -2 becomes 1 while 3 becomes 4.
     */
    fun grantSpecialReward(id: Int) {
        val data = dataMap[id]
        if (data.specialRewardTimes <= 0) {
            data.specialRewardTimes = 1
        } else {
            var temp = data.specialRewardTimes
            data.specialRewardTimes = ++temp
        }
    }

    /**
     * Id 12 can never be share-unlocked. For other ids the count compared is shareTimes summed
     * over every bean, not just this id, so with beans 6 and 7 at 1 and 2 and a limit of 3, every
     * id is refused.
     */
    fun canShareUnlock(id: Int): Boolean {
        return if (12 == id) {
            false
        } else {
            dataMap.shareUnlockTimes(id) < getUnlockLimit(id)
        }
    }

    /**
     * Unlike sharing, video unlocking needs isVip2 to be true and compares only this id's own
     * videoTimes against getVideoLimit.
     */
    fun canVideoUnlock(id: Int): Boolean {
        val isVip =
            UnlockHelper.getInstance().isVip2()
        return if (!isVip) {
            false
        } else {
            dataMap.videoAdUnlockTimes(id) < getVideoLimit(id)
        }
    }

    /**
     * A stored expiry of 0, as on a freshly created map, counts as expired, so the first call
     * after loading an empty store stamps the map with the next midnight. The clearing is not
     * saved here; it reaches storage with the next saveDataMap.
     */
    fun refreshIfExpired() {
        if (System.currentTimeMillis() > dataMap.expireDate) {
            resetExpireDate()
            dataMap.clear()
            dataMap.expireDate = expireDate
        }
    }

    /**
     * Drops both marks that isLock set on this id's bean, so a later consumeRewardAndSave leaves
     * its rewards pending.
     */
    fun closePreConsumption2(id: Int) {
        dataMap.closePreConsumption(id)
    }

    /**
     * Writes to MMKV only when at least one bean actually moved rewards into its used counters.
     */
    fun consumeRewardAndSave() {
        if (dataMap.consumeRewardTimes()) {
            saveDataMap()
        }
    }

    /**
     * Converts this id's marked rewards first and then takes one special reward, without saving.
     */
    fun consumeSpecialReward(id: Int) {
        dataMap.consumeSpecialRewardTimes(id)
    }

    /**
     * Ids 12, 13 and 14 get a share limit of 0; all other ids use the shared default from
     * EffectSettings.
     */
    fun getUnlockLimit(id: Int): Int {
        return when (id) {
            12 -> {
                0
            }

            13 -> {
                0
            }

            14 -> {
                0
            }

            else -> getDefaultLimit()
        }
    }

    fun getShareUnlockTimes(id: Int): Int {
        return dataMap.shareUnlockTimes(id)
    }

    fun getSpecialRewardTimes2(id: Int): Int {
        return dataMap[id].specialRewardTimes
    }

    /**
     * An entry in videoUnlockMaxTimesMap overrides everything. Otherwise ids 6 and 7 get fixed
     * limits of 2 and 3, ids 8, 13 and 14 get 0, and the rest share videoUnlockMaxTimes. This
     * class never writes to the map, so entries arrive only through the map returned by
     * getVideoUnlockMaxTimesMap.
     */
    fun getVideoLimit(id: Int): Int {
        val config = videoUnlockMaxTimesMap[id]
        return if (config != null) {
            LogUtils2.e2("test_unlock", "configVideoLockMaxTimes", id, config)
            config
        } else {
            LogUtils2.e2("test_unlock", "configVideoLockMaxTimes", id, videoUnlockMaxTimes)
            when (id) {
                6 -> 2
                7 -> 3
                8 -> 0
                13 -> 0
                14 -> 0
                else -> videoUnlockMaxTimes
            }
        }
    }

    fun getVideoUnlockMaxTimes() = videoUnlockMaxTimes

    fun getVideoUnlockMaxTimesMap() = videoUnlockMaxTimesMap

    fun getVideoAdUnlockTimes(id: Int): Int {
        return dataMap.videoAdUnlockTimes(id)
    }

    /**
     * Sets expireDate to the start of tomorrow in the default time zone, leaving the millisecond
     * field as it was; it does not touch dataMap.expireDate.
     */
    fun resetExpireDate() {
        val calendar = GregorianCalendar()
        calendar.add(Calendar.DATE, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        expireDate = calendar.timeInMillis
    }

    /**
     * Starts at 0, so until setVideoUnlockMaxTimes runs, ids without a fixed or mapped limit have
     * a video limit of 0.
     */
    private var videoUnlockMaxTimes: Int = 0
    private val videoUnlockMaxTimesMap = hashMapOf<Int, Int>()
    /**
     * Id -1 is always locked. Any other id gets its bean created on demand, and the check has side
     * effects through DataBean.isLock.
     */
    fun isLocked(id: Int): Boolean {
        return when (id) {
            -1 -> {
                true
            }

            19 -> {
                val data = dataMap[id]
                // For id 19 the free count is wiped unless TypeConfig reports type 2, so then only
                // pending video or share rewards can unlock it.
                if (TypeConfig.getType() != 2) data.specialRewardTimes = 0
                data.isLock()

            }

            else -> {
                dataMap[id].isLock()
            }
        }
    }

    /**
     * A missing entry yields a new empty map whose expiry of 0 makes init treat it as expired.
     */
    fun loadDataMap(): DataMap {
        val dataMap = MMKV.defaultMMKV().decodeParcelable(storeKey, DataMap::class.java)
        return if (dataMap == null) DataMap() else dataMap
    }


    /**
     * Must stay declared above dataMap, because property initializers run in order and loadDataMap
     * reads storeKey; declared below it, the key would still be null when the map is loaded.
     */
    val storeKey: String = "UnlockData1"
    var dataMap = loadDataMap()
    var expireDate = 0L
        private set

    /**
     * Runs after the initializers above, so expireDate is not overwritten by its 0L initializer;
     * it computes the next midnight before refreshIfExpired checks the loaded map.
     */
    init {
        resetExpireDate()
        refreshIfExpired()
    }


    fun setVideoUnlockMaxTimes(value: Int) {
        videoUnlockMaxTimes = value
    }

    override fun toString(): String {
        return "UnlockData(videoUnlockMaxTimes=$videoUnlockMaxTimes, videoUnlockMaxTimesMap=$videoUnlockMaxTimesMap, dataMap=$dataMap, expireDate=$expireDate)"
    }


    /**
     * Persists the whole map through DataMap.writeToParcel; the pending-consumption marks are not
     * part of that format.
     */
    fun saveDataMap() {
        MMKV.defaultMMKV().encode(storeKey, dataMap)
    }

    companion object {

        fun getDefaultLimit(): Int {
            return EffectSettings.shareUnlockMaxTimes
        }

        /**
         * Gives the free count that a new bean starts with as its specialRewardTimes; unlisted
         * types start with 0.
         */
        fun getTypeLimit(type: Int): Int {
            return when (type) {
                6 -> {
                    EffectSettings.sharpnessRepairFreeCount
                }

                7 -> {
                    EffectSettings.blackWhitePhotoColoringFreeCount
                }

                8 -> {
                    EffectSettings.oneClickMattingFreeCount
                }

                11 -> {
                    EffectSettings.aiPaintingFreeCount
                }

                12 -> {
                    EffectSettings.aiExtensionFreeCount
                }

                16 -> {
                    EffectSettings.deleteObjectFreeCount
                }

                18 -> {
                    EffectSettings.imageEnlargementFreeCount
                }

                19 -> {
                    EffectSettings.watermarkFreeCount
                }

                20 -> {
                    EffectSettings.faceMosaicFreeMildCount
                }

                21 -> {
                    EffectSettings.faceMosaicFreeSevereCount
                }

                else -> {
                    0
                }
            }
        }
    }

    /**
     * Holds one id's counters. videoTimes and shareTimes are unlocks already used, the three
     * reward counts are unlocks still available, and the two private marks record which pending
     * reward the next consumeRewardTimes call will convert.
     */
    @Keep
    data class DataBean(
        var videoTimes: Int = 0,
        var shareTimes: Int = 0,
        var videoRewardTimes: Int = 0,
        var shareRewardTimes: Int = 0,
        var specialRewardTimes: Int = 0,
    ) : Parcelable {


        private var preVideoConsumption: Int = 0
        private var preShareConsumption: Int = 0

        fun incrementShareReward() {
            shareRewardTimes++
        }

        fun incrementVideoReward() {
            videoRewardTimes++
        }

        /**
         * Marks at most one reward per call, video first: with one video and two share rewards,
         * the first call marks video and a second call marks share. Returns true only when every
         * reward count is zero or less.
         */
        fun isLock(): Boolean {
            // Marks the reward that the next consumption will use
            if (videoRewardTimes > 0 && preVideoConsumption == 0) {
                preVideoConsumption = 1
            } else if (shareRewardTimes > 0 && preShareConsumption == 0) {
                preShareConsumption = 1
            }
            return videoRewardTimes <= 0 && shareRewardTimes <= 0 && specialRewardTimes <= 0
        }

        /**
         * Converts one mark per call, share before video, moving the whole pending count into the
         * used counter. With both marked, share rewards of 2 go to shareTimes now, and the video
         * mark waits for the next call.
         */
        fun consumeRewardTimes(): Boolean {
            return if (preShareConsumption > 0) {
                shareTimes += shareRewardTimes
                shareRewardTimes = 0
                preShareConsumption = 0
                true
            } else if (preVideoConsumption > 0) {
                videoTimes += videoRewardTimes
                videoRewardTimes = 0
                preVideoConsumption = 0
                true
            } else {
                false
            }
        }

        /**
         * Takes exactly one special reward if any remain and reports whether it did.
         */
        fun consumeSpecialRewardTimes(): Boolean {
            return if (specialRewardTimes > 0) {
                --specialRewardTimes
                true
            } else {
                false
            }
        }

        fun closePreConsumption() {
            preVideoConsumption = 0
            preShareConsumption = 0
        }

        fun videoAdUnlockTimes(): Int {
            return videoTimes
        }

        fun shareUnlockTimes(): Int {
            return shareTimes
        }

        override fun toString(): String {
            return "DataBean(videoTimes=$videoTimes, shareTimes=$shareTimes, videoRewardTimes=$videoRewardTimes, shareRewardTimes=$shareRewardTimes, specialRewardTimes=$specialRewardTimes, preVideoConsumption=$preVideoConsumption, preShareConsumption=$preShareConsumption)"
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only the five constructor fields are written, in constructor order, which
         * createFromParcel must read back the same way; the marks come back as 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(videoTimes)
            parcel.writeInt(shareTimes)
            parcel.writeInt(videoRewardTimes)
            parcel.writeInt(shareRewardTimes)
            parcel.writeInt(specialRewardTimes)
        }

        companion object CREATOR : Parcelable.Creator<DataBean> {
            override fun createFromParcel(parcel: Parcel): DataBean {
                return DataBean(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<DataBean?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Maps ids to beans by delegating to mutableMap, adding an expiry and lookups that create
     * missing beans; data-class equality compares both the expiry and the map contents.
     */
    @Keep
    data class DataMap(
        var expireDate: Long = 0,
        private val mutableMap: MutableMap<Int, DataBean> = mutableMapOf()
    ) : Parcelable, MutableMap<Int, DataBean> by mutableMap {

        private fun newDataBean(id: Int): DataBean {
            val data = DataBean().apply {
                this.specialRewardTimes = UnlockData.getTypeLimit(id)
            }
            this@DataMap[id] = data
            return data
        }

        /**
         * Never returns null: a missing id gets a new bean, stored through put and seeded with
         * getTypeLimit(id).
         */
        override operator fun get(id: Int): DataBean {
            val data = mutableMap[id]
            return data ?: newDataBean(id)
        }

        @Synchronized
        fun closePreConsumption(id: Int) {
            try {
                this[id].closePreConsumption()
            } catch (e: Exception) {
                AppFeatures.reportException(e)
            }

        }

        /**
         * The bean call sits left of || so it runs for every bean; with the operands swapped,
         * beans after the first success would keep their marks. An exception is reported, and the
         * flag gathered so far is returned.
         */
        @Synchronized
        fun consumeRewardTimes(): Boolean {
            var rewards = false
            try {
                forEach {
                    rewards = it.value.consumeRewardTimes() || rewards
                }
                return rewards
            } catch (e: Exception) {
                AppFeatures.reportException(e)
            }
            return rewards
        }

        /**
         * The result of converting marked rewards is ignored, and the special reward is taken
         * after it either way.
         */
        fun consumeSpecialRewardTimes(id: Int) {
            LogUtils2.w2("test_", "consumeSpecialRewardTimes", id, this[id])
            this[id].consumeRewardTimes()
            this[id].consumeSpecialRewardTimes()
        }

        fun incrementShareReward(id: Int) {
            this[id].incrementShareReward()
        }

        fun incrementVideoReward(id: Int) {
            this[id].incrementVideoReward()
        }

        fun isLock(id: Int): Boolean {
            return this[id].isLock()
        }

        /**
         * Ignores id and sums shareTimes over all beans, so share limits apply to the total across
         * ids; an exception returns the partial sum.
         */
        @Synchronized
        fun shareUnlockTimes(id: Int): Int {
            var sum = 0
            try {
                forEach {
                    sum += it.value.shareUnlockTimes()
                }
            } catch (e: Exception) {
                AppFeatures.reportException(e)
            }
            return sum
        }

        /**
         * Reads only this id's videoTimes, creating the bean if absent.
         */
        fun videoAdUnlockTimes(id: Int): Int {
            return this[id].videoAdUnlockTimes()
        }

        override fun put(key: Int, value: DataBean): DataBean? {
            return mutableMap.put(key, value)
        }

        override fun clear() {
            mutableMap.clear()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The layout is expiry, entry count, then each key followed by its bean's fields;
         * createFromParcel reads it back in that exact order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(expireDate)
            parcel.writeInt(mutableMap.size)
            mutableMap.forEach {
                parcel.writeInt(it.key)
                it.value.writeToParcel(parcel, flags)
            }
        }

        companion object CREATOR : Parcelable.Creator<DataMap> {

            /**
             * A map read back here starts with no marks set, since beans restore only their
             * counters.
             */
            override fun createFromParcel(parcel: Parcel): DataMap {
                val expireDate: Long = parcel.readLong()
                val listSize: Int = parcel.readInt()
                val mutableMap: MutableMap<Int, DataBean> = mutableMapOf()
                for (i in 0 until listSize) {
                    mutableMap[parcel.readInt()] = DataBean.createFromParcel(parcel)
                }

                return DataMap(expireDate, mutableMap)
            }

            override fun newArray(size: Int): Array<DataMap?> {
                return arrayOfNulls(size)
            }
        }
    }
}
