/*
 * Refreshes the signed-in user's profile and starts CloudUploadService for VIP users.
 * checkUserInfoIfNeed fetches the user by uid off the main thread, stores the result through
 * Repository, updates the account's VIP fields, and then posts the user to the private LiveData
 * that vipUserInfo exposes read-only. vipStartCloudUpload starts the service from the cached
 * account state, with no network call.
 */
package com.raldato.plan.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.event.KickLoginEvent
import com.raldato.plan.ui.CloudUploadService
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.LogUtils

object VipUtils {

    private val _userInfo = MutableLiveData<UserInfo>()

    @SuppressLint("CheckResult")
    fun checkUserInfoIfNeed(context: Context?) {
        Repository.get()
            .getUser(Sdks.getAccount().getUid())
            .compose(RxSchedulers.flowableIoToMain())
            .doOnNext { userInfo ->
                Repository.get().insertUser(userInfo)
                Sdks.getAccount().updateVipInfo(userInfo.vip, userInfo.vipdate)
            }
            .subscribe({ userInfo ->
                _userInfo.postValue(userInfo)
                if (userInfo.isVip()) {
                    val intent = Intent(context, CloudUploadService::class.java)
                    context?.startService(intent)
                }
            }, { throwable ->
                if (throwable.message == "kick login(errorCode=101)") {
                    EventbusUtils.post(KickLoginEvent())
                } else {
                    throwable.printStackTrace()
                }
                LogUtils.d(
                    "MoreFragment",
                    "checkUserInfoIfNeed: 获取我的个人信息 message=" + throwable.message
                )
            })

    }


    /**
     * 已开通VIP时启动云端上传服务
     */
    fun vipStartCloudUpload(context: Context?) {
        if (Sdks.getAccount().isVip) {
            val intent = Intent(context, CloudUploadService::class.java)
            context?.startService(intent)
        }
    }

    /**
     * 我的个人信息
     */
    fun vipUserInfo(): LiveData<UserInfo> {
        return _userInfo
    }
}
