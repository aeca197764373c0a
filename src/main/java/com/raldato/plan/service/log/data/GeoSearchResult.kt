/*
 * Wraps a search reply's status code, info text and optional data payload.
 */
package com.raldato.plan.service.log.data

class GeoSearchResult {
    var code = 0
    var info = ""
    var data: GeoSearchData? = null
    override fun toString(): String {
        return "GeoSearchResult(code=$code, info=$info, data=$data)"
    }
}
