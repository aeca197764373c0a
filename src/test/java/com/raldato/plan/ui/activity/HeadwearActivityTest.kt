/*
 * Checks that wearing a headwear re-skins the app, by watching the home tab icon's colour filter
 * while the headwear screen runs under Robolectric. MainActivity is built first, and its tab view
 * is kept so it can be watched while HeadwearActivity is open. Clicking the first cell of the
 * headwear grid should give the icon the skin's colour. Clicking the same cell again should bring
 * back the default colour. Each step is polled with await rather than asserted once.
 */
package com.raldato.plan.ui.activity

import android.app.Application
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.frames
import com.raldato.plan.loadHomeState
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Wearing a headwear loads its skin package: the home tab's icon takes the skin's colorPrimary; taking it off restores the app's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeadwearActivityTest {

    @Test
    fun wornHeadwearRecoloursTheHomeTabAndTakingItOffRestoresIt() {
        signIn("13800000930")
        loadHomeState()
        Repository.get().updateSettingSync("show_guide", "yes")
        Repository.get().updateSettingSync("luck_value", "3") // luck earned by earlier clock-ins
        // MainActivity stays alive underneath, so the same tab view can show the recolouring that
        // HeadwearActivity causes.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tab = main.findViewById<ImageView>(R.id.iv_home_tab)
        // Whole filter objects are compared, so both the colour and the SRC_ATOP mode must match.
        // The Long literal is narrowed with toInt so that an ARGB value such as 0xFF5B6CFF fits a
        // signed Int.
        val tint = { color: Long -> PorterDuffColorFilter(color.toInt(), PorterDuff.Mode.SRC_ATOP) }
        assertEquals(tint(0xFF5B6CFF), tab.colorFilter)

        val wear = Robolectric.buildActivity(HeadwearActivity::class.java, startedBy { HeadwearActivity.start(it) }).setup().get()
        val grid = wear.findViewById<RecyclerView>(R.id.recycler_view)
        // The first cell counts as ready only once its item view is fully opaque. frames() runs on
        // every poll before the check.
        await("headwear grid") { frames(); grid.findViewHolderForAdapterPosition(0)?.itemView?.alpha == 1f }
        // Position 0 is the headwear that carries the skin whose colour is awaited next.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        await("skin e27549") { tab.colorFilter == tint(0xFFE27549) }
        // A second click on the same cell takes the headwear off, which should bring back the
        // filter that was asserted before wearing.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        await("default skin") { tab.colorFilter == tint(0xFF5B6CFF) }
    }
}
