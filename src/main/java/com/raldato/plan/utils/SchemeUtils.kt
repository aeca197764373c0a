package com.raldato.plan.utils

import android.text.TextUtils

import com.raldato.plan.Sdks

object SchemeUtils {

    /**
     * This scheme name comes before "://" in every link built here.
     */
    const val agreement = "bakiraplan"
    const val key_action: String = "action"
    const val value_action_add_plan: String = "addPlan"
    const val value_action_plan_detail: String = "planDetail"
    const val value_action_invitation: String = "invitation"// from facebook link
    const val value_action_invite_form_mob_link: String = "invite_form_mob_link"//from moblink

    const val key_planId: String = "planId"
    const val key_groupId: String = "groupId"
    const val key_userId: String = "userId"
    const val key_superviseFlag: String = "superviseFlag"

    //bakiraplan://?action=invitation&planId=2345&userId=1234
    fun makeInviteSchemeFormFbLink(planId: String, userId: String): String {
        return "$agreement://?action=${value_action_invitation}&${key_planId}=${planId}&${key_userId}=${userId}"
    }

    //bakiraplan://?action=invitation&groupId=2345&userId=1234
    fun makeInviteGroupSchemeFormFbLink(groupId: String, userId: String): String {
        return "$agreement://?action=${value_action_invitation}&${key_groupId}=${groupId}&${key_userId}=${userId}"
    }

    //bakiraplan://?action=invite_form_mob_link&planId=2345&userId=1234
    fun makeInviteSchemeFormMokLink(planId: String, userId: String): String {
        return "$agreement://?action=${value_action_invite_form_mob_link}&${key_planId}=${planId}&${key_userId}=${userId}"
    }

    //bakiraplan://?action=invite_form_mob_link&groupId=2345&userId=1234
    fun makeInviteGroupSchemeFormMokLink(groupId: String, userId: String): String {
        return "$agreement://?action=${value_action_invite_form_mob_link}&${key_groupId}=${groupId}&${key_userId}=${userId}"
    }

    fun makeAddPlanPageScheme(): String {
        return "$agreement://?action=$value_action_add_plan"
    }

    //bakiraplan://?action=planDetail&planId=2345
    fun makePlanDetailPageScheme(planId: String): String {
        return "$agreement://?action=$value_action_plan_detail&$key_planId=${planId}"
    }

    fun getParameter(url: String): Map<String, String> {
        var parameter: MutableMap<String, String> = HashMap()
        try {
            if (url.indexOf('?') != -1) {
                val contents = url.substring(url.indexOf('?') + 1)
                val keyValues =
                    contents.split("&")
                keyValues.forEach { parameterLine ->
                    if (parameterLine.indexOf("=") == -1) return@forEach
                    val key = parameterLine.substring(0, parameterLine.indexOf("="))
                    val value = parameterLine.substring(parameterLine.indexOf("=") + 1)
                    parameter[key] = value
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return parameter;
    }

    fun toPlanDetailPage(url: String?, action: (String) -> Unit) {
        if (url == null) {
            return
        }
        val parameter = getParameter(url)
        // A planId that is present but empty, as in "planId=", still reaches the action.
        if (TextUtils.equals(parameter.get(key_action), value_action_plan_detail)) {
            parameter[key_planId]?.let { planId ->
                action(planId)
            }
        }
    }

    fun toAddPlanPage(url: String?, action: () -> Unit) {
        if (url == null) {
            return
        }
        val parameter = getParameter(url)
        if (TextUtils.equals(parameter.get(key_action), value_action_add_plan)) {
            action()
        }
    }

    /**
     * 参加一个计划或者群组
     * @param action
     */
    fun toInvitation(url: String?, action: (targetId: String, uid: String, flag: Int) -> Unit) {
        if (url == null) {
            return
        }
        val parameter = getParameter(url)
        if (TextUtils.equals(parameter.get(key_action), value_action_invitation)) {
            val planId = parameter[key_planId]
            val uid = parameter[key_userId]
            val groupId = parameter[key_groupId]
            val superviseFlagStr = parameter[key_superviseFlag] //1 ：规制 0：个人
            // 计划 0    群组 1   规制 2
            if (!planId.isNullOrEmpty() && !uid.isNullOrEmpty()) {
                if (uid != Sdks.account.uid) {
                    val superviseFlag =
                        if (superviseFlagStr == "1") 2 else 0
                    action(planId, uid, superviseFlag)
                }
            } else if (!groupId.isNullOrEmpty() && !uid.isNullOrEmpty()) {
                if (uid != Sdks.account.uid) {
                    action(groupId, uid, 1)
                }
            }

        }
    }

    /**
     * 参加一个计划或者群组
     * @param action
     */
    fun toInvitationMobLink(
        url: String?,
        action: (targetId: String, uid: String, flag: Int) -> Unit
    ) {
        if (url == null) {
            return
        }
        val parameter = getParameter(url)
        // Applies the same rules as toInvitation, but accepts only the invite_form_mob_link action
        // value.
        if (TextUtils.equals(parameter.get(key_action), value_action_invite_form_mob_link)) {
            val planId = parameter[key_planId]
            val uid = parameter[key_userId]
            val groupId = parameter[key_groupId]
            val superviseFlagStr = parameter[key_superviseFlag] //1 ：规制 0：个人
            if (!planId.isNullOrEmpty() && !uid.isNullOrEmpty()) {
                if (uid != Sdks.account.uid) {
                    val superviseFlag =
                        if (superviseFlagStr == "1") 2 else 0
                    action(planId, uid, superviseFlag)
                }
            } else if (!groupId.isNullOrEmpty() && !uid.isNullOrEmpty()) {
                if (uid != Sdks.account.uid) {
                    action(groupId, uid, 1)
                }
            }

        }
    }

}
