/*
 * Runs a screen for creating a team, or for editing one when a GroupInfo arrives in the
 * "extra_group" extra. The name comes back from TeamEditNickActivity. The avatar comes from the
 * camera or the album, passes through ImageCorpActivity, and ends up in imageData.
 * onActivityResult sends each returning child activity to its handler by request code. The create
 * button calls viewModel.createOrUpdateTeam, and the createLd observer then either opens
 * MainActivity for a new team or returns name, icon JSON and gid to the calling fragment for an
 * edit. tempFile links the camera launch to its result and is kept in saved instance state across
 * recreation.
 */
package com.raldato.plan.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.REQUEST_CAMERA
import com.raldato.plan.REQUEST_CORP
import com.raldato.plan.REQUEST_IMG
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.vm.TeamCreateVM
import com.ds.permission.PermissionConfig
import com.ds.permission.PermissionManager
import com.ds.permission.ResultCall
import com.effective.android.base.ContextProvider
import com.effective.android.base.fragment.BaseFragment
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.SharePreferencesUtil
import com.effective.android.base.view.dialog.LoadingMaker
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import com.effective.android.base.view.roundimage.RoundedImageView
import java.io.File

class TeamCreateActivity : CommonVmActivity<TeamCreateVM>() {
    companion object {
        /**
         * Opens the screen in create mode without requesting a result, so the caller gets nothing
         * back.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TeamCreateActivity::class.java))
        }

        /**
         * The calling fragment receives the edit result under this code; TeamCreateActivity itself
         * never checks it.
         */
        const val REQUEST_CODE_EDIT_TEAM = 2

        /**
         * With group left null, this also opens in create mode, and the observer then finishes
         * without calling setResult.
         */
        fun start(fragment: BaseFragment, group: GroupInfo? = null) {
            fragment.startActivityForResult(
                Intent(fragment.activity, TeamCreateActivity::class.java).apply {
                    this.putExtra("extra_group", group)
                },
                REQUEST_CODE_EDIT_TEAM
            )
        }
    }

    /**
     * Read once on first access; as? yields null when the extra is missing or of another type, and
     * null selects create mode both for the prefill in onCreate and in the createLd observer.
     */
    private val groupInfo: GroupInfo? by lazy {
        intent.getSerializableExtra("extra_group") as? GroupInfo
    }

    /**
     * Stays null until a crop result arrives, so saving without picking an avatar passes null to
     * createOrUpdateTeam and to the result intent.
     */
    private var imageData: ImageData? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_create_team_layout
    }

    override fun getViewModelClass(): Class<TeamCreateVM> {
        return TeamCreateVM::class.java
    }

    internal var tempFile: File? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera app can run while this process is killed, and onCreate reads this path back
        // so the REQUEST_CAMERA branch still finds the photo.
        tempFile?.let { outState.putString("state_temp_file", it.absolutePath) }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed child activities are ignored, so the current name and avatar stay as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                TeamEditNickActivity.reqCode -> {
                    // When data is null this sets null text, which leaves the name field empty.
                    val newName = data?.getStringExtra(TeamEditNickActivity.keyName)
                    findViewById<TextView>(R.id.tv_nick).text = newName
                }
                REQUEST_IMG -> {
                    val result = data?.getStringExtra("extra_img_list")
                    // Only the first image of the returned list is sent on to cropping; an empty
                    // or missing list ends the flow here.
                    val imgList = GsonUtils.getObj<List<ImageData>>(result, ImageData.LIST_TYPE)
                    if (!imgList.isNullOrEmpty()) {
                        ImageCorpActivity.start(
                            this,
                            REQUEST_CORP,
                            GsonUtils.getJsonString(imgList.get(0))
                        )
                    }
                }
                REQUEST_CAMERA -> {
                    // tempFile is kept in instance state and set just before the camera starts. If
                    // it is null here, the photo is dropped.
                    val file = tempFile
                    if (file != null) {
                        val imgData = ImageData()
                        imgData.imageUri = Uri.fromFile(file).toString()
                        imgData.imagePath = file.absolutePath
                        imgData.imageName = file.name

                        // With inJustDecodeBounds set, decodeFile reads only the header into
                        // options and returns no bitmap, so width, height and MIME type cost no
                        // pixel memory; if decoding fails, outWidth and outHeight are -1.
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(file.absolutePath, options)
                        imgData.imageWidth = options.outWidth
                        imgData.imageHeight = options.outHeight
                        imgData.imageMimeType = options.outMimeType
                        ImageCorpActivity.start(
                            this,
                            REQUEST_CORP,
                            GsonUtils.getJsonString(imgData)
                        )
                    }
                }
                REQUEST_CORP -> {
                    val result = data?.getStringExtra("extra_img")
                    // Each crop result replaces any earlier avatar, and this is the only place
                    // imageData is assigned.
                    imageData = GsonUtils.getObj(result, ImageData::class.java)
                    updateImageView()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before any pending result is delivered, so a restored tempFile is in place
        // when REQUEST_CAMERA is handled.
        savedInstanceState?.getString("state_temp_file")?.let { tempFile = File(it) }

        // In edit mode the current title and icon are shown; in create mode both are null and the
        // group placeholder drawable is used.
        findViewById<TextView>(R.id.tv_nick).text = groupInfo?.title
        ImageLoadUtils.circle(
            findViewById<RoundedImageView>(R.id.avatar),
            groupInfo?.icon,
            R.drawable.ic_default_avatar_group
        )
        findViewById<FrameLayout>(R.id.click_area).setOnClickListener {
            // The current text is passed in so the edit screen opens with it, and the new value
            // returns under TeamEditNickActivity.reqCode.
            TeamEditNickActivity.start(
                activity = this,
                name = findViewById<TextView>(R.id.tv_nick).text.toString()
            )
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Any non-empty name asks for confirmation before leaving, including the title
            // prefilled in edit mode; an empty name exits at once.
            if (!TextUtils.isEmpty(findViewById<TextView>(R.id.tv_nick).text.toString())) {
                DefaultAlertDialog(
                    this,
                    ContextProvider.getGlobalApplication()
                        .getString(R.string.teamcreateactivity_editing_is_not_completed__are_you_sure_to_exit_)
                ).apply {
                    setRightClickListener { finish() }
                    show()
                }
            } else {
                finish()
            }
        }

        findViewById<FrameLayout>(R.id.avatar_area).setOnClickListener {
            showPickImageDialog()
        }

        // The name is read from the TextView, which only onCreate and the edit-name result ever
        // set.
        findViewById<FrameLayout>(R.id.fl_create_custom).setOnClickListener {
            val teamName = findViewById<TextView>(R.id.tv_nick).text.toString()
            if (TextUtils.isEmpty(teamName)) {
                ToastUtils.show(
                    this,
                    ContextProvider.getGlobalApplication().getString(R.string.please_enter_team_name)
                )
            } else {
                // The loading indicator stays up until createLd emits, because only its observer
                // hides it.
                LoadingMaker.showLoading(this)
                viewModel.createOrUpdateTeam(teamName, imageData, groupInfo)
            }
        }

        // Every emission hides the loading indicator; a non-null value counts as success and null
        // as failure.
        viewModel.createLd().observe(this) {
            LoadingMaker.hideLoading()
            if (it != null) {
                if (groupInfo == null) {
                    //新建
                    SharePreferencesUtil.putInt(this, "last_plan_fragment_index", 1)
                    startActivity(Intent(this, MainActivity::class.java))
                } else {
                    //编辑
                    val intent = Intent().apply {
                        putExtra(
                            "extra_team_name",
                            findViewById<TextView>(R.id.tv_nick).text.toString()
                        )
                        // imageData is still null here when no new avatar was cropped during this
                        // edit.
                        putExtra("extra_team_icon", GsonUtils.getJsonString(imageData))
                        putExtra("extra_group_id", groupInfo?.gid)
                    }
                    setResult(Activity.RESULT_OK, intent)
                }
                // The screen finishes only on success; after a failure it stays open so the user
                // can try again.
                finish()
            } else {
                // The failure toast appears in both create and edit mode.
                ToastUtils.show(
                    this,
                    ContextProvider.getGlobalApplication().getString(R.string.create_team_fail)
                )
            }
        }
    }

    private fun showPickImageDialog() {

        // Each option pairs a label with an action; both actions request a permission first and
        // start their child activity only in granted().
        val items = mutableListOf<Pair<String, () -> Unit>>(
            ContextProvider.getGlobalApplication().getString(R.string.plancheckactivity_shot) to {
                PermissionManager.get().inject(this)
                    .request(object : ResultCall {
                        override fun denied(never: Boolean) {
                            ToastUtils.show(
                                this@TeamCreateActivity,
                                ContextProvider.getGlobalApplication().getString(R.string.plancheckactivity_failed_to_obtain_camera_permission)
                            )
                        }

                        override fun granted() {
                            val cameraIntent =
                                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // Without this check, a device with no camera app would make
                            // startActivityForResult throw ActivityNotFoundException.
                            if (cameraIntent.resolveActivity(packageManager) != null) {
                                val file = createTempFile()
                                if (Build.VERSION.SDK_INT >= 24) {
                                    cameraIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    cameraIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        FileProvider.getUriForFile(
                                            this@TeamCreateActivity,
                                            "$packageName.fileprovider",
                                            file
                                        )
                                    )
                                } else {
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
                                }
                                // Assigned only once the intent is ready, right before the launch,
                                // so the REQUEST_CAMERA branch reads this very file.
                                tempFile = file
                                startActivityForResult(
                                    cameraIntent,
                                    REQUEST_CAMERA
                                )
                            } else {
                                ToastUtils.show(
                                    this@TeamCreateActivity,
                                    ContextProvider.getGlobalApplication()
                                        .getString(R.string.plancheckactivity_unable_to_turn_on_camera__please_make_sure_your_device_is_equipped_with_camera)
                                )
                            }
                        }
                    }, PermissionConfig.Builder().addPermission(Manifest.permission.CAMERA).setExplanation(this.getString(R.string.base_permission_camera_introduct)).build()
                    )
            },
            ContextProvider.getGlobalApplication().getString(R.string.plancheckactivity_select_from_album) to {
                PermissionManager.get().inject(this)
                    .request(object : ResultCall {
                        override fun denied(never: Boolean) {
                            ToastUtils.show(
                                this@TeamCreateActivity,
                                ContextProvider.getGlobalApplication().getString(R.string.plancheckactivity_failed_to_obtain_photo_album_permission)
                            )
                        }

                        override fun granted() {
                            // The picked list comes back under REQUEST_IMG as JSON in
                            // "extra_img_list".
                            ImagePickerActivity.start(
                                this@TeamCreateActivity,
                                REQUEST_IMG,
                                null,
                                1
                            )
                        }
                    }, PermissionConfig.Builder()
                        .addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setExplanation(this.getString(R.string.base_permission_write_exteral_storage_introduct)).build()

                )
            }
        )
        SimpleOptionSheetDialog(items).show(supportFragmentManager, "tag_pick_image")
    }

    /**
     * Does nothing while imageData is null, so the avatar from onCreate stays until a crop result
     * arrives; unlike onCreate, no placeholder is passed.
     */
    private fun updateImageView() {
        if (imageData != null) {
            ImageLoadUtils.circle(
                findViewById<RoundedImageView>(R.id.avatar),
                imageData?.imageUri
            )
        }
    }
}
