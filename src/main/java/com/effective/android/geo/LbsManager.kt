/*
 * Wraps three location tasks in a singleton. It reverse-geocodes a lat/lng into POI results over
 * Retrofit, gets a one-shot high-accuracy fix through the fused location client, and reads the
 * last known platform location synchronously. POI outcomes reach a PoiResultListener on the main
 * thread, and fixes reach the caller's LocationCallback on the main looper. The fused client is
 * created on the first start call and kept for later ones.
 */
package com.effective.android.geo

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.raldato.plan.service.log.data.GeoSearchResult
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationServices
import com.effective.android.net.retrofit.RetrofitClient
import com.effective.android.net.retrofit.type.Type
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SuppressLint("StaticFieldLeak")
object LbsManager {

    const val TAG = "LbsManager"
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null
    private const val GEO_BASE_URL = "https://api.open.geovisearth.com/"
    private const val GEO_TOKEN = "YOUR_GEO_TOKEN"

    /**
     * 地理信息逆位置查询（POI点）
     */
    @SuppressLint("CheckResult")
    fun poiSearch(lat: String, lng: String, token: String = "", poiResultListener: PoiResultListener) {
        // A blank token, such as the default, falls back to GEO_TOKEN. The location is sent
        // longitude first: for example, lat 39.9 and lng 116.4 give "116.4,39.9".
        val tokenStr = if (token.isBlank()) GEO_TOKEN else token
        // plan.server (a stand-in server's base URL) replaces GEO_BASE_URL.
        RetrofitClient.instance.getService(System.getProperty("plan.server") ?: GEO_BASE_URL, Type.GSON, LbsApis::class.java)
            .poiSearch("$lng,$lat", tokenStr)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success needs code 0 and a positive poiCount. Null data counts as zero, and the
                // response is still passed on failure.
                if (it.code == 0 && (it.data?.poiCount ?: 0) > 0) {
                    poiResultListener.result(true, it)
                } else {
                    poiResultListener.result(false, it)
                }

            }, {
                // Errors report failure with a null result.
                poiResultListener.result(false, null)
            })
    }

    interface PoiResultListener {
        fun result(success: Boolean, result: GeoSearchResult?)
    }

    fun start(context: Context, locationCallback: LocationCallback) {
        // Later calls reuse this client whatever context they pass.
        if (null == fusedLocationProviderClient) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        }
        val mLocationRequest = LocationRequest()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.setNumUpdates(1) // 单次定位
        fusedLocationProviderClient?.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper())
            ?.addOnSuccessListener { }
            ?.addOnFailureListener { }
    }


    /**
     * Picks GPS over network when both are enabled. Returns null when neither is enabled, nothing
     * is cached, or anything throws, such as a missing permission.
     */
    @SuppressLint("MissingPermission")
    fun tryGetLocation(c: Context): Location? {
        try {
            val mLocationManager =
                c.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
            val providers = mLocationManager.getProviders(true)
            val provider: String = when {
                providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER //GPS定位
                providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER //网络定位
                else -> return null
            }
            return mLocationManager.getLastKnownLocation(provider)
        } catch (e: Exception) {

        }
        return null
    }

}
