/*
 * Serializable holder for a group's company name, organization and introduction text.
 */
package com.raldato.plan.data.bean.team

import java.io.Serializable

class GroupAttributes : Serializable {
    var companyname: String? = null
    var companyorg: String? = null
    var introduction: String? = null
}
