/*
 * Shows a set of images in a swipeable pager with a horizontal thumbnail strip, lets the user pick
 * images up to a limit, saves the current image to device storage, and returns the picks as JSON.
 * The lists come in through static companion fields that start() fills before launching, not
 * through the Intent. onCreate checks that those lists hold data, then initView sets up the pager
 * and strip, and initListener wires the buttons. Each pick goes through onClickSelect into
 * onSelectStateChanged. A size extra of 0 turns the screen into a view-only preview with a
 * download button, and onDestroy empties the shared lists unless the screen is being recreated.
 */
package com.raldato.plan.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.ui.adapter.ImagePreviewMiniAdapter
import com.raldato.plan.ui.adapter.ImagePreviewPagerAdapter
import com.ds.permission.PermissionConfig
import com.ds.permission.PermissionManager
import com.ds.permission.ResultCall
import com.effective.android.base.ContextProvider
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.FileUtils
import com.effective.android.base.util.GsonUtils
import kotlinx.android.synthetic.main.activity_image_preview.*
import java.io.File
import java.net.URI

class ImagePreviewActivity : BaseActivity() {

    private val imgPagerAdapter: ImagePreviewPagerAdapter by lazy {
        ImagePreviewPagerAdapter(this)
    }

    private val imgAdapter: ImagePreviewMiniAdapter by lazy {
        ImagePreviewMiniAdapter(this)
    }


    companion object {
        /**
         * Shared between start() and the running screen. The screen only has data if start() ran
         * earlier in this same process, so onCreate finishes at once when this list is empty.
         */
        private val allListData = ArrayList<ImageData>()
        private val selectedListData = ArrayList<ImageData>()
        /**
         * Default pick limit for start(). getSelectLimitToast also compares size against it to
         * choose the toast wording.
         */
        private const val NORMAL_IMAGE_LIMIT = 3

        /**
         * A read-only view of the same backing list. Edits to allListData or selectedListData show
         * through allList and selectedList.
         */
        val allList: List<ImageData>
            get() {
                return allListData
            }
        val selectedList: List<ImageData>
            get() {
                return selectedListData
            }


        /**
         * @param activity
         * @param imgLit 图片列表
         * @param index  打开的图片
         * @param reqCode
         * @param size 图片选择最大张数
         */
        fun start(
            activity: Activity,
            imgLit: List<ImageData>,
            selected: MutableList<ImageData>,
            index: Int,
            reqCode: Int,
            size: Int = NORMAL_IMAGE_LIMIT
        ) {
            // Copies the caller's lists so that later changes made by the caller do not reach the
            // preview. The result comes back to the caller's onActivityResult under reqCode.
            allListData.clear()
            allListData.addAll(imgLit)

            selectedListData.clear()
            selectedListData.addAll(selected)

            val intent = Intent(activity, ImagePreviewActivity::class.java)
            intent.putExtra("extra_img_index", index)
            intent.putExtra("extra_img_size", size)
            activity.startActivityForResult(intent, reqCode)
        }

        /**
         * 单张预览
         */
        fun start(activity: Activity, imgLit: List<ImageData>, index: Int) {

            allListData.clear()
            allListData.addAll(imgLit)

            // No size extra is written here, so size reads as 0 and the screen opens in view-only
            // mode. It is launched without asking for a result.
            selectedListData.clear()

            val intent = Intent(activity, ImagePreviewActivity::class.java)
            intent.putExtra("extra_img_index", index)
            activity.startActivity(intent)
        }

    }

    private val index by lazy {
        intent.getIntExtra("extra_img_index", 0)
    }

    private val size by lazy {
        // A missing extra gives 0, and 0 is the value that marks view-only mode.
        intent.getIntExtra("extra_img_size", 0)
    }

    /**
     * The bounds guard keeps out pager positions that fall outside the list. Selection is matched
     * on imagePath, whereas onClickSelect matches on ImageData equality.
     */
    private fun checkSelected(position: Int) {
        if (position < 0 || position >= allList.size) {
            return
        }
        val data = allList[position]
        val selected = selectedList.any { TextUtils.equals(it.imagePath, data.imagePath) }
        cb_select.isSelected = selected

        // Moves the thumbnail highlight to the shown image and redraws the whole strip.
        imgAdapter.setCurrent(data)
        imgAdapter.notifyDataSetChanged()
    }

    private fun getSelectLimitToast(): String {
        // Example: with size 3 the toast uses the member wording, and with size 9 it uses the
        // plain wording. Both strings are formatted with size.
        var id: Int = if (size == NORMAL_IMAGE_LIMIT) {
            R.string.select_image_max_count_pictures_with_member
        } else {
            R.string.select_image_max_count_pictures
        }
        return ContextProvider.getGlobalApplication().getString(id, size)
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_image_preview
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            setImgListResult(Activity.RESULT_CANCELED)
        }

        btn_commit.setOnClickListener {
            setImgListResult(Activity.RESULT_OK)
        }

        cb_select.setOnClickListener {
            onClickSelect()
        }
        // Keeps the checkbox and the thumbnail highlight in step while swiping. onCreate runs
        // initListener after initView, so setting the first page does not fire this listener, and
        // initView calls checkSelected itself for that reason.
        view_pager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                checkSelected(position)
            }
        })

        iv_download.setOnClickListener {
            // The image is fixed at click time, so turning the page during a save does not change
            // which image gets saved.
            val data = allList[view_pager.currentItem]
            PermissionManager.get().inject(this).request(
                object : ResultCall {
                    override fun granted() {
                        ToastUtils.show(
                            this@ImagePreviewActivity, getString(R.string.save_ing)
                        )
                        // A remote image is downloaded first, and a local one is read from its
                        // file URI. Both are saved under the current time in milliseconds plus
                        // .jpg, and the returned path is passed to onward handling.
                        RxCreator.createFlowable {
                            if (data.isRemote) {
                                FileUtils.savePicFile(
                                    ImageLoadUtils.downLoadFile(this@ImagePreviewActivity, data.imageUri),
                                    System.currentTimeMillis().toString() + ".jpg"
                                )
                            } else {
                                FileUtils.savePicFile(
                                    File(URI(data.imageUri)),
                                    System.currentTimeMillis().toString() + ".jpg"
                                )

                            }
                        }.compose<String>(RxSchedulers.flowableIoToMain())
                            .subscribe({ dstPath ->

                                FileUtils.insertPicMediaStore(this@ImagePreviewActivity, dstPath)

                                // Shown only after the saved path has been added to the media
                                // store.
                                ToastUtils.show(
                                    this@ImagePreviewActivity,
                                    getString(R.string.save_success)
                                )

                            }, { t ->
                                t.printStackTrace()

                                ToastUtils.show(
                                    this@ImagePreviewActivity,
                                    getString(R.string.save_failed)
                                )

                            })

                    }

                    // The same toast appears whether or not the user chose not to be asked again.
                    override fun denied(never: Boolean) {
                        //权限申请拒绝，never表示不再提醒
                        ToastUtils.show(
                            this@ImagePreviewActivity,
                            ContextProvider.getGlobalApplication()
                                .getString(R.string.failed_to_obtain_storage_permission)
                        )
                    }
                }, PermissionConfig.Builder()
                    .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setExplanation(getString(R.string.base_permission_write_exteral_storage_introduct))
                    .build()
            )
        }
    }

    private fun initView() {
        // View-only mode hides every selection control and shows download instead.
        if (size == 0) {
            cb_select.visibility = View.GONE
            btn_commit.visibility = View.GONE
            bottom_layout.visibility = View.GONE
            iv_download.visibility = View.VISIBLE
            top_layout.background = ContextCompat.getDrawable(this, R.drawable.sh_image_view_top_gradient)
        } else {
            // Sets the checkbox for the opening page and the commit button state, because the page
            // listener is not yet attached.
            checkSelected(index)
            onSelectStateChanged()
        }


        recycler_view.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_view.adapter = imgAdapter
        // A thumbnail tap jumps the pager to that image. indexOf uses equality, so a tapped item
        // that is not in allList is ignored.
        imgAdapter.setImgClick { item ->
            val position = allList.indexOf(item)
            if (position >= 0) {
                view_pager.currentItem = position
            }
        }

        // The pager shows the same shared list that the selection code reads by position.
        imgPagerAdapter.setData(allList)
        view_pager.adapter = imgPagerAdapter
        view_pager.currentItem = index
    }


    private fun onClickSelect() {
        val position = view_pager.currentItem
        // Only the upper bound is checked here. The current pager item is never negative.
        if (position >= allList.size) {
            return
        }
        val data = allList[position]
        if (selectedListData.contains(data)) {
            selectedListData.remove(data)
            cb_select.isSelected = false
            onSelectStateChanged()
        } else {
            // Example: with size 3 and three images already picked, a fourth tap shows the limit
            // toast and leaves the selection unchanged.
            if (selectedListData.size < size) {
                selectedListData.add(data)
                cb_select.isSelected = true
                onSelectStateChanged()
            } else {
                ToastUtils.show(this, getSelectLimitToast())
            }
        }
    }

    /**
     * 选择图片列表有变化
     */
    private fun onSelectStateChanged() {
        // View-only mode has no commit button state to update.
        if (size <= 0) {
            return
        }
        imgAdapter.setData(selectedList)
        // Example: 2 of 3 picked formats finish_d_d_ with 2 and 3 and enables the button. With 0
        // picked, the button shows the plain finish text and is disabled.
        if (selectedList.size == 0) {
            btn_commit.text = ContextProvider.getGlobalApplication().getString(R.string.finish)
            btn_commit.isEnabled = false
        } else {
            btn_commit.text = String.format(
                ContextProvider.getGlobalApplication().getString(R.string.finish_d_d_),
                selectedList.size, size
            )
            btn_commit.isEnabled = true
        }
    }


    /**
     * Back and commit both return the current selection as JSON under extra_img_list. The caller
     * tells them apart only by the result code.
     */
    private fun setImgListResult(resultCode: Int) {
        val intent = Intent()
        intent.putExtra("extra_img_list", GsonUtils.getJsonString(selectedList))
        setResult(resultCode, intent)
        finish()
    }

    override fun onBackPressed() {
        setImgListResult(Activity.RESULT_CANCELED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT, true)
        // Empty when start() did not fill the shared lists in this process, so there is nothing to
        // show.
        if (allList.isEmpty()) {
            finish()
        } else {
            initView()
            initListener()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the shared lists so a later launch starts empty. A configuration change
        // keeps them for the recreated screen.
        if (!isChangingConfigurations) {
            allListData.clear()
            selectedListData.clear()
        }
    }

}
