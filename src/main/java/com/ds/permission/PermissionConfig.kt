package com.ds.permission

/**
 * What to ask for, and the text that tells the user why (shown before asking again after a
 * refusal).
 */
class PermissionConfig private constructor(val permissions: Array<String>, val explanation: String?) {

    class Builder {
        private val permissions = LinkedHashSet<String>()
        private var explanation: String? = null

        fun addPermission(permission: String): Builder = apply { permissions.add(permission) }

        fun addPermission(permissions: Array<String>): Builder = apply { this.permissions.addAll(permissions) }

        fun setExplanation(explanation: String?): Builder = apply { this.explanation = explanation }

        fun build(): PermissionConfig = PermissionConfig(permissions.toTypedArray(), explanation)
    }
}
