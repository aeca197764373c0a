/*
 * Lifecycle contract that lets a component attach to the Application and later detach.
 */
package com.plugin.component

import android.app.Application

interface IComponent {

    fun attachComponent(application: Application)

    fun detachComponent()
}
