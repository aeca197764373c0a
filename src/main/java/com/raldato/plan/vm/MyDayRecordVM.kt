/*
 * ViewModel for the current user's check-in records. It loads them by page or by keyword from
 * Repository and merges in remote comment and like lists. It also handles liking and unliking,
 * commenting and deleting comments, and deleting a record. Each write action calls Repository and,
 * on success, changes the passed Record in place. It then clones the record, raises the clone's
 * updateTime by one, stores the clone through insertRecord and posts it on the matching LiveData.
 * Every subscription is registered through addDispose.
 */
package com.raldato.plan.vm

import androidx.lifecycle.MutableLiveData
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.ApiPzData
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.data.bean.RecordLike
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.LogUtils
import io.reactivex.Flowable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class MyDayRecordVM : CommonVM() {

    companion object{
        const val TAG = "MyDayRecordVM"
    }

    /**
     * Pairs the requested page number with the records loaded for it, so observers know which page
     * arrived.
     */
    val loadMyRecordLd = MutableLiveData<Pair<Int, List<Record>>>()

    val searchMyRecordLd = MutableLiveData<List<Record>>()

    /**
     * Page size used to turn a page number into an offset: page 1 starts at 0, page 3 at 40.
     */
    val PAGE_SIZE = 20

    /**
     * Read from the account on first use only, then cached for this ViewModel's lifetime.
     */
    val uid: String by lazy { Sdks.account.getUid() }


    /**
     * Each of these four LiveData receives the updated clone; likeLd and commentLd also receive
     * null when the request fails.
     */
    val likeLd = MutableLiveData<Record>()
    val deleteLikeLd = MutableLiveData<Record>()
    val commentLd = MutableLiveData<Record>()
    val deleteCommentLd  = MutableLiveData<Record>()

    /**
     * 点赞
     */
    fun clickLike(record: Record) {
        // A like by the current uid decides the toggle: present means unlike, absent means like.
        val like = record.zan?.find { it.uid == uid }
        if (like == null) {
            doLike(record)
        } else {
            deleteLike(record, like)
        }
    }

    private fun doLike(record: Record) {
        // A null userId, recordId or planId throws right here, before any request is made.
        val disposable = Repository.get().like(record.userId!!, record.recordId!!, record.planId!!)
            .compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    likeLd.postValue(null)
                },
                onNext = {
                    val like = RecordLike()
                    like.id = "$it"
                    like.uid = uid
                    if (record.zan == null) {
                        // The caller's record is changed too, not only the clone, so lists holding
                        // that object already show the new like.
                        record.zan = mutableListOf(like)
                    } else {
                        record.zan?.add(like)
                    }
                    val clone = record.clone()
                    clone.updateTime = clone.updateTime + 1
                    Repository.get().insertRecord(clone)

                    likeLd.postValue(clone)
                })

        // Registered so the request can be disposed with the ViewModel instead of posting after it
        // is gone.
        addDispose(disposable)
    }

    private fun deleteLike(record: Record, like: RecordLike) {
        // A like without an id cannot be deleted remotely; the method returns without posting
        // anything.
        val id = like.id ?: return
        val disposable = Repository.get().deleteLike(record.recordId!!, id)
            .compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    if (it) {
                        // Only a true result changes the record; a false one is just logged, and
                        // deleteLikeLd gets nothing.
                        record.zan?.remove(like)
                        val clone = record.clone()
                        clone.updateTime = clone.updateTime + 1
                        Repository.get().insertRecord(clone)
                        deleteLikeLd.postValue(clone)
                    }
                    LogUtils.d("PlanDetailVM", "deleteLike: $it")
                })
        addDispose(disposable)

    }


    /**
     * 评论/回复
     */
    fun comment(record: Record, to: RecordComment?, commentText: String) {
        // A null target makes a top-level comment; otherwise its uid is sent as the reply target.
        // With no observeOn, onNext runs on an io thread, which is why postValue is used.
        val disposable = Repository.get().comment(record.userId!!, record.recordId!!, commentText, record.planId!!, to?.uid)
            .subscribeOn(Schedulers.io())
            .subscribeBy(onError = {
                it.printStackTrace()
                commentLd.postValue(null)
            }, onNext = {
                val comment = RecordComment()
                comment.commentText = commentText
                comment.id = it
                comment.uid = uid
                comment.cid = record.recordId
                comment.toUid = to?.uid
                if (record.ping == null) {
                    record.ping = mutableListOf(comment)
                } else {
                    record.ping?.add(comment)
                }

                val clone = record.clone()
                clone.updateTime = clone.updateTime + 1
                Repository.get().insertRecord(clone)
                commentLd.postValue(clone)
            })

        addDispose(disposable)
    }

    fun deleteComment(record: Record, comment: RecordComment) {
        val disposable = Repository.get().deleteComment(record.recordId!!,
            comment.id)
            .subscribeOn(Schedulers.io())
            .subscribeBy(onError = {
                it.printStackTrace()
            }, onNext = {
                if(it) {
                    // Removal relies on RecordComment equality with the instance held in ping.
                    record.ping?.remove(comment)

                    val clone = record.clone()
                    clone.updateTime = clone.updateTime + 1
                    Repository.get().insertRecord(clone)

                    deleteCommentLd.postValue(clone)
                }
                LogUtils.d("PlanDetailVM", "deleteComment: result = $it")
            })

        addDispose(disposable)
    }

    /**
     * 删除打卡记录
     */
    val deleteRecordLd = MutableLiveData<String>()

    /**
     * Marks the record deleted after a remote delete, or without one for local-only records, then
     * posts its recordId; posts null on any failure.
     */
    fun deletePlanRecord(record: Record) {
        val disposable = RxCreator.createFlowable {
            record
        }.flatMap {
            val planId = record.planId!!
            // For example, planId "abc" and recordId "abc-1" skip the network and count as a
            // successful delete.
            if (it.recordId!!.contains(planId)) {
                //记录 ID 包含计划 ID 时不调用远程删除
                Flowable.just(true)
            } else
                Repository.get().deletePlanRecord(
                    record.planId!!,
                    record.recordId!!
                )
        }.doOnNext {
            // A false result becomes an error, so onError posts null and the record is not marked.
            if (!it) {
                throw IllegalStateException("删除打卡记录失败")
            }
            // The record is kept in local storage with state 1 rather than removed.
            record.state = 1
            Repository.get().insertRecord(record)
        }.subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    LogUtils.d(TAG, "deletePlanRecord: ${it.message}")
                    deleteRecordLd.postValue(null)
                },
                onNext = {
                    deleteRecordLd.postValue(record.recordId)
                })

        addDispose(disposable)
    }


    /**
     * 加载数据
     */
    fun loadMyAllRecords(page: Int) {
        // Zero-based offset for the repository query; page 0 would give a negative start.
        val start = (page - 1) * PAGE_SIZE

        val disposable = RxCreator.createFlowable {
            Repository.get().loadMyAllRecord(PAGE_SIZE, start)
        }
            .flatMap { recordList ->
                val idList   = mutableListOf<String>()

                // Only records of non-personal plans with a recordId are looked up remotely;
                // personal ones keep their local ping and zan.
                recordList.forEach { tmp ->
                    // type 为 0 的计划记录不从远程拉取 ping/zan
                    val isDayCard = tmp.planInfo?.type == PlanUtils.TYPE_PERSONAL
                    if(!isDayCard && tmp.recordId != null) idList.add(tmp.recordId!!)
                }
                // The remote result is matched back to records by cid, so response order does not
                // matter.
                return@flatMap Repository.get().getPzList(idList).map {
                    // Entries without a cid are dropped; a repeated cid keeps the last entry.
                    val map = mutableMapOf<String?, ApiPzData>()
                    it.forEach { tm ->
                        if(tm.cid != null)
                            map[tm.cid] = tm
                    }
                    // Remote ping or zan replaces the local list only when non-null, so missing
                    // remote data never clears local comments or likes.
                    recordList.forEach { tmp ->
                        if(map[tmp.recordId]?.ping != null) tmp.ping =  map[tmp.recordId]?.ping
                        if(map[tmp.recordId]?.zan != null) tmp.zan = map[tmp.recordId]?.zan
                    }
                    return@map recordList
                }
                .onErrorReturn {
                    // If the remote lookup fails, the locally loaded list is still emitted, so a
                    // network error does not block display.
                    recordList
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    loadMyRecordLd.postValue(Pair(page, it))
                }
            )
        addDispose(disposable)
    }

    /**
     * Same flow as loadMyAllRecords, but filtered by key with no paging, and the result goes to
     * searchMyRecordLd; on error nothing is posted.
     */
    fun loadMyAllRecordsWithKey(key: String) {

        val disposable = RxCreator.createFlowable {
            Repository.get().loadMyAllRecordWithKey(key)
        }
            .flatMap { recordList ->
                val idList   = mutableListOf<String>()

                recordList.forEach { tmp ->
                    // type 为 0 的计划记录不从远程拉取 ping/zan
                    val isDayCard = tmp.planInfo?.type == PlanUtils.TYPE_PERSONAL
                    if(!isDayCard && tmp.recordId != null) idList.add(tmp.recordId!!)
                }
                // Same cid matching and fallback rules as the paged load.
                return@flatMap Repository.get().getPzList(idList).map {
                    val map = mutableMapOf<String?, ApiPzData>()
                    it.forEach { tm ->
                        if(tm.cid != null)
                            map[tm.cid] = tm
                    }
                    recordList.forEach { tmp ->
                        if(map[tmp.recordId]?.ping != null) tmp.ping =  map[tmp.recordId]?.ping
                        if(map[tmp.recordId]?.zan != null) tmp.zan = map[tmp.recordId]?.zan
                    }
                    return@map recordList
                }
                    .onErrorReturn {
                        recordList
                    }
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    searchMyRecordLd.postValue(it)
                }
            )
        // Registered like the others, so a search still running is disposed with the ViewModel.
        addDispose(disposable)
    }

}
