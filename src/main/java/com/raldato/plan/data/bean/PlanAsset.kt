/*
 * Three values that Room maps to columns, each column named the same as its field.
 */
package com.raldato.plan.data.bean

import androidx.room.ColumnInfo

class PlanAsset {
    @ColumnInfo(name = "colorscheme")
    var colorscheme: Int = 0
    @ColumnInfo(name = "url")
    var url: String? = null
    @ColumnInfo(name = "text")
    var text: String? = null

    override fun toString(): String {
        return "PlanAsset(colorscheme=$colorscheme, url=$url, text=$text)"
    }

}
