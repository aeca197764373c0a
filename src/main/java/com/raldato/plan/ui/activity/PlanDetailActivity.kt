/*
 * Shows the detail screen for one plan. It stacks the plan header, an optional goal row, the
 * supervise, statistics and partner sections, a record header, the records and a footer in one
 * ConcatAdapter, next to a calendar of clock-in days and a clock-in button. The plan arrives as a
 * serializable intent extra, and onCreate stops at once without it. onCreate builds the sections
 * before it subscribes to the PlanDetailVM streams, and each stream pushes its data into one
 * section's view. User actions call back into the view model, and results from child screens and
 * quick camera clock-ins all funnel through onActivityResult.
 */
package com.raldato.plan.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.AlarmClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.PlanLogger
import com.raldato.plan.REQUEST_CAMERA
import com.raldato.plan.REQUEST_CHECK
import com.raldato.plan.REQUEST_CODE_CLOCK_TIME
import com.raldato.plan.REQUEST_CODE_EDIT
import com.raldato.plan.REQUEST_CODE_REMIND
import com.raldato.plan.REQUEST_DUAL_CAMERA
import com.raldato.plan.REQUEST_MEMBER
import com.raldato.plan.Sdks
import com.raldato.plan.ad.FeedAdConfig
import com.raldato.plan.ad.FeedAdManager
import com.raldato.plan.audio.player.AudioPlayManager
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.bean.TaRemind
import com.raldato.plan.data.event.ErrorLogEvent
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.adapter.PlanDetailViewAdapter
import com.raldato.plan.ui.adapter.PlanPartnerViewAdapter
import com.raldato.plan.ui.adapter.PlanRecordAdapter
import com.raldato.plan.ui.adapter.PlanRecordFooterViewAdapter
import com.raldato.plan.ui.adapter.PlanRecordHeadViewAdapter
import com.raldato.plan.ui.adapter.PlanStatisticsViewAdapter
import com.raldato.plan.ui.adapter.PlanSuperviseViewAdapter
import com.raldato.plan.ui.adapter.PlanTargetAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.AchieveGoalDialog
import com.raldato.plan.ui.dialog.CommentInputDialogV2
import com.raldato.plan.ui.dialog.CommentOptionSheetDialog
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.ui.dialog.GetHeadwearDialog
import com.raldato.plan.ui.dialog.PickNormalTimeDialog
import com.raldato.plan.ui.dialog.PlanMoreSheetDialog
import com.raldato.plan.ui.dialog.SingleLineEditDialog
import com.raldato.plan.ui.popup.PartnerOptionPopupWindow
import com.raldato.plan.ui.widget.NoFloatVoiceAlertManager
import com.raldato.plan.ui.widget.PlanCalendarView
import com.raldato.plan.ui.widget.PlanCheckResultView
import com.raldato.plan.utils.CameraUtils
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.utils.RecordWidgetUtil
import com.raldato.plan.utils.RemindUtils
import com.raldato.plan.utils.ShareUtils
import com.raldato.plan.utils.WechatUtils
import com.raldato.plan.vm.PlanCheckVM
import com.raldato.plan.vm.PlanDetailVM
import com.ds.permission.PermissionConfig
import com.ds.permission.PermissionManager
import com.ds.permission.ResultCall
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.FileUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.dp
import com.effective.android.base.util.safeSubscribeBy
import com.effective.android.base.view.dialog.LoadingMaker
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import com.effective.android.base.view.refreshlayout.RefreshHeader
import com.effective.android.service.account.data.AccountRepository
import com.haibin.calendarview.Calendar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_plan_detail_layout.*
import com.raldato.plan.R

/**
 * 计划详情页
 *
 */
class PlanDetailActivity : CommonVmActivity<PlanDetailVM>() {
	/**
	 * Static state shared by every instance of this screen and by the static starters.
	 */
	companion object {
		const val TAG = "PlanDetailActivity"
		/**
		 * Set in initViewModel to the shared PlanCheckVM so that camera results in
		 * onActivityResult can submit a quick clock-in.
		 */
		private var planCheckVM: PlanCheckVM? = null
		/**
		 * Blocks start(context, planId) from opening the screen again after a cache hit, until the
		 * next onPause clears it.
		 */
		private var startByPlanId = false

		/**
		 * 启动计划详情
		 *
		 * @param context 上下文
		 * @param info    计划传输类
		 */
		fun start(context: Context?, info: PlanInfo?, planDetailAready: Boolean = false) {
			// Does nothing when either the context or the plan is missing.
			if (context == null || info == null) {
				return
			}
			val intent = Intent(context, PlanDetailActivity::class.java)
			// These keys are read back by the lazy properties plan, planDetailAlready and
			// clientStatus.
			intent.putExtra("extra_plan", info)
			intent.putExtra("extra_plan_detail_already", planDetailAready)
			context.startActivity(intent)
		}

		/**
		 * Opens a plan by id. A plan cached in PlanState opens normally. Otherwise a bare PlanInfo
		 * holding only type 2 and the id is sent with the client flag, so the screen loads through
		 * loadDataClient and the button offers joining.
		 */
		fun startCheckClient(context: Context?, planId: String) {
			if (context == null) {
				return
			}
			val plan = PlanInfo()
			plan.type = 2
			plan.planId = planId
			if (PlanState.getPlanInfo(planId) != null) {
				start(context, PlanState.getPlanInfo(planId))
			} else {
				val intent = Intent(context, PlanDetailActivity::class.java)
				intent.putExtra("extra_plan", plan)
				intent.putExtra("extra_is_client", true)
				context.startActivity(intent)
			}
		}

		/**
		 * Looks up the cached plan off the main thread. A hit opens the screen once, guarded by
		 * startByPlanId. A miss or an error falls back to loadPlanInfoAndStart.
		 */
		@SuppressLint("CheckResult")
		fun start(context: Context?, planId: String) {
			if (context == null) {
				return
			}
			RxCreator.createFlowable {
				PlanState.getPlanInfo(planId)
			}
				.compose(RxSchedulers.flowableIoToMain())
				.subscribe(
					{ planInfo: PlanInfo? ->
						if (planInfo != null) {
							// The flag is set only after a start from the cache, so repeated cache
							// emissions before the next pause open nothing.
							if (!startByPlanId) {
								start(context, planInfo)
								startByPlanId = true
							}
						} else {
							loadPlanInfoAndStart(context, planId)
						}
					}
				) { throwable: Throwable ->
					throwable.printStackTrace()
					loadPlanInfoAndStart(context, planId)
				}
		}


		/**
		 * Fetches the plan from Repository. The first emission that carries a planId opens the
		 * screen with planDetailAlready true and then disposes the subscription, so later
		 * emissions cannot open it again. Emissions without a planId leave the subscription
		 * running, and errors are only printed.
		 */
		fun loadPlanInfoAndStart(context: Context, planId: String) {
			var disposable: Disposable? = null
			disposable = Repository.get().getPlan(planId)
				.compose(RxSchedulers.flowableIoToMain())
				.subscribe(
					{ plan: PlanInfo? ->
						if (plan?.planId != null) {
							start(context, plan, true)
							// Copied to a local val so that the captured var can be null-checked
							// and disposed.
							val current = disposable
							if (current != null && !current.isDisposed) {
								current.dispose()
							}
						}
					},
					{ obj: Throwable -> obj.printStackTrace() })
		}

	}

	/**
	 * Null when the extra is missing or is not a PlanInfo, and onCreate then finishes. This object
	 * is also changed in place by the detail observer and by onActivityResult.
	 */
	internal val plan by lazy { intent.getSerializableExtra("extra_plan") as? PlanInfo }
	/**
	 * True only when the screen was opened through the fallback path of startCheckClient. It
	 * switches loading, the button and several actions into join-only behaviour.
	 */
	private val clientStatus by lazy { intent.getBooleanExtra("extra_is_client", false) }
	private val planDetailAlready by lazy { intent.getBooleanExtra("extra_plan_detail_already", false) }

	/**
	 * Read once, so an account switch during the screen's life is not seen here.
	 */
	private val uid by lazy { Sdks.account.uid }
    /**
     * 大adapter，用来统一管理顶部信息与record
     */
    val adapter = ConcatAdapter()
    private val planDetailViewAdapter by lazy { PlanDetailViewAdapter(this) }
    private val planSuperviseViewAdapter by lazy { PlanSuperviseViewAdapter(this) }
    private val planStatisticsViewAdapter by lazy { PlanStatisticsViewAdapter(this) }
    /**
     * Receives the intent plan at creation, and setPlanInfo refreshes it later from the detail
     * stream.
     */
    private val planTargetAdapter by lazy { PlanTargetAdapter(this, plan) }
    private val planRecordHeadViewAdapter by lazy { PlanRecordHeadViewAdapter(this) }
    private val planPartnerViewAdapter by lazy { PlanPartnerViewAdapter(this) }
    private val planRecordFooterViewAdapter by lazy { PlanRecordFooterViewAdapter(this) }
    internal val recordAdapter by lazy { PlanRecordAdapter(this) }
    /**
     * Kept so that checkShowTipCloud can release the last result banner before it shows its own
     * dialog.
     */
    private var planCheckResultView: PlanCheckResultView? = null
    /**
     * Kept so that checkShowTipCloud can dismiss the headwear dialog.
     */
    private var getHeadwearDialog: GetHeadwearDialog? = null
    /**
     * Registered in initAppWidget only when the plan has an id and a title, and unregistered in
     * onDestroy when set.
     */
    private var createAppWidgetReceiver: BroadcastReceiver? = null
    /**
     * Filled by the partner stream. Until it arrives, or while it is empty, the member-list action
     * does nothing.
     */
    private var partners: ArrayList<UserInfo>? = null
    /**
     * Page number for paged record loading. The scroll listener raises it before each request, and
     * refresh resets it to 1.
     */
    private var page = 1
    /**
     * Gates the scroll listener. It is cleared while a page request is in flight and set again
     * from the size of the page that returns.
     */
    private var hasMore = true
    /**
     * Created only for plaza plans, where it wraps rv_list to offer pull-to-refresh.
     */
    private var refreshLayout: SmartRefreshLayout? = null

    override fun getViewModel(): Class<PlanDetailVM> = PlanDetailVM::class.java

    override fun getLayoutRes(): Int = R.layout.activity_plan_detail_layout

    /**
     * The order of these calls matters. initView must build the adapters before the observers in
     * initViewModel and the listeners write into their views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every later step unwraps plan with !!, so the screen closes here instead.
        if (plan == null) {
            ToastUtils.show(this, "缺少计划信息")
            finish()
            return
        }
        LogUtils.i(TAG, "onCreate")
        initView()
        initViewModel()
        initListener()
        initAppWidget()
        loadFeedAd()
    }

    /**
     * Loads a feed ad only for plan types listed in FeedAdConfig. The callback is posted to the UI
     * thread, and the insert index is read again at that moment. A null ad is still passed to
     * recordAdapter.
     */
    private fun loadFeedAd() {
        Log.d("FeedAdPage", "PlanDetailActivity loadFeedAd")
        val type = plan?.type
        val supportTypes = FeedAdConfig.read(this).supportTypes
        if (type == null || !supportTypes.contains(type)) {
            Log.d(
                "FeedAdPage",
                "PlanDetailActivity feedAd skip planType=$type support=$supportTypes"
            )
            return
        }
        FeedAdManager.load(this) { ad ->
            runOnUiThread {
                val idx = FeedAdConfig.read(this).insertIndex
                Log.d(
                    "FeedAdPage",
                    "PlanDetailActivity feedAd result hasAd=${ad != null} insertIndex=$idx"
                )
                recordAdapter.setFeedAd(ad, idx)
            }
        }
    }

    /**
     * Registers a receiver for the "CreateAppWidget" broadcast, built around this plan's id, title
     * and target type.
     */
    private fun initAppWidget() {
        if (plan?.planId != null && plan?.title != null) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("CreateAppWidget")
            createAppWidgetReceiver = RecordWidgetUtil.createAppWidgetReceiver(
                plan!!.planId!!,
                plan!!.title!!,
                RecordWidgetUtil.getTargetType(plan)
            )
            registerReceiver(createAppWidgetReceiver, intentFilter)
        }
    }

    private fun initListener() {
        // Partner row item types: 0 opens the remind popup for that user, 1 shares an invitation,
        // and 2 opens the member list.
        planPartnerViewAdapter.planPartnerView.setItemClick { view, data ->
            when (data.type) {
                0 -> {
                    sendRemindPartner(view, data.user?.userId!!)
                }
                1 -> {
                    ShareUtils.invitePlan(this, plan, viewModel.getComposDisposable())
                }
                2 -> {
                    // Opening the member list needs the partner list, which may not have arrived
                    // yet.
                    if (partners.isNullOrEmpty()) return@setItemClick
                    PlanMemberActivity.start(this, plan, partners!!)
                }
            }
        }

        planSuperviseViewAdapter.planSuperviseView.setUserClick { it, uid ->
            sendRemindPartner(it, uid)
        }
        findViewById<TextView>(R.id.tv_plan_check).setOnClickListener { onPlanCheckClick(it) }

        findViewById<TextView>(R.id.tv_title).setOnLongClickListener { onTitleLongClick(it) }

        //record item
        recordAdapter.setOnDeleteClickListener {
            showDeleteRecordDialog(it)
        }
        recordAdapter.setOnReportClickListener {
            viewModel.reportRecord(it)
        }
        //点赞
        recordAdapter.setOnLikeClickListener { record, animView ->
            if (clientStatus) {
                ToastUtils.show(
                    this,
                    getString(R.string.plan_detail_client_can_not_action)
                )
                return@setOnLikeClickListener
            }

            // getDoingLike blocks a second like request while one is pending. The likeLd and
            // deleteLikeLd observers clear the flag, whatever the outcome.
            if (!viewModel.getDoingLike()) {
                viewModel.clickLike(record)

                // Uses the record's state before the server replies. If the current uid is not yet
                // in zan, the tap is a new like and the animation plays. Otherwise it is an unlike
                // and the animation view is hidden.
                var isLiked = false
                record.zan?.forEach {
                    if (it.uid == uid) {
                        isLiked = true
                        return@forEach
                    }
                }
                if (!isLiked) {
                    animView.visibility = View.VISIBLE
                    animView.playAnimation()
                } else {
                    animView.visibility = View.GONE
                }
            }
        }
        // A rating is sent only when findRecordLaterSystem accepts the record. Otherwise the toast
        // says the stage goal is already reached.
        recordAdapter.setOnSuperviseScoreListener { record, rating ->
            if (!recordAdapter.findRecordLaterSystem(record)) {
                ToastUtils.show(this, "该阶段目标已达成，不可以修改评分哦")
            } else {
                viewModel.scoreStar(plan!!, record, rating)
            }
        }
        recordAdapter.setOnCommentClickListener { record, comment ->
            if (clientStatus) {
                ToastUtils.show(
                    this,
                    getString(R.string.plan_detail_client_can_not_action)
                )
                return@setOnCommentClickListener
            }
            showCommentInputDialog(record, comment)
        }
        // Tapping one of your own comments opens the delete and copy sheet instead of a reply box.
        recordAdapter.setOnMyCommentClickListener { record, comment ->
            showDeleteCommentDialog(record, comment)
        }
        recordAdapter.setOnModifyClickListener {
            PlanCheckActivity.start(this, plan!!, it)
        }
        findViewById<PlanCalendarView>(R.id.plan_calendar).apply {
            // A tap on a past day offers a make-up clock-in when the user executes the plan and
            // the day is either unmarked or the plan allows several clock-ins a day. Marked days
            // also offer their records. Today, future days and days with no options open no sheet.
            // Month 3 and day 5 are written as 03 and 05 in the key.
            clickDayListener = { calendar ->
                val hasClockedIn = plan!!.iAmExecutor()
                        && calendar.timeInMillis < DateUtils.getTodayBegin()
                        && ((this@PlanDetailActivity.calendar_view.multiSelectCalendars.contains(calendar) && plan?.attributes?.multipleTimesClockInEnabled == true) // 多次打卡计划，点击已打卡日期可补卡/查看
                        || !this@PlanDetailActivity.calendar_view.multiSelectCalendars.contains(calendar))  // 未打卡日期总是可以补卡
                val hasRecord = this@PlanDetailActivity.calendar_view.multiSelectCalendars.contains(calendar)
                val keySelectedDate = String.format("%d-%02d-%02d", calendar.year, calendar.month, calendar.day)
                val options = ArrayList<Pair<String, () -> Unit>>()
                if (hasClockedIn) {
                    options.add(Pair(getString(R.string.plan_detail_fix_clock), PlanClockPickAction(this@PlanDetailActivity, keySelectedDate)))
                }
                if (hasRecord) {
                    options.add(Pair(getString(R.string.plan_detail_see_record_of_the_day), PlanRecordsOpener(this@PlanDetailActivity, keySelectedDate)))
                }
                if (options.isNotEmpty()) {
                    val more = SimpleOptionSheetDialog(options, keySelectedDate)
                    more.show(supportFragmentManager, "tag_click_plan_calendar")
                }
            }
        }
        // toolbar
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
            rv_list.scrollToPosition(0)
            app_bar_layout.setExpanded(true)
        }

        initLoadMoreListener()
    }

    /**
     * Client viewers join the plan. Everyone else uses the view model's loaded plan, so a tap
     * before the details load does nothing. A timed plan goes to lock-screen clocking, a
     * camera-only plan with forced photos opens the camera directly (dual camera when cameraMode
     * is 1), and any other plan opens the check screen.
     */
    private fun onPlanCheckClick(view: View) {
        if (clientStatus) {
            viewModel.joinPlan(this, plan!!.planId)
        } else {
            val plan = viewModel.planDetailLd().value
            if (plan != null) {
                if (plan.attributes?.timeClock == true) {
                    /**
                     * 锁屏打卡(打卡时间)
                     */
                    Sdks.absorbed.goTimeClock(this, plan.planId)
                } else if (plan.attributes?.forcePic == true && plan.attributes?.onlyCamera == true) {
                    /**
                     * 直接调用相机
                     */
                    CameraUtils.doCamera(
                        this,
                        plan.attributes?.cameraMode == 1
                    )
                } else {
                    PlanCheckActivity.start(this, plan)
                }
            }
        }
    }

    /**
     * Always consumes the long press. Only shared and company plans act on it, by opening the
     * WeChat clock-in with the account's uid, device id and token.
     */
    private fun onTitleLongClick(view: View): Boolean {
        return if (plan!!.type != PlanUtils.TYPE_SHARED && plan!!.type != PlanUtils.TYPE_COMPANY
        ) {
            true
        } else {
            WechatUtils.goToClock(
                this, plan!!.planId!!, plan!!.title!!, uid,
                Sdks.account.deviceId, Sdks.account.token
            )
            true
        }
    }

    /**
     * The listener is added only if the view model pages its records at setup time. The plan type
     * is read once here, and company plans load their pages through the group loader.
     */
    private fun initLoadMoreListener() {
        val type = plan?.type
        if (viewModel.isPlanRecordByPage) {
            rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val adapter = recyclerView.adapter
                    // Any layout manager other than a LinearLayoutManager turns the check off.
                    val layout = recyclerView.layoutManager as? LinearLayoutManager ?: return
                    if (adapter == null || adapter.itemCount == 0) return
                    val lastVisiblePosition = layout.findLastVisibleItemPosition()
                    LogUtils.i(
                        TAG,
                        "lastVisiblePosition:${lastVisiblePosition}layout.itemCount:${layout.itemCount}"
                    )
                    // Loads the next page once the last visible row is within the last two rows of
                    // the whole ConcatAdapter, headers and footer included. For example, with
                    // itemCount 25, it loads when position 23 or 24 is visible. page is raised
                    // before the request, and hasMore is cleared until the page result arrives
                    // at 782.
                    if (lastVisiblePosition >= layout.itemCount - 2 && hasMore) {
                        hasMore = false
                        page++
                        if (type != null && type == PlanUtils.TYPE_COMPANY) {
                            viewModel.loadGroupRecordsByPage(plan!!, page)
                        } else {
                            viewModel.loadRecordsByPage(plan!!, page)
                        }
                    }
                }
            })
        }
    }

    /**
     * Builds the list sections in their display order. Plaza plans also get their list wrapped in
     * a pull-to-refresh layout.
     */
    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_more).setOnClickListener { showPlanOption() }

        // Public and plaza plans, as well as client viewers, show no collapsing header.
        if ((plan?.type == PlanUtils.TYPE_PUBLIC) || (plan?.type == PlanUtils.TYPE_PLAZA) || clientStatus) {
            app_bar_layout.visibility = View.GONE
        }

        val mLayoutManager = LinearLayoutManager(this)
        rv_list.layoutManager = mLayoutManager

        // The order of addAdapter calls is the order of the sections from top to bottom.
        adapter.addAdapter(planDetailViewAdapter)
        //计划目标度
        /**
         * 没有配置目标计数，也没有配置计划目标，将跳过高度目标视图
          */
        if (plan?.attributes?.planTargetCount != null || plan?.attributes?.planGoal != null) adapter.addAdapter(planTargetAdapter)
        // The supervise section appears only for supervise plans, and the partner section only for
        // shared plans.
        if (plan?.type == PlanUtils.TYPE_SUPERVISE) {
            adapter.addAdapter(planSuperviseViewAdapter)
        }
        // Plaza plans and client viewers get no statistics section.
        if (!(plan?.type == PlanUtils.TYPE_PLAZA || clientStatus)) {
            adapter.addAdapter(planStatisticsViewAdapter)
        }
        if (plan?.type == PlanUtils.TYPE_SHARED) {
            adapter.addAdapter(planPartnerViewAdapter)
        }
        adapter.addAdapter(planRecordHeadViewAdapter)
        // recordAdapter needs the plan before it binds any records.
        recordAdapter.setPlanInfo(plan!!)
        adapter.addAdapter(recordAdapter)
        adapter.addAdapter(planRecordFooterViewAdapter)
        rv_list.adapter = adapter
        planRecordHeadViewAdapter.planRecordHeadView.setOnClick(plan!!, clientStatus)

        // Moves rv_list out of the coordinator into a new SmartRefreshLayout that fills the same
        // space (-1 is MATCH_PARENT). A pull calls refresh, which ends the refresh animation for
        // plaza plans.
        if (plan?.type == PlanUtils.TYPE_PLAZA) {
            refreshLayout = SmartRefreshLayout(this)
            coordinatorLayout.removeView(rv_list)
            refreshLayout?.addView(rv_list, ViewGroup.LayoutParams(-1, -1))
            coordinatorLayout.addView(
                refreshLayout, ViewGroup.LayoutParams(
                    -1,
                    -1
                )
            )
            refreshLayout?.setRefreshHeader(RefreshHeader(this))
            refreshLayout?.setOnRefreshListener { refresh() }
        }
    }

    private fun initViewModel() {
        // Client viewers only have a plan id, so they load through the id-based path.
        if (clientStatus) {
            viewModel.loadDataClient(plan!!.planId!!)
        } else {
            viewModel.loadData(plan!!)
        }
        viewModel.setPlanDetailAready(planDetailAlready)
        // Each detail update is copied into the intent plan first, so that code reading plan!!
        // elsewhere sees current attributes, reward and score.
        viewModel.planDetailLd().observe(this) {
            findViewById<TextView>(R.id.tv_title).text = it?.title
            // The asset id is converted to Int to index HomeState.assetMap. A missing asset passes
            // a null url to the image loader.
            val asset = HomeState.assetMap[it?.assetId?.toInt()]
            ImageLoadUtils.loadImage(findViewById<ImageView>(R.id.iv_plan), asset?.url)
            plan?.attributes = it?.attributes
            plan?.reward = it?.reward
            plan?.score = it?.score
            // Categories are editable only when PlanUtils allows it for this uid and the viewer is
            // not a client.
            planDetailViewAdapter.planDetailView.setPlan(
                it!!,
                it.ext,
                PlanUtils.categoryEditable(it, uid) && !clientStatus,
                it.type == PlanUtils.TYPE_COMPANY,
                !clientStatus
            )

            updateRecordBtn(it, it.ext)
            //设置计划目标
            planTargetAdapter.setPlanInfo(it)
            /**
             * 当数据发生变化时，考虑是否需要隐藏/显示高度目标条目
             */
            val t1 = plan?.attributes?.planGoal
            val t2 = plan?.attributes?.planTargetCount
            // True when either a goal or a target count is set. The contains checks keep the goal
            // section from being added twice or removed when it is absent.
            val t1Exists = t1 != null || t2 != null
            when {
                t1Exists -> {
                    if (!adapter.adapters.contains(planTargetAdapter)) {
                        adapter.addAdapter(planTargetAdapter)
                    }
                }
                else -> {
                    if (adapter.adapters.contains(planTargetAdapter)) {
                        adapter.removeAdapter(planTargetAdapter)

                    }
                }
            }
            // Reads the refreshed score that was copied onto plan above.
            planStatisticsViewAdapter.planStatisticsView.updateSuperviseScore(plan!!)

            //检查是否展示达成奖励
            if (plan?.reward?.state == 1) {
                checkShowAchieveReward()
            }
        }
        // The remind count is shown only when it is positive.
        viewModel.remindCountLd().observe(this) {
            if (it > 0) {
                planDetailViewAdapter.planDetailView.setRemindTime(it)
            }
        }
        // Each supervise reminder goes to the system alarm when it is strong and to the calendar
        // otherwise.
        viewModel.superviseRemindLd().observe(this) {
            it.forEach { remindTime ->
                if (remindTime.strong) {
                    //强提醒闹钟
                    RemindUtils.addRemindToAlarm(
                        this@PlanDetailActivity,
                        remindTime, true, viewModel.getComposDisposable()
                    )
                } else {
                    //弱提醒日历
                    RemindUtils.addRemindToCalendar(
                        this@PlanDetailActivity,
                        remindTime, true, viewModel.getComposDisposable()
                    )
                }
            }
        }
        // The pair holds the other person's records and the statistics. All the records are marked
        // on the calendar.
        viewModel.taRecordStatisticsLd().observe(this) {
            val planStatistics = it.second
            planStatisticsViewAdapter.planStatisticsView.bindStatistics(plan!!, planStatistics)
            updateCalendar(it.first)
            var timeMatched = false
            // Only the first record in the list feeds the goal section, because timeMatched is set
            // after it whether or not it had target attributes.
            it.first.forEach { record ->
                if (!timeMatched) {
                    val targetCount = record.loadAttributes()?.planTargetCount
                    targetCount?.run {
                        // Sets currentCount on the record's own target object to 0 when
                        // isResetProgress says the period has rolled over since that record's
                        // clock-in date.
                        if (isResetProgress(record.clockInDate, System.currentTimeMillis()))
                            currentCount = 0f
                        planTargetAdapter.update(this)
                    }
                    val goal = record.loadAttributes()?.planGoal
                    goal?.run {
                        planTargetAdapter.update(this)
                    }
                    timeMatched = true
                }
            }

        }
        // Uses the current user's statistics to set the clock-in button and the calendar.
        viewModel.myRecordStatisticsLd().observe(this) {
            val planStatistics = it.second
            planStatisticsViewAdapter.planStatisticsView.bindStatistics(plan!!, planStatistics)
            // 今天是否打过卡，根据此项设置打卡按钮状态
            val isTodayHasClockIn = DateUtils.isToday(planStatistics.lastClockInTime)
            findViewById<TextView>(R.id.tv_plan_check).apply {
                // 今天打过卡且不是多次打卡，则灰显
                val enabled = !(isTodayHasClockIn && plan!!.attributes?.multipleTimesClockInEnabled != true)
                isEnabled = enabled
            }
            // Public plans keep the feedback label that updateRecordBtn set. On multi clock-in
            // plans, a checkInNumOfToday of 2 shows "2" followed by the times-clocked-in text.
            if (plan != null && PlanUtils.TYPE_PUBLIC != plan!!.type) {
                if (plan!!.attributes != null && plan!!.attributes!!.multipleTimesClockInEnabled) {
                    findViewById<TextView>(R.id.tv_plan_check).text = if (isTodayHasClockIn) (planStatistics.checkInNumOfToday.toString() + getString(R.string.time_s_clocked_in) ) else getString(R.string.punch_clock)
                } else {
                    findViewById<TextView>(R.id.tv_plan_check).text = if (isTodayHasClockIn) getString(R.string.clocked_in) else getString(R.string.punch_clock)
                }
            }
            // The label shrinks to 14 sp after a clock-in today, and the icon is shown exactly
            // when the button is disabled.
            findViewById<TextView>(R.id.tv_plan_check).textSize = if (isTodayHasClockIn) 14f else 18f
            val icon = if (isTodayHasClockIn && plan!!.attributes?.multipleTimesClockInEnabled != true) ContextCompat.getDrawable(this@PlanDetailActivity, R.drawable.ic_plan_check_white) else null
            findViewById<TextView>(R.id.tv_plan_check).setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)

            // Shared plans mark only the current user's own days on the calendar.
            val records = if (plan!!.type == PlanUtils.TYPE_SHARED) {
                it.first.filter { a -> uid == a.userId }
            } else {
                it.first
            }
            updateCalendar(records)
            var timeMatched = false
            // Takes the first record of the current user that has a target count or a goal.
            // Records without either do not set timeMatched, so the search goes on.
            it.first.forEach { record ->
                if (!timeMatched && TextUtils.equals(record.userId, Sdks.account.uid)) {
                    val targetCount = record.loadAttributes()?.planTargetCount
                    targetCount?.run {
                        if (isResetProgress(record.clockInDate, System.currentTimeMillis()))
                            currentCount = 0f
                        planTargetAdapter.update(this)
                        timeMatched = true
                    }
                    val goal = record.loadAttributes()?.planGoal
                    goal?.run {
                        planTargetAdapter.update(this)
                        timeMatched = true
                    }
                }
            }
            // With no matching record, the plan's own goal fills the goal section.
            if (!timeMatched) {
                plan?.attributes?.planGoal?.run {
                    planTargetAdapter.update(this)
                    timeMatched = true
                }
            }
        }
        // An empty list expands the header and shows the empty footer, which personal plans make
        // 180 dp tall. A list with records shows the no-more footer.
        viewModel.recordListviewLd().observe(this) {
            recordAdapter.update(it)
            if (it.isEmpty()) {
                app_bar_layout.setExpanded(true)
                planRecordFooterViewAdapter.planRecordFooterView.setEmpty()
                if (plan!!.type == PlanUtils.TYPE_PERSONAL) {
                    planRecordFooterViewAdapter.planRecordFooterView.setHeight(dp(180f))
                }
            } else {
                planRecordFooterViewAdapter.planRecordFooterView.setNoMore()
            }
        }
        viewModel.deletePlanLd().observe(this) {
            if (it) {
                finish()
            } else {
                ToastUtils.show(this, "删除失败")
            }
        }
        // The plan no longer exists on the server, so the screen closes.
        viewModel.planStateDeleteLd().observe(this) {
            if (it) {
                ToastUtils.show(this, getString(R.string.plan_not_exist))
                finish()
            }
        }
        // The user was removed from the plan, so the screen closes.
        viewModel.planStateKickLd().observe(this) {
            if (it) {
                ToastUtils.show(this, getString(R.string.plan_member_not_exit))
                finish()
            }
        }
        // The server reports the plan as ended, so the loaded plan is closed locally as well.
        viewModel.getPlanStateClosedLd().observe(this) {
            if (it) {
                ToastUtils.show(this, "该计划已结束")
                viewModel.planDetailLd().value?.let {
                    viewModel.closePlan(it)
                }
            }
        }
        // The session was kicked, so the login screen opens and this screen closes.
        viewModel.loginKickLd().observe(this) {
            if (it) {
                Sdks.account.login(this)
                finish()
            }
        }
        // The first list holds the partner users, and the second value is passed on to setPartner.
        // Supervise plans draw them in the supervise section with an invite callback. Client
        // viewers with no partners lose the partner section entirely.
        viewModel.planPartnerLd().observe(this) {
            partners = ArrayList(it.first)
            if (plan?.type == PlanUtils.TYPE_SUPERVISE) {
                //监督计划
                planSuperviseViewAdapter.planSuperviseView
                    .showUser(plan!!, it.first, uid) {
                        ShareUtils.invitePlan(
                            this,
                            plan,
                            compositeDisposable
                        )
                    }
            } else if (it.first.isEmpty() && clientStatus) {
                //客户端显示
                adapter.removeAdapter(planPartnerViewAdapter)
            } else {
                planPartnerViewAdapter.planPartnerView.setPartner(plan!!, it.first, it.second, clientStatus)
            }
        }
        // Company plans show today's clockers in the statistics section, and other plans show them
        // in the partner section.
        viewModel.todayClockUidsLd().observe(this) {
            if (plan?.type == PlanUtils.TYPE_COMPANY) {
                planStatisticsViewAdapter.planStatisticsView.bindTodayClockUser(it)
            } else {
                planPartnerViewAdapter.planPartnerView.setTodayClockUidSet(it)
            }
        }
        viewModel.creatorLd().observe(this) {
            val name = PlanUtils.getPlanShowName(plan?.planId, it)
            planDetailViewAdapter.planDetailView
                .findViewById<TextView>(R.id.tv_creator).text = getString(R.string.created_by__s, name)
        }
        // A non-null value is the deleted record, which is removed from the list. Null means the
        // delete failed.
        viewModel.deleteRecordLd().observe(this) {
            if (it != null) {
                ToastUtils.show(this@PlanDetailActivity, "删除成功")
                recordAdapter.remove(it)
            } else {
                ToastUtils.show(this@PlanDetailActivity, "删除失败")
            }
        }
        // For supervise plans, a positive third value adds to the score: a score of 10 and a third
        // of 3 becomes 13. Each result builds a new 56 dp banner that is kept for later release.
        viewModel.checkResultLd().observe(this) {
            val plan = viewModel.planDetailLd().value
            if (plan != null) {
                //更新计划信息（执行人计划评分，监督计划评分）
                if (plan.type == PlanUtils.TYPE_SUPERVISE && it.third.toInt() > 0 && plan.score != null) {
                    plan.score = plan.score!! + it.third.toInt()
                    planStatisticsViewAdapter.planStatisticsView.updateSuperviseScoreInt(plan.score!!)
                }
                planCheckResultView = PlanCheckResultView(this@PlanDetailActivity)
                planCheckResultView?.layoutParams = ViewGroup.LayoutParams(-1, dp(56))
                planCheckResultView?.checkResult(plan, it)
                NoFloatVoiceAlertManager.addAlertView(this@PlanDetailActivity, planCheckResultView!!)
            }
        }
        viewModel.getAchieveReward().observe(this) {
            if (it) {
                checkShowAchieveReward()
            }
        }
        viewModel.scoreStar.observe(this) {
            planStatisticsViewAdapter.planStatisticsView.updateSuperviseScoreInt(it)
        }
        viewModel.headwearLd().observe(this) {
            if (it != null) {
                getHeadwearDialog = GetHeadwearDialog()
                getHeadwearDialog?.show(supportFragmentManager, "getHeadwear")
            }
        }
        // Null means the like failed. Successful likes refresh the record only in paged mode. The
        // pending flag is cleared either way, so the next tap can like again.
        viewModel.likeLd().observe(this) {
            if (it == null) {
                ToastUtils.show(this, "点赞失败")
            } else {
                if (viewModel.isPlanRecordByPage)
                    recordAdapter.updateRecord(it)
            }
            viewModel.setDoingLike(false)
        }
        viewModel.deleteLikeLd.observe(this) {
            if (it != null) {
                recordAdapter.updateRecord(it)
            }
            viewModel.setDoingLike(false)
        }
        viewModel.commentLd().observe(this) {
            if (it == null) {
                ToastUtils.show(this, "评论失败")
            } else {
                recordAdapter.updateRecord(it)
            }
        }
        viewModel.deleteCommentLd.observe(this) {
            if (it != null) {
                recordAdapter.updateRecord(it)
            }
        }
        // The first value is the page number. Page 1 replaces the list, and a later page appends
        // only when it has records. A page of 10 or more records keeps loading on, while 7 stops
        // it.
        viewModel.loadPageRecordsLd().observe(this) {
            if (it.first == 1) { //刷新
                recordAdapter.update(it.second)
            } else if (it.first > 1 && !it.second.isNullOrEmpty()) {
                recordAdapter.add(it.second)
            }
            hasMore = (it.second.size >= 10)
        }
        // Opens the system alarm app to dismiss the alarm whose label is the plan title. Failures,
        // such as no app handling the action, are only printed.
        viewModel.jumpAlarm.observe(this) {
            if (it) {
                try {
                    ToastUtils.show(this, "请在系统闹钟中关闭此闹钟提醒~")
                    val intent = Intent(AlarmClock.ACTION_DISMISS_ALARM)
                    intent.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_LABEL)
                    intent.putExtra(AlarmClock.EXTRA_MESSAGE, plan!!.title)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Clears the headwear dialog and the result banner first. Only non-VIP users who have a
        // purchase entry see the upgrade dialog, and it is marked as shown before it appears.
        viewModel.checkShowTipCloud().observe(this) {
            if (it) {
                getHeadwearDialog?.dismiss()
                planCheckResultView?.let { view ->
                    NoFloatVoiceAlertManager.tryReleaseAlertView(view)
                }
                if (!Sdks.account.isVip() && HomeState.operationConfig.purchaseEntry) {
                    viewModel.markClockRecordCloudTipShown()
                    val dialog = DefaultAlertDialog(
                        this,
                        getString(R.string.update_vip),
                        getString(R.string.update_vip_tip),
                        getString(R.string.got_it),
                        getString(R.string.go_to_update_vip)
                    )
                    dialog.setRightClickListener {
                        MemberDetailActivity.start(this)
                        PlanLogger.vPremiumDetail("3")
                    }
                    dialog.show()
                }
            }
        }
        // Syncs only when both id lists are non-empty.
        viewModel.getPzRecordIds().observe(this) {
            //同步pz
            if (it.first.isNotEmpty() && it.second.isNotEmpty()) {
                viewModel.syncRecordPz(it.first, it.second)
            }
        }
        // 视频生成有关
        viewModel.composeVideoResult.observe(this) {
            // The value is a status code or a percent: 0 starts the loading dialog, -1 and -2 end
            // it, and any other value such as 45 shows "进度：45%".
            when (it) {
                0 -> {
                    LoadingMaker.showLoadingWithText(this, "开始导出视频")
                }
                -1 -> { // success
                    LoadingMaker.hideLoading()
                    ToastUtils.show(this, "导出视频成功")
                    FileUtils.insertVideoMediaStore(this, viewModel.composeVideoPath)
                    viewModel.postLog(
                        PlanLogger.getGenerateVideoInfo(
                            plan?.planId.orEmpty(),
                            "success duration:${viewModel.composeVideoDuration}"
                        )
                    )
                }
                -2 -> { // fail
                    LoadingMaker.hideLoading()
                    ToastUtils.show(this, "导出视频失败")
                    viewModel.postLog(
                        PlanLogger.getGenerateVideoInfo(
                            plan?.planId.orEmpty(),
                            "fail errorMsg:${viewModel.composeVideoErrorMsg}"
                        )
                    )
                }
                else -> {
                    LoadingMaker.updateText("进度：$it%")
                }
            }
        }


        // Uses the view model shared with the check screen, whose clock-in results are handled by
        // onClockInResult.
        planCheckVM = getShareViewModel(PlanCheckVM::class.java)
        planCheckVM?.clockInLd()?.observe(this, this::onClockInResult)
    }

    /**
     * Video generation needs storage read and write permission, and a refusal only shows a toast.
     */
    private fun generateVideoClick() {
        PermissionManager.get().inject(this).request(object : ResultCall {
            override fun granted() {
                viewModel.clickGenerateVideo(this@PlanDetailActivity, plan!!)
            }

            override fun denied(never: Boolean) {
                ToastUtils.show(
                    this@PlanDetailActivity,
                    ContextProvider.getGlobalApplication().getString(
                        R.string.plancheckactivity_failed_to_obtain_photo_album_permission))
            }

        }, PermissionConfig.Builder().addPermission(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ).setExplanation(
            getString(R.string.base_permission_write_exteral_storage_introduct)
        ).build())
    }

    /**
     * Handles quick clock-ins submitted from the camera branches of onActivityResult. The loading
     * dialog is hidden in every case.
     */
    private fun onClockInResult(emit: Pair<Record?, String?>?) {
        LoadingMaker.hideLoading()
        val record = emit?.first
        if (record != null) {
            // A saved record that comes with a message means the media upload failed. The user is
            // told and an error log is posted, but the clock-in still counts.
            if (!TextUtils.isEmpty(emit?.second)) {
                ToastUtils.show(
                    this,
                    getString(R.string.plancheckactivity_uoload_media_failed)
                )
                EventbusUtils.post(ErrorLogEvent(PlanLogger.getClockInError(plan, emit?.second)))
            }
            // The clock-in counts as successful when the record's attribute type is 0. addac is
            // sent as the score.
            val success = record.loadAttributes()?.type == 0
            val score = record.loadAttributes()?.addac
            val resIntent = Intent().apply {
                putExtra("extra_check_result", success)
                putExtra("extra_check_score", score)
            }
            // Passes the result back through onActivityResult with request code 16 and RESULT_OK,
            // so that the branch matching that code handles it as if a child screen had returned.
            onActivityResult(16, RESULT_OK, resIntent)
        } else {
            // Error "101" sends the user to login and closes the screen. Any other failure shows
            // its message, or the default one when the message is empty.
            if (emit?.second == "101") {
                Sdks.account.login(this@PlanDetailActivity)
                finish()
                return
            } else {
                val defaultMsg = ContextProvider.getGlobalApplication().getString(
                    R.string.plancheckactivity_clock_in_failed)
                val errorMsg = if (TextUtils.isEmpty(emit?.second)) defaultMsg else emit?.second ?: defaultMsg
                ToastUtils.show(this@PlanDetailActivity, errorMsg)
                EventbusUtils.post(ErrorLogEvent(PlanLogger.getClockInError(plan, emit?.second)))
            }
        }
    }

    /**
     * 更新日历列表显示打卡信息
     * @param records 打卡记录
     */
    private fun updateCalendar(records: List<Record>) {
        // Turns each record's clock-in day into a calendar-library day. The month gets +1 because
        // java.util.Calendar months start at 0. Records with attribute type 1 get scheme 1, and
        // other records created on a later day than their clock-in date get scheme 0. Every
        // record, schemed or not, goes into the multi-select set, which the calendar click handler
        // treats as days that have records.
        val schemeMap = records.map {
            val calendar = java.util.Calendar.getInstance()
            calendar.timeInMillis = it.clockInDate
            Calendar().apply {
                year = calendar.get(java.util.Calendar.YEAR)
                month = calendar.get(java.util.Calendar.MONTH) + 1
                day = calendar.get(java.util.Calendar.DAY_OF_MONTH)
                val attr: RecordAttributes? = it.loadAttributes()
                when {
                    attr?.type == 1 -> {
                        val scheme = Calendar.Scheme().apply { type = 1 }
                        addScheme(scheme)
                        calendar_view.addSchemeDate(this)
                    }
                    DateUtils.isAfterDay(it.createTime, it.clockInDate) -> {
                        val scheme = Calendar.Scheme().apply { type = 0 }
                        addScheme(scheme)
                        calendar_view.addSchemeDate(this)
                    }
                }
            }
        }
        val calendars = schemeMap.toTypedArray()
        // The multi-selection is cleared and refilled, so it always matches the latest list.
        // Scheme dates are only ever added.
        calendar_view.clearMultiSelect()
        calendar_view.putMultiSelect(*calendars)
    }

    /**
     * 计划状态变更时，更新用户操作状态
     *
     */
    @SuppressLint("SetTextI18n")
    private fun updateRecordBtn(plan: PlanInfo?, ext: PlanExt?) {
        // Client viewers always see a join button, whatever the plan type.
        if (clientStatus) {
            findViewById<TextView>(R.id.tv_plan_check).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_plan_check).text = getString(R.string.join)
            return
        }
        when (plan?.type) {
            PlanUtils.TYPE_SHARED -> {
                findViewById<TextView>(R.id.tv_plan_check).visibility = View.VISIBLE
            }
            PlanUtils.TYPE_PERSONAL -> {
                findViewById<TextView>(R.id.tv_plan_check).visibility = View.VISIBLE
            }
            PlanUtils.TYPE_SUPERVISE -> {
                // In supervise plans only the executor can clock in, and the statistics title says
                // whose clock-ins are shown.
                if (plan!!.iAmExecutor()) {
                    findViewById<TextView>(R.id.tv_plan_check).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_plan_check).visibility = View.GONE
                }
                planStatisticsViewAdapter.planStatisticsView.findViewById<TextView>(R.id.tv_statistics_title).text =
                    if (plan!!.iAmExecutor()) "我的打卡" else "TA的打卡"
            }
            PlanUtils.TYPE_COMPANY -> {
                findViewById<TextView>(R.id.tv_plan_check).visibility = View.VISIBLE
            }
            PlanUtils.TYPE_PUBLIC -> {
                findViewById<TextView>(R.id.tv_plan_check).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_plan_check).text = "反馈"
            }
            PlanUtils.TYPE_PLAZA -> {
                findViewById<TextView>(R.id.tv_plan_check).visibility = View.GONE
            }
        }
        // A closed plan hides the button after the per-type rules, so it overrides them.
        if (ext != null && ext.isClosed) {
            findViewById<TextView>(R.id.tv_plan_check).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // After a clock-in, the result is passed on, the records reload and the cloud-backup
            // tip check runs.
            requestCode == REQUEST_CHECK && resultCode == RESULT_OK -> {
                if (data != null) {
                    val success = data.getBooleanExtra("extra_check_result", false)
                    val score = data.getIntExtra("extra_check_score", 0)
                    viewModel.handleCheckResult(plan!!, success, score)
                    refresh()
                    viewModel.checkShowCloudTip()
                }
            }
            requestCode == REQUEST_CODE_REMIND && resultCode == RESULT_OK -> {
                // Creates the attributes object when needed and replaces the reminder list only if
                // one was returned, but uploads the plan either way.
                val list = data?.getSerializableExtra("extra_remind_ta_list") as? ArrayList<TaRemind>
                if (plan != null) {
                    if (plan!!.attributes == null) {
                        plan!!.attributes = PlanInfoAttributes()
                    }
                    if (list != null) {
                        plan!!.attributes!!.taRemind = list
                    }
                    viewModel.editPlanUpload(plan!!)
                }
            }
            (requestCode == REQUEST_CODE_EDIT) && (resultCode == RESULT_OK) -> viewModel.loadData(plan!!)
            requestCode == REQUEST_MEMBER && resultCode == RESULT_OK -> viewModel.syncPlanPartner(plan!!)
            // 锁屏打卡
            requestCode == REQUEST_CODE_CLOCK_TIME && resultCode == RESULT_OK -> {
                // When data is null these values are null and nothing opens. Missing extras
                // default to 0.
                val clockTimeDuration: Int? = data?.getIntExtra("extra_clock_time_duration", 0)
                val clockTimeStart: Long? = data?.getLongExtra("extra_clock_time_start", 0)
                val clockTimeEnd: Long? = data?.getLongExtra("extra_clock_time_end", 0)
                if (clockTimeDuration != null && clockTimeStart != null && clockTimeEnd != null) {
                    PlanCheckActivity.start(
                        this,
                        plan!!,
                        clockTimeDuration,
                        clockTimeStart,
                        clockTimeEnd
                    )
                }
            }
            // 拍照后打卡，开启快速打卡时直接提交
            requestCode == REQUEST_CAMERA && resultCode == RESULT_OK -> {
                // With quick clock-in on, the photo is submitted directly and the result comes
                // back through onClockInResult. Otherwise the check screen opens with the photo.
                // The dual-camera branch is the same with the dual flag set.
                val useShortcutFlow: Boolean = plan?.attributes?.quickClockinEnabled ?: false
                if (useShortcutFlow) {
                    planCheckVM?.doCameraClock(plan!!, false)
                } else {
                    PlanCheckActivity.startWithCamera(this, plan!!, false)
                }
            }
            // 拍照后打卡，开启快速打卡时直接提交
            requestCode == REQUEST_DUAL_CAMERA && resultCode == RESULT_OK -> {
                val useShortcutFlow: Boolean = plan?.attributes?.quickClockinEnabled ?: false
                if (useShortcutFlow) {
                    planCheckVM?.doCameraClock(plan!!, true)
                } else {
                    PlanCheckActivity.startWithCamera(this, plan!!, true)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the alert banners, the widget receiver and the feed ad that belong to this
        // screen.
        NoFloatVoiceAlertManager.clearAlertView()
        createAppWidgetReceiver?.let {
            unregisterReceiver(it)
        }
        recordAdapter.destroyFeedAd()
    }

    override fun onPause() {
        super.onPause()
        // Clears the static guard so that a later start by plan id can open the screen again.
        startByPlanId = false
        AudioPlayManager.getInstance().stop(false)
        recordAdapter.pauseFeedAd()
    }

    override fun onResume() {
        super.onResume()
        recordAdapter.resumeFeedAd()
    }

    /**
     * Reads the user setting keyed by the reward's rid, with "no" as the default. The dialog
     * appears unless the stored value is "yes", and errors are ignored.
     */
    @SuppressLint("CheckResult")
    private fun checkShowAchieveReward() {
        if (plan?.reward == null) {
            return
        }

        Repository.get()
            .loadUserSettingRx(plan!!.reward!!.rid!!, "no")
            .compose(RxSchedulers.flowableIoToMain())
            .subscribe({ s ->
                if (s != "yes") {
                    AchieveGoalDialog.instanceShow(this,
                        plan!!.iAmExecutor(), plan!!)
                }
            }, { })
    }

    /**
     * 显示下拉菜单选项
     */
    private fun showPlanOption() {
        // The menu works on the loaded plan, so nothing opens before the details arrive.
        val planInfo = viewModel.planDetailLd().value ?: return
        val dialog = PlanMoreSheetDialog(planInfo, planInfo.ext, clientStatus)
        dialog.setDeletePlan {
            showDeleteDialog()
        }
        dialog.setFinishPlan {
            onFinishPlanClick()
        }
        dialog.setSetNick {
            showSetNickDialog()
        }
        dialog.setRestartPlan {
            viewModel.restartPlan(planInfo.planId!!)
        }
        dialog.setReportPlan {
            showReportDialog()
        }
        dialog.setAddWidget {
            RecordWidgetUtil.setWidget(this, planInfo.planId!!, planInfo.title!!, RecordWidgetUtil.getTargetType(planInfo))
        }
        dialog.setBbsPlan {
            publishBbs()
        }
        dialog.setUploadPlan {
            viewModel.cloudUploadPlan(planInfo)
        }
        dialog.setGenerateVideo {
            generateVideoClick()
        }
        dialog.show(supportFragmentManager, "PlanOptionSheetDialog")
    }

    private fun showFinishDialog() {
        val dialog = DefaultAlertDialog(this, "确认要结束该计划吗？")
        dialog.setRightClickListener {
            val detail = viewModel.planDetailLd().value
            if (detail != null) {
                viewModel.closePlan(detail)
            } else {
                ToastUtils.show(this, "结束失败")
            }
        }
        dialog.show()
    }

    /**
     * Personal plans first look for local records. If any exist, a warning about unuploaded
     * records comes first. Both dialogs close the plan when confirmed.
     */
    private fun onFinishPlanClick() {
        val plan = viewModel.planDetailLd().value ?: return
        if (plan.type == PlanUtils.TYPE_PERSONAL) {
            Repository.get()
                .loadLocalRecords(plan.planId.orEmpty())
                .compose(RxSchedulers.flowableIoToMain())
                .safeSubscribeBy(onError = {
                    it.printStackTrace()
                    ToastUtils.show(this, "结束失败")
                }, onNext = {
                    if (it.isEmpty()) {
                        showFinishDialog()
                    } else {
                        showSyncRecordDialogBeforeFinish()
                    }
                })
        } else {
            showFinishDialog()
        }
    }

    private fun showSyncRecordDialogBeforeFinish() {
        val dialog = DefaultAlertDialog(
            this,
            getString(R.string.do_you_have_any_punch_records_that_have_not_been_uploaded),
            getString(R.string.finish_plan_upload_your_clock_in_records),
            getString(R.string.got_it), getString(R.string.continue_finish))
        dialog.setRightClickListener {
            val detail = viewModel.planDetailLd().value
            if (detail != null) {
                viewModel.closePlan(detail)
            } else {
                ToastUtils.show(this, "结束失败")
            }
        }
        dialog.show()
    }

    private fun showReportDialog() {
        val dialog = DefaultAlertDialog(
            this,
            getString(R.string.are_you_sure_to_report_this_plan_)
        )
        dialog.setRightClickListener {
            val detail = viewModel.planDetailLd().value
            if (detail != null) {
                viewModel.reportPlan(detail)
            }
        }
        dialog.show()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showSetNickDialog() {
        val planInfo = viewModel.planDetailLd().value ?: return
        val nameDialog = SingleLineEditDialog(
            "请输入设置计划内昵称",
            "请输入昵称",
            PlanUtils.getPlanShowName(planInfo.planId, viewModel.myUserInfoLd().value)
        )
        // Names longer than 40 characters are refused with a toast, and the dialog stays open: 41
        // characters fail, 40 pass.
        nameDialog.setRightClickListener rightListener@{ _, _, content ->
            if (content.length > 40) {
                ToastUtils.show(
                    this@PlanDetailActivity,
                    "昵称不能太长哦"
                )
                return@rightListener
            }
            LoadingMaker.showLoading(this)
            AccountRepository.get()
                .updateAlias(content, planInfo.planId)
                ?.compose(RxSchedulers.flowableIoToMain())
                ?.safeSubscribeBy(onError = {
                    LoadingMaker.hideLoading()
                    ToastUtils.show(
                        this@PlanDetailActivity,
                        getString(R.string.delete_fail)
                    )
                }, onNext = {
                    LoadingMaker.hideLoading()
                    nameDialog.dismiss()
                    if (planInfo.type == PlanUtils.TYPE_SHARED) {
                        // In shared plans the alias is updated in UserState locally. Other plans
                        // reload the alias through the view model.
                        UserState.resetUserAlias(uid, planInfo.planId ?: "", content)
                        // The partner names are drawn by the partner view's own list, so that
                        // list is redrawn.
                        planPartnerViewAdapter.planPartnerView.findViewById<RecyclerView>(R.id.recycler_view)
                            ?.adapter?.notifyDataSetChanged()
                    } else {
                        viewModel.loadPlanAlias(planInfo)
                    }

                })
        }
        nameDialog.show(supportFragmentManager, "delete_plan")
    }

    /**
     * 显示删除计划
     */
    private fun showDeleteDialog() {
        val dialog =
            DefaultAlertDialog(this, getString(R.string.are_you_sure_to_delete_this_plan_))
        dialog.setRightClickListener {
            val detail = viewModel.planDetailLd().value
            if (detail != null) {
                viewModel.deletePlan(detail)
            } else {
                ToastUtils.show(
                    this@PlanDetailActivity,
                    getString(R.string.delete_fail)
                )
            }
        }
        dialog.show()
    }

    private fun showDeleteRecordDialog(record: Record) {
        val dialog = DefaultAlertDialog(this, getString(R.string.sure_delete_record))
        dialog.setRightClickListener {
            viewModel.deletePlanRecord(plan!!.planId!!, record)
        }
        dialog.show()
    }

    /**
     * Centres a popup under the tapped view and shifts it up by the view's height. With a view 100
     * px wide and dp(232) at 464 px, offX is 182, so the popup's centre lands at the view's
     * centre.
     */
    private fun sendRemindPartner(view: View, uid: String) {
        val location = IntArray(2) { 0 }
        view.getLocationOnScreen(location)
        val offW = location[0] + view.width / 2
        val offX = dp(232) / 2 - view.width / 2
        val offY = view.height
        val popupWindow = PartnerOptionPopupWindow(this@PlanDetailActivity, offW)
        popupWindow.setMsgClick {
            // The message picked in the popup is sent to that user within this plan.
            viewModel.sendMsg(plan!!.planId!!, uid, it)
        }
        popupWindow.showAsDropDown(view, -offX, -offY)
    }

    /**
     * 选择补卡时间后进入打卡页
     */
    internal fun showClockPickTime(date: String) {
        // Uses today's calendar with the chosen hour and minute, keeping the current seconds. The
        // day itself travels separately as the date string.
        PickNormalTimeDialog.show(supportFragmentManager, null) { hourTime, minuteTime ->
            val instance = java.util.Calendar.getInstance()
            instance.set(java.util.Calendar.HOUR_OF_DAY, hourTime.toInt())
            instance.set(java.util.Calendar.MINUTE, minuteTime.toInt())
            val timeInMillis = instance.timeInMillis
            PlanCheckActivity.start(this, plan!!, date, timeInMillis)
        }
    }

    /**
     * ra is handed to both the input dialog and the comment call, together with the record.
     */
    private fun showCommentInputDialog(record: Record, ra: RecordComment?) {
        val commentInputDialog = CommentInputDialogV2(this, ra)
        commentInputDialog.setOnSendCommentListener {
            viewModel.comment(record, ra, it)
        }
        commentInputDialog.show()
    }

    /**
     * 显示删除评论框
     */
    private fun showDeleteCommentDialog(record: Record, ra: RecordComment) {
        // The delete and copy handlers are set right after show and run on a later tap.
        val commentOptionSheetDialog = CommentOptionSheetDialog()
        commentOptionSheetDialog.show(supportFragmentManager, "comment_option")
        commentOptionSheetDialog.setOnDeleteClick {
            viewModel.deleteComment(record, ra)
        }
        commentOptionSheetDialog.setOnCopyClick {
            ClipboardUtils.clipboardCopyText(this, ra.commentText)
            ToastUtils.show(this, getString(R.string.copy_success))
        }
    }

    private fun refresh() {
        // Types 2, 3 and 4 go back to page 1, and types 2 and 3 also resync today's clockers. Type
        // 5 reloads from page 1 and ends the pull-to-refresh. Types 0 and 1 only scroll to
        // the top.
        if (plan!!.type == PlanUtils.TYPE_SHARED) {
            viewModel.syncTodayClockUids(plan!!)
            page = 1
            viewModel.loadRecordsByPage(plan!!, page, false)
        } else if (plan!!.type == PlanUtils.TYPE_COMPANY) {
            viewModel.syncTodayClockUids(plan!!)
            page = 1
            viewModel.loadRecordsByPage(plan!!, page, true)
        } else if (plan!!.type == PlanUtils.TYPE_PUBLIC) {
            page = 1
            viewModel.loadRecordsByPage(plan!!, page, false)
        } else if (plan!!.type == PlanUtils.TYPE_PLAZA) {
            page = 1
            viewModel.loadRecordsByPage(plan!!, page, false)
            refreshLayout?.finishRefresh()
        }
        // Every refresh, whatever the plan type, returns the list to the top.
        rv_list.scrollToPosition(0)
    }



    /**
     * 发布到论坛
     */
    fun publishBbs() {
        // Publishes the plan by id to the forum through the view model.
        viewModel.publishBbsPlan(this@PlanDetailActivity, plan!!.planId!!)
    }
}
