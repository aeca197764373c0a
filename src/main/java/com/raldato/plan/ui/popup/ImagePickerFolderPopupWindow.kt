/*
 * Shows a full-width popup that lists folders in a vertical RecyclerView backed by a lazily
 * created FolderAdapter. setFolderClick and setFolderData both pass straight through to the
 * adapter, so the popup itself keeps no folder state.
 */
package com.raldato.plan.ui.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.raldato.plan.R
import com.raldato.plan.data.bean.FolderData
import com.raldato.plan.ui.adapter.FolderAdapter

import kotlinx.android.synthetic.main.pop_img_picker_folder.view.*

class ImagePickerFolderPopupWindow(context: Context) : PopupWindow(context) {
    // The adapter is first read in init, when it is attached to the recycler view, so it already
    // exists before either setter can run.
    private val folderAdapter by lazy {
        FolderAdapter(context)
    }

    init {
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.pop_img_picker_folder, null, false)
        contentView?.let {
            setContentView(it)
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout shows.
        setBackgroundDrawable(ColorDrawable(0))
        animationStyle = R.style.TopWindowAnimStyle
        contentView.recycler_view.layoutManager = LinearLayoutManager(context)
        contentView.recycler_view.adapter = folderAdapter
    }

    fun setFolderClick(folderClick: ((FolderData) -> Unit)) {
        folderAdapter.folderClick = folderClick
    }

    fun setFolderData(data: List<FolderData>) {
        folderAdapter.setData(data)
        // A full refresh is signalled after every replacement, so each call redraws all rows.
        folderAdapter.notifyDataSetChanged()
    }
}
