/*
 * Shows the folders of an image picker, one row per FolderData, with the folder's name, its image
 * count and its first image as the cover. The cover is loaded through the SDK image loader, and a
 * tap passes the folder to folderClick.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.FolderData
import com.effective.android.base.view.roundimage.RoundedImageView

class FolderAdapter(val context: Context) : RecyclerView.Adapter<FolderAdapter.FolderVH>() {

    private val imageLoader by lazy {
        Sdks.getImageLoader()
    }

    var folderClick : ((FolderData) -> Unit)? = null

    private val inflater by lazy {
        LayoutInflater.from(context)
    }

    private val data = mutableListOf<FolderData>()

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The same list object is cleared and refilled.
     */
    fun setData(list: List<FolderData>) {
        data.clear()
        data.addAll(list)
    }

    override fun onBindViewHolder(holder: FolderVH, position: Int) {
        holder.bindData(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderVH {
        val view = inflater.inflate(R.layout.item_image_pikcer_folder, parent, false)
        return FolderVH(view)
    }

    /**
     * This is an inner class so bindData can reach the adapter's folderClick and imageLoader.
     */
    inner class FolderVH(view: View): RecyclerView.ViewHolder(view){
        fun bindData(folderData: FolderData){
            // The listener is set again on each bind so a recycled row reports its current folder.
            itemView.setOnClickListener {
                folderClick?.invoke(folderData)
            }
            // Example: a folder named "Camera" with 12 images shows "Camera（12）", with full-width
            // parentheses.
            itemView.findViewById<TextView>(R.id.tv_folder).text =
                String.format("%s（%d）", folderData.name, folderData.imgList.size)
            // A folder must hold at least one image, because the first one is used as the cover.
            val imageInfo = folderData.imgList[0]
            imageLoader.load(itemView.findViewById<RoundedImageView>(R.id.iv_folder), imageInfo.imageUri ?: "")
        }
    }
}
