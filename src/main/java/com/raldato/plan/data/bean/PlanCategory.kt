/*
 * A plan category given by id and name, with a flag for the default one. The companion holds a
 * Gson list token, the placeholder ADD_CATEGORY with id -1 and an empty name, and DEFAULT_ID 0.
 */
package com.raldato.plan.data.bean

import com.google.gson.reflect.TypeToken

class PlanCategory(var id: Int, var name: String) {

    companion object {
        val LIST_TOKEN: TypeToken<List<PlanCategory>> =
                object : TypeToken<List<PlanCategory>>() {}

        val ADD_CATEGORY = PlanCategory(-1, "")

        const val DEFAULT_ID = 0
    }

    /**
     * Java callers see getDefault and setDefault instead of accessors built from default_.
     */
    @get:JvmName("getDefault")
    @set:JvmName("setDefault")
    var default_ = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A subclass instance never equals a PlanCategory, because the runtime classes must match
        // exactly.
        if (javaClass != other?.javaClass) {
            return false
        }
        other as PlanCategory
        if (id != other.id) return false
        if (name != other.name) return false
        if (default_ != other.default_) return false
        return true
    }

    /**
     * Uses the same three fields as equals, so equal categories always have the same hash.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + default_.hashCode()
        return result
    }
}
