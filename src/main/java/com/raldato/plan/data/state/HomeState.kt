/*
 * Holds app-wide home data: the companion keeps shared asset, color, share-image and user caches,
 * plus the latest extension, operation and new-function configs. The single HomeState instance
 * from get() owns two LiveData streams. storeInitResult replaces the caches from an init result,
 * pushes ad settings and widget data, then posts the result. storePlansStatistics and storeUser
 * feed statistics and users. Callers reach the caches directly or through the companion getters,
 * and isNotInit reports whether the asset and color maps have been filled.
 */
package com.raldato.plan.data.state

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.raldato.plan.ad.FeedAdConfig
import com.raldato.plan.ad.SplashAdConfig
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.AndroidExtInfo
import com.raldato.plan.data.bean.AppInitResult
import com.raldato.plan.data.bean.ColorScheme
import com.raldato.plan.data.bean.NewFunItem
import com.raldato.plan.data.bean.OperationConfig
import com.raldato.plan.data.bean.PlanAsset
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.UserInfo
import com.effective.android.base.ContextProvider

import java.util.concurrent.ConcurrentHashMap

class HomeState {
    companion object {
        private var instance: HomeState? = null

        // Read by callers both as properties and through the get...() functions below.
        @get:JvmName("assetMapProp")
        val assetMap: MutableMap<Int, PlanAsset> = LinkedHashMap()
        /**
         * The JvmName renames keep each property getter from clashing on the JVM with the explicit
         * get...() function of the same name.
         */
        @get:JvmName("colorMapProp")
        val colorMap: MutableMap<Int, ColorScheme> = LinkedHashMap()
        @get:JvmName("shareImageListProp")
        val shareImageList: MutableList<ImageAsset> = ArrayList()
        /**
         * This map is written by both storeUser overloads, and a later user with the same userId
         * replaces the earlier one.
         */
        @get:JvmName("userMapProp")
        val userMap: ConcurrentHashMap<String, UserInfo> = ConcurrentHashMap()
        @get:JvmName("androidExtInfoProp")
        var androidExtInfo: AndroidExtInfo = AndroidExtInfo()
            private set
        @get:JvmName("operationConfigProp")
        var operationConfig: OperationConfig = OperationConfig()
            private set
        @get:JvmName("newFunConfigProp")
        var newFunConfig: MutableList<NewFunItem>? = mutableListOf()
            private set

        @Synchronized
        fun get(): HomeState {
            if (instance == null) {
                instance = HomeState()
            }
            return instance!!
        }

        fun getAssetMap(): MutableMap<Int, PlanAsset> = assetMap
        fun getColorMap(): MutableMap<Int, ColorScheme> = colorMap
        fun getUserMap(): ConcurrentHashMap<String, UserInfo>  = userMap
        fun getShareImageList(): MutableList<ImageAsset> = shareImageList
        fun getAndroidExtInfo(): AndroidExtInfo = androidExtInfo
        fun getOperationConfig(): OperationConfig = operationConfig
        fun getNewFunConfig(): MutableList<NewFunItem>? = newFunConfig
        /**
         * This stays true until storeInitResult has stored at least one asset and one color, so a
         * null or empty result leaves it true.
         */
        fun isNotInit() = HomeState.getAssetMap().isEmpty() || HomeState.getColorMap().isEmpty()

        fun setAndroidExtInfo(androidExtInfo: AndroidExtInfo) {
            HomeState.androidExtInfo = androidExtInfo
        }

        fun setOperationConfig(operationConfig: OperationConfig) {
            HomeState.operationConfig = operationConfig
        }

        fun setNewFunConfig(newFunConfig: MutableList<NewFunItem>?) {
            HomeState.newFunConfig = newFunConfig
        }
    }

    private val appInitLd = MutableLiveData<AppInitResult>()
    private val _statisticsMapLd = MutableLiveData<Map<String, PlanStatistics>>()

    class ImageAsset {
        var url: String = ""
    }

    fun appInitLd(): LiveData<AppInitResult> = appInitLd
    fun statisticsMapLd(): LiveData<Map<String, PlanStatistics>> = _statisticsMapLd

    fun getAssetBackground(asset: PlanAsset?): ColorScheme? {
        // A null asset or a null colorscheme looks up a null key, and the lookup then returns
        // null.
        return colorMap[asset?.colorscheme]
    }

    fun isShieldPlaza(context: Context): Boolean {
        return HomeState.getAndroidExtInfo().shieldPlazaVersionCode == "1702"
    }

    fun storeInitResult(result: AppInitResult?) {
        // Each collection is cleared before refilling, so a null result leaves all three empty,
        // while ext info and operation config keep their previous values.
        assetMap.clear()
        assetMap.putAll(result?.planAssetDict ?: mapOf())
        colorMap.clear()
        colorMap.putAll(result?.colorScheme ?: mapOf())
        shareImageList.clear()
        shareImageList.addAll(result?.shareAssetsList ?: listOf())
        HomeState.setAndroidExtInfo(result?.androidExtInfo ?: HomeState.getAndroidExtInfo())
        HomeState.setOperationConfig(result?.operationConfig ?: HomeState.getOperationConfig())
        // Ad settings change only when both adConfig and the global context are non-null.
        result?.adConfig?.run {
            ContextProvider.getGlobalContext()?.apply {
                SplashAdConfig.update(
                    this,
                    splashAdEnable,
                    splashAdHotInterval,
                    splashAdHotDailyMax,
                    splashAdProbability
                )
                FeedAdConfig.update(
                    this,
                    feedAdEnable,
                    feedAdInsertIndex,
                    feedAdDailyMax,
                    feedAdProbability,
                    feedAdCloseHour,
                    feedAdSupportType
                )
            }
        }
        // A missing newfunction keeps the previous list instead of clearing it.
        result?.newfunction?.let { HomeState.setNewFunConfig(it) }
        // Widgets are reset only after the maps are refilled, so they receive the new values. The
        // result is posted last so observers find complete caches, and a null result is posted as
        // well.
        Repository.get().resetAppWidgetAssets(assetMap)
        Repository.get().resetAppWidgetColors(colorMap)
        appInitLd.postValue(result)
    }

    fun storePlansStatistics(list: List<PlanStatistics>) {
        Repository.get().resetAppWidgetPlanStatistics(list)
        // Each planId must be non-null or the !! throws. On duplicate ids the later item wins, so
        // two entries for plan "a" keep the second.
        val resultCast = list.associateBy { it.planId!! }
        _statisticsMapLd.postValue(resultCast)
    }

    fun storeUser(list: List<UserInfo>) {
        // The map is never cleared here, so users from earlier calls remain alongside the new
        // ones.
        list.forEach {
            HomeState.getUserMap().put(it.userId, it)
        }
    }

    fun storeUser(user: UserInfo) {
        HomeState.getUserMap().put(user.userId, user)
    }
}
