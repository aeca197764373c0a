/*
 * Holds a search reply's POI count, optional address part and POI list, which starts empty rather
 * than null.
 */
package com.raldato.plan.service.log.data

class GeoSearchData {
    var poiCount = 0
    var addressComponent: GeoAddressComponent? = null
    var pois: List<GeoSearchPoi> = ArrayList()
    override fun toString(): String {
        return "GeoSearchData(poiCount=$poiCount, addressComponent=$addressComponent, pois=${pois.joinToString { it.toString() }})"
    }
}
