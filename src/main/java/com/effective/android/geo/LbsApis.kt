/*
 * Retrofit interface for reverse geocoding: one GET call sends a location string and a token as
 * query parameters and emits the parsed GeoSearchResult.
 */
package com.effective.android.geo

import com.raldato.plan.service.log.data.GeoSearchResult
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface LbsApis {

    /** POI搜索 */
    @GET("pj/geo/v2/geocode/regeo")
    fun poiSearch(@Query("location") location: String, @Query("token") token: String): Flowable<GeoSearchResult>

}
