/*
 * Serializable member details: two department levels, job number and name, stored as JSON.
 */
package com.raldato.plan.data.bean.team

import java.io.Serializable

class MemberAttributes : Serializable {
    var secondDepartment: String? = null
    var firstDepartment: String? = null
    var jobNumber: String? = null
    var name: String? = null
}
