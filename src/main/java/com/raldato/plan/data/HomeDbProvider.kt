/*
 * Each call creates and opens a new home database on the global context and returns its database
 * cast to Home.
 */
package com.raldato.plan.data

import com.effective.android.base.ContextProvider

internal object HomeDbProvider : () -> Databases.HomeDataBase.Home {
    override fun invoke(): Databases.HomeDataBase.Home {
        val dataBase = Databases.HomeDataBase(ContextProvider.globalContext)
        dataBase.open()
        return dataBase.database as Databases.HomeDataBase.Home
    }
}
