/*
 * Pairs a user with a count that defaults to zero.
 */
package com.raldato.plan.data.bean

class UserAchieve(
    var user: UserInfo,
    var count : Int = 0
)
