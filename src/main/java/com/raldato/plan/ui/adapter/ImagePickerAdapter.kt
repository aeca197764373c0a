/*
 * Shows a grid of images in which the user can toggle a selection, capped at selectSize. Selected
 * images are kept in selectItems and matched by imagePath. bindData draws each cell from that
 * list. A selector tap goes through selectImage, which updates the list, reports (limit, count) to
 * selectedListener, or shows a toast when the list is full. Photo taps only report the position to
 * clickListener.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.ImageData
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.roundimage.SquareImageView
import com.effective.android.service.media.ServiceImageloader

/**
 * selectSize is the most images that can be selected at once. It defaults to 3.
 */
class ImagePickerAdapter(private val context: Context, private val selectSize: Int = NORMAL_IMAGE_LIMIT) :
    RecyclerView.Adapter<ImagePickerAdapter.ImageVH>() {

    private val imageLoader: ServiceImageloader by lazy {
        Sdks.imageLoader
    }

    companion object {
        private const val NORMAL_IMAGE_LIMIT = 3

    }

    @JvmField
    var clickListener: ((Int) -> Unit)? = null
    fun setClickListener(v: ((Int) -> Unit)?) { clickListener = v }

    @JvmField
    var selectedListener: ((Int, Int) -> Unit)? = null
    fun setSelectedListener(v: ((Int, Int) -> Unit)?) { selectedListener = v }

    /**
     * This is re-read on every access. When the limit equals the default 3 it uses the with_member
     * string, otherwise the plain one, and it formats the limit into the text.
     */
    private val selectLimitToast: String
        get() = ContextProvider.getGlobalApplication().getString(
            if (selectSize == NORMAL_IMAGE_LIMIT) R.string.select_image_max_count_pictures_with_member else R.string.select_image_max_count_pictures,
            selectSize
        )

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * These are all images shown, in display order. They are indexed by adapter position.
     */
    private val dataItems = ArrayList<ImageData>()

    /**
     * An image counts as selected when its imagePath matches, not when it is the same object, so a
     * new ImageData with an equal path is treated as already selected.
     */
    private val selectItems = ArrayList<ImageData>()

    val data: List<ImageData>
        get() = dataItems

    // The live selection: the picker screen clears it and the preview screen edits it.
    val selectList: MutableList<ImageData>
        get() = selectItems

    override fun getItemCount(): Int = dataItems.size

    /**
     * TextUtils.equals also treats two null paths as equal.
     */
    private fun isSelected(image: ImageData): Boolean {
        return selectItems.any {
            TextUtils.equals(it.imagePath, image.imagePath)
        }
    }

    /**
     * Toggles the image and returns true only when it was newly added. With a limit of 3 and 3
     * selected, tapping a selected image removes it and the listener gets (3, 2). Tapping an
     * unselected one changes nothing, shows the toast and returns false.
     */
    private fun selectImage(image: ImageData): Boolean {
        val temp = selectItems.find {
            TextUtils.equals(it.imagePath, image.imagePath)
        }
        return if (temp != null) {
            selectItems.remove(temp)
            selectedListener?.invoke(selectSize, selectItems.size)
            false
        } else {
            if (selectItems.size < selectSize) {
                selectItems.add(image)
                selectedListener?.invoke(selectSize, selectItems.size)
                true
            } else {
                ToastUtils.show(context, selectLimitToast)
                false
            }
        }
    }

    /**
     * This only replaces the list. The caller must notify the adapter before the grid redraws.
     */
    fun setData(list: List<ImageData>) {
        dataItems.clear()
        dataItems.addAll(list)
    }

    fun setSelectedList(list: List<ImageData>) {
        selectItems.clear()
        if (list.isNotEmpty()) {
            selectItems.addAll(list)
        }
        // The listener fires even for an empty list, reporting a count of 0.
        selectedListener?.invoke(selectSize, selectItems.size)
    }

    override fun onBindViewHolder(holder: ImageVH, position: Int) {
        val img = dataItems[position]
        holder.bindData(img)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageVH {
        val view = inflater.inflate(R.layout.item_image_picker_layout, parent, false)
        val vh = ImageVH(view)
        vh.setupView()
        return vh
    }

    inner class ImageVH(view: View) : RecyclerView.ViewHolder(view) {

        private val ivPhoto: SquareImageView by lazy {
            itemView.findViewById<SquareImageView>(R.id.iv_img)
        }

        private val ivMask: View by lazy {
            itemView.findViewById<View>(R.id.view_mask)
        }

        private val ivSelector: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.iv_selector)
        }

        private var bindImg: ImageData? = null

        /**
         * The image is kept so that the click handler, attached once in setupView, acts on
         * whatever item the recycled holder currently shows.
         */
        fun bindData(img: ImageData) {
            bindImg = img
            imageLoader.load(ivPhoto, img.imageUri ?: "")
            if (isSelected(img)) {
                ivSelector.isSelected = true
                ivMask.visibility = View.VISIBLE
            } else {
                ivMask.visibility = View.GONE
                ivSelector.isSelected = false
            }
        }

        fun setupView() {

            ivSelector.setOnClickListener {
                bindImg?.let {
                    val result = selectImage(it)
                    // Both removal and rejection return false. Either way the cell ends unselected
                    // with the mask hidden.
                    ivSelector.isSelected = result
                    ivMask.visibility = if (result) View.VISIBLE else View.GONE
                }
            }

            ivPhoto.setOnClickListener {
                clickListener?.invoke(adapterPosition)
            }
        }
    }
}
