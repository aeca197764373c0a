/*
 * Copies ping and zan from fetched entries onto records by matching cid to recordId, then stores
 * only records whose state is 0.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.ApiPzData
import com.raldato.plan.data.bean.Record

class SyncRecordPzSuccessHandler(
    private val records: List<Record>
) : (List<ApiPzData>) -> Unit {
    override fun invoke(apiPzDataList: List<ApiPzData>) {
        // Entries with a null cid are skipped; for a duplicate cid the later entry wins.
        val maps = mutableMapOf<String, ApiPzData>()
        apiPzDataList.forEach { item ->
            item.cid?.let {
                maps[it] = item
            }
        }
        // A record with no matching entry gets null for both ping and zan.
        records.forEach { record ->
            record.ping = maps[record.recordId]?.ping
            record.zan = maps[record.recordId]?.zan
        }
        Repository.get().insertRecords(records.filter { it.state == 0 })
    }


}
