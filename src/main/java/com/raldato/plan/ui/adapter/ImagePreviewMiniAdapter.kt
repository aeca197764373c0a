/*
 * Shows ImageData thumbnails in a RecyclerView, marks the item equal to current with a selector
 * icon, and reports taps through imgClick. setData replaces the whole list and redraws every row.
 * Each row reads current when it is bound and reads imgClick only when tapped.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.ImageData

class ImagePreviewMiniAdapter(private val context: Context) :
    RecyclerView.Adapter<ImagePreviewMiniAdapter.ImageVH>() {

    private val inflater by lazy { LayoutInflater.from(context) }

    private val imageLoader by lazy { Sdks.imageLoader }
    private val data: MutableList<ImageData> = ArrayList()

    /**
     * Compared with each item's equals when a row binds. Changing it alone does not redraw rows
     * already on screen.
     */
    @JvmField
    var current: ImageData? = null

    @JvmField
    var imgClick: ((ImageData) -> Unit)? = null
    /**
     * Only rows bound after this call see the new value, unless the caller also triggers a redraw.
     */
    fun setCurrent(v: ImageData?) { current = v }
    fun setImgClick(v: ((ImageData) -> Unit)?) { imgClick = v }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * have no effect.
     */
    fun setData(list: List<ImageData>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ImageVH, position: Int) {
        val img = data[position]
        holder.bindData(img)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageVH {
        val view = inflater.inflate(R.layout.item_image_preview_for_pikcer_mini, parent, false)
        return ImageVH(view)
    }

    inner class ImageVH(view: View) : RecyclerView.ViewHolder(view) {
        private val ivPhoto by lazy { itemView.findViewById<ImageView>(R.id.iv_img) }
        private val ivSelector by lazy { itemView.findViewById<ImageView>(R.id.iv_selector) }

        fun bindData(img: ImageData) {

            // A null imageUri is passed to the loader as an empty string, never as null.
            imageLoader.load(ivPhoto, img.imageUri ?: "")

            ivSelector.visibility = if (img == current) View.VISIBLE else View.GONE

            // imgClick is read at tap time, so setting it after binding still works.
            ivPhoto.setOnClickListener {
                imgClick?.invoke(img)
            }
        }
    }

}
