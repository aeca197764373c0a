/*
 * Checks the refusals on a new user's start path. Declining the agreement keeps the dialog up and
 * starts nothing. The login form rejects a missing agreement tick and a wrong SMS code. Both tests
 * share the server the companion starts once for the class, and NAME_ASCENDING makes a_ run before
 * b_. Toast text is read through the toast helper, which waits for a toast and takes its text from
 * the app's own toast layout.
 */
package com.raldato.plan

import android.view.View
import android.widget.TextView
import com.effective.android.service.account.data.AccountRepository
import com.raldato.plan.stub.AppStart
import com.raldato.plan.utils.AgreementUtils
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A new user's refusals on the start path, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class StartUpTest {

    @Test
    fun a_declineKeepsTheAgreementAndStartsNothing() {
        val splash = AppStart.startSplash()
        // The agreement fragment gets its view asynchronously; tapping before waitFor succeeds
        // would find no tv_cancel to click.
        AppStart.waitFor("the agreement") { AppStart.agreement(splash)?.view != null }
        AppStart.agreement(splash)!!.requireView().findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals(splash.getString(R.string.splash_agreement_required), toast())
        // The dialog stays showing and the agreement flag stays unset, so a decline only repeats
        // the request.
        assertTrue(AppStart.agreement(splash)!!.dialog!!.isShowing)
        assertFalse(AgreementUtils.isAgreementOk(splash))
        // nextStartedActivity is null, so the decline started no screen at all.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun b_loginNeedsTheAgreementTickAndTheRightCode() {
        val splash = AppStart.startSplash()
        AppStart.agree(splash)
        val login = AppStart.next(splash)
        val form = AppStart.phoneForm(login)
        // With nothing typed, the SMS code button starts disabled.
        assertFalse(form.findViewById<View>(R.id.tv_get_sms_code).isEnabled)
        form.findViewById<View>(R.id.tv_login).performClick()
        // Tapping login before ticking the agreement box is refused with a toast, before any
        // request is sent.
        assertEquals(login.getString(R.string.account_login_agreement_check_need_select), toast())

        // Fills the phone and a code the server refuses; the loginLd value false below is that
        // refusal arriving.
        AppStart.loginForm(login, "13800138002", "000000")
        AppStart.waitFor("the refusal") { AccountRepository.get().loginLd.value == false }
        assertFalse(AccountRepository.get().isLogin())
        // A refused login leaves the user logged out and starts no screen from the login page.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    private fun toast(): String? {
        AppStart.waitFor("a toast") { ShadowToast.getLatestToast() != null }
        // Returns null when the latest toast has no custom view or no tvToastContent inside it.
        return ShadowToast.getLatestToast().view?.findViewById<TextView>(R.id.tvToastContent)?.text?.toString()
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = AppStart.startServer()

        @JvmStatic
        @AfterClass
        fun stop() = AppStart.stopServer()
    }
}
