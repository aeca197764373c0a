/*
 * Holds three nullable string values mapped to Room columns background, icon and attach.
 */
package com.raldato.plan.data.bean

import androidx.room.ColumnInfo

class ColorScheme {
    @ColumnInfo(name = "background")
    var background: String? = null

    @ColumnInfo(name = "icon")
    var icon: String? = null

    @ColumnInfo(name = "attach")
    var attach: String? = null
}
