/*
 * Wraps the plan category list read from the JSON key categories; the list may be null.
 */
package com.raldato.plan.data.bean

import com.google.gson.annotations.SerializedName

class ApiCategories (
    @SerializedName("categories")
    var categories: List<ApiPlanCategory>?
)
