/*
 * Walks a VIP purchase from the member detail screen through the checkout counter with Alipay,
 * then checks what the fake server and the app hold afterwards. The product list comes from the
 * server. Tapping the yearly product starts CheckoutCounterActivity, and the started intent is
 * replayed into a real Robolectric activity. A Purchases subscriber, registered on the event bus
 * before paying, collects each PurChaseEvent result. The test expects one failed result, an unpaid
 * order and VIP still off, with neither screen finishing.
 */
package com.raldato.plan.ui.activity

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.effective.android.service.pay.view.CheckoutCounterActivity
import com.effective.android.base.util.EventbusUtils
import com.raldato.plan.R
import com.raldato.plan.data.event.PurChaseEvent
import com.raldato.plan.Sdks
import com.raldato.plan.await
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.greenrobot.eventbus.Subscribe
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemberDetailActivityTest {

    @Test
    fun listsTheServersProductsAndAnAlipayPurchaseEndsUnpaidWithVipOff() {
        val uid = signIn("13800001012")
        loadHomeState()
        val member = Robolectric.buildActivity(MemberDetailActivity::class.java, startedBy { MemberDetailActivity.start(it) })
            .setup().get()
        val list = member.findViewById<RecyclerView>(R.id.product_list)
        // Both the adapter count and the attached children are awaited, because the titles and
        // prices below are read from child views rather than from the adapter.
        await("products") { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        assertEquals(listOf("VIP 1 month", "VIP 1 year"),
            (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() })
        assertEquals("¥98", list.getChildAt(1).findViewById<TextView>(R.id.price).text.toString())

        // Child 1 is the yearly product, whose ¥98 price was just checked. The checkout counter
        // must show the same amount.
        list.getChildAt(1).performClick()
        val next = shadowOf(member).nextStartedActivity
        assertEquals(CheckoutCounterActivity::class.java.name, next.component!!.className)
        val checkout = Robolectric.buildActivity(CheckoutCounterActivity::class.java, next).setup().get()
        assertEquals("¥98", checkout.findViewById<TextView>(R.id.number_info).text.toString())
        // The subscriber is registered before the Alipay tap so that a result posted while paying
        // is not missed.
        val purchases = Purchases().also { EventbusUtils.register(it) }
        checkout.findViewById<View>(R.id.ali_pay).performClick()
        // This presses the right-hand button of the dialog that the Alipay tap raises.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
        // Orders are matched by uid because the server store holds every test user's orders.
        // single() then requires exactly one order for this user.
        await("order placed") { server.store().orders.any { it["uid"].asString == uid } }
        val order = server.store().orders.single { it["uid"].asString == uid }
        assertEquals("vip_year", order["product_id"].asString)
        assertEquals("unpaid", order["state"].asString)

        // Payment never completes here, so the only event carries false. Both the account and the
        // server's user record stay non-VIP.
        await("pay answered") { purchases.results.isNotEmpty() }
        assertEquals(listOf(false), purchases.results)
        assertFalse(Sdks.account.isVip)
        assertEquals(0, server.store().users[uid]!!["vip"].asInt)
        assertFalse(member.isFinishing)
        assertFalse(checkout.isFinishing)
    }

    /**
     * This is a plain event-bus subscriber. results gains one entry per PurChaseEvent, in the
     * order the events arrive.
     */
    class Purchases {
        val results = mutableListOf<Boolean>()
        @Subscribe fun on(event: PurChaseEvent) { results += event.success }
    }
}
