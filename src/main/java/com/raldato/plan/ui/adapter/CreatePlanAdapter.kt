/*
 * Builds a sectioned plan list in which each addData call appends one title entry followed by its
 * plan entries. titleIndex records each title's position so callers can jump to a section or find
 * the section for a position. An entry's type picks both the layout and the holder class. Titles
 * span 3 columns and plans span 1.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanAsset
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.viewholder.CreatePlanDataViewHolder
import com.raldato.plan.ui.viewholder.CreatePlanItemViewHolder
import com.raldato.plan.ui.viewholder.CreatePlanTitleViewHolder
import kotlin.reflect.KClass

class CreatePlanAdapter : BaseAdapter<CreatePlanDataViewHolder, CreatePlanAdapter.CreatePlanData>() {

    /**
     * This map keeps titles in insertion order, which is also ascending position order, and
     * getTitleByIndex scans it in that order.
     */
    var titleIndex : MutableMap<String,Int> = LinkedHashMap()
    @JvmField
    var planAssetDict : Map<Int, PlanAsset>? = null
    fun setPlanAssetDict(v: Map<Int, PlanAsset>?) { planAssetDict = v }

    companion object{
        const val TYPE_TITLE = 0
        const val TYPE_ITEM = 1
    }

    /**
     * A null title or list adds nothing, while an empty list still adds its title; planAssetDict
     * is captured by each item here, so set it first.
     */
    fun addData(title: String?, planList: List<PlanInfo>?){
        title ?: return
        planList ?: return
        // Example: a first call with two plans puts the title at 0 and the plans at 1 and 2, and
        // the next title lands at 3.
        titleIndex[title] = dataList.size
        dataList.add(CreatePlanTitle(title))
        planList.forEach {
            dataList.add(CreatePlanItem(it, planAssetDict))
        }
    }

    override fun getViewHolderLayoutRes(viewType: Int): Int {
        return if (viewType == TYPE_ITEM){
            R.layout.item_create_plan_item
        }else{
            R.layout.item_create_plan_title
        }

    }

    override fun createViewHolder(viewType: Int): KClass<out CreatePlanDataViewHolder> {
        return if (viewType == TYPE_ITEM){
            CreatePlanItemViewHolder::class
        }else{
            CreatePlanTitleViewHolder::class
        }

    }

    override fun getItemViewType(position: Int): Int {
        return dataList[position].type
    }

    fun getSpanSize(position: Int) : Int{
        if (getItemViewType(position) == TYPE_ITEM) return 1
        return 3
    }

    /**
     * Returns the last title whose index is below position; with titles at 0 and 3, positions 1 to
     * 3 give the first title and position 4 gives the second.
     */
    fun getTitleByIndex(position: Int): String{
        var key : String = ""
        var i = 0
        titleIndex.forEach{
            val index = it.value
            if (i <= index && index < position){
                key = it.key
                i = it.value
            }
        }
        return key
    }

    /**
     * An unknown or null key falls back to 0.
     */
    fun getTitleIndex(key: String?) : Int{
        val number = titleIndex[key]
        return number ?: 0
    }

    open class CreatePlanData(){
        open var type : Int = TYPE_TITLE
    }

    class CreatePlanTitle(
        var title : String
    ) : CreatePlanData(){
        override var type: Int = TYPE_TITLE
    }

    class CreatePlanItem(
        var planInfo: PlanInfo,
        var map: Map<Int, PlanAsset>?
    ) : CreatePlanData(){
        override var type: Int = TYPE_ITEM
    }
}
