/*
 * Implements AccountSdk mostly as a thin facade: nearly every query, login-state and pay call
 * forwards to the AccountRepository singleton from AccountRepository.get(). The remaining methods
 * start login or user-info activities, or build WeChat share requests. Each share method follows
 * the same order. It checks that WeChat is installed, and if not it shows a toast and returns. It
 * then wraps a webpage or image in a WXMediaMessage, sets title, description and thumbnail bytes,
 * and sends a SendMessageToWX.Req through the repository's wApi. Pay callbacks live in the
 * repository's list; this class only keeps that list free of duplicates.
 */
package com.effective.android.service.account

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.service.account.data.AccountRepository
import com.effective.android.service.account.util.AccountUtil
import com.effective.android.service.account.util.Constant
import com.effective.android.service.account.view.FbLoginActivity
import com.effective.android.service.account.view.UserInfoActivity
import com.effective.android.service.account.view.WxLoginActivity
import com.plugin.component.anno.AutoInjectImpl
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

@AutoInjectImpl(sdk = AccountSdk::class)
class AccountServiceImpl : AccountSdk {

    companion object {
        const val TAG = "AccountServiceImpl"
    }

    /**
     * The build flag picks the login screen: non-overseas builds open WxLoginActivity, overseas
     * builds open FbLoginActivity.
     */
    override fun login(context: Context) {
        if (!BuildConfigHelper.isOverSea()) {
            context.startActivity(Intent(context, WxLoginActivity::class.java))
        } else {
            context.startActivity(Intent(context, FbLoginActivity::class.java))
        }
    }

    override fun isLogin(): Boolean {
        return AccountRepository.get().isLogin()
    }

    override fun checkLoginState(): Disposable {
        return AccountRepository.get().checkLoginState()
    }

    override fun checkDbLogin(): Flowable<Boolean> {
        return AccountRepository.get().checkDbLogin()
    }

    /**
     * Returns the repository's own LiveData instance, so every observer watches and can post to
     * the same object.
     */
    override fun getLoginLd(): MutableLiveData<Boolean> = AccountRepository.get().loginLd

    override fun getCheckLoginLd(): MutableLiveData<Boolean> = AccountRepository.get().checkLoginLd

    override fun getDeviceId(): String {
        return AccountRepository.get().deviceId
    }

    /**
     * With no stored user info this returns "", not null; isVisitor compares against "0", so a
     * missing user does not count as a visitor.
     */
    override fun getUid(): String {
        return AccountRepository.get().getUserInfo()?.id ?: ""
    }

    /**
     * A null token from the repository is returned as "".
     */
    override fun getToken(): String {
        return AccountRepository.get().getToken() ?: ""
    }

    override fun getUserInfo(): UserInfoEntity? {
        return AccountRepository.get().getUserInfo()
    }

    override fun registerWx(context: Context) {
        AccountRepository.get().registerWx(context)
    }

    override fun unRegisterWx(context: Context) {
        AccountRepository.get().unRegisterWx(context)
    }

    /**
     * Shares the app download page: isMoment picks the timeline or a chat session, and the
     * nickname, if any, goes into the title.
     */
    override fun sendWxSessionApp(isMoment: Boolean) {
        if (!AccountRepository.get().wApi.isWXAppInstalled()) {
            ToastUtils.show(ContextProvider.getGlobalContext(), "未安装微信")
            return
        }
        val webpage = WXWebpageObject().apply {
            webpageUrl = "https://share.example/app.jsp"
        }

        val msg = WXMediaMessage(webpage)
        val shareNickName = getUserInfo()?.nickname ?: ""
        // Title from two flags: isMoment with empty nickname gives the long generic tagline title;
        // isMoment false with nickname "X" gives "X邀请你加入【小计划】"; isMoment false with empty nickname
        // gives just "小计划".
        msg.title = when {
            isMoment && TextUtils.isEmpty(shareNickName) -> "小计划-为个人和团队打造的自律神器，一起变得更好"
            isMoment -> "${shareNickName}邀请你加入【小计划】-为个人和团队打造的自律神器，一起变得更好"
            TextUtils.isEmpty(shareNickName) -> "小计划"
            else -> "${shareNickName}邀请你加入【小计划】"
        }
        msg.description = "为个人和团队打造的自律神器，一起变得更好"
        // Thumbnail path: decode the app icon, scale it to 150x150, recycle the decoded source,
        // then turn the scaled copy into bytes for thumbData.
        val bmp = BitmapFactory.decodeResource(ContextProvider.getGlobalContext().resources, R.drawable.account_app_icon)
        val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
        bmp.recycle()
        msg.thumbData = AccountUtil.bmpToByteArray(thumbBmp, true)
        val req = SendMessageToWX.Req()
        // The transaction id is the current time in milliseconds as text, so requests made in
        // different milliseconds carry different ids.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = when {
            isMoment -> SendMessageToWX.Req.WXSceneTimeline
            else -> SendMessageToWX.Req.WXSceneSession
        }
        AccountRepository.get().wApi.sendReq(req)
    }

    /**
     * Group invite: groupId and userId go into the link as query parameters. The caller supplies
     * the thumbnail bytes, and the request always goes to a chat session.
     */
    override fun sendWxSessionGroup(groupId: String, userId: String, nickname: String, groupName: String, groupIcon: ByteArray) {
        if (!AccountRepository.get().wApi.isWXAppInstalled()) {
            ToastUtils.show(ContextProvider.getGlobalContext(), "未安装微信")
            return
        }
        val url = "https://share.example/app.jsp?action=invitation&groupId=$groupId&userId=$userId"
        val webpage = WXWebpageObject().apply {
            webpageUrl = url
        }

        val msg = WXMediaMessage(webpage)
        msg.title = "${nickname}邀请你加入团队【$groupName】"
        msg.description = "为个人和团队打造的自律神器，一起变得更好"
        msg.thumbData = groupIcon
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        AccountRepository.get().wApi.sendReq(req)
    }

    /**
     * Shares the given bitmap itself as the image, with fixed titles and the app icon as
     * thumbnail, always to the timeline.
     */
    override fun sendWxSessionMoment(bitmap: Bitmap, imgPath: String?) {
        if (!AccountRepository.get().wApi.isWXAppInstalled()) {
            ToastUtils.show(ContextProvider.getGlobalContext(), "未安装微信")
            return
        }

        val imageObject = WXImageObject(bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObject
        msg.description = "小计划"
        msg.title = "小计划"
        val bmp = BitmapFactory.decodeResource(ContextProvider.getGlobalContext().resources, R.drawable.account_app_icon)
        val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
        bmp.recycle()
        msg.thumbData = AccountUtil.bmpToByteArray(thumbBmp, true)

        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        AccountRepository.get().wApi.sendReq(req)
    }

    /**
     * Plan detail share to a chat session; a null descrip falls back to the default tagline.
     */
    override fun sendWxSessionPlanDetail(url: String, title: String, descrip: String?, planIcon: ByteArray) {
        if (!AccountRepository.get().wApi.isWXAppInstalled()) {
            ToastUtils.show(ContextProvider.getGlobalContext(), "未安装微信")
            return
        }
        val webpage = WXWebpageObject().apply {
            webpageUrl = url
        }

        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = descrip ?: "为个人和团队打造的自律神器，一起变得更好"
        msg.thumbData = planIcon
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        AccountRepository.get().wApi.sendReq(req)
    }

    /**
     * Plan invite: the title joins nickname and planName, and isMoment selects timeline or session
     * as in sendWxSessionApp.
     */
    override fun sendWxSessionPlanInvite(url: String, nickname: String, planName: String, planIcon: ByteArray, isMoment: Boolean) {
        if (!AccountRepository.get().wApi.isWXAppInstalled()) {
            ToastUtils.show(ContextProvider.getGlobalContext(), "未安装微信")
            return
        }
        val webpage = WXWebpageObject().apply {
            webpageUrl = url
        }

        val msg = WXMediaMessage(webpage)
        msg.title = "${nickname}邀请你加入计划【$planName】"
        msg.description = "为个人和团队打造的自律神器，一起变得更好"
        msg.thumbData = planIcon
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = when {
            isMoment -> SendMessageToWX.Req.WXSceneTimeline
            else -> SendMessageToWX.Req.WXSceneSession
        }
        AccountRepository.get().wApi.sendReq(req)
    }

    /**
     * Started for a result with REQUEST_USER_INFO, so the result is delivered to this fragment's
     * onActivityResult.
     */
    override fun goUserInfo(fragment: Fragment) {
        fragment.startActivityForResult(Intent(fragment.context, UserInfoActivity::class.java), Constant.REQUEST_USER_INFO)
    }

    /**
     * The repository holds one listener; a later call replaces the earlier one.
     */
    override fun setAccountMainRouterListener(accountMainRouterListener: AccountMainRouterListener) {
        AccountRepository.get().accountMainRouterListener = accountMainRouterListener
    }

    /**
     * The contains check means registering the same callback twice leaves one entry in
     * wxPayCallbacks.
     */
    override fun registerPayCallback(callback: WxPayCallback) {
        if (!AccountRepository.get().wxPayCallbacks.contains(callback)) {
            AccountRepository.get().wxPayCallbacks.add(callback)
        }
    }

    /**
     * Removing a callback that was never registered is a no-op.
     */
    override fun unregisterPayCallback(callback: WxPayCallback) {
        if (AccountRepository.get().wxPayCallbacks.contains(callback)) {
            AccountRepository.get().wxPayCallbacks.remove(callback)
        }
    }


    /**
     * Builds nothing here; the repository forms and sends the pay request, and its Boolean is
     * returned unchanged.
     */
    override fun sendWxPay(
            partnerId: String,
            prepayId: String,
            nonceStr: String,
            timeStamp: String,
            sign: String
    ): Boolean {
        return AccountRepository.get()
                .sendWxPay(partnerId, prepayId, nonceStr, timeStamp, sign)
    }

    override fun logout(): Flowable<Boolean> {
        return AccountRepository.get().logout()
    }

    /**
     * Forwards to the repository; the Long is whatever value it stores as the vip date.
     */
    override fun getVipDate(): Long {
        return AccountRepository.get().getVipDate()
    }

    override fun isVip(): Boolean {
        return AccountRepository.get().isVip()
    }

    /**
     * Writes both vip fields through the repository, so the next isVip and getVipDate calls
     * reflect them.
     */
    override fun updateVipInfo(vip: Int, vipDate: Long) {
        AccountRepository.get().updateVipInfo(vip, vipDate)
    }

    /**
     * A visitor is recognised only by the uid "0"; an empty uid, meaning no user info, returns
     * false.
     */
    override fun isVisitor(): Boolean {
        return getUid() == "0"
    }


}
