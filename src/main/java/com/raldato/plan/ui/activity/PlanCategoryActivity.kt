/*
 * Shows the plan categories in one of three states chosen by intent extras: a plain list, an edit
 * mode where categories can be added, renamed, deleted and dragged, and a select mode where
 * tapping a category moves one plan into it. The list mirrors PlanState's category LiveData, which
 * is diffed into the adapter on each change. Edits only change adapter.data until save() hands the
 * whole list back to PlanState. In select mode a tap writes a PlanExt record off the main thread
 * and then closes the screen. startEdit() and save() switch the same button, add row and drag
 * helper between the two states.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanCategory
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.ui.adapter.PlanCategoryAdapter
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.ui.dialog.SingleLineEditDialog
import com.raldato.plan.ui.item.CommonDragHelperCallback
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.safeSubscribeBy
import com.effective.android.base.util.SharePreferencesUtil

/**
 * @description: 分类界面
 *               编辑模式下和选择模式下的入口都在这里
 **/
class PlanCategoryActivity : CommonActivity() {

    companion object {

        const val EXTRA_EDIT_MODE = "extra_edit_mode"
        const val EXTRA_SELECT_MODE = "extra_select_mode"
        const val EXTRA_CATEGORY_ID = "extra_category_id"

        /**
         * Opens the screen straight into edit mode; a null context does nothing.
         */
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, PlanCategoryActivity::class.java).apply {
                putExtra(EXTRA_EDIT_MODE, true)
            })
        }

        /**
         * Opens in select mode for one plan and passes the plan's current category, which is
         * marked in the list and stored as the previous one; nothing happens if context or planId
         * is null.
         */
        fun start(context: Context?, planId: String?, categoryId: Int) {
            if (context == null || planId == null) {
                return
            }
            context.startActivity(Intent(context, PlanCategoryActivity::class.java).apply {
                putExtra("extra_plan_id", planId)
                putExtra(EXTRA_CATEGORY_ID, categoryId)
                putExtra(EXTRA_SELECT_MODE, true)
            })
        }
    }

    private val editMode: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_EDIT_MODE, false)
    }

    private val selectMode: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_SELECT_MODE, false)
    }

    /**
     * Empty when the activity was started without a plan id, as the edit-mode start() does.
     */
    private val planId: String by lazy {
        intent.getStringExtra("extra_plan_id") ?: ""
    }

    /**
     * Falls back to 0 when the extra is missing.
     */
    private val categoryId: Int by lazy {
        intent.getIntExtra(EXTRA_CATEGORY_ID, 0)
    }

    private val adapter: PlanCategoryAdapter by lazy {
        PlanCategoryAdapter(this)
    }

    /**
     * Created on first use and reused; attaching null detaches it, so dragging only works while
     * editing.
     */
    private var touchHelper: ItemTouchHelper? = null

    private fun attachTouchHelper(editable: Boolean) {
        if (touchHelper == null) {
            touchHelper = ItemTouchHelper(CommonDragHelperCallback(adapter, adapter.data))
        }
        if (editable) {
            touchHelper?.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_view))
        } else {
            touchHelper?.attachToRecyclerView(null)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initData() {
        //监听分类变化
        PlanState.planCategoryLd().observe(this) {
            // The diff is computed against the old list before setData replaces it; computing it
            // afterwards would compare the new list with itself and dispatch no changes.
            DiffUtil.calculateDiff(PlanCategoryAdapter.DifCallback(adapter.data, it)).let { ret ->
                adapter.setData(it)
                ret.dispatchUpdatesTo(adapter)
            }
        }
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setDeleteClickListener { category, position ->
            //删除按钮
            showDeleteDialog(category, position)
        }
        adapter.setEditClickListener { category, position ->
            //编辑按钮
            showEditDialog(category, position)
        }
        adapter.selectCategoryListener = { category, _ ->
            savePlanExt(category)
        }

        findViewById<FrameLayout>(R.id.add_category).setOnClickListener {
            showAddDialog()
        }

        // One button toggles the mode: while editable it saves, otherwise it enters edit mode.
        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            if (adapter.isEditable) {
                save()
            } else {
                startEdit()
            }
        }

        // The two flags are set by different start() overloads, so a launch through start() sets
        // at most one of them.
        if (editMode) {
            //直接进入编辑模式
            startEdit()
        }

        if (selectMode) {
            //进入选择模式
            startSelect()
        }
    }

    private fun save() {
        PlanState.saveCategoryList(adapter.data)
        // Records in shared preferences that the categories were changed.
        SharePreferencesUtil.putBoolean(ContextProvider.globalContext, "category_change", true)
        // A launch in edit mode closes after saving; otherwise the screen drops back to the
        // non-editable state.
        if (editMode) {
            finish()
        } else {
            findViewById<TextView>(R.id.tv_edit).text = ContextProvider.globalApplication.getString(R.string.edit)
            findViewById<FrameLayout>(R.id.add_category).visibility = View.GONE
            adapter.isEditable = false
            attachTouchHelper(false)
        }
    }

    //保存计划里面的分类
    private fun savePlanExt(category: PlanCategory) {
        // Runs on the IO scheduler and delivers on the main thread. It loads the plan's existing
        // PlanExt or makes a new one, stores the category the plan had as lastCategoryId and the
        // tapped one as categoryId, and inserts it. The PlanExt that apply returns is what onNext
        // receives.
        RxCreator.createFlowable {
            Repository.get().loadPlanExt(planId)?.apply {
                this.extPlanId = this@PlanCategoryActivity.planId
                this.lastCategoryId = this@PlanCategoryActivity.categoryId
                this.categoryId = category.id
                Repository.get().insertPlanExt(this)
            } ?: PlanExt().apply {
                this.extPlanId = this@PlanCategoryActivity.planId
                this.lastCategoryId = this@PlanCategoryActivity.categoryId
                this.categoryId = category.id
                Repository.get().insertPlanExt(this)
            }
        }.compose(RxSchedulers.flowableIoToMain())
            .safeSubscribeBy(
                onError = {
                    it.printStackTrace()
                    ToastUtils.show(
                        this,
                        ContextProvider.globalApplication.getString(R.string.save_failed)
                    )
                },
                onNext = {
                    PlanState.updateCategoryChangeFlag(it)
                    finish()
                })
    }

    //显示新增分类的dialog
    private fun showAddDialog() {
        val dialog = SingleLineEditDialog(
            title = ContextProvider.globalApplication.getString(R.string.plancategoryactivity_new_classification),
            hint = ContextProvider.globalApplication.getString(
                R.string.plancategoryactivity_please_enter_classification_name
            )
        )
        dialog.setRightClickListener { d, which, text ->
            if (text.isEmpty()) {
                ToastUtils.show(
                    this,
                    ContextProvider.globalApplication.getString(R.string.plancategoryactivity_name_cannot_be_empty)
                )
                return@setRightClickListener
            }
            // The new id is the time in milliseconds cut to Int; the cast keeps only the low 32
            // bits, so the id can be negative.
            val category = PlanCategory(System.currentTimeMillis().toInt(), text)
            //判断重复字段
            adapter.data.find { it.name == category.name }?.apply {
                ToastUtils.show(
                    this@PlanCategoryActivity,
                    ContextProvider.globalApplication.getString(R.string.plancategoryactivity_name_cannot_be_same)
                )
                return@setRightClickListener
            }
            // The category is only added to the adapter list; PlanState sees it only after save().
            adapter.data.add(category)
            adapter.notifyItemInserted(adapter.data.size - 1)
            dialog.dismissAllowingStateLoss()
        }
        dialog.show(supportFragmentManager, "add_group")
    }

    //显示删除已有的分类的dialog
    private fun showDeleteDialog(category: PlanCategory, position:Int) {
        // A negative position ends here without showing a dialog.
        if (position < 0) {
            return
        }
        val dialog = DefaultAlertDialog(
            this,
            ContextProvider.globalApplication.getString(R.string.plancategoryactivity_are_you_sure_to_delete_classification_)
        )
        dialog.setRightClickListener {
            // The category is removed by object, while the notification uses the position captured
            // when the dialog opened.
            adapter.data.remove(category)
            adapter.notifyItemRemoved(position)
        }
        dialog.show()
    }

    //显示修改分类的dialog
    private fun showEditDialog(category: PlanCategory, position: Int) {
        if (position < 0) {
            return
        }
        val dialog = SingleLineEditDialog(
            ContextProvider.globalApplication.getString(R.string.plancategoryactivity_edit_classification),
            content = category.name
        )
        dialog.setRightClickListener { d, which, text ->
            if (text.isEmpty()) {
                ToastUtils.show(
                    this,
                    ContextProvider.globalApplication.getString(R.string.plancategoryactivity_name_cannot_be_empty)
                )
                return@setRightClickListener
            }
            // Renames the category object in place; PlanState gets the new name only through
            // save().
            category.name = text
            adapter.notifyItemChanged(position)
            dialog.dismissAllowingStateLoss()
        }
        dialog.show(supportFragmentManager, "edit_group")
    }

    private fun startEdit() {
        findViewById<TextView>(R.id.tv_edit).text = ContextProvider.globalApplication.getString(R.string.save)
        findViewById<FrameLayout>(R.id.add_category).visibility = View.VISIBLE
        adapter.isEditable = true
        attachTouchHelper(true)
    }

    private fun startSelect() {
        // Sets the plan's current category before select mode redraws, so that category shows as
        // chosen.
        adapter.currentCategoryId = categoryId
        adapter.setSelectMode(true)
    }

    override fun getLayoutRes() = R.layout.activity_plan_category_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView runs before initData so the adapter is attached before LiveData delivers the
        // first list.
        initView()
        initData()
    }
}
