/*
 * A Serializable pair of an optional name and bot ID, both null by default.
 */
package com.raldato.plan.data.bean

import java.io.Serializable

class CharacterInfo(var name:String? = null,
                    var botId:String? = null) : Serializable
