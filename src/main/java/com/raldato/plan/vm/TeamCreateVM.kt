/*
 * Creates or updates a team off the main thread and publishes the outcome as LiveData. Without a
 * new image, it resubmits the group's existing icon and id. With one, it first compresses and
 * uploads the image, then sends the thumbnail URL, or an empty string when none came back.
 */
package com.raldato.plan.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.utils.UploadMediaUtils
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.util.safeSubscribeBy
import io.reactivex.schedulers.Schedulers

class TeamCreateVM : ViewModel() {

    /**
     * After a failure this holds null; otherwise it holds the Boolean the repository emitted. It
     * uses postValue because results arrive on the io thread.
     */
    private val _createLd = MutableLiveData<Boolean>()
    fun createLd(): LiveData<Boolean> = _createLd

    fun createOrUpdateTeam(title: String, imageData: ImageData?, groupInfo: GroupInfo?) {
        if (imageData == null) {
            Repository.get()
                .createOrUpdateTeam(title, groupInfo?.icon, groupInfo?.gid)
                .subscribeOn(Schedulers.io())
                .safeSubscribeBy(
                    onError = { _createLd.postValue(null) },
                    onNext = { _createLd.postValue(it) })
        } else {
            val list = ArrayList<ImageData>()
            list.add(imageData)
            // Compress, upload, then create/update the team with the uploaded thumbnail
            RxCreator.createFlowable {
                UploadMediaUtils.compressorImage(list)
            }.flatMap {
                return@flatMap UploadMediaUtils.uploadImage(list)
            }.flatMap {
                // Writes the uploaded URLs back into the caller's ImageData. If the upload returns
                // an empty list, it[0] throws, and Rx delivers that to onError.
                imageData.url = it[0].url
                imageData.imageThumbUrl = it[0].thumbUrl
                return@flatMap Repository.get()
                    .createOrUpdateTeam(title, it[0].thumbUrl ?: "", groupInfo?.gid)
            }.subscribeOn(Schedulers.io()).safeSubscribeBy(
                onError = { _createLd.postValue(null) },
                onNext = { _createLd.postValue(it) })
        }
    }
}
