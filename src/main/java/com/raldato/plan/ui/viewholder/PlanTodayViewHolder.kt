/*
 * Shows a home-screen card that puts today's plans in a three-column grid and shows whether each
 * plan has been checked in. The outer holder writes a PlanTodayItem's title, passes its list to a
 * nested PlanTodayItemAdapter, lets the close icon collapse the grid, and passes cell clicks on to
 * PlanOneOtherAdapter.innerClickListener. Each PlanTodayItemViewHolder first draws a checked or
 * unchecked look from the cached HomeState statistics. It then starts an asynchronous query for
 * today's record, and the query's result replaces that look. A cell whose plan is not checked in
 * yet and allows quick check-in plays a Lottie animation tinted through the shared themeColor
 * field; the click is only passed on when that animation ends, and the cell is then drawn as
 * checked.
 */
package com.raldato.plan.ui.viewholder

import android.animation.Animator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.ColorScheme
import com.raldato.plan.data.bean.PlanAsset
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.activity.PlanCategoryActivity
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.adapter.PlanOneOtherAdapter
import com.raldato.plan.ui.item.ItemTouchHelperCallback
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.dp
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.view.dialog.PickDateDialog

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.reflect.KClass

/**
 * Outer card holder. It keeps one nested grid adapter for its whole life and refills it on each
 * bind.
 */
open class PlanTodayViewHolder(itemView: View) :
        BaseViewHolder<PlanOneOtherAdapter.PlanTodayItem>(itemView) {

    init {
        itemView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            val rvItemPlanToday = itemView.findViewById<RecyclerView>(R.id.rv_item_plan_today)
            // The close icon only switches the grid between shown and gone. bindData never resets
            // this, so a recycled card keeps whatever visibility the last tap left.
            rvItemPlanToday.visibility = if (rvItemPlanToday.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        itemView.findViewById<TextView>(R.id.tv_time).setOnClickListener {
            PlanCategoryActivity.start(itemView.context)
        }
    }

    /**
     * Kotlin runs the first init block, then this initializer, then the second init block, in
     * source order. The second block reads itemAdapter, so it must stay below this declaration.
     */
    private val itemAdapter = PlanTodayItemAdapter()

    init {
        itemView.findViewById<RecyclerView>(R.id.rv_item_plan_today).adapter = itemAdapter
        // Three cells per row. The layout manager is built with the grid's own context.
        val gridLayoutManager = GridLayoutManager(itemView.findViewById<RecyclerView>(R.id.rv_item_plan_today).context, 3)
        itemView.findViewById<RecyclerView>(R.id.rv_item_plan_today).layoutManager = gridLayoutManager

        // Grid clicks are passed on only when this card is held by a PlanOneOtherAdapter. Under
        // any other adapter, or none, they are dropped.
        itemAdapter.setClickListener(object : BaseAdapter.OnItemClickListener<PlanInfo> {
            override fun click(position: Int, data: PlanInfo) {
                if (adapter is PlanOneOtherAdapter) {
                    (adapter as PlanOneOtherAdapter).innerClickListener?.click(position, data)
                }
            }
        })

        // Dragging inside the grid is handled by ItemTouchHelperCallback over itemAdapter. The
        // drag listener here does nothing, so this holder reports no moves outward.
        ItemTouchHelper(ItemTouchHelperCallback(itemAdapter, object : ItemTouchHelperCallback.OnDragMoveListener<PlanInfo> {
            override fun drag(data: PlanInfo) = Unit
        }, true, true)).attachToRecyclerView(itemView.findViewById<RecyclerView>(R.id.rv_item_plan_today))
    }

    /**
     * Each bind refills the same nested adapter and redraws the whole grid. data.data must be
     * non-null, or the !! throws NullPointerException.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun bindData(data: PlanOneOtherAdapter.PlanTodayItem) {
        super.bindData(data)
        itemView.findViewById<TextView>(R.id.tv_time).text = data.title

        itemAdapter.setDataList(data.data!!)
        itemAdapter.notifyDataSetChanged()
    }

    /**
     * One grid cell for a PlanInfo. Its look is drawn twice: first from the cached statistics
     * during bind, then from the asynchronous record query, whose result overwrites the first.
     */
    class PlanTodayItemViewHolder(itemView: View) : BaseViewHolder<PlanInfo>(itemView) {

        /**
         * The Lottie color callbacks registered in onCreate read this field each time they are
         * asked for a value, so changing it in bindData retints the animation without registering
         * them again. If the scheme icon matches none of the four codes checked in bindData, the
         * field keeps the value from an earlier bind.
         */
        var themeColor = Color.parseColor("#FC5000")

        /**
         * Holds the query for the plan bound now, so that a later bind can cancel it.
         */
        private var recordStateDisposable: Disposable? = null

        /**
         * Looks up the plan id in the current value of HomeState's statistics map. It returns null
         * when the map has no value yet or has no entry for that id.
         */
        private fun getStatistics(planId: String?): PlanStatistics? {
            return HomeState.get().statisticsMapLd().value?.get(planId)
        }

        /**
         *  加载计划当天记录
         */
        private fun loadPlanRecordState(planId: String, asset: PlanAsset?, colorScheme: ColorScheme?, isCountdownDate: Boolean) {
            val today = DateUtils.getTodayBegin()
            val uid = Sdks.account.uid
            // Disposing the earlier subscription first matters for recycled holders. Without it, a
            // slow query for the plan bound before could finish after this one and draw that
            // plan's state over the new plan.
            recordStateDisposable?.dispose()
            // An error falls back to the unchecked look. Each emitted record type redraws the
            // checked look.
            recordStateDisposable = RxCreator.createFlowable(LoadPlanRecordState(uid, planId, today))
                    .map {
                        // The record's attributes JSON is parsed to RecordAttributes and reduced
                        // to its type. A null result or a null type becomes 0, which todayChecked
                        // draws as the complete state.
                        val recordAttributes = GsonUtils.getObj(it.attributes, RecordAttributes::class.java)
                        recordAttributes?.type ?: 0
                    }
                    .compose(RxSchedulers.flowableIoToMain())
                    .subscribeBy(
                            onError = { todayNotCheck(asset) },
                            onNext = { todayChecked(it, isCountdownDate, colorScheme) }
                    )
        }

        override fun bindData(data: PlanInfo) {
            super.bindData(data)

            itemView.findViewById<TextView>(R.id.tv_name).text = data.title

            val asset: PlanAsset? = HomeState.assetMap[data.assetId?.toInt()]
            val colorScheme: ColorScheme? = HomeState.get().getAssetBackground(asset)

            // The quick check-in overlay is hidden on every bind, so a recycled cell does not keep
            // showing it from the plan it showed before.
            itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.GONE

            // The Lottie tint is picked by searching the scheme's icon string for one of four
            // color codes. For example, an icon of #006BFF sets themeColor to that color. A null
            // scheme or any other code leaves themeColor unchanged.
            if (colorScheme?.icon?.contains("FC5000") == true) {
                themeColor = Color.parseColor("#FC5000")
            } else if (colorScheme?.icon?.contains("006BFF") == true) {
                themeColor = Color.parseColor("#006BFF")
            } else if (colorScheme?.icon?.contains("FFBE00") == true) {
                themeColor = Color.parseColor("#FFBE00")
            } else if (colorScheme?.icon?.contains("925CFF") == true) {
                themeColor = Color.parseColor("#925CFF")
            }

            val statistics = getStatistics(data.planId)
            // today is true only when cached statistics exist and their last check-in time falls
            // on today. A plan with no entry counts as not checked.
            val today = statistics?.lastClockInTime?.let { DateUtils.isToday(it) } ?: false
            itemView.setOnClickListener {
                //今天已打卡或者不支持快速打卡 正常进入
                if (today || data.attributes == null || !data.attributes!!.quickClockinEnabled || data.attributes!!.forcePic) {
                    // Checked-in or non-quick plans pass the tap straight to the item adapter's
                    // click listener, with this cell's position.
                    adapter?.clickListener?.click(adapterPosition, data)
                } else {
                    // Otherwise only the overlay and the animation start here. The check-in itself
                    // is passed on from onAnimationEnd in the listener set up in onCreate.
                    itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.VISIBLE
                    itemView.findViewById<LottieAnimationView>(R.id.lottie).playAnimation()
                }
            }

            // A plan counts as a countdown plan when its countdownDate text is non-empty. It then
            // shows the number of days in place of the icon.
            val isCountdownDate = !TextUtils.isEmpty(data.attributes?.countdownDate)
            if (isCountdownDate) {
                itemView.findViewById<FrameLayout>(R.id.plan_layout_inner).visibility = View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.plan_layout_inner).background = PlanUtils.getMiniDrawable(colorScheme?.icon)
                // The light background is built by dropping the first character of the scheme icon
                // and putting 33 in front, so #925CFF becomes #33925CFF. The length check stops
                // substring from giving an empty color. Without a usable icon, plan_layout keeps
                // its previous background until todayChecked replaces it.
                if (colorScheme != null && colorScheme.icon != null && colorScheme.icon?.length!! > 1) {
                    val content = colorScheme.icon?.substring(1)
                    itemView.findViewById<FrameLayout>(R.id.plan_layout).background = PlanUtils.getMiniDrawable("#33$content")
                }
                itemView.findViewById<TextView>(R.id.tv_countdown_title).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_countdown).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_countdown).setTextColor(PlanUtils.getPlanColor(colorScheme?.icon))
                itemView.findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE
                try {
                    // The date must be in year-month-day form. A value that fails to parse is
                    // caught and printed, and tv_countdown keeps the text it had before.
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    val countdownDate = data.attributes?.countdownDate
                    var day: Int = PickDateDialog.daysBetween(Date(System.currentTimeMillis()), sdf.parse(countdownDate))
                    // A negative result from daysBetween is shown as 0.
                    if (day < 0) {
                        day = 0
                    }
                    itemView.findViewById<TextView>(R.id.tv_countdown).text = day.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                itemView.findViewById<FrameLayout>(R.id.plan_layout_inner).visibility = View.GONE
                itemView.findViewById<FrameLayout>(R.id.plan_layout).background = PlanUtils.getMiniDrawable("#FFF5F5F5")
                itemView.findViewById<TextView>(R.id.tv_countdown_title).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
            }

            // The cached statistics are drawn first. today can only be true when statistics is
            // non-null, so the default type of 1 is always replaced by lastClockInState.
            if (today) {
                var type = 1
                if (statistics != null) {
                    type = statistics.lastClockInState
                }
                todayChecked(type, isCountdownDate, colorScheme)
            } else {
                todayNotCheck(asset)
            }

            // planId must be non-null here, or the !! throws. The query runs on every bind, after
            // the cached state is drawn, and its result overrides that state.
            loadPlanRecordState(data.planId!!, asset, colorScheme, isCountdownDate)

            val time = System.currentTimeMillis()
            // frequencyType 1 counts this week's check-ins and 2 counts this month's, each shown
            // with data.frequency. A count is used only if the last check-in falls in the current
            // week or month; otherwise 0 is shown. For example, a monthly plan last checked in
            // during an earlier month shows 0. Any other frequency type shows the total
            // checkInNum.
            when (data.frequencyType) {
                1 -> {
                    val checkInTimeOfWeek = if (DateUtils.isSameWeek(time, statistics?.lastClockInTime ?: 0) && statistics != null) statistics.checkInTimeOfWeek else 0
                    itemView.findViewById<TextView>(R.id.tv_day).text = String.format(ContextProvider.globalApplication.getString(R.string.this_week_d_d), checkInTimeOfWeek, data.frequency)
                }
                2 -> {
                    val checkInTimeOfMonth = if (DateUtils.isSameMonth(time, statistics?.lastClockInTime ?: 0) && statistics != null) statistics.checkInTimeOfMonth else 0
                    itemView.findViewById<TextView>(R.id.tv_day).text = String.format(ContextProvider.globalApplication.getString(R.string.this_month_d_d), checkInTimeOfMonth, data.frequency)
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.tv_day).text = String.format(ContextProvider.globalApplication.getString(R.string.persist_for_d_days), statistics?.checkInNum ?: 0)
                }
            }

            // Only four plan types are handled. Any other type leaves iv_tag and fl_count_down as
            // an earlier bind set them. Personal countdown plans show the asset image as their
            // tag.
            when (data.type) {
                PlanUtils.TYPE_PERSONAL -> {
                    itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
                    if (!TextUtils.isEmpty(data.attributes?.countdownDate)) {
                        itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.VISIBLE

                        ImageLoadUtils.loadImage(itemView.findViewById<ImageView>(R.id.iv_countdown_tag), asset?.url)
                    } else {
                        itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.GONE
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
                    itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
                    itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.GONE
                }
            }

            itemView.findViewById<TextView>(R.id.tv_new_tip).visibility = if (data.hasNewTip) View.VISIBLE else View.GONE
        }

        /**
         * Sets up the Lottie view once for each holder: color hooks on each loaded composition,
         * and the overlay's show and hide steps.
         */
        @SuppressLint("RestrictedApi")
        override fun onCreate() {
            super.onCreate()

            // The loaded listener stays registered, so each composition set later by setAnimation
            // in onAnimationEnd is hooked again. KeyPath("**") resolves every key path. Paths
            // matching the first layer name at depth 1 or 2 get COLOR from themeColor, and paths
            // matching the second name at depth 2 get STROKE_COLOR.
            itemView.findViewById<LottieAnimationView>(R.id.lottie).addLottieOnCompositionLoadedListener {
                itemView.findViewById<LottieAnimationView>(R.id.lottie).resolveKeyPath(KeyPath("**")).forEach {
                    if (it.matches("填充 1", 2) || it.matches("填充 1", 1)) {
                        itemView.findViewById<LottieAnimationView>(R.id.lottie).addValueCallback(it, LottieProperty.COLOR, object : SimpleLottieValueCallback<Int> {
                            // Returns themeColor at the time of each call, not a value taken at
                            // registration, so the tint follows the latest bind.
                            override fun getValue(frameInfo: LottieFrameInfo<Int>?): Int {
                                return themeColor
                            }
                        })
                    } else if (it.matches("描边 1", 2)) {
                        itemView.findViewById<LottieAnimationView>(R.id.lottie).addValueCallback(it, LottieProperty.STROKE_COLOR, object : SimpleLottieValueCallback<Int> {
                            override fun getValue(frameInfo: LottieFrameInfo<Int>?): Int {
                                return themeColor
                            }
                        })
                    }
                }
            }

            itemView.findViewById<LottieAnimationView>(R.id.lottie).addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) = Unit

                // A cancelled run only hides the overlay. Nothing is passed to the click listener.
                override fun onAnimationCancel(animation: Animator?) {
                    if (itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility == View.VISIBLE) {
                        itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.GONE
                    }
                }

                // Only a run that ends with the overlay still showing counts as a quick check-in.
                // The overlay is hidden, the click listener gets the item at the holder's current
                // position, and the cell is drawn as checked with state 0, using that item's own
                // asset and scheme.
                override fun onAnimationEnd(animation: Animator?) {
                    if (itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility == View.VISIBLE) {
                        itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.GONE
                        // getOrNull covers a position that is no longer in the list, such as
                        // NO_POSITION (-1) after the item was removed. In that case nothing is
                        // passed on.
                        adapter?.dataList?.getOrNull(adapterPosition)?.apply {
                            adapter?.clickListener?.click(adapterPosition, this)

                            val isCountdownDate = !TextUtils.isEmpty(this.attributes?.countdownDate)

                            val asset: PlanAsset? = HomeState.assetMap[this.assetId?.toInt()]
                            val colorScheme: ColorScheme? = HomeState.get().getAssetBackground(asset)
                            todayChecked(0, isCountdownDate, colorScheme)
                        }
                    }

                    // After every end, one of the four quick check-in animations is picked at
                    // random for the next run. Setting it fires the loaded listener above, so the
                    // new composition is tinted as well.
                    when ((0..3).random()) {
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

                // The overlay is also shown at start, so it appears however playback begins.
                override fun onAnimationStart(animation: Animator?) {
                    itemView.findViewById<FrameLayout>(R.id.plan_layout_lottie_background).visibility = View.VISIBLE
                }
            })
        }

        /**
         * Draws the checked look: the scheme background, a 24dp icon and a grayed, struck-through
         * name. State 0 comes from a record type, lastClockInState or a finished quick check-in,
         * and shows the complete icon tinted with the scheme color. Any other state shows the
         * uncomplete icon. For countdown plans the hidden icon is left unchanged.
         */
        fun todayChecked(state: Int, isCountdownDate: Boolean, colorScheme: ColorScheme?) {
            itemView.findViewById<FrameLayout>(R.id.plan_layout).background = PlanUtils.getMiniDrawable(colorScheme?.background)
            // The size change is skipped when the icon has no layout params.
            if (itemView.findViewById<ImageView>(R.id.iv_icon).layoutParams != null) {
                val layoutParams = itemView.findViewById<ImageView>(R.id.iv_icon).layoutParams
                layoutParams.width = dp(24)
                layoutParams.height = dp(24)
                itemView.findViewById<ImageView>(R.id.iv_icon).layoutParams = layoutParams
            }
            if (state == 0) {
                itemView.findViewById<TextView>(R.id.tv_name).paint.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG } //中划线
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(-0x666667)

                if (!isCountdownDate) {
                    itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_plan_complete)
                    itemView.findViewById<ImageView>(R.id.iv_icon).setColorFilter(PlanUtils.getPlanColor(colorScheme?.icon))
                }
            } else {
                itemView.findViewById<TextView>(R.id.tv_name).paint.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG } //中划线
                itemView.findViewById<TextView>(R.id.tv_name).setTextColor(-0x666667)

                if (!isCountdownDate) {
                    itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_plan_uncomplete)
                    itemView.findViewById<ImageView>(R.id.iv_icon).setColorFilter(PlanUtils.getPlanColor(colorScheme?.icon))
                }
            }
        }

        /**
         * Undoes the checked look: a 32dp icon, a black name without strike-through, the asset's
         * image and no tint. It does not touch plan_layout's background.
         */
        fun todayNotCheck(asset: PlanAsset?) {
            val layoutParams = itemView.findViewById<ImageView>(R.id.iv_icon).layoutParams
            layoutParams?.let {
                layoutParams.width = dp(32)
                layoutParams.height = dp(32)
                itemView.findViewById<ImageView>(R.id.iv_icon).layoutParams = layoutParams
            }

            // Only the strike-through set by todayChecked is cleared; other paint flags are kept.
            itemView.findViewById<TextView>(R.id.tv_name).paint.let { it.flags = it.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv() }
            itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.BLACK)

            ImageLoadUtils.loadImage(itemView.findViewById(R.id.iv_icon), asset?.url)
            // The tint set by todayChecked must be cleared, or the newly loaded asset image would
            // keep it.
            itemView.findViewById<ImageView>(R.id.iv_icon).clearColorFilter()
        }
    }

    /**
     * Grid adapter. BaseAdapter is given the cell layout and the holder class for every view type.
     */
    class PlanTodayItemAdapter : BaseAdapter<PlanTodayItemViewHolder, PlanInfo>() {
        override fun getViewHolderLayoutRes(viewType: Int) = R.layout.item_plan_today_item

        override fun createViewHolder(viewType: Int): KClass<out PlanTodayItemViewHolder> = PlanTodayItemViewHolder::class
    }
}
