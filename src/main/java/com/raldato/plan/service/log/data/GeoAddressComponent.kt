/*
 * Holds the administrative parts of a geocoded address as mutable strings that default to empty;
 * toString shows only province, city, district and township.
 */
package com.raldato.plan.service.log.data

class GeoAddressComponent {
    var province:     String = ""
    var city:         String = ""
    var district:     String = ""
    var township:     String = ""
    var citycode:     String = ""
    var adCode:       String = ""
    var towncode:     String = ""
    override fun toString(): String {
        return "GeoAddressComponent(province='$province', city='$city', district='$district', township='$township')"
    }
}
