/*
 * Base for the items of a flow layout. It holds a list fixed at construction, and an array is
 * copied into a new ArrayList. Subclasses build each item's View.
 */
package com.raldato.plan.ui.adapter

import android.view.View

abstract class FlowAdapter<T> {

    private var mDataList : List<T>;


    constructor(data: List<T>){
        this.mDataList = data
    }

    constructor(datas: Array<T>) {
        this.mDataList = ArrayList(listOf(*datas))
    }

    fun getCount() : Int {
        return mDataList.size
    }

    fun getItem(position: Int): T {
        return mDataList[position]
    }

    abstract fun getView(position: Int) : View
}
