/*
 * Boolean callback that ignores its argument and does nothing.
 */
package com.raldato.plan.vm

private object EmptyBooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
