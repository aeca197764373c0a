/*
 * Each invocation builds a new app-widget database wrapper on the global context, opens it, and
 * returns its database cast to the Room type.
 */
package com.raldato.plan.data

import com.effective.android.base.ContextProvider

internal object AppWidgetDbProvider : () -> Databases.AppWidgetDataBase.AppWidgetRoom {
    override fun invoke(): Databases.AppWidgetDataBase.AppWidgetRoom {
        val dataBase = Databases.AppWidgetDataBase(ContextProvider.globalContext)
        dataBase.open()
        return dataBase.database as Databases.AppWidgetDataBase.AppWidgetRoom
    }
}
