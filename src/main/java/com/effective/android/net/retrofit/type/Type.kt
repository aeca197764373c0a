/*
 * Runtime-visible parameter annotation whose companion holds the integer codes GSON 0, BYTE 1 and
 * STRING 2.
 */
package com.effective.android.net.retrofit.type

import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Type {
    companion object {
        val GSON: Int = 0

        val BYTE: Int = 1

        val STRING: Int = 2
    }
}
