/*
 * Returns a new LayoutInflater for the stored context on each call.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.LayoutInflater

internal class HeadwearInflater(private val context: Context) : () -> LayoutInflater {
    override fun invoke(): LayoutInflater {
        return LayoutInflater.from(context)
    }
}
