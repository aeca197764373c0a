/*
 * Holds build values set at runtime and derives isOverSea from applicationId.
 */
package com.effective.android.base

object BuildConfigHelper {

    @JvmField
    var versionName: String = ""

    var testEnv: Boolean = false
    var versionCode: Int = 0
    var applicationId: String = ""

    /**
     * False while applicationId keeps its empty default.
     */
    fun isOverSea(): Boolean = applicationId == "com.raldato.planyoo"

    /**
     * Property form of isOverSea(), which callers also use.
     */
    @get:JvmName("isOverSeaProp")
    val isOverSea: Boolean
        get() = isOverSea()

}
