/*
 * Shows guide cards in a RecyclerView, where each PlanModel's guideType picks the card's text,
 * icon, background and tap action. setData replaces the list and the map of assets by id, and
 * cards of type 0 look up their asset in that map when they are bound. Taps go out through four
 * nullable callbacks, which can be set as fields or through the setters; a null callback makes the
 * tap do nothing.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanAsset
import com.raldato.plan.data.bean.PlanModel
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.utils.PlanUtils
import com.effective.android.service.media.ServiceImageloader

class GuidePlanAdapter(private val context: Context) : RecyclerView.Adapter<GuidePlanAdapter.PlanVH>() {

    /**
     * Created on the first call to onCreateViewHolder, from the context given to the constructor.
     */
    private val inflater by lazy { LayoutInflater.from(context) }
    private val imageLoader by lazy { Sdks.imageLoader }

    /**
     * Gets the model of the tapped card of type 0.
     */
    @JvmField
    var clkCreatePlan: ((PlanModel) -> Unit)? = null

    @JvmField
    var clkCreateFor: (() -> Unit)? = null

    /**
     * Invoked when a card of type 2 is tapped.
     */
    @JvmField
    var clkToHome: (() -> Unit)? = null

    /**
     * Invoked when a card of type 1 is tapped.
     */
    @JvmField
    var clkQuitApp: (() -> Unit)? = null
    /**
     * These setters assign the same fields as direct assignment does, so passing null clears that
     * callback.
     */
    fun setClkCreatePlan(v: ((PlanModel) -> Unit)?) { clkCreatePlan = v }
    fun setClkCreateFor(v: (() -> Unit)?) { clkCreateFor = v }
    fun setClkToHome(v: (() -> Unit)?) { clkToHome = v }
    fun setClkQuitApp(v: (() -> Unit)?) { clkQuitApp = v }

    /**
     * Stays null until setData is called, so type 0 cards bound before then get no asset.
     */
    private var planAssetDict: Map<Int, PlanAsset>? = null

    private val data: MutableList<PlanModel> = mutableListOf()

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * do not reach it; a null list leaves the adapter empty.
     */
    fun setData(list: List<PlanModel>?, assetDict: Map<Int, PlanAsset>?) {
        data.clear()
        if (list != null) {
            data.addAll(list)
        }
        planAssetDict = assetDict
    }

    override fun onBindViewHolder(holder: PlanVH, position: Int) {
        holder.bindData(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanVH {
        val itemView = inflater.inflate(R.layout.item_guide_plan_layout, parent, false)
        return PlanVH(itemView)
    }

    inner class PlanVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(planModel: PlanModel) {
            // A guideType other than 0, 1 or 2 changes nothing, so a recycled row keeps the text,
            // icon, background and click listener from its last binding.
            when (planModel.guideType) {
                0 -> {
                    itemView.findViewById<TextView>(R.id.tv_plan).text = planModel.guideText
                    val asset = planAssetDict?.get(planModel.assetId)
                    // With no asset for assetId, or no map at all, an empty URL goes to the
                    // loader.
                    imageLoader.load(itemView.findViewById(R.id.iv_icon), asset?.url ?: "")
                    // The asset may be null here and is passed to getAssetBackground as it is.
                    itemView.background =
                        PlanUtils.getDrawable(HomeState.get().getAssetBackground(asset)?.background)
                    itemView.setOnClickListener {
                        clkCreatePlan?.invoke(planModel)
                    }
                }
                1 -> {
                    itemView.findViewById<TextView>(R.id.tv_plan)
                        .setText(context.getString(R.string.lie_down_exit))
                    itemView.findViewById<ImageView>(R.id.iv_icon)
                        .setImageResource(R.drawable.ic_guide_sad)
                    itemView.background = PlanUtils.getDrawable(0xFFF5F5F5)
                    itemView.setOnClickListener {
                        clkQuitApp?.invoke()
                    }
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.tv_plan)
                        .setText(context.getString(R.string.whatever_look_first))
                    itemView.findViewById<ImageView>(R.id.iv_icon)
                        .setImageResource(R.drawable.ic_guide_step)
                    itemView.background = PlanUtils.getDrawable(0xFFEFF2FF)
                    itemView.setOnClickListener {
                        clkToHome?.invoke()
                    }
                }
            }
        }
    }
}
