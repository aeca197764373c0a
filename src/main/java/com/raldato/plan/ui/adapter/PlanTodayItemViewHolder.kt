/*
 * Binds one row of today's plan list from a PlanInfo plus the statistics and asset maps held in
 * HomeState. bindData sets the title, the countdown or icon layout, the check-in style, the
 * frequency text and the type tag. It then starts loadPlanRecordState, which fetches today's
 * record in the background and restyles the row again. todayChecked and todayNotCheck undo each
 * other (strike-through, text color, icon size, tint), so a recycled holder can move either way. A
 * tap can start a quick clock-in Lottie animation, and the animator listener set once in onCreate
 * turns its end into the adapter click plus the checked style.
 */
package com.raldato.plan.ui.adapter

import android.animation.Animator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.ColorScheme
import com.raldato.plan.data.bean.PlanAsset
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.viewholder.BaseViewHolder
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.dp
import com.effective.android.base.view.dialog.PickDateDialog
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.text.SimpleDateFormat
import java.util.Date

class PlanTodayItemViewHolder(itemView: View) : BaseViewHolder<PlanInfo>(itemView){

    /**
     * The Lottie color callbacks read this each time they are asked for a value. Changing it in
     * bindData therefore recolors the animation without registering new callbacks.
     */
    var themeColor : Int = Color.parseColor("#FC5000")

    private var recordDisposable: Disposable? = null

    private fun getStatistics(planId: String?) : PlanStatistics? {
        // Returns null when HomeState's LiveData holds no map yet or the map has no entry for
        // planId; callers treat null as no check-ins.
        val map = HomeState.get().statisticsMapLd().value as Map<String, PlanStatistics>?
        return if (map != null) map[planId] else null
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate() {
        super.onCreate()
        // This listener runs when a composition finishes loading, including the ones set later in
        // onAnimationEnd, so the color overrides follow each newly chosen animation.
        itemView.findViewById<LottieAnimationView>(R.id.lottie).addLottieOnCompositionLoadedListener { composition ->
            val keyPaths = itemView.findViewById<LottieAnimationView>(R.id.lottie).resolveKeyPath(KeyPath("**"))
            for (keyPath in keyPaths) {
                // Contents matching the first layer name at depth 1 or 2 get their fill color
                // replaced by themeColor, and those matching the second name at depth 2 get their
                // stroke color replaced. Every other content resolved by the globstar path keeps
                // the animation file's colors.
                if (keyPath.matches("填充 1", 2) || keyPath.matches("填充 1", 1)) {
                    itemView.findViewById<LottieAnimationView>(R.id.lottie).addValueCallback(keyPath, LottieProperty.COLOR, object : SimpleLottieValueCallback<Int> {
                        override fun getValue(frameInfo: LottieFrameInfo<Int>?): Int {
                            return themeColor
                        }
                    })
                } else if (keyPath.matches("描边 1", 2)) {
                    itemView.findViewById<LottieAnimationView>(R.id.lottie).addValueCallback(keyPath, LottieProperty.STROKE_COLOR, object : SimpleLottieValueCallback<Int> {
                        override fun getValue(frameInfo: LottieFrameInfo<Int>?): Int {
                            return themeColor
                        }
                    })
                }
            }
        }
        // Registered once per holder; the callbacks find the current row through adapterPosition,
        // so they still apply after the holder is rebound to another plan.
        itemView.findViewById<LottieAnimationView>(R.id.lottie).addAnimatorListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The overlay is visible only while a started animation runs. Hiding it first
                // means a second end event skips this block and sends no second click.
                if(itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility == View.VISIBLE) {
                    itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.GONE
                    adapter?.dataList?.let { dataList ->
                        val position = adapterPosition
                        // adapterPosition can be -1 or past the end after the list changes;
                        // getOrNull then gives null and both the click and the restyle are
                        // skipped.
                        val data = dataList.getOrNull(position) ?: return@let
                        // A quick clock-in is reported through the same listener as a normal tap,
                        // and the row is then drawn as completed (state 0) without waiting for a
                        // reload.
                        adapter?.clickListener?.click(position,data)
                        val hasCountdown = !TextUtils.isEmpty(data.attributes?.countdownDate)
                        val asset = HomeState.assetMap[data.assetId?.toInt()]
                        this@PlanTodayItemViewHolder.todayChecked(0, hasCountdown, HomeState.get().getAssetBackground(asset))
                    }
                }

                //随机选一个lottie 动画
                val random = (0..3).random()
                // (0..3) is inclusive, giving four outcomes that map one-to-one onto the four raw
                // animations; the chosen one is what the next tap plays.
                when (random) {
                    0 -> {
                        itemView.findViewById<LottieAnimationView>(R.id.lottie).setAnimation(R.raw.quick_clock_in_type1)
                    }
                    1 -> {
                        itemView.findViewById<LottieAnimationView>(R.id.lottie).setAnimation(R.raw.quick_clock_in_type2)
                    }
                    2 -> {
                        itemView.findViewById<LottieAnimationView>(R.id.lottie).setAnimation(R.raw.quick_clock_in_type3)
                    }
                    3 -> {
                        itemView.findViewById<LottieAnimationView>(R.id.lottie).setAnimation(R.raw.quick_clock_in_type4)
                    }
                }

            }

            override fun onAnimationCancel(animation: Animator?) {
                // A cancelled animation only hides the overlay: no click is sent and the row style
                // stays as it was.
                if(itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility == View.VISIBLE) {
                    itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animator?) {
                // The end and cancel callbacks check this visibility to know that an animation was
                // actually started.
                itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.VISIBLE
            }
        })
    }

    /**
     * 今日任务已经打卡
     */
    fun todayChecked(state: Int, isCountdownDate: Boolean, colorScheme: ColorScheme?) {
        // Replaces whatever background bindData chose with the scheme background and shrinks the
        // icon to 24dp; todayNotCheck sets it back to 32dp.
        itemView.findViewById<FrameLayout>(R.id.plan_layout).background = PlanUtils.getMiniDrawable(colorScheme?.background)
        itemView.findViewById<ImageView>(R.id.iv_icon).layoutParams?.let {
            it.width = dp(24)
            it.height = dp(24)
            itemView.findViewById<ImageView>(R.id.iv_icon).layoutParams = it
        }
        // State 0 gets the complete icon and any other value the uncomplete one, with the same
        // strike-through and gray text in both branches. On countdown rows the icon is left alone,
        // since bindData hides it there.
        if (state == 0) {
            // Strike-through is added to the existing paint flags; todayNotCheck removes it again.
            itemView.findViewById<TextView>(R.id.tv_name).paint.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
            itemView.findViewById<TextView>(R.id.tv_name).setTextColor(-0x666667)
            if(!isCountdownDate) {
                itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_plan_complete)
                itemView.findViewById<ImageView>(R.id.iv_icon).setColorFilter(PlanUtils.getPlanColor(colorScheme?.icon))
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_name).paint.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
            itemView.findViewById<TextView>(R.id.tv_name).setTextColor(-0x666667)
            if(!isCountdownDate) {
                itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_plan_uncomplete)
                itemView.findViewById<ImageView>(R.id.iv_icon).setColorFilter(PlanUtils.getPlanColor(colorScheme?.icon))
            }
        }
    }

    /**
     * Clears only the strike-through bit with and/inv, so other paint flags survive. It then
     * restores the dark text and the 32dp icon and drops the tint so the asset image shows in its
     * own colors.
     */
    fun todayNotCheck(asset: PlanAsset?) {
        itemView.findViewById<ImageView>(R.id.iv_icon).layoutParams?.let {
            it.width = dp(32)
            it.height = dp(32)
            itemView.findViewById<ImageView>(R.id.iv_icon).layoutParams = it
        }
        itemView.findViewById<TextView>(R.id.tv_name).paint.let { it.flags = it.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv() }
        itemView.findViewById<TextView>(R.id.tv_name).setTextColor(-0x1000000)

        ImageLoadUtils.loadImage(itemView.findViewById<ImageView>(R.id.iv_icon), asset?.url)
        itemView.findViewById<ImageView>(R.id.iv_icon).clearColorFilter()

    }

    override fun bindData(data: PlanInfo) {
        super.bindData(data)
        itemView.findViewById<TextView>(R.id.tv_name).text = data.title

        val asset = HomeState.assetMap[data.assetId?.toInt()]
        val bg = HomeState.get().getAssetBackground(asset)
        // Hidden on every bind so a recycled holder does not show an overlay left over from the
        // previous row.
        itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.GONE
        // themeColor follows whichever of four hex codes occurs in the icon color string; for
        // example an icon value of "#FF006BFF" contains 006BFF and selects #006BFF.
        bg?.icon?.let {
            if (it.contains("FC5000")) {
                themeColor = Color.parseColor("#FC5000")
            } else if (it.contains("006BFF")) {
                themeColor = Color.parseColor("#006BFF")
            } else if (it.contains("FFBE00")) {
                themeColor = Color.parseColor("#FFBE00")
            } else if (it.contains("925CFF")) {
                themeColor = Color.parseColor("#925CFF")
            }
        }

        val statistics = getStatistics(data.planId)
        // Computed once here and captured by the click listener below, so a tap acts on the state
        // from the latest bind.
        val checkedToday = if (statistics != null) { DateUtils.isToday(statistics.lastClockInTime) } else false

        itemView.setOnClickListener { view ->
            //今天尚未打卡且打开了快速打卡（无需强制拍照），直接调用lottie打卡
            if(data.iAmExecutor() && !checkedToday && data.attributes != null && data.attributes!!.quickClockinEnabled && !data.attributes!!.forcePic) {
                itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.VISIBLE
                itemView.findViewById<LottieAnimationView>(R.id.lottie).playAnimation()
            } else {
                adapter?.clickListener?.click(adapterPosition,data)
            }
        }

        //倒数日
        val hasCountdown = !TextUtils.isEmpty(data.attributes?.countdownDate)

        //打卡样式
        if(hasCountdown) {
            // In the countdown layout the inner frame takes the icon color, the outer frame a
            // translucent form of it, and the day count takes the icon's place.
            itemView.findViewById<FrameLayout>(R.id.plan_layout_inner).visibility = View.VISIBLE
            itemView.findViewById<FrameLayout>(R.id.plan_layout_inner).background = PlanUtils.getMiniDrawable(bg?.icon)
            bg?.icon?.let {
                if(it.length > 1) {
                    // Puts 33 before the icon's hex digits, so "#FC5000" becomes "#33FC5000". An
                    // icon string of one character or fewer leaves the previous background in
                    // place.
                    itemView.findViewById<FrameLayout>(R.id.plan_layout).background = PlanUtils.getMiniDrawable("#33"+ it.substring(1))
                }
            }
            itemView.findViewById<TextView>(R.id.tv_countdown_title).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_countdown).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_countdown).setTextColor(PlanUtils.getPlanColor(bg?.icon))
            itemView.findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE
            //2、给倒计时赋值
            try {
                // The date is parsed as yyyy-MM-dd in the default time zone. A malformed date
                // lands in the catch, and tv_countdown then keeps whatever text it already had.
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val date = sdf.parse(data.attributes?.countdownDate!!)
                val between = PickDateDialog.daysBetween(Date(System.currentTimeMillis()), date)
                // Negative day counts are shown as 0.
                val count = if (between < 0) 0 else between
                itemView.findViewById<TextView>(R.id.tv_countdown).text = count.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            itemView.findViewById<FrameLayout>(R.id.plan_layout_inner).visibility = View.GONE
            // Non-countdown rows get a fixed light background, which todayChecked overwrites with
            // the scheme background if the plan is checked.
            itemView.findViewById<FrameLayout>(R.id.plan_layout).background = PlanUtils.getMiniDrawable("#FFF5F5F5")
            itemView.findViewById<TextView>(R.id.tv_countdown_title).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
        }

        if (checkedToday) {
            // A missing lastClockInState defaults to 1, which todayChecked draws with the
            // uncomplete icon.
            val state = statistics?.lastClockInState ?: 1
            todayChecked(state, hasCountdown, bg)
        } else {
            todayNotCheck(asset)
        }

        // Runs after the synchronous styling, so its result replaces that styling once today's
        // record arrives. planId!! throws if the plan has no id.
        loadPlanRecordState(data.planId!!, asset, bg, hasCountdown)

        val now = System.currentTimeMillis()
        val frequencyStr: String
        if (data.frequencyType == 1) {
            // Weekly plans show this week's check-ins over the target. The stored weekly count is
            // used only if the last check-in falls in the current week: a count of 3 whose last
            // check-in was last week shows 0. A missing lastClockInTime is treated as 0L.
            val numberOfCheck =
                    if (DateUtils.isSameWeek(now, statistics?.lastClockInTime ?: 0L)) statistics?.checkInTimeOfWeek
                            ?: 0 else 0
            frequencyStr = String.format(ContextProvider.getGlobalApplication().getString(R.string.this_week_d_d), numberOfCheck, data.frequency)
            itemView.findViewById<TextView>(R.id.tv_day).text = frequencyStr
        } else if (data.frequencyType == 2) {
            // Monthly plans apply the same rule, using the current month and checkInTimeOfMonth.
            val numberOfCheck = if (DateUtils.isSameMonth(now, statistics?.lastClockInTime ?: 0L)) statistics?.checkInTimeOfMonth ?: 0 else 0
            frequencyStr = String.format(ContextProvider.getGlobalApplication().getString(R.string.this_month_d_d), numberOfCheck, data.frequency)
            itemView.findViewById<TextView>(R.id.tv_day).text = frequencyStr
        } else {
            // Any other frequency type shows the total check-in count, or 0 without statistics.
            frequencyStr = String.format(ContextProvider.getGlobalApplication().getString(R.string.persist_for_d_days), statistics?.checkInNum ?: 0)
            itemView.findViewById<TextView>(R.id.tv_day).text = frequencyStr
        }
        // Type values outside these four cases leave iv_tag and fl_count_down as an earlier bind
        // left them.
        when (data.type) {
            PlanUtils.TYPE_PERSONAL, PlanUtils.TYPE_SUPERVISE -> {
                itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
                // Personal and supervise rows show the asset image as a countdown tag only when a
                // countdown date is set.
                if(!TextUtils.isEmpty(data.attributes?.countdownDate)){
                    itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.VISIBLE
                    ImageLoadUtils.loadImage(itemView.findViewById<ImageView>(R.id.iv_countdown_tag),asset?.url)
                }else{
                    itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.GONE
                }
            }
            PlanUtils.TYPE_SHARED -> {
                itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_plan_type_share)
            }
            PlanUtils.TYPE_COMPANY -> {
                itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
            }
        }
        itemView.findViewById<TextView>(R.id.tv_new_tip).visibility = if (data.hasNewTip) View.VISIBLE else View.GONE
    }

    /**
     * 加载今日打卡记录状态
     */
    private fun loadPlanRecordState(planId: String, asset: PlanAsset?, bg: ColorScheme?, hasCountdown: Boolean) {
        // The record is looked up by user, plan and the start of today.
        val todayZeroMills = DateUtils.getTodayBegin()
        val uid = Sdks.account.getUid()
        // Disposing the earlier request stops a late result for a previously bound plan from
        // restyling this recycled row.
        recordDisposable?.dispose()
        // loadRecord runs on the IO scheduler and results arrive on the main thread, where the
        // views are changed. Any error in the chain falls back to the unchecked style.
        recordDisposable = RxCreator.createFlowable { Repository.get().loadRecord(uid, planId, todayZeroMills) }
                .map {
                    // The record's attributes JSON gives its type, which becomes the todayChecked
                    // state. Missing attributes or a missing type give 0, the completed style.
                    val attributes = GsonUtils.getObj(it.attributes, RecordAttributes::class.java)
                    attributes?.type ?: 0
                }
                .compose(RxSchedulers.flowableIoToMain())
                .subscribeBy(
                        onError = { this.todayNotCheck(asset) },
                        onNext = {
                            this.todayChecked(it, hasCountdown, bg)
                        }
                )
    }

}
