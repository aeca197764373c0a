/*
 * Edits a team name: the field is prefilled from the keyName extra, and Save sends the text back
 * under the same key with RESULT_OK. Empty input is refused with a toast and the screen stays
 * open. Leaving by the toolbar sets no result, so the caller keeps its old name.
 * TeamCreateActivity matches reqCode in its onActivityResult.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.raldato.plan.R
import com.effective.android.base.ContextProvider
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.toast.ToastUtils

class TeamEditNickActivity : BaseActivity() {
    companion object {
        /**
         * The same key carries the name in and the edited name out.
         */
        const val keyName = "key_name"
        const val reqCode = 100
        fun start(activity: Activity, name: String? = null) {
            activity.startActivityForResult(
                Intent(activity, TeamEditNickActivity::class.java).apply {
                    putExtra(
                        keyName,
                        name
                    )
                },
                reqCode
            )
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_team_edit_name_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT)

        initView()
    }

    fun initView() {
        // 获取名称
        val name=intent?.getStringExtra(TeamEditNickActivity.keyName)
        // With no extra the field starts empty.
        findViewById<EditText>(R.id.et_nick).setText(name)


        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // No result is set, so the caller sees a cancelled result and ignores it.
            finish()
        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val newName=findViewById<EditText>(R.id.et_nick).editableText.toString()
            // TextUtils.isEmpty checks length only, so a name of spaces alone is accepted.
            if (TextUtils.isEmpty(newName)){
                ToastUtils.show(this,ContextProvider.getGlobalApplication().getString(R.string.please_enter_team_name))
            }else{
                val intent = Intent()
                intent.putExtra(keyName,newName)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

        }

        // 清除按钮
        findViewById<ImageView>(R.id.iv_edit_clear).setOnClickListener {
            // Clearing only empties the field; nothing is returned until Save is pressed.
            findViewById<EditText>(R.id.et_nick).setText("")
        }
    }
}
