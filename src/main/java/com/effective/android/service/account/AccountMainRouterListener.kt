/*
 * Callbacks the account module calls for work it hands back to its host: uploading and picking or
 * cropping images, screens after login, feedback and policy pages, and two config queries.
 * AccountServiceImpl keeps one instance in AccountRepository through setAccountMainRouterListener.
 */
package com.effective.android.service.account

import android.app.Activity
import android.content.Context
import io.reactivex.Flowable

interface AccountMainRouterListener {
    /**
     * 上传图片
     */
    fun uploadImage(imagePath: String): Flowable<String>

    /**
     * 去图片裁剪界面
     */
    fun goImageCorp(activity: Activity, reqCode: Int, json: String?)

    /**
     * 去图片拾取界面
     */
    fun goImagePick(activity: Activity, reqCode: Int, selectLimitSize: Int)

    /**
     * 登录后处理界面
     */
    fun afterLogin(activity: Activity)

    /**
     * 去意见反馈页面
     */
    fun goFeedBack(context: Context)

    /**
     * 去隐私政策界面
     */
    fun goPrivacyPolicy(context: Context)

    /**
     * 去感去用户协议界面
     */
    fun goUserPolicy(context: Context)

    /**
     * 是否为测试环境
     */
    fun getTestEnv(): Boolean

    /**
     * CMS内容版本号
     */
    fun getCmsPublishVersion(): Int

}
