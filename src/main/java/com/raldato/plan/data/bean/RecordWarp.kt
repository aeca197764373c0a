/*
 * Groups a date, new and edited records, edited attributes and media; every field starts null.
 */
package com.raldato.plan.data.bean

class RecordWarp(){
    var date : String? = null
    var record: Record? = null  // 新增 record
    var newRecord : Record? = null // 修改后的 record

    var attributes: RecordAttributes? = null   // 修改后的属性

    var recordMediaData: RecordMediaData? = null
}
