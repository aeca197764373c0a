/*
 * Declares an empty singleton object that has no members.
 */
package com.raldato.plan.utils

object OperateUtils
