/*
 * Launches pages of a WeChat mini program from the app, plus one web-page fallback. Each goTo
 * method builds a WXLaunchMiniProgram request with fixed app and mini-program ids, a page path
 * carrying query parameters and type 0, then hands it to a newly created WXAPI. escapeQueryValue
 * is applied only to caller-supplied plan names and group-chat values. goToSquare falls back to
 * goDouban if any step throws, and goDouban falls back to the in-app WebActivity. No state is kept
 * between calls.
 */
package com.raldato.plan.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.raldato.plan.ui.activity.WebActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WechatUtils {
    // Escapes only the characters that would end a query value or start another parameter; all
    // other text, such as Chinese, is sent as before.
    private fun escapeQueryValue(value: String) =
        value.replace("&", "%26").replace("=", "%3D")

    // miniprogramType: 0 表示正式版
    fun goToClock(
        context: Context,
        planId: String,
        planName: String,
        uid: String,
        deviceId: String,
        token: String
    ) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID"
        // In the plan name '&' and '=' are escaped; other values are inserted unencoded, so a value
        // containing '&' or '=' would split into extra query parameters.
        req.path =
            "/pages/post/index?planId=$planId&planName=${escapeQueryValue(planName)}&uid=$uid&deviceId=$deviceId&token=$token"
        req.miniprogramType = 0
        api.sendReq(req)
    }

    fun goToSquare(context: Context) {
        try {
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
            val req = WXLaunchMiniProgram.Req()
            req.userName = "YOUR_MINI_PROGRAM_ID"
            req.path = "pages/square/index"
            req.miniprogramType = 0
            api.sendReq(req)
        } catch (e: Exception) {
            // Any exception while building or sending the square request is answered by opening
            // the web page instead.
            goDouban(context)
        }
    }

    fun goToSupervise(context: Context, id: String? = "mDuu0brQIhhGGfWUiZvlCA") {
        // The default id is used only when the argument is omitted; an explicit null skips the
        // launch entirely.
        if (null == id) return
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID"
        // The id goes into the url value unescaped. The page therefore sees url and title as
        // separate parameters only while the id holds no '&' or '='.
        req.path = "pages/webview/index?url=https://mp.weixin.qq.com/s/$id&title=专属监督师"
        req.miniprogramType = 0
        api.sendReq(req)
    }

    fun goToGroupChat(context: Context, title: String, notice: String, url: String) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID"
        // All three values are escaped, so a url such as "a&b" arrives as "a%26b" and stays one
        // parameter.
        req.path = "pages/group/index?url=${escapeQueryValue(url)}&title=${escapeQueryValue(title)}&notice=${escapeQueryValue(notice)}"
        req.miniprogramType = 0
        api.sendReq(req)
    }

    fun goDouban(context: Context) {
        try {
            val uri = Uri.parse("https://m.douban.com/group/695160/")
            // Throws when no app handles ACTION_VIEW, or when the context cannot start an activity
            // this way. Either case is caught and the same page is shown inside the app.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            WebActivity.start(context, "https://m.douban.com/group/695160/")
        }
    }

    fun goToOfficalAccount(context: Context) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID"
        req.path =
            "pages/webview/index?url=https://mp.weixin.qq.com/s/_N6sTDWu6dxvT37GJGv2vw&title=关注公众号"
        req.miniprogramType = 0
        api.sendReq(req)
    }
}
