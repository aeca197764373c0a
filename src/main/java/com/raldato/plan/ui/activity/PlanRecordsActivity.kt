/*
 * Shows a plan's check-in records in a list with "whole" and "by day" tabs, a date picker, paging
 * for some plan types, and actions for like, comment, delete, modify and supervise scoring.
 * onCreate reads the plan from the intent, builds the list and tabs, subscribes to the
 * PlanDetailVM LiveData, runs the first load, then wires listeners and a feed ad. loadData picks a
 * loader by plan type and sets isPlanRecordByPage, which the scroll listener and the list
 * observers read. page, hasMore, loadingMore and currentDate are shared between the listeners and
 * the observers.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.ad.FeedAdConfig
import com.raldato.plan.ad.FeedAdManager
import com.raldato.plan.audio.player.AudioPlayManager
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.data.bean.RecordLike
import com.raldato.plan.ui.adapter.PlanRecordAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.CommentInputDialogV2
import com.raldato.plan.ui.dialog.CommentOptionSheetDialog
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.vm.PlanDetailVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.dp
import com.effective.android.base.view.dialog.PickDateDialog
import com.google.android.material.tabs.TabLayout
import java.util.Date
import skin.support.design.widget.SkinMaterialTabLayout

@SuppressLint("NotifyDataSetChanged")
class PlanRecordsActivity : CommonVmActivity<PlanDetailVM>() {

    /**
     * Null when the extra is missing or is not a PlanInfo; onCreate finishes in that case, so the
     * later plan!! calls rely on it being set.
     */
    private val plan by lazy { intent.getSerializableExtra("extra_plan") as? PlanInfo }
    private val fromCalendar by lazy { intent.getBooleanExtra("extra_from_calendar", false) }
    /**
     * Null means the whole record list with no date filter. Otherwise it holds a "yyyy-MM-dd" day
     * that every loader receives.
     */
    var currentDate: String? = null

    companion object {
        /**
         * Returns without starting anything when context or info is null. The extra keys must
         * match the ones read by the lazy properties and onCreate.
         */
        fun start(context: Context?, info: PlanInfo?, date: String? = null, fromCalendar: Boolean? = false) {
            if (context == null) return
            if (info == null) return
            val intent = Intent(context, PlanRecordsActivity::class.java)
            intent.putExtra("extra_plan", info)
            date?.let { intent.putExtra("extra_date", it) }
            intent.putExtra("extra_from_calendar", fromCalendar)
            context.startActivity(intent)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_plan_records
    }

    override fun getViewModel(): Class<PlanDetailVM> {
        return PlanDetailVM::class.java
    }
    private val adapter by lazy { PlanRecordAdapter(this) }
    private val layout by lazy { LinearLayoutManager(this) }
    /**
     * Read once, on first use, and compared with each like's uid in the like handler.
     */
    private val myUid by lazy {
        Sdks.account.uid
    }
    /**
     * Personal and supervise plans always load by date without paging. Shared and company plans
     * opened from the calendar load the user's local records by date. All other shared, company
     * and public plans load the settings cache, then request page `page`, with company using the
     * group loader. An unmatched type loads nothing and leaves isPlanRecordByPage unchanged.
     */
    fun loadData() {
        when(plan?.type){
            PlanUtils.TYPE_PERSONAL->{
                viewModel.loadMyLocalRecordsByDate(plan!!,currentDate)
                viewModel.isPlanRecordByPage = false
            }
            PlanUtils.TYPE_SUPERVISE->{
                viewModel.loadSuperviseRecordsByDate(plan!!,currentDate)
                viewModel.isPlanRecordByPage = false
            }
            PlanUtils.TYPE_SHARED->{
                if(fromCalendar) {
                    viewModel.loadMyLocalRecordsByDate(plan!!,currentDate)
                    viewModel.isPlanRecordByPage = false
                } else {
                    // planId!! throws if the plan has no id.
                    viewModel.loadCacheFromSetting(plan!!.planId!!)
                    viewModel.loadRecordsByPage(plan!!,page,currentDate)
                    viewModel.isPlanRecordByPage = true
                }
            }
            PlanUtils.TYPE_COMPANY->{
                if(fromCalendar) {
                    viewModel.loadMyLocalRecordsByDate(plan!!,currentDate)
                    viewModel.isPlanRecordByPage = false
                } else {
                    viewModel.loadCacheFromSetting(plan!!.planId!!)
                    viewModel.loadGroupRecordsByPage(plan!!,page,currentDate)
                    viewModel.isPlanRecordByPage = true
                }
            }
            PlanUtils.TYPE_PUBLIC->{
                viewModel.loadCacheFromSetting(plan!!.planId!!)
                viewModel.loadRecordsByPage(plan!!,page,currentDate)
                viewModel.isPlanRecordByPage = true
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(plan == null){
            ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.missing_plan_information))
            finish()
            return
        }
        currentDate = intent.getStringExtra("extra_date")
        initView()
        initViewModel()
        // Arriving with a date selects the by-day tab. The tab listener is added later in
        // initListener, so this selection triggers no reload; the loadData call below does the
        // load with that date.
        if(currentDate != null){
            findViewById<SkinMaterialTabLayout>(R.id.tabLayout).getTabAt(1)?.select()
        }
        // Must run before initListener, because that method reads isPlanRecordByPage, which is set
        // here.
        loadData()
        initListener()
        loadFeedAd()
    }

    /**
     * Page numbers start at 1. Every tab or date change resets page to 1 before reloading.
     */
    var page = 1
    var hasMore = true
    /**
     * Blocks a second page request while one is pending. It is cleared only by the
     * loadPageRecordsLd observer.
     */
    private var loadingMore = false
    private fun initListener(){
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        val planType = plan?.type
        // Checked once. The flag depends only on plan type and fromCalendar, which never change,
        // so the mode stays fixed for the activity.
        if(viewModel.isPlanRecordByPage){
            findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val adapter = recyclerView.adapter
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager !is LinearLayoutManager || adapter == null || adapter.itemCount == 0) return
                    val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    LogUtils.i("PlanDetailActivity", "lastVisiblePosition:${lastVisiblePosition}layout.itemCount:${layoutManager.itemCount}")
                    // Loads when the last visible row is within two of the end. For example, with
                    // 10 items and row 8 visible, 8 >= 8 requests the next page. It runs on
                    // scroll-state changes, not on every scroll offset.
                    if (lastVisiblePosition >= layoutManager.itemCount - 2) {
                        if(hasMore && !loadingMore){
                            loadingMore = true
                            page +=1
                            // Matches loadData's choice of the group loader for company plans.
                            if(planType == PlanUtils.TYPE_COMPANY){
                                viewModel.loadGroupRecordsByPage(plan!!,page,currentDate)
                            }else{
                                viewModel.loadRecordsByPage(plan!!,page,currentDate)
                            }
                        }
                    }
                }
            })
        }
        findViewById<SkinMaterialTabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Position 1 is the by-day tab, per the order in initDateTab. It defaults the date
                // to today when none is set. Position 0 clears the date. Both paths reset paging
                // and reload.
                if(tab?.position == 1){
                    findViewById<LinearLayout>(R.id.layout_date).visibility = View.VISIBLE
                    if(currentDate == null){
                        currentDate = DateUtils.formatDate(Date(),"yyyy-MM-dd")
                    }
                    findViewById<TextView>(R.id.tv_date).text = currentDate
                    page=1
                    loadData()
                }else{
                    findViewById<LinearLayout>(R.id.layout_date).visibility = View.GONE
                    currentDate = null
                    page = 1
                    loadData()
                }
            }
            override fun onTabUnselected(p0: TabLayout.Tab?) {}
            override fun onTabReselected(p0: TabLayout.Tab?) {}
        })
        findViewById<LinearLayout>(R.id.layout_date).setOnClickListener {
            val limit = PickDateDialog.Companion.Limit(currentDate)
            limit.setBefore()
            PickDateDialog.show(supportFragmentManager,currentDate,limit,object :PickDateDialog.OnSelectedListener{
                // A picked day replaces the filter, resets paging to page 1, updates the label and
                // reloads.
                override fun onSelected(select: String) {
                    currentDate = select
                    page = 1
                    findViewById<TextView>(R.id.tv_date).text = currentDate
                    loadData()
                }
            })
        }
    }
    private fun initView(){
        // Both branches set the same title for company plans, so fromCalendar does not change the
        // title.
        if(fromCalendar && plan !=null && plan!!.type == PlanUtils.TYPE_COMPANY){

            findViewById<TextView>(R.id.tv_title).text = getString(R.string.my_punch_in_record)
        }else{
            if(plan != null && plan!!.type == PlanUtils.TYPE_COMPANY){
                findViewById<TextView>(R.id.tv_title).text = getString(R.string.my_punch_in_record)
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layout
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setPlanInfo(plan)
        adapter.setOnDeleteClickListener {
            showDeleteRecordDialog(it)
        }
        // doingLike blocks overlapping like requests and is cleared by the likeLd and deleteLikeLd
        // observers. The animation choice reads record.zan at click time: no entry for myUid means
        // this click is a like, so the animation plays; otherwise the view is hidden.
        // return@forEach only ends the current lambda call, so the loop goes on to the end.
        adapter.setOnLikeClickListener { record, view ->
            if (!viewModel.doingLike) {
                viewModel.clickLike(record)
                var myLiked: RecordLike? = null
                record.zan?.forEach {
                    if (it.uid == myUid) {
                        myLiked = it
                        return@forEach
                    }
                }
                if (myLiked == null) {
                    view.visibility = View.VISIBLE
                    view.playAnimation()
                } else {
                    view.visibility = View.GONE
                }
            }
        }
        adapter.setOnCommentClickListener { record, comment ->
            showCommentInputDialog(record, comment)
        }
        adapter.setOnMyCommentClickListener { record, comment ->
            showDeleteCommentDialog(record, comment)
        }
        adapter.setOnModifyClickListener {
            PlanCheckActivity.start(this,plan!!,it)
        }
        adapter.setOnSuperviseScoreListener { record, score ->
            if(!adapter.findRecordLaterSystem(record)){
                ToastUtils.show(this,"该阶段目标已达成，不可以修改评分哦")
            }else{
                viewModel.scoreStar(plan!!,record,score)
            }
        }
        initDateTab()
    }

    private fun initViewModel(){
        // Results from the non-paged loaders replace the whole list and scroll to the top. A null
        // or empty list swaps in the empty view instead.
        viewModel.recordListviewLd().observe(this, Observer {
            if(it == null || it.isEmpty()){
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rl_empty).visibility = View.VISIBLE
                return@Observer
            }
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_empty).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
            adapter.update(it)
        })
        viewModel.deleteRecordLd().observe(this, Observer {
            // A null value means the delete failed. Otherwise the returned record is removed from
            // the adapter.
            if (it != null) {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.delete_success))
                adapter.remove(it)
            } else {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.delete_fail))
            }
        })
        viewModel.likeLd().observe(this, Observer {
            if (it == null) {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.like_fail))
            } else {
                // A successful like refreshes the row only in paged mode. Both outcomes clear
                // doingLike so the next like click can go through.
                if(viewModel.isPlanRecordByPage)
                    adapter.updateRecord(it)
            }
            viewModel.doingLike = false
        })

        // A null unlike result changes no row but still clears doingLike.
        viewModel.deleteLikeLd.observe(this, Observer {
            if (it != null) {
                adapter.updateRecord(it)
            }
            viewModel.doingLike = false
        })

        viewModel.commentLd().observe(this, Observer {
            if (it == null) {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.comment_fail))
            } else {
                adapter.updateRecord(it)
            }
        })

        viewModel.deleteCommentLd.observe(this, Observer {
            if (it != null) {
                adapter.updateRecord(it)
            }
        })

        // The value pairs a page number with that page's records. Page 1 replaces the list, or
        // shows the empty view when it is empty. A later page appends its records, and an empty
        // later page leaves the list as it is.
        viewModel.loadPageRecordsLd().observe(this, Observer{
            if(it.first == 1 && it.second.isNotEmpty()){
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.rl_empty).visibility = View.GONE
                adapter.update(it.second)
                findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
            }else if(it.first == 1 && it.second.isEmpty()){
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rl_empty).visibility = View.VISIBLE
            }else if( it.first > 1 && it.second.isNotEmpty()){
                adapter.add(it.second)
            }
            // Assumes a page size of 10: a 10-item page keeps hasMore true, while a 7-item page
            // stops further scroll loads. loadingMore is reset on every result, empty or not.
            hasMore = it.second.size >= 10
            loadingMore = false
        })
    }

    private fun showCommentInputDialog(record: Record, comment: RecordComment?) {
        val v = CommentInputDialogV2(this,comment)
        v.setOnSendCommentListener {
            // Passes the optional target comment and the entered text straight to the view model.
            // The result arrives through commentLd.
            viewModel.comment(record, comment, it)
        }
        v.show()
    }

    private fun showDeleteCommentDialog(record: Record, comment: RecordComment) {
        val dialog = CommentOptionSheetDialog()
        // The click listeners are set right after show, in the same main-thread turn, so they are
        // in place before the user can tap.
        dialog.show(supportFragmentManager,"comment_option")
        dialog.setOnDeleteClick {
            viewModel.deleteComment(record, comment)
        }
        dialog.setOnCopyClick {
            ClipboardUtils.clipboardCopyText(this,comment.commentText)
            ToastUtils.show(this,this@PlanRecordsActivity.getString(R.string.copy_success))
        }
    }

    private fun showDeleteRecordDialog(record: Record) {
        val dialog = DefaultAlertDialog(
            this, ContextProvider.getGlobalApplication().getString(R.string.sure_delete_record)
        )
        dialog.setRightClickListener {
            // On confirm, plan!!.planId!! throws if the plan has no id. The outcome arrives
            // through deleteRecordLd.
            viewModel.deletePlanRecord(plan!!.planId!!, record)
        }
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the feed ad held by the adapter along with the activity.
        adapter.destroyFeedAd()
    }

    override fun onPause() {
        super.onPause()
        // Stops any playing audio and pauses the ad whenever the screen leaves the foreground.
        // onResume resumes the ad.
        AudioPlayManager.getInstance().stop(false)
        adapter.pauseFeedAd()
    }

    override fun onResume() {
        super.onResume()
        adapter.resumeFeedAd()
    }

    /**
     * Loads an ad only for plan types listed in FeedAdConfig.supportTypes. A null type also skips
     * the load.
     */
    private fun loadFeedAd() {
        Log.d("FeedAdPage", "PlanRecordsActivity loadFeedAd")
        val planType = plan?.type
        val supportTypes = FeedAdConfig.read(this).supportTypes
        if (planType == null || !supportTypes.contains(planType)) {
            Log.d("FeedAdPage", "PlanRecordsActivity feedAd skip planType=$planType support=$supportTypes")
            return
        }
        FeedAdManager.load(this) { feedAd ->
            runOnUiThread {
                val insertIndex = FeedAdConfig.read(this).insertIndex
                Log.d("FeedAdPage", "PlanRecordsActivity feedAd result hasAd=${feedAd != null} insertIndex=$insertIndex")
                adapter.setFeedAd(feedAd, insertIndex)
            }
        }
    }

    /**
     * Adds exactly two tabs, "whole" then "by day". The tab listener relies on this order through
     * position 1, and onCreate's getTabAt(1) needs the tabs to exist before it runs.
     */
    private fun initDateTab(){
        val tabTitles = arrayListOf(ContextProvider.getGlobalApplication().getString(R.string.planfragment_whole),ContextProvider.getGlobalApplication().getString(R.string.by_day)
        )
        tabTitles.forEach {
            val tabView = LayoutInflater.from(this).inflate(R.layout.item_plan_text,null)
            val tvLabel = tabView.findViewById<TextView>(R.id.content)
            tvLabel.text = it
            tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f)
            tvLabel.setPadding(dp(10f),0,dp(10f),0)
            val tab = findViewById<SkinMaterialTabLayout>(R.id.tabLayout).newTab()
            // The custom view shows the label with a 16sp text size and 10dp side padding.
            // tab.text is also set to the same string.
            tab.customView = tvLabel
            tab.text = it
            findViewById<SkinMaterialTabLayout>(R.id.tabLayout).addTab(tab)
        }
    }
}
