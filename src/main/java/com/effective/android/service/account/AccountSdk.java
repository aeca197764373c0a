/*
 * Declares the account operations other modules reach through AccountService: login state,
 * identity values, WeChat registration and sharing, WeChat payment, and vip status. Login state
 * comes in two forms. Flowables answer once, and MutableLiveData holders can be observed for
 * changes; one holder is for the local state and one for the network check. Payment results go to
 * WxPayCallback objects, which callers register before sendWxPay and unregister when done.
 */
package com.effective.android.service.account;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

/**
 * Description:账号服务支持
 * A Java interface, so callers may read its getters as properties (uid, userInfo, isVip...).
 */
public interface AccountSdk {
    /**
     * 去登录
     */
    void login(@NonNull Context context);

    /**
     * 是否登录
     */
    boolean isLogin();

    /**
     * 检测登录状态
     */
    @NonNull
    Disposable checkLoginState();

    /**
     * 获取登录状态（本地）
     */
    @NonNull
    Flowable<Boolean> checkDbLogin();

    /**
     * 监听登录状态
     */
    @NonNull
    MutableLiveData<Boolean> getLoginLd();

    /**
     * 监听登录状态(网络请求)
     */
    @NonNull
    MutableLiveData<Boolean> getCheckLoginLd();

    /**
     * 获取device_id
     */
    @NonNull
    String getDeviceId();

    /**
     * 获取用户id
     */
    @NonNull
    String getUid();

    /**
     * 获取登录凭证
     */
    @NonNull
    String getToken();

    /**
     * 获取用户信息
     */
    @Nullable
    UserInfoEntity getUserInfo();

    /**
     * 注册微信
     */
    void registerWx(@NonNull Context context);

    /**
     * 反注册微信
     */
    void unRegisterWx(@NonNull Context context);

    /**
     * 发送分享消息给好友
     */
    void sendWxSessionApp(boolean isMoment);

    /**
     * 发送分享消息给好友
     */
    void sendWxSessionGroup(@NonNull String groupId, @NonNull String userId, @NonNull String nickname, @NonNull String groupName, @NonNull byte[] groupIcon);

    /**
     * 发送分享消息朋友圈
     */
    void sendWxSessionMoment(@NonNull Bitmap bitmap, @Nullable String imgPath);

    /**
     * Only the description may be null; planIcon takes a byte array, such as the PNG bytes from
     * AccountUtil.bmpToByteArray.
     */
    void sendWxSessionPlanDetail(@NonNull String url, @NonNull String title, @Nullable String description, @NonNull byte[] planIcon);

    /**
     * isMoment picks between the moment and the friend target, as the flag in sendWxSessionApp
     * does.
     */
    void sendWxSessionPlanInvite(@NonNull String url, @NonNull String nickname, @NonNull String planName, @NonNull byte[] planIcon, boolean isMoment);

    /**
     * 切换到个人信息界面
     */
    void goUserInfo(@NonNull Fragment fragment);

    /**
     * 设置主模块的路由监听器
     */
    void setAccountMainRouterListener(@NonNull AccountMainRouterListener accountMainRouterListener);

    /**
     * 设置支付反馈监听器
     */
    void registerPayCallback(@NonNull WxPayCallback callback);

    /**
     * 移除支付反馈监听器
     */
    void unregisterPayCallback(@NonNull WxPayCallback callback);

    /**
     * 发起微信支付
     */
    boolean sendWxPay(
            @NonNull String partnerId,
            @NonNull String prepayId,
            @NonNull String nonceStr,
            @NonNull String timeStamp,
            @NonNull String sign
    );

    /**
     * 登出
     */
    @NonNull
    Flowable<Boolean> logout();

    /**
     * 获取vip过期日期
     */
    long getVipDate();

    /**
     * 是否是vip
     */
    boolean isVip();

    /**
     * 更新vip信息
     */
    void updateVipInfo(int vip, long vipDate);

    /**
     * Queried on its own; the interface states no link to isLogin.
     */
    boolean isVisitor();
}
