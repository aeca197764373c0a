/*
 * Shows a bottom sheet grid of plan icons built from HomeState.assetMap and reports the tapped
 * entry to iconSelectedListener. initView fills the adapter from the map. IconVH draws each cell
 * as the asset image over a background built from its color scheme in HomeState.colorMap. Picking
 * an icon does not close the sheet; only the root view or the cancel button dismisses it.
 */
package com.raldato.plan.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.bean.ColorScheme
import com.raldato.plan.data.bean.PlanAsset
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.viewholder.BaseViewHolder
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.view.dialog.AbsDialogFragment
import kotlin.reflect.KClass

/**
 * @desc：选择计划图标
 */
@SuppressLint("NotifyDataSetChanged")
class SwitchPlanIconDialog : AbsDialogFragment() {
    /**
     * Created once per fragment instance; initView clears dataList before refilling, so a rebuilt
     * view does not show duplicate icons.
     */
    val adapter: IconAdapter = IconAdapter()

    @JvmField
    var iconSelectedListener: ((Map.Entry<Int, PlanAsset>) -> Unit)? = null
    fun setIconSelectedListener(v: ((Map.Entry<Int, PlanAsset>) -> Unit)?) { iconSelectedListener = v }

    override fun initView() {
        view!!.findViewById<FrameLayout>(R.id.fl_root).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(context, 3)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Copies the entries into a list in the map's iteration order, which sets the grid order;
        // later map changes appear only when initView runs again.
        val group = ArrayList(HomeState.assetMap.entries)
        adapter.dataList.clear()
        adapter.dataList.addAll(group)
        adapter.setClickListener(object : BaseAdapter.OnItemClickListener<Map.Entry<Int, PlanAsset>> {
            override fun click(position: Int, data: Map.Entry<Int, PlanAsset>) {
                // With no listener set, a tap does nothing.
                iconSelectedListener?.invoke(data)
            }
        })
        adapter.notifyDataSetChanged()

    }

    override fun layout(): Int {
        return R.layout.dialog_switch_plan_icon
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created; onCreateDialog then pins the window to the bottom
        // at full width with zero decor padding.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setGravity(Gravity.BOTTOM)
            window?.decorView?.run {
                setPadding(0, 0, 0, 0)
                window?.run {
                    setGravity(Gravity.BOTTOM)
                    attributes = attributes.apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
            }
        }
    }

    class IconAdapter : BaseAdapter<IconVH, Map.Entry<Int, PlanAsset>>() {
        override fun getViewHolderLayoutRes(viewType: Int): Int {
            return R.layout.item_switch_plan_icon
        }

        override fun createViewHolder(viewType: Int): KClass<IconVH> {
            return IconVH::class
        }
    }

    class IconVH(view: View) : BaseViewHolder<Map.Entry<Int, PlanAsset>>(view) {
        override fun bindData(data: Map.Entry<Int, PlanAsset>) {
            super.bindData(data)
            // An unknown colorscheme key gives null, and that null background is passed on to
            // getDrawable as is.
            val colorScheme: ColorScheme? = HomeState.colorMap[data.value.colorscheme]
            val drawable: Drawable = PlanUtils.getDrawable(colorScheme?.background, 28)
            itemView.findViewById<ImageView>(R.id.iv_plan_icon).background = drawable
            // The color drawable is the view's background, and the asset url is loaded into that
            // same view.
            ImageLoadUtils.loadImage(itemView.findViewById(R.id.iv_plan_icon), data.value.url)
        }
    }
}
