/*
 * Toggles CameraSettingActivity's save-picture switch and checks the camera_setting_save_pic
 * preference, the on and off marks and the storage permission request. Storage permission is
 * denied up front. Turning the switch on asks for the permission, and the denial shows a toast but
 * leaves the flag on. A second tap turns the flag off and hides the on mark.
 */
package com.raldato.plan.ui.activity

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Application
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.view.View
import com.effective.android.base.util.SharePreferencesUtil
import com.raldato.plan.R
import com.raldato.plan.lastToast
import com.raldato.plan.provideContext
import com.raldato.plan.startedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraSettingActivityTest {

    @Test
    fun switchSavesTheFlagAndAsksForStorage() {
        provideContext()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        val intent = startedBy { CameraSettingActivity.start(it) }
        val activity = Robolectric.buildActivity(CameraSettingActivity::class.java, intent).setup().get()
        // The screen opens with v_close showing, the off state.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.v_close).visibility)

        activity.findViewById<View>(R.id.layout_switch).performClick()
        // The flag is saved by the tap itself, before any permission answer comes back.
        assertTrue(SharePreferencesUtil.getBoolean(app, "camera_setting_save_pic", false))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.v_open).visibility)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // Robolectric records the request without answering it, so the denial is delivered to the
        // activity by hand.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.failed_to_obtain_storage_permission), lastToast())
        // The denial only shows the toast; it does not roll the saved flag back.
        assertTrue(SharePreferencesUtil.getBoolean(app, "camera_setting_save_pic", false))

        activity.findViewById<View>(R.id.layout_switch).performClick()
        // The default of true proves that false is really stored and not merely missing.
        assertFalse(SharePreferencesUtil.getBoolean(app, "camera_setting_save_pic", true))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.v_open).visibility)
    }
}
