/*
 * Runs the network operations behind a group's check-in record list and reports each result
 * through its own MutableLiveData. The operations are loading the first page or later pages,
 * liking and unliking, commenting and deleting comments, deleting a record and reporting one.
 * Every method builds a Flowable from Repository, subscribes with subscribeBy and hands the
 * subscription to addDispose. A success posts data to its LiveData, and several failures post
 * null. Like and comment changes edit the caller's Record in place, then post a clone whose
 * updateTime is one higher. clickLike is the public entry that decides between doLike and
 * deleteLike.
 */
package com.raldato.plan.vm

import androidx.lifecycle.MutableLiveData
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.data.bean.RecordLike
import com.raldato.plan.data.state.UserState
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.LogUtils
import io.reactivex.Flowable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class UserRecordVM : CommonVM() {

    companion object {
        const val TAG = "UserRecordVM"
    }


    // 加载打卡信息
    // 首页加载
    val loadGroupUserRecordLd = MutableLiveData<List<Record>?>()
    // 加页
    val loadGroupUserRecordMorePageLd = MutableLiveData<List<Record>?>()
    // 日常赞
    val likeLd = MutableLiveData<Record?>()
    // 日常评论
    val commentLd = MutableLiveData<Record?>()
    // 取消赞
    val deleteLikeLd = MutableLiveData<Record?>()
    // 删除评论
    val deleteCommentLd = MutableLiveData<Record?>()
    // 删除打卡操作
    val deleteRecordLd = MutableLiveData<String?>()

    // 当前登陆用户信息
    val uid by lazy {
        // Evaluated on first access and kept for the life of this object, so a later change of
        // Sdks.account.uid is not picked up here.
        Sdks.account.uid
    }



    // 执行点赞
    private fun doLike(record: Record) {
        // userId, recordId and planId are forced with !!, so a record missing any of them throws
        // while the request is being built, before anything is subscribed. On success the returned
        // value's toString() becomes the new like's id, which deleteLike later needs.
        val flowable = Repository.get().like(
            record.userId!!,
            record.recordId!!,
            record.planId!!
        )
            .compose(RxSchedulers.flowableIoToMain())
        // Callbacks run on the main thread, so the record is changed on the thread that reads it
        // for display.
        addDispose(flowable.subscribeBy(onError = {
            it.printStackTrace()
            likeLd.postValue(null)
        }, onNext = {
            val like = RecordLike()
            like.id = it.toString()
            like.uid = uid
            if (record.zan == null) {
                // A record with no likes yet gets a fresh mutable list, so the add below only runs
                // on an existing list.
                record.zan = mutableListOf(like)
            } else {
                record.zan?.add(like)
            }
            val copy = record.clone()
            copy.updateTime = copy.updateTime + 1
            likeLd.postValue(copy)
        }))
    }

    // 取消点赞
    private fun deleteLike(record: Record, like: RecordLike) {
        // A like without an id cannot be deleted on the server, so the method returns without a
        // request and posts nothing.
        val id = like.id ?: return
        val flowable = Repository.get().deleteLike(
            record.recordId!!,
            id
        )
            .compose(RxSchedulers.flowableIoToMain())
        // On failure deleteLikeLd gets no value at all, unlike doLike, which posts null to likeLd.
        addDispose(flowable.subscribeBy(onError = {
            it.printStackTrace()
        }, onNext = {
            if (it) {
                // 更新UI
                record.zan?.remove(like)
                // A false result skips this block, so the local like stays in place and only the
                // log line runs.
                val copy = record.clone()
                // The clone carries the updated zan list, and its updateTime is one higher than
                // the original's, for example 5 becomes 6.
                copy.updateTime = copy.updateTime + 1
                deleteLikeLd.postValue(copy)
            }
            LogUtils.d("PlanDetailVM", "deleteLike: $it")
        }))
    }
    /**
     * Always requests page 1. Records are posted in doOnNext before the user lookup, so the list
     * can be shown before user info arrives.
     */
    fun loadAllGroupUserRecord(
        gid: String,
        level: String? = null
    ) {
        val flowable = Repository.get().loadGroupUserRecord(gid, 1, level)
            .doOnError {
                // A failure of the record request posts null, so observers can tell a failed first
                // load from an empty one.
                loadGroupUserRecordLd.postValue(null)
            }
            // 加载打卡数据
            .doOnNext {
                // 首页加载完数据
                loadGroupUserRecordLd.postValue(it)
            }
            // 加载打卡信息中的用户信息
            .flatMap {
                // Records with a null userId are skipped, and a repeated userId is added once per
                // record.
                val uids = arrayListOf<String>()
                it.forEach {
                    it.userId?.let { uids.add(it) }
                }
                // With no user ids the repository call is skipped, but restoreGroupInfo still runs
                // with an empty list.
                if (uids.isEmpty()) Flowable.just(emptyList()) else Repository.get()
                    .getUserListInGroup(
                        uids
                    )
            }
            // 还原用户信息
            .doOnNext {
                UserState.restoreGroupInfo(it)
            }
            .subscribeOn(Schedulers.io())

        // The subscriber's onNext is empty because the useful work happens in the doOnNext steps
        // above.
        addDispose(flowable
            .subscribeBy(onError = {
                it.printStackTrace()
            }, onNext = {
            }))
    }

    /**
     * Same chain as loadAllGroupUserRecord for a given page, but with no doOnError, so a failed
     * page load posts nothing to loadGroupUserRecordMorePageLd.
     */
    fun loadAllGroupUserRecordMorePage(
        gid: String,
        page: Int,
        level: String? = null
    ) {
        val flowable = Repository.get().loadGroupUserRecord(gid, page, level)
            // 加载打卡数据
            .doOnNext {
                loadGroupUserRecordMorePageLd.postValue(it)
            }
            // 加载打卡信息中的用户信息
            .flatMap {
                val uids = arrayListOf<String>()
                it.forEach {
                    it.userId?.let { uids.add(it) }
                }
                if (uids.isEmpty()) Flowable.just(emptyList()) else Repository.get()
                    .getUserListInGroup(
                        uids
                    )
            }
            // 还原用户信息
            .doOnNext {
                UserState.restoreGroupInfo(it)
            }
            .subscribeOn(Schedulers.io())

        addDispose(flowable
            .subscribeBy(onError = {
                it.printStackTrace()
            }, onNext = {
            }))
    }


    /**
     * Loads page 1 records only and does not fetch user info or call UserState.
     */
    fun loadGroupUserRecord(
        gid: String,
        level: String? = null
    ) {
        val flowable = Repository.get().loadGroupUserRecord(gid, 1, level).subscribeOn(Schedulers.io())
        addDispose(flowable
            .subscribeBy(onError = {
                it.printStackTrace()
                loadGroupUserRecordLd.postValue(null)
            }, onNext = {
                loadGroupUserRecordLd.postValue(it)
            }))
    }


    /**
     * A failure only prints the stack trace, so more-page observers receive no value.
     */
    fun loadGroupUserRecordMorePage(
        gid: String,
        page: Int,
        level: String? = null
    ) {
        val flowable =
            Repository.get().loadGroupUserRecord(gid, page, level).subscribeOn(Schedulers.io())
        addDispose(flowable
            .subscribeBy(onError = {
                it.printStackTrace()
            }, onNext = {
                loadGroupUserRecordMorePageLd.postValue(it)
            }))
    }

    /**
     * 举报功能
     */
    private fun report(
        type: Int,
        key: String,
        postdetail: String
    ) {
        // flowableIoToMain is applied so the toast calls in both callbacks run on the main thread.
        val flowable = Repository.get().report(type, key, postdetail).compose(
            RxSchedulers.flowableIoToMain()
        )

        addDispose(flowable
            .subscribeBy(onError = {
                it.printStackTrace()
                ToastUtils.show(
                    ContextProvider.getGlobalContext(), ContextProvider.getGlobalApplication().getString(
                        R.string.report_failed
                    )
                )
            }, onNext = {
                LogUtils.i(
                    "PlanFragmentVM", " syncTodayClockUids: success:$it"
                )
                ToastUtils.show(
                    ContextProvider.getGlobalContext(), if (it) {
                        // A false result shows the same failure text as an error does.
                        ContextProvider.getGlobalApplication().getString(
                            R.string.report_successful
                        )
                    } else {
                        ContextProvider.getGlobalApplication().getString(
                            R.string.report_failed
                        )
                    }
                )
            }))
    }

    /**
     * Finds the first like by the current uid. If one exists the tap becomes an unlike, otherwise
     * a like. A null or empty zan list always leads to doLike.
     */
    fun clickLike(record: Record) {
        val likes = record.zan
        var mLike: RecordLike? = null
        if (likes != null) {
            for (like in likes) {
                if (like.uid == uid) {
                    mLike = like
                    break
                }
            }
        }
        if (mLike == null) {
            doLike(record)
        } else {
            deleteLike(record, mLike)
        }
    }

    /**
     * to is optional. When it is given, its uid is sent to the repository and stored as toUid on
     * the local comment, and otherwise both are null.
     */
    fun comment(record: Record, to: RecordComment?, commentText: String) {
        val flowable = Repository.get().comment(
            record.userId!!,
            record.recordId!!,
            commentText,
            record.planId!!,
            to?.uid
        ).subscribeOn(Schedulers.io())

        // This chain has only subscribeOn(io) and no main-thread compose step, unlike doLike.
        addDispose(flowable.subscribeBy(onError = {
            it.printStackTrace()
            commentLd.postValue(null)
        }, onNext = {
            val ping = RecordComment()
            ping.commentText = commentText
            ping.id = it
            ping.uid = uid
            ping.cid = record.recordId
            ping.toUid = to?.uid
            if (record.ping == null) {
                // A record with no comments gets a new list, and the server-returned id is kept on
                // the comment so deleteComment can use it later.
                record.ping = mutableListOf(ping)
            } else {
                record.ping?.add(ping)
            }
            val copy = record.clone()
            copy.updateTime = copy.updateTime + 1
            commentLd.postValue(copy)
        }))
    }

    /**
     * recordId is forced with !!, while comment.id is passed as it is.
     */
    fun deleteComment(record: Record, comment: RecordComment) {
        val flowable = Repository.get().deleteComment(
            record.recordId!!,
            comment.id
        ).subscribeOn(Schedulers.io())
        addDispose(flowable.subscribeBy(onError = {
            it.printStackTrace()
        }, onNext = {
            // 更新UI
            if (it) {
                // Removal depends on the comment object held in record.ping, such as one added by
                // comment().
                record.ping?.remove(comment)
                val copy = record.clone()
                copy.updateTime = copy.updateTime + 1
                deleteCommentLd.postValue(copy)
            }
            LogUtils.d("PlanDetailVM", "deleteComment: result = $it")
        }))
    }

    /**
     * A false server result is turned into an exception inside doOnNext, so it reaches onError and
     * posts null, just like a network failure.
     */
    fun deletePlanRecord(planId: String, record: Record) {
        val flowable = Repository.get().deletePlanRecord(
            planId,
            record.recordId!!
        ).doOnNext {
            if (!it) {
                throw IllegalStateException("failed_to_delete_clock_in_record")
            }
            // On success the passed record's state is set to 1 before its recordId is posted to
            // deleteRecordLd.
            record.state = 1
        }.subscribeOn(Schedulers.io())
        addDispose(flowable.subscribeBy(onError = {
            LogUtils.d("PlanDetailVM", "deletePlanRecord: ${it.message}")
            deleteRecordLd.postValue(null)
        }, onNext = {
            deleteRecordLd.postValue(record.recordId)
        }))
    }

    /**
     * Reports with type 1. A null recordId becomes an empty key, and the whole record is
     * serialized by GsonUtils as the detail text, or an empty string if that returns null.
     */
    fun reportRecord(record: Record) {
        report(
            1,
            record.recordId ?: "",
            GsonUtils.getJsonString(record) ?: ""
        )
    }

}
