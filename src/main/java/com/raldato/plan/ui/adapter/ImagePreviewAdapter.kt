/*
 * Shows the chosen images as a three-column grid followed by an add tile. Type 0 marks an image
 * and type 1 the single shared addItem. Each cell is sized to a third of the screen width minus
 * 40dp. The delete button removes the image, restores the add tile and redraws. The add tile and
 * photo taps are handed to the two listeners.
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
import com.effective.android.base.util.ScreenUtils
import com.effective.android.base.util.dp
import com.effective.android.base.view.roundimage.SquareImageView
import com.effective.android.service.media.ServiceImageloader

class ImagePreviewAdapter(private val context: Context) :
    RecyclerView.Adapter<ImagePreviewAdapter.ImageVH>() {

    private val imageLoader: ServiceImageloader by lazy {
        Sdks.imageLoader
    }

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * This holds the images plus addItem. Since addItem is only ever appended last and at most
     * once, an image's adapter position equals its index in data.
     */
    private val items = ArrayList<ImageData>()

    // only the real images, without the add item
    val data: List<ImageData>
        get() = items.filter { it.type == 0 }

    // placeholder item that shows the add button
    private val addItem = ImageData().apply {
        type = 1
    }

    /**
     * This is the image count at or above which VIP accounts get no add tile.
     */
    @JvmField
    var selectImageCount = 3

    fun setSelectImageCount(v: Int) { selectImageCount = v }

    override fun getItemCount(): Int = items.size

    @JvmField
    var addClickListener: (() -> Unit)? = null

    @JvmField
    var imgClickListener: ((Int) -> Unit)? = null
    fun setAddClickListener(v: (() -> Unit)?) { addClickListener = v }
    fun setImgClickListener(v: ((Int) -> Unit)?) { imgClickListener = v }

    /**
     * After any removal the list is below the limit, so the add tile is shown again if it was
     * missing.
     */
    fun remove(img: ImageData) {
        items.remove(img)
        if (!items.contains(addItem)) { // 补全添加按钮
            items.add(addItem)
        }
        notifyDataSetChanged()
    }

    fun setData(list: List<ImageData>) {
        items.clear()
        items.addAll(list)
        // For example, with a limit of 3, a VIP account with 3 images gets no add tile, while a
        // non-VIP account always gets one. Like the picker's setData, this does not notify the
        // adapter.
        if (items.size < selectImageCount || !Sdks.account.isVip()) {
            items.add(addItem)
        }
    }

    override fun onBindViewHolder(holder: ImageVH, position: Int) {
        val img = items[position]
        holder.bindData(img)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageVH {
        val view = inflater.inflate(R.layout.item_image_preview_layout, parent, false)
        // At a width of 1080px and a density where 40dp is 120px, this gives (1080 - 120) / 3 =
        // 320px per side.
        view.layoutParams.width = (ScreenUtils.getDisplayWidth(context) - 40f.dp()) / 3
        view.layoutParams.height = (ScreenUtils.getDisplayWidth(context) - 40f.dp()) / 3
        val vh = ImageVH(view)
        vh.setupView()
        return vh
    }

    inner class ImageVH(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(img: ImageData) {
            when (img.type) {
                0 -> {
                    imageLoader.load(ivPhoto, img.imageUri ?: "")
                    ivPhoto.visibility = View.VISIBLE
                    ivDelete.visibility = View.VISIBLE
                    ivAdd.visibility = View.GONE
                }
                1 -> {
                    ivPhoto.visibility = View.GONE
                    ivDelete.visibility = View.GONE
                    ivAdd.visibility = View.VISIBLE
                }
            }
        }

        private val ivPhoto: SquareImageView by lazy {
            itemView.findViewById<SquareImageView>(R.id.iv_img)
        }

        private val ivDelete: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.iv_delete)
        }

        private val ivAdd: SquareImageView by lazy {
            itemView.findViewById<SquareImageView>(R.id.iv_add)
        }

        fun setupView() {
            ivAdd.setOnClickListener {
                addClickListener?.invoke()
            }

            ivDelete.setOnClickListener {
                // The guard keeps a holder that has already been detached (position -1) from
                // indexing into items.
                if (adapterPosition != RecyclerView.NO_POSITION) remove(items[adapterPosition])
            }

            ivPhoto.setOnClickListener {
                // The position reported here also indexes data, because the add tile always sits
                // after every image.
                imgClickListener?.invoke(adapterPosition)
            }
        }
    }
}
