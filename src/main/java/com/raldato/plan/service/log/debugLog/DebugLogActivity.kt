/*
 * Shows the log entries returned by Repository.mainRouterListener in a list and lets the user
 * clear them from a bottom option sheet. onCreate wires the views and then calls loadData, which
 * queries the log on an Rx flowable and passes the result to the adapter. Clearing runs the same
 * way and reloads when it succeeds. Every subscription goes into one CompositeDisposable that
 * onDestroy disposes, so results that arrive late are not delivered to a destroyed screen.
 */
package com.raldato.plan.service.log.debugLog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.raldato.plan.service.log.R
import com.raldato.plan.service.log.Repository
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog

import io.reactivex.disposables.CompositeDisposable

class DebugLogActivity : BaseActivity() {
    companion object {
        /**
         * Takes no extras, so any Context can open this screen.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, DebugLogActivity::class.java))
        }
    }

    val composDisposable = CompositeDisposable()

    val adapter by lazy { LogAdapter(this) }

    override fun getLayoutRes() = R.layout.activity_debug_log

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT, true)
        findViewById<TextView>(R.id.tv_more).setOnClickListener { showMore() }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<ListView>(R.id.log_list).adapter = adapter
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any query or clear still running when the screen closes.
        composDisposable.dispose()
    }

    fun loadData() {
        val disposable = RxCreator.createFlowable {
            Repository.mainRouterListener?.queryLog()
        }.compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    // Replaces the list contents with each emitted result.
                    adapter.setData(it)
                }, {

                })
        composDisposable.add(disposable)
    }

    private fun showMore() {
        val clearLog: () -> Unit = {
            val disposable = RxCreator.createFlowable {
                Repository.mainRouterListener?.clearLog()
            }.compose(RxSchedulers.flowableIoToMain())
                    .subscribe({
                        // Reloads only after the clear completes, so the list shows the log as it
                        // is after clearing.
                        loadData()
                    }, {

                    })
            composDisposable.add(disposable)
        }
        // The sheet holds a single option, and its action is clearLog.
        val items = listOf("清除日志" to clearLog)
        SimpleOptionSheetDialog(items.toMutableList()).show(
                supportFragmentManager,
                "tag_more_sheet"
        )
    }
}
