/*
 * Robolectric tests of the camera permission request flow through PermissionManager, recording
 * each ResultCall callback as a string in results. The answer helper plays the system's part: it
 * checks what was asked, grants the permission when requested and delivers the answer to the
 * activity. The first test covers a refusal, a grant, the shortcut for an already granted
 * permission and an interrupted request; the second covers the explanation dialog.
 */
package com.ds.permission

import android.Manifest.permission.CAMERA
import android.app.Application
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionRequesterTest {

    private val results = ArrayList<String>()
    /**
     * Recording the callbacks as strings lets each test compare the whole sequence, including the
     * never flag, in one assertEquals.
     */
    private val call = object : ResultCall {
        override fun denied(never: Boolean) { results.add("denied never=$never") }
        override fun granted() { results.add("granted") }
    }
    private val config = PermissionConfig.Builder().addPermission(CAMERA).build()

    private fun answer(activity: FragmentActivity, grant: Int) {
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA), asked.requestedPermissions.toList())
        // The grant is applied to the application shadow before the answer is delivered, so any
        // later permission check already sees it.
        if (grant == PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(grant))
        // as the system's delivery of the answer does, the activity may ask again
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
    }

    @Test
    fun requestReportsDeniedThenGrantedThroughResultCall() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        PermissionManager.get().inject(activity).request(call, config)
        // With no rationale set, this refusal is expected to report never=true.
        answer(activity, PERMISSION_DENIED)
        PermissionManager.get().inject(activity).request(call, config)
        answer(activity, PERMISSION_GRANTED)
        // already granted: answered without asking the system
        val lastAsked = shadowOf(activity).lastRequestedPermission
        PermissionManager.get().inject(activity).request(call, config)

        assertEquals(listOf("denied never=true", "granted", "granted"), results)
        // The same request object still being the latest one shows that the third call never
        // reached the system.
        assertSame(lastAsked, shadowOf(activity).lastRequestedPermission)

        // a request made while another is still open is interrupted: nothing counts as granted
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA)
        PermissionManager.get().inject(activity).request(call, config)
        // This second request comes before the first one has been answered.
        PermissionManager.get().inject(activity).request(call, config)
        assertEquals("denied never=true", results.last())
    }

    @Test
    fun explanationShownAfterRefusalAndItsCancelReportsDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA)
        // A rationale is expected, so the request shows the explanation dialog before asking the
        // system.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val explained = PermissionConfig.Builder().addPermission(CAMERA).setExplanation("camera for clock-in photos").build()

        PermissionManager.get().inject(activity).request(call, explained)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The negative button cancels the explanation; idling the main looper runs the callbacks
        // posted by the click.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(listOf("denied never=false"), results)
        // Null means the system was never asked.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }
}
