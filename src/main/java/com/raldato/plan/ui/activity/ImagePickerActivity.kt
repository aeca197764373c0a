/*
 * Shows the device's images in a grid so the user can pick a limited number of them and return the
 * picks as JSON. A CursorLoader queries MediaStore and delivers a cursor to onLoadFinished, which
 * hands it to ImagePickerVM. The view model's two LiveData streams then feed the grid adapter and
 * the folder popup. The starting selection and the limit arrive as intent extras from start. The
 * commit button, or an OK from ImagePreviewActivity, sends the selection back under the same
 * "extra_img_list" key.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.PlanLogger
import com.raldato.plan.R
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.ui.GridSpacingItemDecoration
import com.raldato.plan.ui.adapter.ImagePickerAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.popup.ImagePickerFolderPopupWindow
import com.raldato.plan.vm.ImagePickerVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.dp

class ImagePickerActivity: CommonVmActivity<ImagePickerVM>(), LoaderManager.LoaderCallbacks<Cursor> {

    companion object {
        /**
         * Default selection limit. It is also used as the grid's column count and span for
         * spacing, so changing it changes the layout too.
         */
        const val SELECT_SIZE = 3

        /**
         * Request code for ImagePreviewActivity, checked in onActivityResult to tell preview
         * results apart.
         */
        const val REQ_CODE_PREVIEW = 1

        /**
         * Columns requested from MediaStore for every image row; the cursor passed to the view
         * model carries only these.
         */
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED
        )

        const val TAG = "ImagePickerActivity"

        /**
         * Together with selectionArgs, this binds the "?" so that rows with MIME type image/webp
         * are left out of the query.
         */
        val selection = MediaStore.Images.Media.MIME_TYPE +"!=?"

        val selectionArgs = arrayOf("image/webp")

        /**
         * Sorts newest first by DATE_ADDED. Because it is a var read in onCreateLoader, changing
         * it only affects loaders created afterwards.
         */
        var sort = MediaStore.Images.Media.DATE_ADDED +" DESC "

        /**
         * The result comes back to the caller's onActivityResult with reqCode. With json null the
         * picker starts with nothing selected, and limitSize defaults to SELECT_SIZE.
         */
        fun start(activity: Activity, reqCode: Int, json: String? = null, limitSize: Int = SELECT_SIZE){
            val intent = Intent(activity, ImagePickerActivity::class.java)
            intent.putExtra("extra_img_list", json)
            intent.putExtra("extra_img_limit_size", limitSize)
            activity.startActivityForResult(intent, reqCode)
        }
    }

    /**
     * Only the first cursor delivery is processed. A CursorLoader may deliver again when
     * MediaStore content changes, and those later deliveries are skipped.
     */
    private var isLoaded = false

    private val loaderManager: LoaderManager by lazy { LoaderManager.getInstance(this) }

    /**
     * Lazy, so the intent's limit is read the first time the adapter is used, in initView.
     */
    private val imgAdapter: ImagePickerAdapter by lazy {
        ImagePickerAdapter(this, selectLimitSize)
    }

    private val folderPopup: ImagePickerFolderPopupWindow by lazy {
        ImagePickerFolderPopupWindow(this)
    }

    /**
     * Parsed once from the launch extra, falling back to an empty list when getObj returns null.
     * It only seeds the adapter and the initial commit state; later picks live in
     * imgAdapter.selectList.
     */
    private val selectedList: List<ImageData> by lazy {
        val imgListStr = intent.getStringExtra("extra_img_list")
        GsonUtils.getObj(imgListStr, ImageData.LIST_TYPE) ?: arrayListOf()
    }

    /**
     * Falls back to SELECT_SIZE when the caller gave no limit extra.
     */
    private val selectLimitSize: Int by lazy {
        intent.getIntExtra("extra_img_limit_size", SELECT_SIZE)
    }

    override fun getViewModelClass(): Class<ImagePickerVM> {
        return ImagePickerVM::class.java
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_image_picker
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loader id 0, with this activity as callbacks; the query runs in the background while the
        // views below are set up.
        loaderManager.initLoader(0, null, this)
        PlanLogger.debugLog(TAG, "initLoader")
        initView()
        initViewModel()
    }

    private fun hideFolderLayout() {
        folderPopup.dismiss()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<LinearLayout>(R.id.folder_selector).setOnClickListener {
            if(folderPopup.isShowing){
                hideFolderLayout()
            }else{
                showFolderLayout()
            }
        }
        findViewById<View>(R.id.view_mask).setOnClickListener { hideFolderLayout() }
        // Commit starts enabled only if the caller passed a non-empty preselection.
        findViewById<TextView>(R.id.btn_commit).isEnabled = selectedList.isNotEmpty()
        findViewById<TextView>(R.id.btn_commit).setOnClickListener {
            val intent = Intent()
            // Returns the adapter's current selection, not the initial selectedList.
            intent.putExtra("extra_img_list", GsonUtils.getJsonString(imgAdapter.selectList))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        //初始化recyclerView
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, SELECT_SIZE)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(GridSpacingItemDecoration(SELECT_SIZE, dp(1)))
        findViewById<RecyclerView>(R.id.recycler_view).adapter = imgAdapter

        imgAdapter.setSelectedList(selectedList)
        // For selectCount 0, commit is disabled with plain text. With a limit of 1 the text stays
        // plain. Otherwise selectCount and total fill the format's two placeholders in that order,
        // for example 2 then 3.
        imgAdapter.setSelectedListener{ total, selectCount ->
            if(selectCount==0){
                findViewById<TextView>(R.id.btn_commit).text = ContextProvider.getGlobalApplication().getString(R.string.finish)
                findViewById<TextView>(R.id.btn_commit).isEnabled = false
            }else{
                findViewById<TextView>(R.id.btn_commit).isEnabled = true
                if(selectLimitSize==1) {
                    findViewById<TextView>(R.id.btn_commit).text = ContextProvider.getGlobalApplication().getString(R.string.finish)
                }else {
                    findViewById<TextView>(R.id.btn_commit).text = String.format(ContextProvider.getGlobalApplication().getString(R.string.finish_s_s_), selectCount, total)
                }
            }
        }

        // Preview gets the full grid data, the current selection, the clicked item value and the
        // limit; its result returns via REQ_CODE_PREVIEW.
        imgAdapter.setClickListener {
            ImagePreviewActivity.start(
                this,
                imgAdapter.data,
                imgAdapter.selectList,
                it,
                REQ_CODE_PREVIEW,
                selectLimitSize
            )
        }

        // Runs however the popup closes (back, folder pick or the mask), so the arrow and mask are
        // reset in one place.
        folderPopup.setOnDismissListener {
            findViewById<ImageView>(R.id.iv_folder).setSelected(false)
            findViewById<View>(R.id.view_mask).setVisibility(View.GONE)
        }
        // Switching folders drops the whole selection, so commit is reset to disabled before the
        // grid is redrawn with the folder's images.
        folderPopup.setFolderClick {
            //切换目录
            hideFolderLayout()
            findViewById<TextView>(R.id.tv_folder).text = it.name
            findViewById<TextView>(R.id.btn_commit).text = ContextProvider.getGlobalApplication().getString(R.string.finish)
            findViewById<TextView>(R.id.btn_commit).isEnabled = false
            imgAdapter.setData(it.imgList)
            imgAdapter.selectList.clear()
            imgAdapter.notifyDataSetChanged()
        }

    }

    private fun initViewModel(){
        // Each emission replaces the adapter's whole data set and redraws the grid.
        viewModel.imgListLd().observe(this,{
            PlanLogger.debugLog(TAG, "imgListLd observe ${it.size}")
            imgAdapter.setData(it)
            imgAdapter.notifyDataSetChanged()
        })
        viewModel.folderListLd().observe(this,{
            folderPopup.setFolderData(it)
            PlanLogger.debugLog(TAG, "folderListLd observe ${it.size}")
        })
    }

    private fun showFolderLayout() {
        folderPopup.showAsDropDown(findViewById(R.id.folder_selector))
        findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_folder).setSelected(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==REQ_CODE_PREVIEW){
            when(resultCode) {
                // Preview confirmed, so its intent is forwarded unchanged as this screen's result.
                Activity.RESULT_OK -> {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
                // Preview backed out: its edited selection is restored. A missing extra or intent
                // yields an empty list, clearing the selection. Other result codes are ignored.
                Activity.RESULT_CANCELED -> {
                    val imgListStr = data?.getStringExtra("extra_img_list")
                    val imgList: List<ImageData> = GsonUtils.getObj(imgListStr, ImageData.LIST_TYPE) ?: emptyList()
                    imgAdapter.setSelectedList(imgList)
                    imgAdapter.notifyDataSetChanged()
                }
            }
        }


    }

    override fun onBackPressed() {
        // Back first closes an open folder popup instead of leaving the screen.
        if(folderPopup.isShowing){
            hideFolderLayout()
        }else {
            super.onBackPressed()
        }
    }

    /**
     * id and args are ignored; only one loader is ever started.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(
            this,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sort
        )
    }

    /**
     * data may be null and is passed to the view model as is.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if(isLoaded) {
            return
        }
        viewModel.loadData(data)
        isLoaded = true
        PlanLogger.debugLog(TAG, "onLoadFinished:${data?.count}")
    }

    /**
     * Only logs.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        PlanLogger.debugLog(TAG, "onLoaderReset")
    }

}
