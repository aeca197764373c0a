/*
 * Room key-value table where each setting id maps to a nullable string value.
 */
package com.raldato.plan.data.bean

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
class Settings {

    @NonNull
    @PrimaryKey
    lateinit var id: String
    var value: String? = null
}
