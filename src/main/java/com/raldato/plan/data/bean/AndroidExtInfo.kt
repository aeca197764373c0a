/*
 * Carries app update details: version code and name as strings, update text, APK URL, and a dialog
 * flag that only this class can set.
 */
package com.raldato.plan.data.bean

class AndroidExtInfo {
    val versionCode:              String = ""
    val versionName:              String = ""
    val updateContent:            String = ""
    val updateApkUrl:             String = ""
    val shieldPlazaVersionCode:   String = ""
    var showDialog:               Boolean      = false
        private set
}
