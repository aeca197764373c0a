/*
 * Ad settings for splash and feed ads: fixed default values plus two enable flags that only this
 * class can set.
 */
package com.raldato.plan.data.bean

class AdConfig {
    val splashAdHotInterval: Long = 60_000L
    val splashAdHotDailyMax: Int  = 5
    val splashAdProbability: Int  = 50
    val feedAdInsertIndex:   Int     = 1
    val feedAdDailyMax:   Int        = 5
    val feedAdProbability: Int       = 50
    val feedAdCloseHour:  Int        = 24
    /**
     * The supported types are held as one comma-separated string, not as a list.
     */
    val feedAdSupportType: String    = "2,3"
    var feedAdEnable:   Boolean      = false
        private set
    var splashAdEnable: Boolean      = false
        private set
}
