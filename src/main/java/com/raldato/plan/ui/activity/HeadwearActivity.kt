/*
 * Shows the user's avatar above a three-column grid of headwear choices, driven entirely by three
 * LiveData streams from HeadwearState. The list stream fills the adapter, and the luck stream
 * enables or disables it. The current-headwear stream overlays the chosen headwear image on the
 * avatar and switches the app skin; when no headwear is chosen, it hides the overlay and restores
 * the default skin.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.state.HeadwearState
import com.raldato.plan.ui.adapter.HeadwearAdapter
import com.raldato.plan.ui.common.CommonActivity
import kotlinx.android.synthetic.main.activity_headwear_layout.*

class HeadwearActivity : CommonActivity() {

    private val adapter by lazy {
        HeadwearAdapter(this)
    }

    // Obtained once on first use and shared by all three observers in initViewModel.
    private val headwearState by lazy {
        HeadwearState.get()
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_headwear_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initViewModel()
    }

    private fun initView() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
        recycler_view.layoutManager = GridLayoutManager(this, 3)
        recycler_view.adapter = adapter
        val info = Sdks.account.userInfo
        ImageLoadUtils.loadImage(avatar, info?.img)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initViewModel() {
        // Each emission replaces the whole list and refreshes every cell.
        headwearState.headwearListLd().observe(this, Observer {
            adapter.setData(it)
            adapter.notifyDataSetChanged()
        })
        headwearState.luckLd().observe(this, {
            // For example, a luck value of 0 or below disables the adapter, and a value of 1
            // enables it.
            adapter.setDisable(it <= 0)

        })
        headwearState.headwearLd().observe(this, Observer {
            if (it != null) {
                iv_headwear.visibility = View.VISIBLE
                // resIndex indexes the state's resource list, so it must lie within that list's
                // bounds or this lookup throws.
                val resId = headwearState.getResList()[it.resIndex]
                iv_headwear.setImageResource(resId)
                Sdks.skin.changeSkin(it.skinPackageName)
            } else {
                // INVISIBLE keeps the overlay's layout space, unlike GONE.
                iv_headwear.visibility = View.INVISIBLE
                Sdks.skin.changeDefaultSkin()
            }
            // The adapter receives the current headwear in both branches, including null.
            adapter.setHeadwear(it)
        })
    }

    companion object {
        /**
         * A null context is ignored and nothing is launched.
         */
        fun start(context: Context?) {
            if (context == null) return
            context.startActivity(Intent(context, HeadwearActivity::class.java))
        }
    }


}
