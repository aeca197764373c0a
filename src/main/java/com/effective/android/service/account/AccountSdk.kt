package com.effective.android.service.account

import android.content.Context
import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

/**
 * Description:账号服务支持
 */
interface AccountSdk {
    /**
     * 去登录
     */
    fun login(context: Context)

    /**
     * 是否登录
     */
    fun isLogin(): Boolean

    /**
     * 检测登录状态
     */
    fun checkLoginState(): Disposable

    /**
     * 获取登录状态（本地）
     */
    fun checkDbLogin(): Flowable<Boolean>

    /**
     * 监听登录状态
     */
    val loginLd: MutableLiveData<Boolean>

    /**
     * 监听登录状态(网络请求)
     */
    val checkLoginLd: MutableLiveData<Boolean>

    /**
     * 获取device_id
     */
    fun getDeviceId(): String

    /**
     * 获取用户id
     */
    fun getUid(): String

    /**
     * 获取登录凭证
     */
    fun getToken(): String

    /**
     * 获取用户信息
     */
    fun getUserInfo(): UserInfoEntity?

    /**
     * 注册微信
     */
    fun registerWx(context: Context)

    /**
     * 反注册微信
     */
    fun unRegisterWx(context: Context)

    /**
     * 发送分享消息给好友
     */
    fun sendWxSessionApp(isMoment: Boolean)

    /**
     * 发送分享消息给好友
     */
    fun sendWxSessionGroup(groupId: String, userId: String, nickname: String, groupName: String, groupIcon: ByteArray)

    /**
     * 发送分享消息朋友圈
     */
    fun sendWxSessionMoment(bitmap: Bitmap, imgPath: String?)
    /**
     * Shares a web page to a chat. The implementation uses a default text when the description is
     * null.
     */
    fun sendWxSessionPlanDetail(url: String, title: String, description: String?, planIcon: ByteArray)
    /**
     * Shares a plan invite web page. isMoment sends it to the timeline, otherwise to a chat.
     */
    fun sendWxSessionPlanInvite(url: String, nickname: String, planName: String, planIcon: ByteArray, isMoment: Boolean)

    /**
     * 切换到个人信息界面
     */
    fun goUserInfo(fragment: Fragment)

    /**
     * 设置主模块的路由监听器
     */
    fun setAccountMainRouterListener(accountMainRouterListener: AccountMainRouterListener)

    /**
     * 设置支付反馈监听器
     */
    fun registerPayCallback(callback: WxPayCallback)

    /**
     * 移除支付反馈监听器
     */
    fun unregisterPayCallback(callback: WxPayCallback)

    /**
     * 发起微信支付
     */
    fun sendWxPay(
            partnerId: String,
            prepayId: String,
            nonceStr: String,
            timeStamp: String,
            sign: String
    ): Boolean

    /**
     * 登出
     */
    fun logout(): Flowable<Boolean>

    /**
     * 获取vip过期日期
     */
    fun getVipDate(): Long

    /**
     * 是否是vip
     */
    fun isVip(): Boolean

    /**
     * 更新vip信息
     */
    fun updateVipInfo(vip: Int, vipDate: Long)

    /**
     * The implementation treats a uid of "0" as a visitor. No stored user gives an empty uid, so
     * the result is false, not true.
     */
    fun isVisitor(): Boolean
}
