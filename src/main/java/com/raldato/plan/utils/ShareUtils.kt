/*
 * Builds and sends invitations and share posters for plans and groups. Each invite method reads
 * the current account's uid and nickname. When BuildConfigHelper.isOverSea() is true it opens a
 * Facebook share; otherwise it loads a thumbnail on an IO thread, turns it into bytes and passes
 * them to a WeChat send call on the main thread. Rx work is added to the caller's
 * CompositeDisposable, so a null disposable means those chains are never built. sharePlanMoment
 * inflates a poster layout, waits for Glide to deliver the share image, then renders the view, a
 * stroke and an optional QR code into one bitmap.
 */
package com.raldato.plan.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.raldato.facebook.ShareManager
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.event.KickLoginEvent
import com.raldato.plan.data.state.HomeState
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.FileUtils
import com.effective.android.base.util.LogUtils
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Callable

object ShareUtils {

    /**
     * Values for PlanInfo.type; invitePlan compares against TYPE_INVITE_NORMAL to decide whether
     * the plan must be retyped and uploaded before inviting.
     */
    const val TYPE_INVITE_NORMAL = 0
    const val TYPE_INVITE_GROUP = 1
    const val TYPE_INVITE_FIND_SUPERVISE = 2

    /**
     * Compresses the bitmap to PNG bytes in memory. With needRecycle true the bitmap is recycled
     * after compression, so the caller must not touch it again; every caller here passes false.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 80, output)
        if (needRecycle) {
            bmp.recycle()
        }
        // The bytes are copied out before close, so a failure while closing only prints a trace
        // and the result is still returned.
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun inviteGroup(context: Context?, groupInfo: GroupInfo?, compositeDisposable: CompositeDisposable?) {
        // Missing context, group or group id ends the call silently, with no toast and no
        // callback.
        if (groupInfo == null || groupInfo.gid == null || context == null) {
            return
        }
        val uid = Sdks.account.uid
        val nickname = Sdks.account.getUserInfo()?.nickname ?: ""
        // Group name falls back to the app name when the group has no title.
        var groupName = groupInfo.title ?: ContextProvider.getGlobalApplication().getString(R.string.app_name)
        if (BuildConfigHelper.isOverSea()) {
            // The overseas path runs at once on the calling thread and needs an Activity context,
            // or sendFbGroupInvite does nothing.
            sendFbGroupInvite(context, groupInfo.gid!!, uid, nickname, groupName)
        } else {
            // Fixed default thumbnail used when the group has no icon.
            val icon = groupInfo.icon ?: "http://ok.166.net/reunionpub/999_20220411_180179264a6447857.png"
            // Glide's submit(100, 100).get() blocks, so it runs inside a Callable on IO and the
            // bytes arrive on the main thread; a load failure only prints a trace and no invite is
            // sent.
            compositeDisposable?.add(
                RxCreator.createFlowable(Callable { Glide.with(context).asBitmap().load(icon).submit(100, 100).get() })
                    .map { bmpToByteArray(it, false) }
                    .compose(RxSchedulers.flowableIoToMain())
                    .subscribe({
                        if (it != null) {
                            Sdks.account.sendWxSessionGroup(groupInfo.gid!!, uid, nickname, groupName, it)
                        }
                    }, {
                        it.printStackTrace()
                    })
            )
        }
    }

    fun inviteGroupInPlan(context: Context?, groupId: String?, compositeDisposable: CompositeDisposable?) {
        // Unlike inviteGroup, a null disposable returns early here, because both the overseas and
        // the WeChat branches run inside the subscription.
        if (groupId == null || context == null || compositeDisposable == null) {
            return
        }
        // The group is fetched by id so the title and icon come from the repository; even the
        // Facebook path waits for the 100x100 icon download to finish.
        compositeDisposable.add(
            Repository.get().loadGroupById(groupId)
                .map {
                    val icon = it.icon ?: "http://ok.166.net/reunionpub/999_20220411_180179264a6447857.png"
                    val bitmap = Glide.with(context).asBitmap().load(icon).submit(100, 100).get()
                    Pair(bmpToByteArray(bitmap, false),it.title ?: ContextProvider.getGlobalApplication().getString(R.string.app_name))
                }
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    // An empty byte pair skips the send without error.
                    if (it == null || it.first == null) {
                        return@subscribe
                    }
                    val uid = Sdks.account.uid
                    val nickname = Sdks.account.getUserInfo()?.nickname ?: ""
                    if (BuildConfigHelper.isOverSea()) {
                        sendFbGroupInvite(context, groupId, uid, nickname, it.second)
                    } else {
                        Sdks.account.sendWxSessionGroup(groupId, uid, nickname, it.second, it.first!!)
                    }
                }, {
                    it.printStackTrace()
                })
        )
    }

    fun invitePlan(context: Context?, planInfo: PlanInfo?, compositeDisposable: CompositeDisposable?) {
        if (planInfo == null || planInfo.planId == null || context == null) {
            return
        }
        // Example: a plan with type TYPE_INVITE_NORMAL is set to type 2, uploaded, then updated
        // locally; a plan with another type that is already uploaded skips the upload entirely.
        val shouldUpload = planInfo.type == TYPE_INVITE_NORMAL
        if (shouldUpload || !planInfo.isUpload) {
            if (shouldUpload) {
                // The type is changed on the object before uploadPlan is called, so the upload
                // already carries the new type.
                planInfo.type = 2
            }
            compositeDisposable?.add(Repository.get().uploadPlan(planInfo)
                .map {
                    // An errorCode of 101 posts KickLoginEvent whether or not the upload reports
                    // success.
                    if(it.errorCode == 101) {
                        EventbusUtils.post(KickLoginEvent())
                    }
                    // Local type and upload flags are written only after the server reports
                    // success, inside map on the IO thread.
                    if (it.isSuccess) {
                        if (shouldUpload) {
                            Repository.get().updatePlanType(planInfo.planId!!, 2)
                        }
                        if (!planInfo.isUpload) {
                            Repository.get().updatePlanUpload(planInfo.planId!!, true)
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = {
                        LogUtils.d("PlanMoreSheetDialog", "uploadPlan: result:")
                    }
                ))
        }
        // The image URL is looked up in HomeState's asset map by the plan's assetId converted with
        // toInt(); a null id or a missing entry falls back to a fixed image.
        val url = HomeState.getAssetMap()[planInfo.assetId?.toInt()]?.url
            ?: "http://ok.166.net/reunionpub/999_20210915_17be7142cb8875456.png"
        val uid = Sdks.account.uid
        val nickname = Sdks.account.getUserInfo()?.nickname ?: ""
        val planName = planInfo.title ?: ContextProvider.getGlobalApplication().getString(R.string.app_name)
        if (BuildConfigHelper.isOverSea()) {
            // The invite is sent without waiting for the upload above to finish.
            sendFbPlanInvite(context, planInfo.planId!!, uid, nickname, planName)
        } else {
            // The image is downloaded to a file at size 150, read back as bytes on IO, and the
            // WeChat invite is sent on the main thread.
            compositeDisposable?.add(
                RxCreator.createFlowable(Callable { ImageLoadUtils.downLoadFile(context, url, 150) })
                    .map { FileUtils.getBytesByFile(it) }
                    .compose(RxSchedulers.flowableIoToMain())
                    .subscribe({
                        if (it != null) {
                            var inviteUrl = "https://invite.example/app.jsp?action=invitation&planId=${planInfo.planId}&userId=$uid"
                            // Only a superviseFlag of exactly 1 adds the extra query parameter; a
                            // null attributes object adds nothing.
                            if (planInfo.attributes?.superviseFlag == 1) {
                                inviteUrl += "&superviseFlag=1"
                            }
                            Sdks.account.sendWxSessionPlanInvite(inviteUrl, nickname, planName, it, false)
                        }
                    }, {
                        it.printStackTrace()
                    })
            )
        }
    }

    /*
    获取plan相关打卡记录
     */
    fun loadLocalRecords(planId: String?): Flowable<List<Record>> {
        // A null planId yields a single empty list instead of an error, so subscribers still get
        // one emission.
        if (planId == null) {
            return Flowable.just(ArrayList<Record>())
        }
        return Repository.get().loadLocalRecords(planId)
    }


    fun sendFbGroupInvite(context: Context?, groupId: String, userId: String, nickname: String, groupname: String) {
        // Only an Activity can host the Facebook share; any other context makes this a no-op.
        if (context == null || context !is Activity) {
            return
        }
        // The message is the nickname, a fixed invite phrase and the group name in brackets; the
        // link is the API host plus query parameters for groupId and userId, joined as plain
        // strings.
        ShareManager.sendFacebook(context, nickname + "邀请你加入团队【" + groupname + "】",
            Repository.get()
                .getApiHost() + "app.jsp?action=invitation&groupId=" + groupId + "&userId=" + userId
        )
    }
    fun sendFbPlanInvite(context: Context?, planId: String, userId: String, nickname: String, planName: String) {
        if (context == null || context !is Activity) {
            return
        }
        // Same shape as the group invite, with planId in the link and the plan name in brackets.
        ShareManager.sendFacebook(context, nickname + "邀请你加入计划【" + planName + "】",
            Repository.get()
                .getApiHost() + "app.jsp?action=invitation&planId=" + planId + "&userId=" + userId
        )
    }

    fun sharePlanMoment(context: Context?, planInfo: PlanInfo?, compositeDisposable: CompositeDisposable?) {
        // The empty-list check guards the random() call below, which would throw on an empty list.
        if (planInfo == null || context == null || HomeState.getShareImageList().isEmpty()) {
            ToastUtils.show(ContextProvider.getGlobalContext(), "分享失败，请稍后再试")
            return
        }
        // Inflated without a parent; it is never attached to a window, so it is measured and laid
        // out by hand later.
        val view = LayoutInflater.from(context).inflate(R.layout.view_share_plan_poster, null, false)
        view.findViewById<TextView>(R.id.tv_user).text = Sdks.account.getUserInfo()?.nickname
        ImageLoadUtils.circle(view.findViewById(R.id.iv_head), Sdks.account.getUserInfo()?.img)
        view.findViewById<TextView>(R.id.tv_plan_title).text = planInfo.title
        val date = Calendar.getInstance()
        view.findViewById<TextView>(R.id.tv_year).text = date[Calendar.YEAR].toString()
        // Calendar months start at zero, so March gives 2, plus 1 is 3, formatted as "03".
        view.findViewById<TextView>(R.id.tv_month).text = String.format("%02d", date[Calendar.MONTH] + 1)
        view.findViewById<TextView>(R.id.tv_day).text = date[Calendar.DAY_OF_MONTH].toString()
        view.findViewById<TextView>(R.id.tv_week_day).text = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
        // Check-in count comes from the statistics LiveData map keyed by planId; a missing map,
        // entry or count shows "0".
        val holdDay = (HomeState.get().statisticsMapLd().value as? Map<String, PlanStatistics?>)?.get(planInfo.planId)?.checkInNum
        view.findViewById<TextView>(R.id.tv_hold_day).text = holdDay?.toString() ?: "0"

        Sdks.getImageLoader().load(view.findViewById(R.id.iv_image),
            HomeState.getShareImageList().random().url,
            null,
            object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    // Returning false lets Glide handle the failure normally; no poster is built
                    // or shared in that case.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // Runs from Glide's ready callback, so the poster is drawn only once the share
                    // image has loaded. The drawable is set here so the poster holds it before the
                    // flowable draws it.
                    view.findViewById<ImageView>(R.id.iv_image).setImageDrawable(resource)
                    compositeDisposable?.add(RxCreator.createFlowable {
                        // Poster size is 375x722 dp in pixels; at density 2 that is a 750x1444
                        // bitmap.
                        val bitmap = Bitmap.createBitmap(DisplayUtils.dip2px(context, 375f), DisplayUtils.dip2px(context, 722f), Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.dip2px(context, 375f), View.MeasureSpec.UNSPECIFIED)
                        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.dip2px(context, 722f), View.MeasureSpec.UNSPECIFIED)
                        // Measure and layout are needed because the view is detached; without them
                        // it has zero size, draws nothing, and child positions such as iv_qrcode's
                        // left and top stay at 0.
                        view.measure(widthMeasureSpec, heightMeasureSpec)
                        view.layout(0, 0, DisplayUtils.dip2px(context, 375f), DisplayUtils.dip2px(context, 722f))

                        // The view is drawn first so the stroke and QR code painted afterwards sit
                        // on top of it.
                        view.draw(canvas)
                        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                        paint.strokeWidth = DisplayUtils.dip2px(context, 2F).toFloat()
                        paint.strokeCap = Paint.Cap.ROUND
                        paint.color = Color.WHITE
                        val left = DisplayUtils.dip2px(context, 298f).toFloat()
                        val top = DisplayUtils.dip2px(context, 71f).toFloat()
                        // Draws a short white diagonal from (298 dp, 84 dp) up to (309 dp, 71 dp),
                        // with round caps 2 dp wide.
                        canvas.drawLine(left, DisplayUtils.dip2px(context, 13f).toFloat() + top, DisplayUtils.dip2px(context, 11f).toFloat() + left, top, paint)

                        val uid = Sdks.account.uid
                        // Shared plans link to the plan; company plans link to their group only
                        // when groupOrgId is set; every other type gets no QR code.
                        val url = when (planInfo.type) {
                            PlanUtils.TYPE_SHARED -> "https://invite.example/app.jsp?action=invitation&planId=${planInfo.planId}&userId=$uid"
                            PlanUtils.TYPE_COMPANY -> if(planInfo.groupOrgId != null) "https://invite.example/app.jsp?action=invitation&groupId=${planInfo.groupOrgId}&userId=$uid" else null
                            else -> null
                        }
                        if (url != null) {
                            // The 54 dp QR code is drawn at iv_qrcode's laid-out position, so it
                            // lands over that placeholder; a null bitmap leaves the placeholder as
                            // drawn.
                            val qrBitmap = QRCodeUtil.createQRCodeBitmap(url, DisplayUtils.dip2px(context,54f), DisplayUtils.dip2px(context,54f))
                            val qrLeft = view.findViewById<ImageView>(R.id.iv_qrcode).left.toFloat()
                            val qrTop = view.findViewById<ImageView>(R.id.iv_qrcode).top.toFloat()
                            if (qrBitmap != null) {
                                canvas.drawBitmap(qrBitmap, qrLeft, qrTop, null)
                            }
                        }
                        // The finished bitmap is emitted and handed to the moment share on the
                        // main thread.
                        bitmap
                    }
                        .compose(RxSchedulers.flowableIoToMain())
                        .subscribe({
                            Sdks.account.sendWxSessionMoment(it, null)
                        }, {
                            it.printStackTrace()
                        }))
                    // Returning true tells Glide the drawable has already been set on the view.
                    return true
                }
            })
    }
}
