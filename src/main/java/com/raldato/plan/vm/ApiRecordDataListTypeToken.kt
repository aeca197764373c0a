/*
 * Gson type token that captures the generic List<ApiRecordData> type, which plain class literals
 * cannot express, for deserialization.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.bean.ApiRecordData
import com.google.gson.reflect.TypeToken

class ApiRecordDataListTypeToken : TypeToken<List<ApiRecordData>>()
