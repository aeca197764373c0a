/*
 * Holds a headwear entry's name, title, color, skin package and resource index.
 */
package com.raldato.plan.data.bean

class HeadwearInfo {

    var name: String? = null
    var title: String? = null

    var bgColor: Long = 0

    var skinPackageName: String? = null
    var resIndex = 0
}
