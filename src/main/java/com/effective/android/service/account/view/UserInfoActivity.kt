/*
 * Shows the signed-in user's profile (avatar, nickname, sex, birthday) and lets each field be
 * edited. Edits start from the click listeners set up in initView. Sex and birthday go straight to
 * UserInfoVm. Nickname and avatar pass through other screens via startActivityForResult, and
 * onActivityResult dispatches on the request code. The avatar path runs from camera or album, to
 * the crop screen, to updateAvatar. tempFile carries the camera output file from launch to result,
 * and retIntent collects the changed values that are returned to the caller.
 */
package com.effective.android.service.account.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.ds.permission.PermissionConfig
import com.ds.permission.PermissionManager
import com.ds.permission.ResultCall
import com.effective.android.base.ContextProvider
import com.effective.android.base.activity.BaseVmActivity
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.view.dialog.PickDateDialog
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import com.effective.android.base.view.roundimage.RoundedImageView
import com.effective.android.service.account.R
import com.effective.android.service.account.Sdks
import com.effective.android.service.account.data.AccountRepository
import com.effective.android.service.account.util.Constant
import com.effective.android.service.account.vm.UserInfoVm
import com.google.gson.JsonObject
import java.io.File
import java.util.Date
import kotlin.io.createTempFile

class UserInfoActivity : BaseVmActivity<UserInfoVm>() {

    /**
     * Camera output file, set just before the capture intent is launched and read back in the
     * REQUEST_CAMERA branch; it is also written to the saved state so it survives the activity
     * being recreated while the camera app is in front.
     */
    private var tempFile: File? = null
    /**
     * Read from the repository once, on first access in initView; every later update in this
     * screen writes to this same instance rather than reading the repository again.
     */
    private val userInfo by lazy { AccountRepository.get().getUserInfo() }
    override fun getLayoutRes(): Int {
        return R.layout.account_activity_user_info
    }

    override fun getViewModel(): Class<UserInfoVm> {
        return UserInfoVm::class.java
    }

    /**
     * Called from onCreate after tempFile is restored; when there is no user info the screen
     * finishes before any of the `!!` dereferences below run and before any listener is installed.
     */
    fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { this.finish() }
        if (userInfo == null) {
            finish()
            return
        }
        // The avatar is loaded only when an image value exists; otherwise the view keeps whatever
        // the layout gives it.
        userInfo!!.img?.let {
            Sdks.getImageLoader().load(findViewById<RoundedImageView>(R.id.avatar), it)
        }
        findViewById<TextView>(R.id.tv_nick).text = userInfo!!.nickname
        findViewById<TextView>(R.id.tv_sex).text = Constant.sexStr(userInfo!!.sex)
        findViewById<TextView>(R.id.tv_birthday).text = userInfo!!.birthday
        // The nickname is edited on its own screen; the new value comes back in the REQUEST_NICK
        // branch of onActivityResult.
        findViewById<FrameLayout>(R.id.layout_nick).setOnClickListener {
            var intent = Intent(this, UserEditNickActivity::class.java)
            startActivityForResult(intent, Constant.REQUEST_NICK)
        }
        findViewById<FrameLayout>(R.id.sex_layout).setOnClickListener {
            // The sheet lists the codes "1", "2" and "0" in that order, each shown through
            // Constant.sexStr and paired with the action run when it is chosen.
            val list = mutableListOf<Pair<String, () -> Unit>>()
            list.add(getSexAction("1"))
            list.add(getSexAction("2"))
            list.add(getSexAction("0"))
            SimpleOptionSheetDialog(list).show(supportFragmentManager, "tag_pick_sex")
        }
        findViewById<FrameLayout>(R.id.layout_birth).setOnClickListener {
            // The picker opens on "2000-1-1", and its limit is built from today's date in
            // yyyy-MM-dd form with setBefore applied.
            PickDateDialog.show(
                supportFragmentManager,
                "2000-1-1",
                PickDateDialog.Companion.Limit(DateUtils.formatDate(Date(), "yyyy-MM-dd")).apply {
                    setBefore()
                },
                object : PickDateDialog.OnSelectedListener {
                    override fun onSelected(select: String) {
                        // The label changes as soon as a date is picked, while userInfo.birthday
                        // changes only when editBirthLd emits.
                        findViewById<TextView>(R.id.tv_birthday).text = select
                        viewModel.editBirthday(userInfo!!, select)
                    }
                })

        }
        findViewById<FrameLayout>(R.id.layout_avatar).setOnClickListener {
            showPickImageDialog()
        }
    }

    /**
     * Returns a label and a closure bound to one sex code; the closure updates the label at once
     * and asks the view model to save, while userInfo.sex is only written later by the editSexLd
     * observer.
     */
    fun getSexAction(sex: String): Pair<String, () -> Unit> {
        return Pair(Constant.sexStr(sex), {
            findViewById<TextView>(R.id.tv_sex).text = Constant.sexStr(sex)
            viewModel.editSex(userInfo!!, sex)
        })
    }

    /**
     * Observers copy values confirmed by the view model onto the cached userInfo, so it reflects
     * saved edits rather than the labels shown.
     */
    fun initViewModel() {
        viewModel.editAvatarLd.observe(this) {
            userInfo!!.img = it
        }
        viewModel.editSexLd.observe(this) {
            userInfo!!.sex = it
        }
        viewModel.editBirthLd.observe(this) {
            userInfo!!.birthday = it
        }
    }

    /**
     * Builds a two-option sheet (camera, album); each option requests its own permission first and
     * only acts in granted().
     */
    private fun showPickImageDialog() {
        val list = mutableListOf<Pair<String, () -> Unit>>()
        val shotAction: Pair<String, () -> Unit> =
            Pair(ContextProvider.getGlobalApplication().getString(R.string.userinfoactivity_shot), {
                PermissionManager.get().inject(this)
                    .request(object : ResultCall {
                        override fun granted() {
                            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // The capture intent is started only if some app can handle it;
                            // otherwise a toast explains that the camera cannot be opened.
                            if (takePictureIntent.resolveActivity(packageManager) != null) {
                                // The camera writes the photo into this temporary file
                                var file = createTempFile()
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    takePictureIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        FileProvider.getUriForFile(
                                            this@UserInfoActivity,
                                            "$packageName.fileprovider",
                                            file
                                        )
                                    )
                                } else {
                                    takePictureIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(file)
                                    )
                                }
                                // Stored before launch so the result handler can locate the photo.
                                tempFile = file
                                startActivityForResult(takePictureIntent, Constant.REQUEST_CAMERA)
                            } else {
                                val message =
                                    ContextProvider.getGlobalApplication().getString(
                                        R.string.userinfoactivity_unable_to_turn_on_camera__please_make_sure_your_device_is_equipped_with_camera
                                    )
                                ToastUtils.show(this@UserInfoActivity, message)
                            }
                        }

                        override fun denied(never: Boolean) {
                            val message =
                                ContextProvider.getGlobalApplication().getString(
                                    R.string.userinfoactivity_failed_to_obtain_camera_permission
                                )
                            ToastUtils.show(this@UserInfoActivity, message)
                        }
                    }, PermissionConfig.Builder()
                        .addPermission(Manifest.permission.CAMERA)
                        .setExplanation(getString(R.string.base_permission_camera_introduct)).build()
                    )
            })
        list.add(shotAction)
        val albumAction: Pair<String, () -> Unit> =
            Pair(ContextProvider.getGlobalApplication().getString(R.string.userinfoactivity_select_from_album), {
                PermissionManager.get().inject(this)
                    .request(object : ResultCall {
                        override fun granted() {
                            // Picking is delegated to the router listener with REQUEST_IMG and a
                            // count of 1; if no listener is set, nothing happens.
                            AccountRepository.get().accountMainRouterListener
                                ?.goImagePick(this@UserInfoActivity, Constant.REQUEST_IMG, 1)
                        }

                        override fun denied(never: Boolean) {
                            val message =
                                ContextProvider.getGlobalApplication().getString(
                                    R.string.userinfoactivity_failed_to_obtain_photo_album_permission
                                )
                            ToastUtils.show(this@UserInfoActivity, message)
                        }
                    }, PermissionConfig.Builder()
                        .addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setExplanation(getString(R.string.base_permission_write_exteral_storage_introduct)).build()
                    )
            })
        list.add(albumAction)
        SimpleOptionSheetDialog(list)
            .show(supportFragmentManager, "tag_pick_image")
    }

    /**
     * Reused for every result in this screen, so a nickname change and an avatar change can both
     * reach the caller in one returned intent.
     */
    val retIntent = Intent()

    /**
     * Only RESULT_OK is handled, and setResult is called after every successful result, including
     * the intermediate pick and camera steps.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constant.REQUEST_NICK -> {
                    val nick = data?.getStringExtra("extra_nick")
                    findViewById<TextView>(R.id.tv_nick).text = nick
                    userInfo!!.nickname = nick
                    retIntent.putExtra("extra_nick", nick)
                }
                Constant.REQUEST_IMG -> {
                    // The picker returns a JSON array string; only its first element is passed on
                    // to the crop screen.
                    val imageList = data?.getStringExtra("extra_img_list")
                    val jsonArray = GsonUtils.getJsonArray(imageList)
                    jsonArray?.let {
                        AccountRepository.get().accountMainRouterListener
                            ?.goImageCorp(this, Constant.REQUEST_CORP, jsonArray[0].toString())
                    }
                }
                Constant.REQUEST_CAMERA -> {
                    // Describes the captured file as a JSON object with its Uri, path, name, size
                    // and MIME type, and sends that to the crop screen.
                    if (tempFile != null && tempFile != null) {
                        val image = JsonObject()
                        image.addProperty(
                            "imageUri",
                            Uri.fromFile(tempFile).toString()
                        )
                        image.addProperty("imagePath", tempFile!!.absolutePath)
                        image.addProperty("imageName", tempFile!!.name)
                        val options = BitmapFactory.Options()
                        // With inJustDecodeBounds set, decodeFile reads only the image header and
                        // fills outWidth, outHeight and outMimeType without allocating a bitmap;
                        // if the file cannot be decoded, the width and height stay at -1.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(tempFile!!.absolutePath, options)
                        image.addProperty("imageWidth", options.outWidth)
                        image.addProperty("imageHeight", options.outHeight)
                        image.addProperty("outMimeType", options.outMimeType)
                        AccountRepository.get().accountMainRouterListener
                            ?.goImageCorp(this, Constant.REQUEST_CORP, image.toString())
                    }
                }
                // Both imageUri and imagePath must be present in the crop result; the Uri is
                // displayed and returned to the caller, and the path is sent to the view model.
                Constant.REQUEST_CORP -> {
                    val entity = data?.getStringExtra("extra_img")
                    val imageEntity = GsonUtils.getJsonObject(entity)
                    imageEntity?.let {
                        val imageUri = GsonUtils.getString(imageEntity, "imageUri")
                        val imagePath = GsonUtils.getString(imageEntity, "imagePath")
                        imageUri?.let {
                            imagePath?.run {
                                updateAvatar(it, this)
                                retIntent.putExtra("extra_img", it)
                            }
                        }
                    }
                }
            }
            setResult(Activity.RESULT_OK, retIntent)
        }
    }

    /**
     * Shows the new image from its Uri right away and asks the view model to save the file path;
     * userInfo.img changes only when editAvatarLd emits.
     */
    fun updateAvatar(imageUri: String, imagePath: String) {
        Sdks.getImageLoader().load(findViewById<RoundedImageView>(R.id.avatar), imageUri)
        viewModel.editUserAvatar(userInfo!!, imagePath)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only when a capture has been started, so a recreated activity can still handle the
        // REQUEST_CAMERA result.
        tempFile?.let { outState.putString("state_temp_file", it.absolutePath) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The restore must happen before initView so a pending camera result finds its file.
        savedInstanceState?.getString("state_temp_file")?.let { tempFile = File(it) }
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT, true)
        initView()
        initViewModel()
    }
}
