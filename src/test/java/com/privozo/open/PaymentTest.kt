/*
 * Tests buying a ticket: choosing a ticket type in BusinessOverviewActivity, then PaymentActivity
 * loading a payment page in a WebView. The activity reads that page's HTML by evaluating
 * JavaScript every five seconds. Tests feed that read's callback a page, advance the main looper's
 * clock, and check the popup, the finish timing and the tickets added to the StubState that
 * TestSupport.server() returns. payment() builds the same ticket the overview would pass and also
 * checks the polling rhythm, so the payment tests start from a known page and read callback.
 */
package com.privozo.open

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.privozo.open.TestSupport.idleUntil
import com.privozo.open.TestSupport.text
import com.privozo.open.TestSupport.view
import com.privozo.open.activity.business.BusinessOverviewActivity
import com.privozo.open.activity.payment.PaymentActivity
import com.privozo.open.activity.payment.PaymentActivityViewModel
import com.privozo.open.repository.resources.TicketOpen
import com.privozo.open.repository.resources.TicketTypeOpen
import com.privozo.open.stubs.StubState
import com.privozo.open.view.TicketTypeView
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PaymentTest {
    /**
     * The stub state that TestSupport.server() returns; tests read businesses, students and
     * tickets from it directly.
     */
    private lateinit var st: StubState
    private lateinit var controller: ActivityController<PaymentActivity>
    /**
     * Fixed once per test instance so all expected dates use the same day, even if a run crosses
     * midnight.
     */
    private val today = LocalDate.now()

    @Before fun setUp() { st = TestSupport.server() }

    /**
     * Matches the dd.MM.yyyy text the ticket rows and TicketOpen carry.
     */
    private fun disp(d: LocalDate) = d.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
    private fun View.t(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Moves the paused main looper's clock forward, running every task due within that time, such
     * as the five-second page reads and the delayed finish.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The back button closes the ticket-type panel. Reopening it lists every type except the free
     * trial, with the date range, class limit and price of each. Switching to next month moves the
     * monthly range. Picking "10 classes" then closes the panel and starts PaymentActivity with
     * business 688 and the ticket as JSON.
     */
    @Test fun choosingATicketTypeOpensPaymentWithTheTicket() {
        TestSupport.signIn()
        val a = Robolectric.buildActivity(BusinessOverviewActivity::class.java).setup().get()
        idleUntil("business") { a.text(R.id.business_item_name) == "Lotus Yoga Studio" }
        val main = a.view<ViewGroup>(R.id.business_overview_main_view)
        // Null when the panel is not a direct child of the main view; singleOrNull also gives null
        // if there were two of them.
        fun typesView() = (0 until main.childCount).map { main.getChildAt(it) }.filterIsInstance<TicketTypeView>().singleOrNull()
        a.view<View>(R.id.bo_buy_ticket_btn).performClick()
        typesView()!!.findViewById<View>(R.id.tt_view_back_btn).performClick()
        assertNull(typesView())

        a.view<View>(R.id.bo_buy_ticket_btn).performClick()
        val tv = typesView()!!
        fun rows(): List<View> {
            // Idling first lets the adapter bind rows before the recycler's children are read.
            TestSupport.idle()
            val rv = tv.findViewById<RecyclerView>(R.id.tt_view_recycler)
            return (0 until rv.childCount).map { rv.getChildAt(it) }
        }
        fun row(name: String) = rows().first { it.t(R.id.ticket_type_item_name) == name }.let { r ->
            listOf(R.id.ticket_type_item_dates, R.id.ticket_type_item_valid_for, R.id.ticket_type_item_classes_left,
                R.id.ticket_type_item_price).map { r.t(it) }
        }
        // the free trial is not for sale
        assertEquals(listOf("Single class", "10 classes", "Monthly unlimited", "Workshop pass"), rows().map { it.t(R.id.ticket_type_item_name) })
        // Monthly unlimited runs from the first of the month to its last day, for example June 1
        // to June 30.
        val first = today.withDayOfMonth(1)
        assertEquals(listOf("${disp(first)} - ${disp(first.plusMonths(1).minusDays(1))}", "Valid for: All classes",
            "Classes: ∞", "EUR 89.00"), row("Monthly unlimited"))
        // The workshop pass runs 60 days counted from today, hence today plus 59 as the inclusive
        // last day.
        assertEquals(listOf("${disp(today)} - ${disp(today.plusDays(59))}", "Valid for: 5", "Classes: 1", "EUR 35.00"), row("Workshop pass"))

        val month = tv.findViewById<View>(R.id.tt_view_month_btn)
        month.performClick()
        // After the switch, the button offers going back, so its label reads "Current month".
        assertEquals("Current month", month.t(R.id.button_with_icon_and_test_text))
        val next = first.plusMonths(1)
        assertEquals("${disp(next)} - ${disp(next.plusMonths(1).minusDays(1))}", row("Monthly unlimited")[0])

        rows().first { it.t(R.id.ticket_type_item_name) == "10 classes" }.performClick()
        var started: Intent? = null
        idleUntil("payment screen") { shadowOf(a).nextStartedActivity?.also { started = it } != null }
        assertNull(typesView())
        assertEquals(PaymentActivity::class.java.name, started!!.component!!.className)
        assertEquals(688, started!!.getIntExtra("business_id", -1))
        val ticket = Gson().fromJson(started!!.getStringExtra("selected_ticket"), TicketOpen::class.java)
        // The month shift moves the start of "10 classes" to today plus one month, and its
        // three-month range ends one day before start plus three months.
        val start = today.plusMonths(1)
        assertEquals(listOf("10 classes", 2, 501, 70001, 10, 120.0, disp(start), disp(start.plusMonths(3).minusDays(1))),
            listOf(ticket.name, ticket.ticketTypeId, ticket.studentId, ticket.transactionId, ticket.classesLeft, ticket.price,
                ticket.start, ticket.end))
    }

    /** The payment screen as the overview starts it for "10 classes" in the current month. */
    private fun payment(): PaymentActivity {
        // The ticket's price of 120.0 must appear in the page URL as 12000.0, and its name must
        // appear with underscores for spaces. No page read happens before five seconds. After an
        // unpaid page is fed to the first read, a second read with a new callback follows five
        // seconds later, evaluating script that reads innerHTML.
        TestSupport.signIn()
        val type = st.business(688).ticketTypes.first { it.id == 2 }
        val ticket = TicketOpen(null, type.name, 10, 10, disp(today), today.toString(), disp(today.plusMonths(3).minusDays(1)),
            false, null, false, "r", 501, true, false, 120.0, null, 3, "m", 2, false, 70001)
        val intent = Intent(RuntimeEnvironment.getApplication(), PaymentActivity::class.java)
            .putExtra("selected_ticket", Gson().toJson(ticket)).putExtra("business_id", 688)
        controller = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup()
        val a = controller.get()
        val web = a.view<WebView>(R.id.payment_activity_web_view)
        idleUntil("provider page") { shadowOf(web).lastLoadedUrl != null }
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://app.payments.example/r_payment/m_p?m_a=12000.0&m_i="))
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("&m_d=10_classes"))
        assertNull(shadowOf(web).lastEvaluatedJavascriptCallback)
        // an unpaid page is read every five seconds and changes nothing
        advance(5000)
        val firstRead = shadowOf(web).lastEvaluatedJavascriptCallback
        // evaluateJavascript delivers a string result JSON-encoded, hence the outer escaped quotes
        // around the HTML.
        firstRead.onReceiveValue("\"<html><body>Card number</body></html>\"")
        advance(5000)
        assertNotSame(firstRead, shadowOf(web).lastEvaluatedJavascriptCallback)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("innerHTML"))
        return a
    }

    /**
     * Feeds the latest read a page holding a div with the given marker id, which is how the
     * activity is expected to spot success or error.
     */
    private fun page(a: PaymentActivity, marker: String) = shadowOf(a.view<WebView>(R.id.payment_activity_web_view))
        .lastEvaluatedJavascriptCallback.onReceiveValue("\"<html><body><div id='$marker'>done</div></body></html>\"")

    /**
     * A success page adds ticket 70001 to student 1001 at business 688 with ISO dates, and shows
     * the success popup. The activity keeps the popup up and finishes only after ten more seconds.
     * The student then has two tickets. The loading signal must arrive only on the main thread.
     */
    @Test fun paidPageAddsTheTicketAndShowsSuccess() {
        val a = payment()
        val loadingOn = mutableListOf<Thread>()
        // Subscribes after payment() returns, so only loading signals caused by the success page
        // are recorded.
        ViewModelProviders.of(a, a.viewModelFactory).get(PaymentActivityViewModel::class.java).onLoading.subscribe { loadingOn += Thread.currentThread() }
        page(a, "m_success_page")
        // The list is taken before the wait and checked after it, which assumes the stub adds to
        // this same list.
        val tickets = st.student(688, 1001).tickets
        idleUntil("success") { a.text(R.id.popup_header_1) == "Purchase successful" }
        val bought = tickets.single { it.transactionId == 70001 }
        assertEquals(listOf("10 classes", 2, 10, today.toString(), today.plusMonths(3).minusDays(1).toString(), 120.0),
            listOf(bought.name, bought.ttId, bought.classesLeft, bought.start, bought.end, bought.price))
        assertEquals(View.VISIBLE, a.view<View>(R.id.payment_activity_info_popup).visibility)
        assertFalse(a.isFinishing)
        advance(10_000)
        assertTrue(a.isFinishing)
        assertEquals(2, tickets.size)
        assertEquals(listOf(Looper.getMainLooper().thread), loadingOn)
    }

    @Test fun leavingThePaymentScreenStopsReadingThePage() {
        val web = payment().view<WebView>(R.id.payment_activity_web_view)
        // Running the lifecycle to destroy must stop the five-second reads; the same callback
        // after ten seconds shows no new evaluation was made.
        controller.pause().stop().destroy()
        val lastRead = shadowOf(web).lastEvaluatedJavascriptCallback
        advance(10_000)
        assertSame(lastRead, shadowOf(web).lastEvaluatedJavascriptCallback)
    }

    /**
     * An error page shows the failure popup, closes the screen after ten seconds, and leaves the
     * student with only ticket 9001.
     */
    @Test fun errorPageShowsTheFailureAndCloses() {
        val a = payment()
        page(a, "m_error_page")
        TestSupport.idle()
        assertEquals("The purchase failed", a.text(R.id.popup_header_1))
        advance(10_000)
        assertTrue(a.isFinishing)
        assertEquals(listOf(9001), st.student(688, 1001).tickets.map { it.id })
    }

    @Test fun calculateDatesFollowsUnitsFirstDayAndNoEnd() {
        // The shift counts whole months added to the start date. "d" ends duration - 1 days after
        // the start, and "m" ends one day before start plus duration months. With the first-day
        // flag set, the start is the first of the month. A negative duration gives no end date,
        // for example -3 months gives a first-of-month start paired with null.
        fun dates(duration: Int, units: String, firstDay: Boolean, shift: Int) =
            TicketTypeOpen("t", duration, 1, 10.0, units, firstDay, false, false, true).calculateDates(shift)
        val first = today.withDayOfMonth(1)
        assertEquals(disp(today) to disp(today.plusDays(29)), dates(30, "d", false, 0))
        assertEquals(disp(first) to disp(first.plusDays(9)), dates(10, "d", true, 0))
        assertEquals(disp(today.plusMonths(1)) to disp(today.plusMonths(1).plusDays(6)), dates(7, "d", false, 1))
        assertEquals(disp(today) to disp(today.plusMonths(3).minusDays(1)), dates(3, "m", false, 0))
        assertEquals(disp(first.plusMonths(1)) to disp(first.plusMonths(2).minusDays(1)), dates(1, "m", true, 1))
        assertEquals(disp(first) to null, dates(-3, "m", true, 0))
        assertEquals(disp(today.plusMonths(1)) to null, dates(-3, "d", false, 1))
    }
}
