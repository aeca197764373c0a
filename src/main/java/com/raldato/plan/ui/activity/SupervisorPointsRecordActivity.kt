/*
 * Shows a paged list of supervisor points records. onCreate wires the RecyclerView and then
 * subscribes to pointsRecordListLd before requesting page 1. The data arrives as a pair of a
 * refresh flag and a list. A refresh replaces the adapter content and toggles the empty view,
 * while any other result is appended. A scroll listener bumps the page and requests more whenever
 * scrolling settles near the end of the list.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.data.bean.PointsRecord
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.vm.SupervisorVm
import com.effective.android.base.view.TitleBarView

class SupervisorPointsRecordActivity: CommonVmActivity<SupervisorVm>() {

    private val adapter by lazy { PointsRecordAdapter() }
    /**
     * Starts at 1 and is only ever incremented, just before each load-more request; nothing here
     * resets it.
     */
    private var page = 1

    override fun getLayoutRes(): Int = R.layout.activity_supervisor_points_record
    override fun getViewModel(): Class<SupervisorVm>
        = SupervisorVm::class.java

    companion object {

        /**
         * A null context is ignored silently.
         */
        fun start(context: Context?){
            context?: return
            context.startActivity(Intent(context, SupervisorPointsRecordActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener { finish() }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        // The observer must be registered inside initViewModel before its first getAcList call so
        // that the page-1 result is not missed.
        initViewModel()
        initListener()
    }

    fun initViewModel(){

        viewModel.pointsRecordListLd.observe(this) {
            val isRefresh = it.first
            val newDataList = it.second
            // On a refresh with an empty list, the old adapter items are not cleared; they are
            // only hidden behind the empty view.
            if (isRefresh){
                if (newDataList.isNotEmpty()) {
                    adapter.update(newDataList)
                    findViewById<LinearLayout>(R.id.rl_empty).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.rl_empty).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                }
            }else{
                // Appended pages never touch the empty-view visibility, and empty pages are
                // ignored.
                if (newDataList.isNotEmpty()) adapter.add(newDataList)
            }
        }

        viewModel.getAcList(page)
    }

    fun initListener(){
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            // Runs on every scroll state change, but only a settle to idle near the end requests
            // the next page.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val adapter = recyclerView.adapter

                val layoutManager = recyclerView.layoutManager
                if (newState != RecyclerView.SCROLL_STATE_IDLE
                    || layoutManager !is LinearLayoutManager
                    || adapter == null
                    || adapter.itemCount == 0) return

                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                // With 20 items, a last visible index of 18 or 19 triggers a load. Every idle
                // settle in that range requests a further page, so page keeps growing even when
                // pages come back empty.
                if (lastVisibleItemPosition >= layoutManager.itemCount - 2) {
                    page++
                    viewModel.getAcList(page)
                }
            }
        })
    }

    /**
     * Inner class holding its own copy of the list; update replaces it and add appends to it, and
     * both redraw everything.
     */
    inner class PointsRecordAdapter: RecyclerView.Adapter<PointsRecordHolder>(){

        val data = mutableListOf<PointsRecord>()

        fun update(newDataList: List<PointsRecord>?){
            // A null list leaves the current data untouched.
            newDataList?: return
            data.clear()
            data.addAll(newDataList)
            notifyDataSetChanged()
        }

        fun add(newDataList: List<PointsRecord>?){
            newDataList?: return
            data.addAll(newDataList)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: PointsRecordHolder, position: Int) {
            holder.bindData(data[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PointsRecordHolder {
            return PointsRecordHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_supervisor_points_record, parent, false)
            )
        }
    }

    inner class PointsRecordHolder(view: View): RecyclerView.ViewHolder(view){

        @SuppressLint("SetTextI18n")
        fun bindData(pointsRecord: PointsRecord, position: Int) {
            // Only positive changes get an explicit "+": 5 shows as "+5", while -3 and 0 print as
            // "-3" and "0".
            if (pointsRecord.pointsChange > 0){
                itemView.findViewById<TextView>(R.id.tv_points).text = "+${pointsRecord.pointsChange}"
            }else{
                itemView.findViewById<TextView>(R.id.tv_points).text = "${pointsRecord.pointsChange}"
            }
            itemView.findViewById<TextView>(R.id.tv_title).text = pointsRecord.title
            itemView.findViewById<TextView>(R.id.tv_time).text = pointsRecord.updateTime
        }
    }
}
