/*
 * Shows a single switch for whether camera pictures are saved, backed by the boolean preference
 * camera_setting_save_pic, which defaults to false. Each tap flips the value, stores it and
 * redraws the switch through setSwitchData. That method also asks for storage write permission
 * whenever the switch is drawn as on.
 */
package com.raldato.plan.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.raldato.plan.R
import com.raldato.plan.ui.common.CommonActivity
import com.ds.permission.PermissionConfig
import com.ds.permission.PermissionManager
import com.ds.permission.ResultCall
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.SharePreferencesUtil
import kotlinx.android.synthetic.main.activity_camera_setting_layout.*

class CameraSettingActivity : CommonActivity() {

    override fun getLayoutRes() = R.layout.activity_camera_setting_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title_bar.setLeftIconClickListener {
            finish()
        }
        // Declared var because the click listener below captures and flips it, keeping it in step
        // with the stored value.
        var save =
            SharePreferencesUtil.getBoolean(
                this,
                "camera_setting_save_pic",
                false
            )
        setSwitchData(layout_switch, v_open, v_close, save)
        layout_switch.setOnClickListener {
            save =!save
            SharePreferencesUtil.putBoolean(
                this,
                "camera_setting_save_pic",
                save
            )
            // Redrawing with the new value repeats the permission request every time the switch
            // turns on.
            setSwitchData(layout_switch, v_open, v_close, save)
        }
    }

    // Sets the background and shows only one of the two state views. It is also called on create,
    // so a stored true triggers the permission request as soon as the screen opens.
    fun setSwitchData(
        switchLayout: ViewGroup,
        viewOpen: View,
        viewClose: View,
        open: Boolean
    ) {
        if (open) {
            switchLayout.setBackgroundResource(R.drawable.sh_bg_switch_open)
            viewOpen.visibility = View.VISIBLE
            viewClose.visibility = View.GONE

            PermissionManager.get().inject(this).request(object : ResultCall {
                // On denial only a toast is shown; the stored preference and the switch stay on.
                override fun denied(never: Boolean) {
                    ToastUtils.show(
                        this@CameraSettingActivity,
                        getString(R.string.failed_to_obtain_storage_permission)
                    )
                }

                override fun granted() {}
            }, PermissionConfig.Builder()
                .addPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                .setExplanation(getString(R.string.base_permission_write_exteral_storage_introduct))
                .build())
        } else {
            switchLayout.setBackgroundResource(R.drawable.sh_bg_switch_close)
            viewOpen.visibility = View.GONE
            viewClose.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {

        /**
         * Plain launch with no extras and no result expected.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CameraSettingActivity::class.java))
        }
    }
}
