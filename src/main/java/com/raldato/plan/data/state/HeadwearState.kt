/*
 * Keeps a chosen headwear and a daily-decaying luck value in one shared instance, saves both as
 * settings through Repository and publishes them through LiveData. sync() first recomputes luck
 * from the stored value and the last sync time, then loads the saved headwear. switchHeadwear and
 * addLuckValue change the in-memory fields and write them back. headwearLd combines the luck and
 * headwear streams so observers see the headwear only while luck is above zero, otherwise null.
 * initData posts a fixed list of four entries whose resIndex points into resList.
 */
package com.raldato.plan.data.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.HeadwearInfo
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.util.GsonUtils

import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class HeadwearState {

    private val _headwearListLd = MutableLiveData<List<HeadwearInfo>>()
    private val _headwearLd = MutableLiveData<HeadwearInfo>()
    private val _luckLd = MutableLiveData<Int>()

    /**
     * Holds the latest luck from syncLuck or addLuckValue and is read directly by headwearLd. It
     * stays 0 until syncLuck emits.
     */
    private var luckValue = 0

    /**
     * Read by headwearLd's sources, so it must be set before _headwearLd is posted.
     */
    private var headwear: HeadwearInfo? = null

    /**
     * Indexed by HeadwearInfo.resIndex, 0 to 3, matching the four entries built in initListData.
     */
    private val resList = arrayListOf(
        R.drawable.ic_headwear_0,
        R.drawable.ic_headwear_1,
        R.drawable.ic_headwear_2,
        R.drawable.ic_headwear_3
    )

    /**
     * Each call builds a new MediatorLiveData. Both sources ignore the emitted value and read the
     * luckValue and headwear fields, so the output reflects the current pair. For example, luck 0
     * with a saved headwear posts null.
     */
    fun headwearLd(): LiveData<HeadwearInfo> {
        // 需要通过mediator因为有“是否有幸运值”的判断逻辑
        val mediatorLd = MediatorLiveData<HeadwearInfo>()
        mediatorLd.addSource(_luckLd) {
            if (luckValue > 0) {
                mediatorLd.postValue(headwear)
            } else {
                mediatorLd.postValue(null)
            }
        }
        mediatorLd.addSource(_headwearLd) {
            if (luckValue > 0) {
                mediatorLd.postValue(headwear)
            } else {
                mediatorLd.postValue(null)
            }
        }
        return mediatorLd
    }

    fun getResList(): ArrayList<Int> = resList

    fun headwearListLd(): LiveData<List<HeadwearInfo>> {
        return _headwearListLd
    }

    fun luckLd(): LiveData<Int> {
        return _luckLd
    }

    fun initData() {
        initListData()
    }

    /**
     * 切换头饰
     */
    fun switchHeadwear(headwear: HeadwearInfo?) {
        this.headwear = headwear
        // A null headwear is saved as an empty string. The write runs on the io scheduler and its
        // result is not observed.
        val jsonString = GsonUtils.getJsonString(headwear) ?: ""
        Repository.get().updateSetting("current_headwear", jsonString).subscribeOn(Schedulers.io()).subscribe()
        _headwearLd.postValue(headwear)
    }

    private fun initListData() {
        val headwear0 = HeadwearInfo()
        headwear0.name = ContextProvider.getGlobalApplication().getString(R.string.headwearstate_full_marks_in_exam)
        headwear0.title = ContextProvider.getGlobalApplication()
            .getString(R.string.headwearstate_hoo_hoo__lucky_blessing__pass_exam)
        headwear0.resIndex = 0
        headwear0.bgColor = 0xFFFFEBE3
        headwear0.skinPackageName = "e27549.skin"

        val headwear1 = HeadwearInfo()
        headwear1.name = ContextProvider.getGlobalApplication()
            .getString(R.string.headwearstate_profits_pouring_in_from_all_sides)
        headwear1.title = ContextProvider.getGlobalApplication()
            .getString(R.string.headwearstate_roar__lucky_blessing__money_rolling)
        headwear1.resIndex = 1
        headwear1.bgColor = 0xFFFFF9DD
        headwear1.skinPackageName = "f0c64d.skin"

        val headwear2 = HeadwearInfo()
        headwear2.name = ContextProvider.getGlobalApplication()
            .getString(R.string.headwearstate_peach_blossom_is_full)
        headwear2.title = ContextProvider.getGlobalApplication()
            .getString(R.string.headwearstate_roar__lucky_blessing__peach_blossom_is_full)
        headwear2.resIndex = 2
        headwear2.bgColor = 0xFFFFE3EC
        headwear2.skinPackageName = "ee5284.skin"

        val headwear3 = HeadwearInfo()
        headwear3.name = ContextProvider.getGlobalApplication()
            .getString(R.string.headwearstate_immortal_qi_body_protection)
        headwear3.title = ContextProvider.getGlobalApplication()
            .getString(R.string.headwearstate_roar__fairy_qi__health_protection)
        headwear3.resIndex = 3
        headwear3.bgColor = 0xFFE6FBDF
        headwear3.skinPackageName = "6ad447.skin"

        val headwearList = listOf(headwear0, headwear1, headwear2, headwear3)
        _headwearListLd.postValue(headwearList)
    }

    fun sync() {
        syncLuck()
        syncHeadwear()
    }

    private fun syncHeadwear() {
        val currentHeadwear = Repository.get().loadSettingRx("current_headwear").subscribeOn(Schedulers.io())
        // On error observers get null. On each emission the JSON is parsed and stored in the field
        // before posting, because headwearLd reads the field.
        currentHeadwear.subscribeBy(onError = {
            _headwearLd.postValue(null)
        }, onNext = {
            val headwear = GsonUtils.getObj(it, HeadwearInfo::class.java)
            this.headwear = headwear
            _headwearLd.postValue(this.headwear)
        })
    }

    /**
     * 幸运值，首次安装清零
     * 从第一天打开app开始计算，每天不打开app减少一个幸运值
     * 插入幸运值之前需要同步旧幸运值
     */
    private fun syncLuck() {
        val luckSync = RxCreator.createFlowable {
            var luck = 0
            val curMills = System.currentTimeMillis()
            val luckValue = Repository.get().loadSetting("luck_value")
            // With no stored sync time the current time is used, so offset and day are both 0.
            var luckSyncTime = Repository.get().loadSetting("luck_sync_time").toLongOrNull() ?: curMills
            luck = luckValue.toIntOrNull() ?: 0
            val dayTime = 1000 * 60 * 60 * 24
            val offset = (curMills - luckSyncTime)
            // Whole days elapsed, by integer division. For example, stored luck 5 and a last sync
            // 3.5 days ago give day 3. The sync time then moves forward by exactly 3 days, keeping
            // the half-day remainder, and luck becomes 2.
            val day = offset / dayTime
            // Writes the sync time when at least one day has passed, or on first run to record the
            // starting point.
            if (day > 0 || Repository.get().loadSetting("luck_sync_time").toLongOrNull() == null) {
                // 往前推移
                luckSyncTime += day * dayTime
                //更新同步时间
                Repository.get().insertSetting("luck_sync_time", luckSyncTime.toString())
            }
            luck -= day.toInt()
            // Clamps at zero, so luck 2 after 5 days gives 0.
            if (luck < 0) {
                luck = 0
            }
            Repository.get().insertSetting("luck_value", luck.toString())
            luck
        }.subscribeOn(Schedulers.io())
        // A failed sync resets luck to 0.
        luckSync.subscribeBy(onError = {
            luckValue = 0
            _luckLd.postValue(luckValue)
        }, onNext = {
            luckValue = it
            _luckLd.postValue(luckValue)
        })
    }

    fun addLuckValue(addLuck: Int) {
        // Amounts of zero or less are ignored.
        if (addLuck <= 0) return
        val curLuck = luckValue
        // Capped at 7, so 5 plus 4 gives 7. The field changes at once, while the LiveData is
        // posted only after the stored setting updates.
        if (curLuck + addLuck > 7) {
            luckValue = 7
        } else {
            luckValue += addLuck
        }
        val luckUpdate = Repository.get().updateSetting("luck_value", luckValue.toString())
            .subscribeOn(Schedulers.io())

        luckUpdate.subscribeBy(onError = { it.printStackTrace() }, onNext = {
            _luckLd.postValue(luckValue)
        })
    }

    companion object {

        /**
         * Created lazily on first use. get() is synchronized, so concurrent first calls create a
         * single instance.
         */
        private var instance: HeadwearState? = null

        private fun getInstance(): HeadwearState? {
            if (instance == null) {
                instance = HeadwearState()
            }
            return instance
        }

        @Synchronized
        fun get(): HeadwearState {
            return getInstance()!!
        }
    }
}
