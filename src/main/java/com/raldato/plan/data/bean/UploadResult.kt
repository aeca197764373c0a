/*
 * Holds an upload response's request id, callback message, offset and context.
 */
package com.raldato.plan.data.bean

class UploadResult {
    var requestId: String? = null
    var callbackRetMsg: String? = null
    var offset: Int = 0
    var context: String? = null
}
