package com.raldato.plan.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.annotation.LayoutRes

/**
 * A plain Dialog whose content is layout(); initView() runs in onCreate, before the window is shown,
 * so window attributes set there take effect.
 */
abstract class AbsDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(layout())
        initView()
    }

    @LayoutRes
    abstract fun layout(): Int

    abstract fun initView()
}
