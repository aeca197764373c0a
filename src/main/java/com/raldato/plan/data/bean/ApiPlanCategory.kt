/*
 * A named group of plan IDs, Serializable, with a Gson type token for reading lists.
 */
package com.raldato.plan.data.bean

import com.google.gson.reflect.TypeToken

import java.io.Serializable

class ApiPlanCategory : Serializable {

    var name: String = ""
    var planIds: List<String>? = null

    companion object {
        /**
         * The anonymous subclass keeps the generic list type for Gson at runtime.
         */
        val LIST_TOKEN = object :TypeToken<List<ApiPlanCategory>>(){}
    }
}
