/*
 * Binds one plan row in the today list: title, colours, a countdown/goal/progress/today-count
 * panel, frequency text, type tag and checked-in styling. bindData sets the view right away from
 * cached statistics in HomeState, then starts background record loads whose results restyle the
 * same views when they arrive. A click either reports the plan to the adapter's listener or, when
 * quick clock-in applies, plays a Lottie animation. When that animation ends it reports the click
 * and marks the row checked. Pending loads live in one CompositeDisposable that every bind clears
 * first, so a recycled holder does not receive results meant for an earlier plan.
 */
package com.raldato.plan.ui.adapter

import android.animation.Animator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.ColorScheme
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanAsset
import com.raldato.plan.data.bean.PlanGoal
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.PlanTargetCount
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.ui.item.ItemTouchViewHolder
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.dp
import com.effective.android.base.view.dialog.PickDateDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.Date

/**
 * Row holder that reads its own position and item list through the owning adapter, and can always
 * be dragged through ItemTouchViewHolder.
 */
@SuppressLint("RestrictedApi")
class PlanItemVH(val adapter: PlanTodayAdapterV2, view: View) :
    RecyclerView.ViewHolder(view), ItemTouchViewHolder {

    /**
     * Colour fed to the Lottie fill and stroke callbacks; bindData reassigns it per plan, and when
     * no case matches it keeps the value from the previous bind.
     */
    private var themeColor: Int = Color.parseColor("#FC5000")

    /**
     * Holds the subscriptions of the record loads for the currently bound plan; cleared at the
     * start of each bind.
     */
    private val loadDisposables = CompositeDisposable()

    init {
        // After each composition load, every key path is resolved with the "**" wildcard, and the
        // layers whose names match at the given depths are recoloured. The callbacks return
        // themeColor when Lottie asks for the value, so a colour set later by bindData is used
        // without registering again.
        itemView.findViewById<LottieAnimationView>(R.id.lottie).addLottieOnCompositionLoadedListener {
            val keyPaths =
                itemView.findViewById<LottieAnimationView>(R.id.lottie).resolveKeyPath(KeyPath("**"))
            for (path in keyPaths) {
                if (path.matches("填充 1", 2) || path.matches("填充 1", 1)) {
                    itemView.findViewById<LottieAnimationView>(R.id.lottie)
                        .addValueCallback(path, LottieProperty.COLOR) { themeColor }
                } else if (path.matches("描边 1", 2)) {
                    itemView.findViewById<LottieAnimationView>(R.id.lottie)
                        .addValueCallback(path, LottieProperty.STROKE_COLOR) { themeColor }
                }
            }
        }
        // Registered once per holder, so it serves every plan this holder is later bound to and
        // reads the current item through bindingAdapterPosition.
        itemView.findViewById<LottieAnimationView>(R.id.lottie).addAnimatorListener(object :
            Animator.AnimatorListener {
            // Shows the overlay behind the animation for any play, not only one started by a
            // click.
            override fun onAnimationStart(animation: Animator?) {
                itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility =
                    View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The visible overlay serves as the flag that this play should count. On cancel,
                // Animator calls onAnimationCancel before onAnimationEnd; cancel hides the
                // overlay, so a cancelled play skips the click dispatch below.
                if (itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility == View.VISIBLE) {
                    itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility =
                        View.GONE

                    // The holder may have been removed or rebound during the animation;
                    // bindingAdapterPosition is -1 then, and an out-of-range index is skipped as
                    // well.
                    val position = bindingAdapterPosition
                    if (position < 0 || position >= adapter.data.size) {
                        return
                    }
                    val item = adapter.data[position]
                    if (item !is PlanItem) {
                        return
                    }
                    val planAndExt = item.planAndExt ?: return
                    // Reports the plan to the adapter first, then restyles the row as checked with
                    // clock-in state 0 without waiting for a reload.
                    adapter.onPlanClickListener?.invoke(planAndExt, position)

                    // This hasCountdown looks only at countdownDate, so a plan with only a goal or
                    // target count gets its icon replaced here, while bindData would leave it.
                    val hasCountdown = !planAndExt.attributes?.countdownDate.isNullOrEmpty()
                    val asset = HomeState.assetMap[planAndExt.assetId?.toInt()]
                    val colorScheme = HomeState.get().getAssetBackground(asset)
                    todayChecked(0, hasCountdown, colorScheme)
                }
                // The range 0..3 includes both ends, so each of the four quick clock-in animations
                // can be chosen; the choice takes effect on the next play.
                when ((0..3).random()) {
                    0 -> itemView.findViewById<LottieAnimationView>(R.id.lottie)
                        .setAnimation(R.raw.quick_clock_in_type1)
                    1 -> itemView.findViewById<LottieAnimationView>(R.id.lottie)
                        .setAnimation(R.raw.quick_clock_in_type2)
                    2 -> itemView.findViewById<LottieAnimationView>(R.id.lottie)
                        .setAnimation(R.raw.quick_clock_in_type3)
                    3 -> itemView.findViewById<LottieAnimationView>(R.id.lottie)
                        .setAnimation(R.raw.quick_clock_in_type4)
                }
            }

            // Hiding the overlay here is what makes the onAnimationEnd that follows a cancel do
            // nothing.
            override fun onAnimationCancel(animation: Animator?) {
                if (itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility == View.VISIBLE) {
                    itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility =
                        View.GONE
                }
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }
        })
    }

    /**
     * Reads the current LiveData value without observing it, so the result is null when statistics
     * are not loaded yet or have no entry for this plan.
     */
    private fun getStatistics(planId: String?): PlanStatistics? {
        val statisticsMap = HomeState.get().statisticsMapLd().value
        return statisticsMap?.get(planId)
    }

    /**
     * Loads the plan's last record off the main thread and shows the goal's percentStr in
     * tv_countdown. A missing goal is mapped to an empty string, and that value, like an error,
     * shows "0%".
     */
    private fun loadPlanGoal(planId: String) {
        val local = RxCreator.createFlowable {
            Repository.get().loadMyLastPlanRecord(planId)
        }
        // The map step returns either a PlanGoal or a String, so onNext checks the type instead of
        // a null.
        local.map { obj: Record ->
            val planAttributes = obj.loadAttributes()
            planAttributes?.planGoal ?: ""
        }.compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(onError = {
                itemView.findViewById<TextView>(R.id.tv_countdown).text = "0%"
            },
                onNext = {
                    if (it is PlanGoal) {
                        itemView.findViewById<TextView>(R.id.tv_countdown).text =
                            "${it.percentStr}%"
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_countdown).text = "0%"
                    }
                }).addTo(loadDisposables)
    }

    /**
     * Same flow as loadPlanGoal for a target count. When isResetProgress returns true for the
     * record's clock-in date and the current time, currentCount is set to 0 before percentStr is
     * read, so the row shows the count after the reset.
     */
    private fun loadPlanProgress(planId: String) {
        val local = RxCreator.createFlowable {
            Repository.get().loadMyLastPlanRecord(planId)
        }
        local.map { obj: Record ->
            val planAttributes = obj.loadAttributes()
            val planTargetCount: PlanTargetCount? = planAttributes?.planTargetCount
            if (planTargetCount != null) {
                val isResetProgress = planTargetCount.isResetProgress(
                    obj.clockInDate,
                    System.currentTimeMillis()
                )
                if (isResetProgress) {
                    planTargetCount.currentCount = 0F
                }
            }
            // An empty string stands for "no target count", and onNext turns it into "0%".
            planTargetCount ?: ""
        }.compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(onError = {
                itemView.findViewById<TextView>(R.id.tv_countdown).text = "0%"
            },
                onNext = {
                    if (it is PlanTargetCount) {
                        itemView.findViewById<TextView>(R.id.tv_countdown).text =
                            "${it.percentStr}%"
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_countdown).text = "0%"
                    }
                }).addTo(loadDisposables)
    }

    /**
     * Loads today's record for the signed-in account, starting from the beginning of today, and
     * restyles the row once it arrives. This result comes after the synchronous styling in
     * bindData and overrides it. The attribute type becomes the clock-in state, defaulting to 0,
     * and any error switches the row to the not-checked look.
     */
    private fun loadPlanRecordState(
        planId: String,
        asset: PlanAsset?,
        colorScheme: ColorScheme?,
        hasCountdown: Boolean
    ) {
        val start = DateUtils.getTodayBegin()
        val uid = Sdks.account.uid
        val local = RxCreator.createFlowable {
            Repository.get().loadRecord(uid, planId, start)
        }
        local.map { obj: Record ->
            val planAttributes = obj.loadAttributes()
            planAttributes?.type ?: 0
        }.compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(onError = {
                todayNotCheck(asset)
            },
                onNext = {
                    todayChecked(it, hasCountdown, colorScheme)
                }).addTo(loadDisposables)
    }

    /**
     * Checked look: the background comes from the scheme's background colour, the icon shrinks to
     * 24dp, and the name gets strike-through and grey. The icon image is swapped only when no
     * countdown panel is shown: state 0 gives the complete icon and any other state the uncomplete
     * one, both tinted with the scheme's icon colour.
     */
    private fun todayChecked(clockInState: Int, hasCountdown: Boolean, colorScheme: ColorScheme?) {
        itemView.findViewById<FrameLayout>(R.id.plan_layout)
            .setBackground(PlanUtils.getMiniDrawable(colorScheme?.background))
        val layoutParams = itemView.findViewById<ImageView>(R.id.iv_icon).layoutParams
        layoutParams.width = 24.dp()
        layoutParams.height = 24.dp()
        itemView.findViewById<ImageView>(R.id.iv_icon).setLayoutParams(layoutParams)
        if (clockInState == 0) {
            // Strike-through is added to the existing paint flags, which are otherwise kept.
            itemView.findViewById<TextView>(R.id.tv_name).paint.flags =
                itemView.findViewById<TextView>(R.id.tv_name).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            itemView.findViewById<TextView>(R.id.tv_name).setTextColor(0xff999999.toInt())
            if (!hasCountdown) {
                itemView.findViewById<ImageView>(R.id.iv_icon)
                    .setImageResource(R.drawable.ic_plan_complete)
                itemView.findViewById<ImageView>(R.id.iv_icon)
                    .setColorFilter(PlanUtils.getPlanColor(colorScheme?.icon))
            }
        } else {
            // Non-zero states still strike the name through; only the icon differs from state 0.
            itemView.findViewById<TextView>(R.id.tv_name).paint.flags =
                itemView.findViewById<TextView>(R.id.tv_name).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            itemView.findViewById<TextView>(R.id.tv_name).setTextColor(0xff999999.toInt())
            if (!hasCountdown) {
                itemView.findViewById<ImageView>(R.id.iv_icon)
                    .setImageResource(R.drawable.ic_plan_uncomplete)
                itemView.findViewById<ImageView>(R.id.iv_icon)
                    .setColorFilter(PlanUtils.getPlanColor(colorScheme?.icon))
            }
        }
    }

    /**
     * Undoes everything todayChecked sets, which a recycled holder needs: the icon goes back to
     * 32dp, the strike-through is cleared, the text becomes black, the asset image reloads and the
     * tint is removed.
     */
    private fun todayNotCheck(asset: PlanAsset?) {
        val layoutParams = itemView.findViewById<ImageView>(R.id.iv_icon).layoutParams
        layoutParams.width = 32.dp()
        layoutParams.height = 32.dp()
        itemView.findViewById<ImageView>(R.id.iv_icon).setLayoutParams(layoutParams)
        // ANDing with the inverted flag clears only the strike-through bit and keeps the other
        // paint flags.
        itemView.findViewById<TextView>(R.id.tv_name).paint.flags =
            itemView.findViewById<TextView>(R.id.tv_name).paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        itemView.findViewById<TextView>(R.id.tv_name).setTextColor(0xff000000.toInt())
        ImageLoadUtils.loadImage(itemView.findViewById(R.id.iv_icon), asset?.url)
        itemView.findViewById<ImageView>(R.id.iv_icon).clearColorFilter()
    }

    /**
     * Binds one plan; position is captured for the click listener and is not re-read when clicked.
     */
    fun bindData(data: PlanAndExt, position: Int) {
        // Cancels loads started for the previous plan; without this, a late result could write
        // another plan's percent or checked state into this row.
        loadDisposables.clear()
        val category = PlanState.getCategory(data.ext?.categoryId ?: data.clockinTime)
        val categoryId = category?.id ?: 0
        // Rows of a collapsed category stay in the list but get height 0 and GONE, and the else
        // branch at the end skips all other binding for them.
        if (adapter.isCategoryExpand(categoryId)) {
            val layoutParams = itemView.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            itemView.layoutParams = layoutParams
            itemView.visibility = View.VISIBLE

            itemView.findViewById<TextView>(R.id.tv_name).text = data.title
            val asset = HomeState.assetMap[data.assetId?.toInt()]
            val colorScheme = HomeState.get().getAssetBackground(asset)
            // 设置快捷打卡动画背景
            itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.GONE
            // Matches the icon colour string against four fixed hex codes; an icon with none of
            // them leaves themeColor as it was.
            when {
                colorScheme?.icon?.contains("FC5000") == true -> themeColor =
                    Color.parseColor("#FC5000")
                colorScheme?.icon?.contains("006BFF") == true -> themeColor =
                    Color.parseColor("#006BFF")
                colorScheme?.icon?.contains("FFBE00") == true -> themeColor =
                    Color.parseColor("#FFBE00")
                colorScheme?.icon?.contains("925CFF") == true -> themeColor =
                    Color.parseColor("#925CFF")
            }
            val stat = getStatistics(data.planId)
            // True when the last recorded clock-in is today; with no statistics the time 0 is
            // used, which gives false.
            val isToday = DateUtils.isToday(stat?.lastClockInTime ?: 0)
            // isToday and data are captured now, so a clock-in made after this bind is not seen
            // until the row is bound again.
            itemView.setOnClickListener {
                // Quick clock-in applies only when not checked today, attributes exist, quick
                // clock-in is enabled, and neither forcePic nor timeClock is set. It shows the
                // overlay and plays the animation, and the listener in init later dispatches the
                // click.
                if (!isToday && data.attributes != null) {
                    if (data.attributes!!.quickClockinEnabled &&
                        !data.attributes!!.forcePic &&
                        !data.attributes!!.timeClock
                    ) {
                        itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.VISIBLE
                        itemView.findViewById<LottieAnimationView>(R.id.lottie).playAnimation()
                        return@setOnClickListener
                    }
                }
                adapter.onPlanClickListener?.invoke(data, position)
            }

            // Any of four cases shows the side panel instead of the icon: a countdown date, a
            // goal, a target count, or multiple clock-ins when already checked in today.
            val hasCountdown = !data.attributes?.countdownDate.isNullOrEmpty()
                    || data.attributes?.planTargetCount != null
                    || data.attributes?.planGoal != null
                    || (data.attributes?.multipleTimesClockInEnabled == true && isToday == true)
            if (hasCountdown) {
                itemView.findViewById<FrameLayout>(R.id.plan_layout_inner).visibility = View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.plan_layout_inner)
                    .setBackground(PlanUtils.getMiniDrawable(colorScheme?.icon))
                // Turns the icon colour into a translucent background by replacing "#" with "#33"
                // as the alpha byte, e.g. "#FC5000" becomes "#33FC5000" (0x33 = 51/255, about 20%
                // opacity). An icon string shorter than two characters leaves plan_layout with its
                // previous background.
                var colorTl = colorScheme?.icon ?: ""
                if (colorTl.length > 1) {
                    colorTl = colorTl.substring(1)
                    colorTl = "#33$colorTl"
                    itemView.findViewById<FrameLayout>(R.id.plan_layout)
                        .setBackground(PlanUtils.getMiniDrawable(colorTl))
                }

                itemView.findViewById<TextView>(R.id.tv_countdown_title).visibility = View.VISIBLE
                val countdownDate = data.attributes?.countdownDate
                // The branches are tried in order, so a plan with both a countdown date and a goal
                // shows only the countdown.
                if (!countdownDate.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_countdown_title).text =
                        ContextProvider.getGlobalApplication().getString(
                            R.string.plantodayadapterv2_reciprocal
                        )
                    itemView.findViewById<TextView>(R.id.tv_countdown).textSize = 24F
                    // Days from now to the date, clamped at 0, so a date already passed shows 0.
                    // If parsing fails, the exception is printed and tv_countdown keeps whatever
                    // text it had.
                    try {
                        val date = DateUtils.parseDate(data.attributes?.countdownDate, "yyyy-MM-dd")
                        val days = PickDateDialog.daysBetween(Date(System.currentTimeMillis()), date)
                        val countDown = if (days < 0) 0 else days
                        itemView.findViewById<TextView>(R.id.tv_countdown).text =
                            countDown.toString()
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                } else if (data.attributes?.planGoal != null) {
                    itemView.findViewById<TextView>(R.id.tv_countdown_title).text = "目标"
                    itemView.findViewById<TextView>(R.id.tv_countdown).textSize = 18F
                    // The goal percent arrives asynchronously; until then tv_countdown keeps its
                    // previous text.
                    loadPlanGoal(data.planId!!)
                } else if (data.attributes?.planTargetCount != null) {
                    itemView.findViewById<TextView>(R.id.tv_countdown_title).text =
                        ContextProvider.getGlobalApplication().getString(
                            R.string.plantodayadapterv2_speed_of_progress
                        )
                    itemView.findViewById<TextView>(R.id.tv_countdown).textSize = 18F
                    loadPlanProgress(data.planId!!)
                } else if (data.attributes?.multipleTimesClockInEnabled == true && isToday == true) {
                    itemView.findViewById<TextView>(R.id.tv_countdown_title).text =
                        ContextProvider.getGlobalApplication().getString(R.string.planfragment_today)
                    itemView.findViewById<TextView>(R.id.tv_countdown).textSize = 18F
                    // Shows the number of check-ins today taken from the cached statistics.
                    itemView.findViewById<TextView>(R.id.tv_countdown).text =
                        "${stat?.checkInNumOfToday}次"
                }
                itemView.findViewById<TextView>(R.id.tv_countdown).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_countdown)
                    .setTextColor(PlanUtils.getPlanColor(colorScheme?.icon))
                itemView.findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE
            } else {
                itemView.findViewById<FrameLayout>(R.id.plan_layout_inner).visibility = View.GONE
                itemView.findViewById<FrameLayout>(R.id.plan_layout)
                    .setBackground(PlanUtils.getMiniDrawable("#FFF5F5F5"))
                itemView.findViewById<TextView>(R.id.tv_countdown_title).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
            }
            // Styles the row right away from the cached statistics; a missing lastClockInState
            // defaults to 1, which selects the uncomplete icon. loadPlanRecordState may restyle
            // the row again when its result arrives.
            if (isToday) {
                val type = stat?.lastClockInState ?: 1
                todayChecked(type, hasCountdown, colorScheme)
            } else {
                todayNotCheck(asset)
            }

            loadPlanRecordState(data.planId!!, asset, colorScheme, hasCountdown)

            val now = System.currentTimeMillis()
            // Frequency type 1 counts this week's check-ins and 2 this month's, each out of
            // data.frequency. The count is 0 when there are no statistics or the last clock-in
            // falls outside the current week or month; every other type shows the total check-in
            // days.
            when (data.frequencyType) {
                1 -> {
                    val count = if (DateUtils.isSameWeek(
                            now,
                            stat?.lastClockInTime ?: 0
                        ) && stat != null
                    ) {
                        stat.checkInTimeOfWeek
                    } else 0
                    itemView.findViewById<TextView>(R.id.tv_day)
                        .setText(
                            String.format(
                                ContextProvider.getGlobalApplication().getString(
                                    R.string.this_week_d_d
                                ), count, data.frequency
                            )
                        )
                }
                2 -> {
                    val count = if (DateUtils.isSameMonth(
                            now,
                            stat?.lastClockInTime ?: 0
                        ) && stat != null
                    ) {
                        stat.checkInTimeOfMonth
                    } else 0
                    itemView.findViewById<TextView>(R.id.tv_day)
                        .setText(
                            String.format(
                                ContextProvider.getGlobalApplication().getString(
                                    R.string.this_month_d_d
                                ), count, data.frequency
                            )
                        )
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.tv_day)
                        .setText(String.format(ContextProvider.getGlobalApplication().getString(R.string.persist_for_d_days), stat?.checkInNum ?: 0))
                }
            }

            // Sets the tag and countdown badge per plan type; a type matching none of the four
            // cases leaves both views as a previous bind set them.
            when (data.type) {
                PlanUtils.TYPE_PERSONAL -> {
                    itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
                    // Personal plans with a countdown date show the asset image in the countdown
                    // badge instead of a tag.
                    if (!data.attributes?.countdownDate.isNullOrEmpty()) {
                        itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility =
                            View.VISIBLE
                        ImageLoadUtils.loadImage(
                            itemView.findViewById(R.id.iv_countdown_tag),
                            asset?.url
                        )
                    } else {
                        itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility =
                            View.GONE
                    }
                }
                PlanUtils.TYPE_SUPERVISE -> {
                    itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                    itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_lover)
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

            // Set on every bind so a recycled holder does not keep the previous plan's tip.
            itemView.findViewById<TextView>(R.id.tv_new_tip).visibility =
                if (data.hasNewTip) View.VISIBLE else View.GONE
        } else {
            // Height 0 together with GONE removes the row's space while the adapter keeps its
            // position.
            val layoutParams = itemView.layoutParams
            layoutParams.height = 0
            itemView.layoutParams = layoutParams
            itemView.visibility = View.GONE
        }
    }

    /**
     * Every row can be dragged, whatever its plan or category state.
     */
    override fun canDrag(): Boolean {
        return true
    }

}
