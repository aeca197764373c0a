/*
 * ViewModel that sends one profile field at a time through AccountRepository and reports each
 * outcome on that field's LiveData. Text fields pass through update(), which applies
 * RxSchedulers.flowableIoToMain before subscribing. The avatar first uploads the file through the
 * main module's router, then saves the returned url. Every subscription goes into one
 * CompositeDisposable that onCleared clears.
 */
package com.effective.android.service.account.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.service.account.UserInfoEntity
import com.effective.android.service.account.data.AccountRepository
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

/**
 * Edits the logged-in user's profile on the server. Each *Ld gets the new value on success; on
 * failure the nickname gets null and the others get the user's old value.
 */
class UserInfoVm : ViewModel() {

    val editNickLd = MutableLiveData<String?>()
    val editBirthLd = MutableLiveData<String?>()
    val editSexLd = MutableLiveData<String?>()
    val editAvatarLd = MutableLiveData<String?>()
    private val disposables = CompositeDisposable()

    fun editUserNick(userInfo: UserInfoEntity, nickname: String) {
        // userInfo goes unused here, and the failure value is null rather than the old nickname.
        update(editNickLd, AccountRepository.get().updateUserInfo(nickname, null, null, null), nickname, null)
    }

    fun editBirthday(userInfo: UserInfoEntity, birthday: String) {
        update(editBirthLd, AccountRepository.get().updateUserInfo(null, null, birthday, null), birthday, userInfo.birthday)
    }

    fun editSex(userInfo: UserInfoEntity, sex: String) {
        update(editSexLd, AccountRepository.get().updateUserInfo(null, null, null, sex), sex, userInfo.sex)
    }

    /**
     * Uploads the image through the main module, then stores the returned url as the avatar.
     */
    fun editUserAvatar(userInfo: UserInfoEntity, imagePath: String) {
        val router = AccountRepository.get().accountMainRouterListener
        if (router == null) {
            editAvatarLd.value = userInfo.img
            return
        }
        // A save that answers false maps to "", which the success handler turns back into the old
        // img. A null repository request counts as false.
        disposables.add(router.uploadImage(imagePath)
            .flatMap { url ->
                (AccountRepository.get().updateUserInfo(null, url, null, null) ?: Flowable.just(false))
                    .map { if (it) url else "" }
            }
            .compose(RxSchedulers.flowableIoToMain())
            .subscribe({ editAvatarLd.value = if (it.isEmpty()) userInfo.img else it }, { editAvatarLd.value = userInfo.img }))
    }

    /**
     * updateUserInfo may return null; the failure value is then posted at once, with no request.
     * For example, a birthday edit with no request gets the old birthday.
     */
    private fun update(ld: MutableLiveData<String?>, request: Flowable<Boolean>?, success: String, failure: String?) {
        if (request == null) {
            ld.value = failure
            return
        }
        disposables.add(request.compose(RxSchedulers.flowableIoToMain())
            .subscribe({ ld.value = if (it) success else failure }, { ld.value = failure }))
    }

    override fun onCleared() {
        // Disposing pending requests keeps them from setting LiveData after the ViewModel is
        // cleared.
        disposables.clear()
    }
}
