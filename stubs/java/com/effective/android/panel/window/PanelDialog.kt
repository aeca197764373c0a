// Stand-in for PanelSwitchHelper's PanelDialog (com.effective.android.panel.window): a full-window dialog showing
// [dialogLayout] (a PanelSwitchLayout over a transparent window); the subclass keeps its PanelSwitchHelper in [b].
package com.effective.android.panel.window

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.effective.android.panel.PanelSwitchHelper

abstract class PanelDialog(activity: Activity) : Dialog(activity) {
    protected var b: PanelSwitchHelper? = null
    protected val rootView: View
    abstract val dialogLayout: Int

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        @Suppress("LeakingThis")
        rootView = LayoutInflater.from(activity).inflate(dialogLayout, null)
        setContentView(rootView)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    override fun onBackPressed() {
        if (b?.isPanelState == true) b?.resetState() else super.onBackPressed()
    }
}
