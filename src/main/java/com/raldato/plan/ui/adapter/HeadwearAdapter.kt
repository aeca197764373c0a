/*
 * Draws a grid of headwear tiles over the user's avatar and sends taps to
 * HeadwearState.switchHeadwear. Every bind reads three pieces of adapter state: the data list, the
 * disable flag and the worn headwear. setDisable and setHeadwear refresh the whole grid, but
 * setData does not. A tile counts as worn when its resIndex equals the worn headwear's resIndex
 * and the adapter is not disabled.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.bean.HeadwearInfo
import com.raldato.plan.data.state.HeadwearState
import com.effective.android.base.toast.ToastUtils

/**
 * The headwear grid: each tile shows the user's avatar wearing it. A tap puts it on, a tap on the
 * worn one takes it off; with no luck left (disabled) nothing can be worn.
 */
class HeadwearAdapter(private val context: Context) : RecyclerView.Adapter<HeadwearAdapter.HeadwearVH>() {

    private val inflater by lazy(HeadwearInflater(context))
    private val userInfo by lazy(HeadwearUserInfo)
    private val data = mutableListOf<HeadwearInfo>()
    private var disable = false
    private var headwear: HeadwearInfo? = null

    /**
     * Replaces the list without notifying the adapter, so the grid shows it only after a later
     * setDisable, setHeadwear or explicit notify. A null list leaves the grid empty.
     */
    fun setData(list: List<HeadwearInfo>?) {
        data.clear()
        list?.let { data.addAll(it) }
    }

    fun setDisable(disable: Boolean) {
        this.disable = disable
        notifyDataSetChanged()
    }

    fun setHeadwear(headwear: HeadwearInfo?) {
        this.headwear = headwear
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeadwearVH {
        return HeadwearVH(inflater.inflate(R.layout.item_headwear_layout, parent, false))
    }

    override fun onBindViewHolder(holder: HeadwearVH, position: Int) {
        holder.bindData(data[position])
    }

    inner class HeadwearVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(info: HeadwearInfo) {
            // Matching is by resIndex only, so every entry sharing the worn resIndex is marked.
            // While disabled, no tile is marked, even the matching one.
            val worn = !disable && headwear?.resIndex == info.resIndex
            itemView.findViewById<View>(R.id.fl_headwear).setBackgroundColor(info.bgColor.toInt())
            ImageLoadUtils.loadImage(itemView.findViewById(R.id.iv_avatar), userInfo?.img)
            // getOrNull sets no headwear image on this bind when resIndex is negative or past the
            // end of the res list, for example 4 with four resources.
            HeadwearState.get().getResList().getOrNull(info.resIndex)?.let {
                itemView.findViewById<ImageView>(R.id.iv_headwear).setImageResource(it)
            }
            itemView.findViewById<TextView>(R.id.tv_name).text = info.name
            itemView.findViewById<View>(R.id.iv_selected).isSelected = worn
            // Disabled tiles are dimmed to half opacity but still take taps, which then show the
            // luck-value toast.
            itemView.alpha = if (disable) 0.5f else 1f
            itemView.setOnClickListener {
                if (disable) {
                    ToastUtils.show(context, context.getString(R.string.luck_value_introduction))
                } else {
                    // Tapping the worn tile passes null to take it off. Tapping any other tile
                    // passes that tile to put it on.
                    HeadwearState.get().switchHeadwear(if (worn) null else info)
                }
            }
        }
    }
}
