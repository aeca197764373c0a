/*
 * Collects the app's component SDK handles in one singleton and connects each SDK back to app
 * screens and data through router listeners. `init` must run first: it calls
 * `ComponentManager.init`, stores the account, log and pay SDKs in `lateinit` fields, then
 * registers one listener each on account, pay, dual camera and log. The other SDKs are fetched
 * from `SdkManager` lazily on first access. Through the listeners, SDK code can open app
 * activities, read settings, upload images, post purchase results and read or clear the
 * repository's log records without depending on app classes.
 */
package com.raldato.plan

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.annotation.WorkerThread
import com.raldato.plan.data.Repository
import com.raldato.plan.data.constant.AppConstant
import com.raldato.plan.data.event.PurChaseEvent
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.service.log.LogData
import com.raldato.plan.service.log.LogMainRouterListener
import com.raldato.plan.service.log.LogSdk
import com.raldato.plan.ui.activity.ImageCorpActivity
import com.raldato.plan.ui.activity.ImagePickerActivity
import com.raldato.plan.ui.activity.JoinWexinActivity
import com.raldato.plan.ui.activity.MainActivity
import com.raldato.plan.ui.activity.WebActivity
import com.raldato.plan.utils.CameraUtils
import com.raldato.plan.utils.UploadMediaUtils
import com.effective.android.base.util.AppUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.component.absorbed.CompAbsorbedSdk
import com.effective.android.service.account.AccountMainRouterListener
import com.effective.android.service.account.AccountSdk
import com.effective.android.service.media.MediaMainRouterListener
import com.effective.android.service.media.ServiceDual
import com.effective.android.service.media.ServiceImageloader
import com.effective.android.service.media.ServiceVideoComposer
import com.effective.android.service.net.ServiceNet
import com.effective.android.service.pay.PayMainRouterListener
import com.effective.android.service.pay.ServicePay
import com.effective.android.service.skin.ServiceSkin
import com.mob.pushsdk.MobPush
import com.plugin.component.ComponentManager
import com.plugin.component.SdkManager
import io.reactivex.Flowable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File

object Sdks {

    /**
     * Assigned only in `init`; reading it earlier throws `UninitializedPropertyAccessException`.
     * The `JvmName` renames the getter so it does not clash on the JVM with `getAccount()` below.
     */
    @get:JvmName("accountSdk") lateinit var account: AccountSdk
    lateinit var pay: ServicePay
    lateinit var log: LogSdk

    /**
     * Resolved once on first read with Kotlin's default synchronized `lazy`. The cast throws
     * `ClassCastException` if `SdkManager` returns another type. The `JvmName` avoids a JVM clash
     * with `getImageLoader()`.
     */
    @get:JvmName("imageLoaderSdk") val imageLoader: ServiceImageloader by lazy {
        SdkManager.getSdk(ServiceImageloader::class.java) as ServiceImageloader
    }

    val dualSdk: ServiceDual by lazy {
        SdkManager.getSdk(ServiceDual::class.java) as ServiceDual
    }

    val absorbed: CompAbsorbedSdk by lazy {
        SdkManager.getSdk(CompAbsorbedSdk::class.java) as CompAbsorbedSdk
    }

    val videoComposerSdk: ServiceVideoComposer by lazy {
        SdkManager.getSdk(ServiceVideoComposer::class.java) as ServiceVideoComposer
    }

    val net: ServiceNet by lazy {
        SdkManager.getSdk(ServiceNet::class.java) as ServiceNet
    }

    val skin: ServiceSkin by lazy {
        SdkManager.getSdk(ServiceSkin::class.java) as ServiceSkin
    }

    /**
     * Return the same instances as the properties, so Kotlin callers reading `account` before
     * `init` fail the same way.
     */
    fun getAccount() = account
    fun getImageLoader() = imageLoader

    /**
     * The order matters: components are initialised before any `SdkManager.getSdk` call, and the
     * three `lateinit` fields are set before the listeners that use them are registered.
     */
    fun init(application: Application) {
        ComponentManager.init(application)
        account = SdkManager.getSdk(AccountSdk::class.java) as AccountSdk
        log = SdkManager.getSdk(LogSdk::class.java) as LogSdk
        pay = SdkManager.getSdk(ServicePay::class.java) as ServicePay

        // Routes account SDK requests to app screens and repository calls. `afterLogin` also reads
        // `account` itself.
        account.setAccountMainRouterListener(object : AccountMainRouterListener {
            override fun uploadImage(imagePath: String): Flowable<String> {
                return UploadMediaUtils.uploadImage(imagePath)
            }

            override fun goFeedBack(context: Context) {
                JoinWexinActivity.start(context)
            }

            override fun getTestEnv(): Boolean {
                return AppConstant.isTestEvn
            }

            override fun getCmsPublishVersion(): Int {
                return HomeState.androidExtInfo.versionCode.toInt()
            }

            // The page name is appended directly to the host string with no separator added.
            override fun goUserPolicy(context: Context) {
                WebActivity.start(
                        context,
                        Repository.get().getUrlHost() + "user.html",
                        context.getString(R.string.setting_item_user_service)
                )
            }

            override fun goPrivacyPolicy(context: Context) {
                WebActivity.start(
                        context,
                        AppUtils.getPolicyUrlByAppName(context),
                        context.getString(R.string.setting_item_privacy_policy)
                )
            }

            override fun goImagePick(
                    activity: Activity,
                    reqCode: Int,
                    selectLimitSize: Int
            ) {
                ImagePickerActivity.start(activity, REQUEST_IMG, null, selectLimitSize)
            }

            override fun goImageCorp(activity: Activity, reqCode: Int, json: String?) {
                ImageCorpActivity.start(activity, REQUEST_CORP, json)
            }

            // Runs three independent steps after login: push registration, widget and setting
            // updates, then navigation. The async work keeps running after this activity finishes.
            override fun afterLogin(activity: Activity) {
                // The registration ID arrives in a callback. The server call then runs on the io
                // scheduler, and its result is ignored apart from logging errors.
                MobPush.getRegistrationId { value ->
                    LogUtils.i("Sdks", "RegistrationId: $value")
                    Repository.get().registerPush(value!!)
                            .subscribeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = { it.printStackTrace() },
                                    onNext = {
                                    }
                            )
                }

                // When no user info is present, both `id` and `state` are passed to the widget
                // reset as null.
                val userInfo = account.getUserInfo()
                Repository.get().resetAppWidgetUserInfo(userInfo?.id, userInfo?.state)
                // The start screen asks for a new login when this time is missing or a week old.
                Repository.get().updateSetting(AppConstant.App.LOGIN_UPDATE_TOKEN_TIME, System.currentTimeMillis().toString())
                        .subscribeOn(Schedulers.io()).subscribeBy(onError = { it.printStackTrace() })

                // `FLAG_ACTIVITY_NEW_TASK` lets the start work from any activity passed in.
                // Finishing the login activity afterwards keeps it off the back stack.
                activity.startActivity(Intent(activity, MainActivity::class.java).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                ))
                activity.finish()
                LogUtils.i("Sdks", "afterLogin")
            }
        })

        // 支付的路由监听
        pay.setPayMainRouterListener(object : PayMainRouterListener {
            override fun goFeedback(context: Context) {
                JoinWexinActivity.start(context)
            }

            override fun goVipPolicy(context: Context) {
                WebActivity.start(
                    context,
                    "https://vendor.example/secretvip.html",
                    "会员服务协议"
                )
            }

            // Only broadcasts the outcome as an event; screens that subscribe through
            // `EventbusUtils` decide what to do with it.
            override fun doPurchaseResult(success: Boolean) {
                EventbusUtils.post(PurChaseEvent(success))
            }
        })

        // 双路相机
        dualSdk.setMediaMainRouterListener(object : MediaMainRouterListener {
            // Hands the dual-camera result file to `CameraUtils`, which holds it as the temporary
            // file for later use.
            override fun getFileResult(file: File) {
                CameraUtils.setTempFileForDual(file)
            }
        })

        log.setLogMainRouterListener(object : LogMainRouterListener {
            // `@WorkerThread` is a lint hint: both methods call the repository synchronously, so
            // the log SDK must invoke them off the main thread.
            @WorkerThread
            override fun clearLog() {
                Repository.get().clearLogInfo()
            }

            @WorkerThread
            override fun queryLog(): List<LogData> {
                return Repository.get().queryLogInfo().map {
                    // Each record becomes one line, for example tag `Net` and message `timeout`
                    // give `[Net] timeout`. Status and creation time are copied unchanged.
                    LogData("[${it.tag}] ${it.message}", it.status, it.createTime)
                }
            }
        })
    }

}
