/*
 * Supplies ViewPager pages for ImageData, one zoomable PhotoView per position. The loader gets
 * both the full image URI and the thumbnail URL. Each page view is itself the key object returned
 * to the pager, so instantiateItem, isViewFromObject and destroyItem all work on that view.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.ImageData
import com.github.chrisbanes.photoview.PhotoView

class ImagePreviewPagerAdapter(val context: Context) :
    PagerAdapter() {

    private val inflater by lazy { LayoutInflater.from(context) }

    private val imageLoader by lazy { Sdks.imageLoader }
    private val data: MutableList<ImageData> = ArrayList()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            container.removeView(obj)
        }
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A new view is inflated for every page, and destroyItem removes it again.
        val view = inflater.inflate(R.layout.item_image_preview_for_pikcer, container, false)
        val img = data[position]
        bindData(img, view)
        container.addView(view)
        return view
    }

    private fun bindData(img: ImageData, view: View) {
        // Prevents zooming out below the starting scale.
        view.findViewById<PhotoView>(R.id.iv_image).setMinimumScale(1f)
        imageLoader.loadWithThumbnail(
            view.findViewById<PhotoView>(R.id.iv_image),
            img.imageUri ?: "",
            img.imageThumbUrl ?: ""
        )
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    fun setData(list: List<ImageData>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

}
