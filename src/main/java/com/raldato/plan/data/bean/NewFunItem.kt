/*
 * Four read-only text fields, each defaulting to an empty string.
 */
package com.raldato.plan.data.bean

class NewFunItem {
    val version_in: String = ""
    val introduction: String = ""
    val imgurl: String = ""
    val platform: String = ""
}
