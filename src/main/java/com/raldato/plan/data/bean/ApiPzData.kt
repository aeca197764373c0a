/*
 * Groups like and comment lists under a cid; every field can be set only inside the class.
 */
package com.raldato.plan.data.bean

class ApiPzData {
    var cid : String? = null
        private set

    var zan : MutableList<RecordLike>? = null
        private set

    var ping : MutableList<RecordComment>? = null
        private set
}
