/*
 * Robolectric tests for three shared dialogs: the loading dialog from LoadingMaker, the date wheel
 * dialog PickDateDialog and the two-choice SimpleOptionSheetDialog. Each test opens a dialog over
 * a set-up AppCompatActivity, finds its views by id, drives them as a user would and checks what
 * is shown or handed to the callback. The two fragment dialogs show and dismiss through fragment
 * transactions, so the main looper is idled after showing and after each click before the fragment
 * or its result is looked up.
 */
package com.effective.android.base.view.dialog

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.effective.android.base.ContextProvider
import com.effective.android.base.R
import com.effective.android.base.view.wheelview.WheelDecreaseView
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseDialogsTest {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the context
     * provider is set before the activity below is built.
     */
    init { ContextProvider.markSureContextInitIfCrashAutoAlive(RuntimeEnvironment.getApplication()) }
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Runs every task queued on the main looper, which includes pending fragment transactions and
     * posted click work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loadingDialogShowsItsTextAndHides() {
        LoadingMaker.showLoadingWithText(activity, "上传中")
        // The most recently shown dialog, which is the one LoadingMaker has just opened.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val text = dialog.findViewById<TextView>(R.id.tv_message)
        assertEquals("上传中", text.text.toString())
        assertEquals(View.VISIBLE, text.visibility)
        // No idle follows, so the check below expects hideLoading to dismiss the dialog at once.
        LoadingMaker.hideLoading()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pickDateReportsPaddedDateAndFollowsLeapYears() {
        val picked = ArrayList<String>()
        // The start date is written without zero padding, and 2020 is a leap year, so February
        // starts with 29 days.
        PickDateDialog.show(activity.supportFragmentManager, "2020-2-9", null, object : PickDateDialog.OnSelectedListener {
            override fun onSelected(select: String) { picked.add(select) }
        })
        idle()
        // The lookup only works if show commits the dialog under the tag PickDateDialog.
        val view = (activity.supportFragmentManager.findFragmentByTag("PickDateDialog") as PickDateDialog).requireView()
        val year = view.findViewById<WheelDecreaseView>(R.id.wv_year)
        val day = view.findViewById<WheelDecreaseView>(R.id.wv_day)
        assertEquals(29, day.itemCount)
        // 2021 is not divisible by 4, so the day wheel shrinks to 28 entries.
        year.setCurrentIndex("2021")
        assertEquals(28, day.itemCount)
        // 2000 is divisible by 400, so it is a leap year despite being a century year, and the
        // wheel goes back to 29.
        year.setCurrentIndex("2000")
        assertEquals(29, day.itemCount)
        // Done reports the year last chosen with the untouched month and day, padded to two
        // digits, in a single listener call.
        view.findViewById<View>(R.id.tv_done).performClick()
        idle()
        assertEquals(listOf("2000-02-09"), picked)
    }

    @Test
    fun optionSheetRunsThePickedOptionAndCloses() {
        val picked = ArrayList<String>()
        // Labels and actions come in pairs; the second pair's action records "2".
        SimpleOptionSheetDialog.show(activity.supportFragmentManager, "男", { picked.add("1") }, "女", { picked.add("2") })
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("SimpleOptionSheet") as SimpleOptionSheetDialog
        val options = sheet.requireView().findViewById<LinearLayout>(R.id.layout_option)
        assertEquals(2, options.childCount)
        // Rows are expected in argument order, so child 1 is the second option.
        options.getChildAt(1).performClick()
        idle()
        assertEquals(listOf("2"), picked)
        // After the click the sheet must have removed itself from the fragment manager.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("SimpleOptionSheet") == null)
    }
}
