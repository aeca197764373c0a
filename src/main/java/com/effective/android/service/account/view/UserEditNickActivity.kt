/*
 * Edits the stored user's nickname. The current nickname is shown, saving sends the new text to
 * UserInfoVm, and a non-empty editNickLd result returns the new nickname to the caller under
 * EXTRA_NICK with RESULT_OK. onCreate builds the view before subscribing to the view model.
 */
package com.effective.android.service.account.view

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar

import com.effective.android.base.ContextProvider
import com.effective.android.base.activity.BaseVmActivity
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.toast.ToastUtils
import com.effective.android.service.account.R
import com.effective.android.service.account.UserInfoEntity
import com.effective.android.service.account.data.AccountRepository
import com.effective.android.service.account.util.Constant.EXTRA_NICK
import com.effective.android.service.account.vm.UserInfoVm

/**
 * 用户信息, 修改用户昵称
 */
class UserEditNickActivity : BaseVmActivity<UserInfoVm>() {

    /**
     * Read once when the activity object is created, and a null value makes initView finish the
     * screen.
     */
    val userInfo: UserInfoEntity? = AccountRepository.get().getUserInfo()

    override fun getLayoutRes(): Int {
        return R.layout.account_activity_edit_nickname
    }

    override fun getViewModel() = UserInfoVm::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT, true)
        initView()
        initViewModel()
    }

    @SuppressLint("CheckResult")
    fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // finish is called after the toolbar listener is set but before the nickname field and
        // save button are wired.
        if (userInfo == null){
            finish()
            return
        }
        findViewById<EditText>(R.id.et_nick).setText(userInfo!!.nickname)
        findViewById<FrameLayout>(R.id.tv_save).setOnClickListener {
            // Only empty text is rejected, so a nickname made only of spaces still reaches
            // editUserNick.
            if(findViewById<EditText>(R.id.et_nick).text.isEmpty()){
                ToastUtils.show(this,ContextProvider.getGlobalApplication().getString(R.string.usereditnickactivity_nickname_cannot_be_empty))
                return@setOnClickListener
            }
            viewModel.editUserNick(userInfo,findViewById<EditText>(R.id.et_nick).text.toString())
        }
    }

    fun initViewModel() {
        viewModel.editNickLd.observe(this) {
            // An empty or null emission counts as a failure and keeps the screen open for another
            // try.
            if (TextUtils.isEmpty(it)) {
                ToastUtils.show(this,ContextProvider.getGlobalApplication().getString(R.string.usereditnickactivity_failed_to_modify_nickname))
            } else {
                val intent = Intent().apply {
                    // The returned nickname is the text currently in the field, not the emitted
                    // value.
                    putExtra(EXTRA_NICK, findViewById<EditText>(R.id.et_nick).text.toString())
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }
}
