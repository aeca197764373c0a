/*
 * Turns a media Cursor into a list of image files that exist on disk and groups them into folders
 * by parent directory. loadData runs the whole job on the computation scheduler. buildImageList
 * reads the rows first, then buildFolderList posts the folder list, and last the subscriber posts
 * the image list. The subscription is disposed in onCleared.
 */
package com.raldato.plan.vm

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.raldato.plan.PlanLogger
import com.raldato.plan.R
import com.raldato.plan.data.bean.FolderData
import com.raldato.plan.data.bean.ImageData
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File

class ImagePickerVM : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    private val _imgListLd = MutableLiveData<List<ImageData>>()
    private val _folderListLd = MutableLiveData<List<FolderData>>()

    private fun buildFolderList(list: MutableList<ImageData>) {
        // The labelled run lets the empty case return early; with no images, nothing is posted, so
        // observers keep any earlier folder list.
        run out_find@{
            if (list.isEmpty()) {
                return@out_find
            }
            val folderMap = mutableMapOf<String, FolderData>()
            list.forEach {
                // The non-null assertion holds because buildImageList drops rows with a null path.
                val imgPath = it.imagePath!!
                val file = File(imgPath)
                val showName = file.parentFile?.name
                val folderPath = file.parentFile?.absolutePath
                // An image with no parent directory joins no folder group but still appears in the
                // all-photos entry.
                if (folderPath != null) {
                    // Keyed by absolute path, so /a/DCIM and /b/DCIM stay separate folders even
                    // though both show the name DCIM.
                    var folder = folderMap[folderPath]
                    if (folder == null) {
                        folder = FolderData()
                        folder.name = showName
                        folder.path = folderPath
                        folderMap[folderPath] = folder
                    }
                    folder.imgList.add(it)
                }
            }

            val folderList = mutableListOf<FolderData>()
            folderList.addAll(folderMap.values)

            val allFolder = FolderData().apply {
                name = ContextProvider.getGlobalApplication().getString(R.string.all_photos)
                imgList.clear()
                imgList.addAll(list)
            }

            // The all-photos entry goes first with every image in cursor order; the other folders
            // follow in the order their first image was seen, since mutableMapOf keeps insertion
            // order.
            folderList.add(0, allFolder)
            _folderListLd.postValue(folderList)
        }
    }

    private fun buildImageList(cursor: Cursor?): MutableList<ImageData> {
        val imageList = mutableListOf<ImageData>()
        try {
            // A null cursor gives an empty list; rows whose file is missing are skipped and do not
            // count toward the cap.
            while (cursor != null && cursor.moveToNext()) {
                val imageData = ImageData.parse(cursor)
                if (imageData.imagePath != null && File(imageData.imagePath!!).exists()) {
                    imageList.add(imageData)
                }
                // The check runs after the add, so the list stops at 2001 images.
                if (imageList.size > 2000) {
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            PlanLogger.debugLog("ImagePickerActivity", "buildImageList Exception ${e.message}")
        }
        PlanLogger.debugLog("ImagePickerActivity", "buildImageList imageList size= ${imageList.size}")
        return imageList
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    fun folderListLd(): LiveData<List<FolderData>> {
        return _folderListLd
    }

    fun imgListLd(): LiveData<List<ImageData>> {
        return _imgListLd
    }

    fun loadData(cursor: Cursor?) {
        compositeDisposable.add(RxCreator.createFlowable {
            buildImageList(cursor)
        }.doOnNext { buildFolderList(it) }
            .subscribeOn(Schedulers.computation())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    PlanLogger.debugLog("ImagePickerActivity", "loadData onError ${it.message}")
                },
                onNext = {
                    if (it.isNotEmpty()) {
                        _imgListLd.postValue(it)
                    } else {
                        PlanLogger.debugLog("ImagePickerActivity", "loadData Empty")
                    }
                }
            ))
    }
}
