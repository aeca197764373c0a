/*
 * Crops an image and returns the cropped file to the caller. start() launches this screen for a
 * result, passing the source image as ImageData JSON. onCreate parses it, finishes straight away
 * if parsing yields null, and loads the image into the crop view. The done button saves the crop
 * at outputX by outputY into a cache folder. onBitmapSaveSuccess then wraps the file in a Uri,
 * describes it as ImageData and returns it with RESULT_OK. The cancel button returns
 * RESULT_CANCELED.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.content.FileProvider

import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.bean.ImageData
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.view.cropview.CropImageView
import kotlinx.android.synthetic.main.activity_image_crop.*

import java.io.File

class ImageCorpActivity : BaseActivity(), CropImageView.OnBitmapSaveCompleteListener,
    View.OnClickListener {

    /**
     * Parsed on first access, which happens in onCreate. A null result is treated as nothing to
     * crop.
     */
    private val selectImage by lazy {
        val json = intent.getStringExtra("extra_img")
        GsonUtils.getObj(json, ImageData::class.java)
    }
    /**
     * These sizes are passed to saveBitmapToFile and are also reported as the result's width and
     * height.
     */
    var outputX = 800
    var outputY = 800

    override fun getLayoutRes(): Int {
        return R.layout.activity_image_crop
    }

    override fun onBitmapSaveSuccess(file: File) {
        // From API 24 the file is exposed through FileProvider with the authority packageName +
        // ".fileprovider", so the manifest must declare a provider with that authority. Older
        // versions use a plain file Uri.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, packageName + ".fileprovider", file)
        } else Uri.fromFile(file)

        val image = ImageData()
        image.imageName = file.name
        image.imageUri = uri.toString()
        image.imagePath = file.path
        image.imageMimeType = contentResolver.getType(uri)
        image.imageWidth = outputX
        image.imageHeight = outputY
        val intent = Intent()
        // The result uses the same "extra_img" key as the input, so callers read it back the same
        // way they passed it in.
        intent.putExtra("extra_img", GsonUtils.getJsonString(image))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBitmapSaveError(file: File?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT, true)
        cv_crop_image.setOnBitmapSaveCompleteListener(this)
        if (selectImage == null) {
            finish()
            return
        }
        ImageLoadUtils.loadImage(cv_crop_image, selectImage!!.imageUri)
        iv_done.setOnClickListener(this)
        iv_cancel.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_done -> {
                // Saving runs inside the crop view. Success reaches onBitmapSaveSuccess through
                // the listener registered in onCreate.
                cv_crop_image.saveBitmapToFile(getCropCacheFolder(this), outputX, outputY, false, false)
            }
            R.id.iv_cancel -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    fun getCropCacheFolder(context: Context): File? {
        // The folder lies under the app's cache directory. Despite the nullable return type, this
        // function always returns a File.
        return File(context.cacheDir.toString() + "/ImagePicker/cropTemp/")
    }

    companion object {
        fun start(activity: Activity, reqCode: Int, json: String?) {
            val intent = Intent(activity, ImageCorpActivity::class.java)
            intent.putExtra("extra_img", json)
            activity.startActivityForResult(intent, reqCode)
        }
    }
}
