/*
 * Each call creates a user database on the global context, opens it with the fixed argument
 * "local_uid", and returns it cast to User.
 */
package com.raldato.plan.data

import com.effective.android.base.ContextProvider

internal object LocalUserDbProvider : () -> Databases.UserDataBase.User {
    override fun invoke(): Databases.UserDataBase.User {
        val dataBase = Databases.UserDataBase(ContextProvider.globalContext)
        dataBase.open("local_uid")
        return dataBase.database as Databases.UserDataBase.User
    }
}
