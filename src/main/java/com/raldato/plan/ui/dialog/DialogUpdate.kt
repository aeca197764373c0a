/*
 * Shows a non-cancelable update prompt with the version name in the title and HTML update notes as
 * the body. onCreate sets the layout before initViews and initListener, since both look up views
 * with !! and would throw without it. show and dismiss catch and print any exception, and
 * showUpdateDownloadProgress rewrites the update button text with a percentage only while the
 * dialog is showing.
 */
package com.raldato.plan.ui.dialog

import android.os.Bundle
import android.text.Html
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentActivity

import com.raldato.plan.R
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.utils.UpdateUtils
import com.effective.android.base.ContextProvider

/**
 * Description:下载更新
 */
class DialogUpdate(
    context: FragmentActivity,
    val versionName: String, val updateContent: String, val updateApkUrl: String
) : AppCompatDialog(context) {

    private fun initListener() {
        findViewById<TextView>(R.id.tv_not_update)!!.setOnClickListener { dismiss() }

        // Does not dismiss, so the dialog stays up while the download runs and its button can show
        // progress.
        findViewById<TextView>(R.id.btn_update)!!.setOnClickListener {
            UpdateUtils.openBrowserDownload(context, HomeState.androidExtInfo)
        }
    }

    private fun initViews() {
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // With cancel off, back presses and outside taps do not close it; only the not-update
        // button does.
        setCancelable(false)

        findViewById<TextView>(R.id.tv_title)!!.text = context.getString(R.string.find_new_version_v, versionName)
        findViewById<TextView>(R.id.tv_content)!!.text = Html.fromHtml(updateContent)
    }

    override fun dismiss() {
        // 防止崩溃
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)
        initViews()
        initListener()
    }

    override fun show() {
        // 防止崩溃
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    public fun showUpdateDownloadProgress(percent: Int) {
        if (isShowing) {
            findViewById<TextView>(R.id.btn_update)!!.text = ContextProvider.getGlobalApplication().getString(R.string.dialogupdate_downloading_percent,
                percent)
        }
    }
}
