/*
 * Describes one point of interest with string fields that default to empty; toString leaves out
 * poiType and direction.
 */
package com.raldato.plan.service.log.data

class GeoSearchPoi {
    var id: String = ""
    var name: String = ""
    var address: String = ""
    var location: String = ""
    var poiType = ""
    var direction = ""
    var distance = ""
    override fun toString(): String {
        return "GeoSearchPoi(id='$id', name='$name', address='$address', location='$location', distance='$distance')"
    }
}
