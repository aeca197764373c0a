/*
 * Loads image URLs into rounded image views in a RecyclerView, with no click handling. The list
 * can be filled with raw URL strings through setData or with NewFunItem objects through
 * setNewFunData, which keeps only each item's imgurl. Both replace the whole list and redraw every
 * row.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.NewFunItem
import com.effective.android.base.view.roundimage.RoundedImageView

class ImagePreviewNewFunAdapter(private val context: Context) :
    RecyclerView.Adapter<ImagePreviewNewFunAdapter.ImageVH>() {

    private val inflater by lazy { LayoutInflater.from(context) }

    private val imageLoader by lazy { Sdks.imageLoader }
    private var data: MutableList<String> = ArrayList()

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(list: List<String>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Builds the URL list before clearing the data, so it keeps the input order: items A and B
     * give rows A then B.
     */
    fun setNewFunData(list: List<NewFunItem>) {
        val arr = ArrayList<String>()
        list.forEach { arr.add(it.imgurl) }
        data.clear()
        data.addAll(arr)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ImageVH, position: Int) {
        val img = data[position]
        holder.bindData(img)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageVH {
        val view = inflater.inflate(R.layout.item_image_preview_for_new_fun, parent, false)
        return ImageVH(view)
    }

    inner class ImageVH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder and reused when the holder is bound again.
         */
        private val ivImage by lazy { itemView.findViewById<RoundedImageView>(R.id.iv_image) }

        fun bindData(img: String) {
            imageLoader.load(ivImage, img)
        }
    }

}
