/*
 * These Robolectric tests check the weekly schedule screen. It is opened for business 688 and
 * client 501 with overbooking off, against the stub server's classes. start() counts each schedule
 * the view model delivers, so act() can wait for the reload that every booking action causes.
 * columns() reads each day column's header and class cells, and names() and serverNames() turn the
 * screen and the stub into per-day name lists of the same shape. The last tests drive the view
 * model, filterClasses and BookingView directly with classes parsed from JSON by cls().
 */
package com.privozo.open

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.privozo.open.TestSupport.idleUntil
import com.privozo.open.TestSupport.text
import com.privozo.open.TestSupport.view
import com.privozo.open.activity.schedule.CalendarActivity
import com.privozo.open.adapters.TicketTypesAdapter
import com.privozo.open.activity.schedule.CalendarViewModel
import com.privozo.open.activity.schedule.filterClasses
import com.privozo.open.repository.network.business.Business
import com.privozo.open.repository.resources.ClassOpen
import com.privozo.open.repository.resources.RoomOpen
import com.privozo.open.repository.resources.ScheduleResponse
import com.privozo.open.repository.teacher.TeacherOpen
import com.privozo.open.stubs.StubState
import com.privozo.open.utils.StudioDataType
import com.privozo.open.view.BookingView
import com.privozo.open.view.BookingViewDelegate
import java.lang.reflect.Proxy
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CalendarTest {
    private lateinit var st: StubState
    private lateinit var a: CalendarActivity
    /** How many schedules the view model has delivered since the screen opened. */
    private var loads = 0
    private val today = LocalDate.now()
    /**
     * previousOrSame makes today itself the week's start when today is a Monday.
     */
    private val monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

    @Before fun setUp() { st = TestSupport.server() }

    /** Signs the member in and opens the schedule as the overview's "more classes" does. */
    private fun start() {
        TestSupport.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), CalendarActivity::class.java)
            .putExtra("business_id", 688).putExtra("client_id", 501).putExtra("allow_overbooking", false)
        a = Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
        // The counter subscribes after setup, so loads counts only the deliveries after this
        // point.
        ViewModelProviders.of(a, a.viewModelFactory).get(CalendarViewModel::class.java).onScheduleLoaded.subscribe { loads++ }
        // The wait needs the rooms filter to have its click listener as well as the current week
        // shown with the loader hidden.
        idleUntil("week") { a.view<View>(R.id.schedule_filter_rooms).hasOnClickListeners() && showsWeek(0) }
    }

    private fun kids(g: ViewGroup) = (0 until g.childCount).map { g.getChildAt(it) }
    /**
     * This is the same day.month.year format the screen uses for the week range in its header.
     */
    private fun disp(d: LocalDate) = d.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
    private fun shown(id: Int) = a.view<View>(id).visibility == View.VISIBLE
    private fun showsWeek(shift: Long) = monday.plusWeeks(shift).let {
        // A week counts as shown when the header reads "<Monday> - <Sunday>" for that week and the
        // loader is hidden. This keeps a half-loaded week from passing.
        a.text(R.id.date) == "${disp(it)} - ${disp(it.plusDays(6))}" && !shown(R.id.schedule_loader)
    }
    private fun go(button: Int, shift: Long) {
        a.view<View>(button).performClick()
        idleUntil("week $shift") { showsWeek(shift) }
    }

    /** Per day column: its header and its class cells. */
    private fun columns(): List<Pair<TextView, List<View>>> {
        // Idling first lets the recyclers lay out their cells before they are read.
        TestSupport.idle()
        return kids(a.view(R.id.week_days)).map { col ->
            col.findViewById<TextView>(R.id.day_name_field) to kids(kids(col as ViewGroup).filterIsInstance<RecyclerView>().single())
        }
    }
    /**
     * A hidden field reads as "-", so the checks can tell a hidden field from an empty one.
     */
    private fun View.t(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "-" }
    private fun View.icon() = findViewById<ImageView>(R.id.schedule_class_item_status_icon).let {
        // A hidden status icon reads as 0, otherwise the result is the icon's resource id.
        if (it.visibility == View.VISIBLE) shadowOf(it.drawable).createdFromResId else 0
    }
    private fun names() = columns().map { (_, cells) -> cells.map { it.t(R.id.class_item_name) } }
    /**
     * For each of the seven days of the shifted week, this lists the names of the stub classes on
     * that date that pass keep. The result has the same shape as names().
     */
    private fun serverNames(shift: Long = 0, keep: (StubState.YClass) -> Boolean = { true }) = (0L..6L).map { d ->
        st.classes(688).filter { it.date == monday.plusWeeks(shift).plusDays(d).toString() && keep(it) }.map { it.name }
    }
    /**
     * The day is counted from 1, so day 1 is next week's Monday. The result is the first stub
     * class on that date.
     */
    private fun yclass(day: Long) = st.classes(688).first { it.date == monday.plusWeeks(1).plusDays(day - 1).toString() }
    private fun cell(day: Int, i: Int = 0) = columns()[day - 1].second[i]

    /**
     * Null means no booking view is open. singleOrNull also gives null if two were open at once.
     */
    private fun bookingView() = kids(a.view(R.id.schedule_main_view)).filterIsInstance<BookingView>().singleOrNull()
    private fun open(day: Int): BookingView {
        cell(day).performClick()
        return bookingView()!!
    }
    private fun act(button: Int, expect: String): BookingView {
        val bv = bookingView()!!
        val before = loads
        bv.findViewById<View>(button).performClick()
        // each action asks for the week again; the loader hides before that reload arrives
        idleUntil(expect) { bv.t(R.id.booking_view_details).startsWith(expect) && loads > before && showsWeek(1) }
        return bv
    }

    @Test fun weekShowsEachDaysClassesUnderItsHeader() {
        start()
        val teachers = st.business(688).teachers
        columns().forEachIndexed { i, (header, cells) ->
            val day = monday.plusDays(i.toLong())
            // The header is a two-letter day, two spaces and the day of the month.
            assertEquals("${listOf("MO", "TU", "WE", "TH", "FR", "SA", "SU")[i]}  ${day.dayOfMonth}", header.text.toString())
            // Only today's header is bold.
            assertEquals(day == today, header.typeface == Typeface.DEFAULT_BOLD)
            assertEquals(st.classes(688).filter { it.date == day.toString() }.map { c ->
                listOf(c.name, c.start, teachers.first { it.id == c.teacherId }.name, Color.parseColor("#" + c.clr), 0)
            }, cells.map {
                listOf(it.t(R.id.class_item_name), it.t(R.id.class_item_time), it.t(R.id.class_item_teacher),
                    it.findViewById<TextView>(R.id.class_item_name).currentTextColor, it.icon())
            })
        }
        assertTrue(!shown(R.id.no_classes_alert))
        // this week's Monday never lies ahead, so its nearly full class shows no spots
        assertEquals("-", cell(1, 1).t(R.id.class_item_spots))
    }

    @Test fun weekNavigationMovesOneWeekAndCenterReturns() {
        start()
        // The centre button is hidden on the current week and shown on any other week.
        assertTrue(!shown(R.id.center))
        go(R.id.schedule_nav_forward, 1)
        assertTrue(shown(R.id.center))
        assertEquals("MO  ${monday.plusWeeks(1).dayOfMonth}", columns()[0].first.text.toString())
        assertEquals(serverNames(1), names())
        // Hatha: 5 places, 3 taken; Pilates full; Vinyasa more than five left
        assertEquals(listOf("2 spots available", "No spots available", "-"),
            listOf(cell(1, 1), cell(4), cell(5)).map { it.t(R.id.class_item_spots) })
        go(R.id.schedule_nav_back, 0)
        // The week before the current one has no stub classes, so the alert shows and every column
        // is empty.
        go(R.id.schedule_nav_back, -1)
        assertTrue(shown(R.id.no_classes_alert))
        assertTrue(names().all { it.isEmpty() })
        // Centre brings back the current week, and both the button and the alert are hidden again.
        go(R.id.center, 0)
        assertTrue(!shown(R.id.center) && !shown(R.id.no_classes_alert))
        assertEquals(serverNames(), names())
    }

    @Test fun filtersShowOnlyTheChosenTeachersAndRoomsClasses() {
        start()
        val teachers = R.id.schedule_filter_teachers
        val rooms = R.id.schedule_filter_rooms
        // choose opens the filter's popup list and checks both names. It then picks the named
        // item, or "all" when the item is null, and the list must close.
        fun choose(filter: Int, item: String?) {
            a.view<View>(filter).performClick()
            val list = a.view<ViewGroup>(if (filter == teachers) R.id.schedule_popup_list_of_filters_teachers else R.id.schedule_popup_list_of_filters_rooms)
            TestSupport.idle()
            val cards = kids(list.findViewById(R.id.list_of_strings_recycler))
            assertEquals(if (filter == teachers) listOf("Anna Berg", "Marco Rossi") else listOf("Main hall", "Studio 2"),
                cards.map { it.t(R.id.list_item_name) })
            if (item == null) list.findViewById<View>(R.id.list_of_strings_all_btn).performClick()
            else cards.first { it.t(R.id.list_item_name) == item }.performClick()
            assertEquals(View.GONE, list.visibility)
        }
        // The filter's background shows whether a choice is made: orange for a chosen teacher and
        // dark blue for all teachers.
        fun colour(filter: Int) = shadowOf(a.view<View>(filter).background).createdFromResId
        choose(teachers, "Marco Rossi")
        assertEquals("Marco Rossi", a.text(teachers))
        assertEquals(R.drawable.round_nice_orange_fill_background, colour(teachers))
        assertEquals(serverNames { it.teacherId == 2 }, names())
        choose(rooms, "Main hall")
        // The room filter narrows the teacher filter already set rather than replacing it.
        assertEquals(serverNames { it.teacherId == 2 && it.roomId != 2 }, names())
        choose(teachers, null)
        assertEquals("All teachers", a.text(teachers))
        assertEquals(R.drawable.round_nice_blue_dark_fill_background, colour(teachers))
        // the main room keeps the classes without a room
        assertEquals(serverNames { it.roomId != 2 }, names())
        choose(rooms, "Studio 2")
        assertEquals(serverNames { it.roomId == 2 }, names())
        // a recycled row shows no check of the row it showed before
        val adapter = TicketTypesAdapter(a, listOf("Anna Berg" to "1", "Marco Rossi" to "2"), onTicketTypeChecked = { _, _ -> }, type = StudioDataType.TEACHERS)
        val row = adapter.onCreateViewHolder(FrameLayout(a), 0)
        adapter.onBindViewHolder(row, 0)
        row.cardView.performClick()
        adapter.onBindViewHolder(row, 1)
        assertFalse(row.cardView.findViewById<CheckBox>(R.id.ticket_type_checkbox).isChecked)
    }

    @Test fun bookingViewSendsEachActionToTheServer() {
        start()
        go(R.id.schedule_nav_forward, 1)
        val fri = yclass(5)
        var bv = open(5)
        assertEquals(listOf("Vinyasa Flow", "17:00 - 18:00", "Main hall", "Anna Berg", "Book class"), listOf(
            R.id.booking_view_class_name, R.id.booking_view_time, R.id.booking_view_room, R.id.booking_view_teacher_name,
            R.id.booking_view_action_btn_title).map { bv.t(it) })
        // The message names the class, its date and start, the ticket used and that ticket's id.
        act(R.id.booking_view_action_btn, "You are booked for Vinyasa Flow on ${fri.date} at 17:00 with 10 classes (#9001)")
        // The booking list must be exactly [501], so nobody else was added.
        assertEquals(listOf(501), fri.bookingIds)
        assertEquals(R.drawable.ic_done_white_24dp, cell(5).icon())
        bv.findViewById<View>(R.id.booking_view_back_btn).performClick()
        // The view's own back button removes the overlay, just as the activity's back does.
        assertNull(bookingView())

        bv = open(5)
        assertEquals("Cancel booking", bv.t(R.id.booking_view_action_btn_title))
        act(R.id.booking_view_action_btn, "Your booking for Vinyasa Flow on ${fri.date} at 17:00 is cancelled")
        assertEquals(listOf<Int>(), fri.bookingIds)
        a.onBackPressed()
        assertNull(bookingView())

        val thu = yclass(4)
        // Thursday's class is full, so the action offers the waiting list instead of booking.
        assertEquals("Join waiting list", open(4).t(R.id.booking_view_action_btn_title))
        act(R.id.booking_view_action_btn, "You are on the waiting list for Pilates Mat on ${thu.date} at 18:00, position 2.")
        // The member joins behind the one already waiting, which is why the message says position
        // 2.
        assertEquals(listOf(503, 501), thu.waitingIds)
        assertEquals(R.drawable.ic_access_time_black_24dp, cell(4).icon())
        a.onBackPressed()
        assertEquals("Leave waiting list", open(4).t(R.id.booking_view_action_btn_title))
        act(R.id.booking_view_action_btn, "You left the waiting list")
        assertEquals(listOf(503), thu.waitingIds)
        a.onBackPressed()

        val yin = st.classes(688).filter { it.name == "Yin Yoga" && it.date >= today.toString() }
        open(7)
        // Sunday's class offers "book all". The message counts every Yin Yoga class from today on.
        act(R.id.booking_view_book_all_btn, "You are booked for ${yin.size} classes of Yin Yoga")
        assertTrue(yin.all { 501 in it.bookingIds })
    }

    @Test fun bookingWithSeveralTicketsLetsTheMemberChooseOne() {
        val member = st.student(688, 1001)
        // The stub state is locked while the member's ticket list changes.
        synchronized(st) {
            member.tickets.add(StubState.Ticket().apply {
                id = 9002; ttId = 3; studentId = 501; name = "Monthly unlimited"; classesLeft = StubState.UNLIMITED
                start = today.minusDays(1).toString(); end = today.plusDays(30).toString()
            })
        }
        start()
        go(R.id.schedule_nav_forward, 1)
        open(5)
        // With two valid tickets, the action asks the member to choose one instead of booking, so
        // the class stays unbooked.
        val bv = act(R.id.booking_view_action_btn, "You have 2 valid tickets for Vinyasa Flow")
        // The new unlimited ticket is listed first and the original ticket second. The third
        // option is hidden because there is no third ticket.
        assertEquals(listOf("9002 Monthly unlimited", "9001 10 classes"), listOf(R.id.booking_view_ticket_options_one_text,
            R.id.booking_view_ticket_options_two_text).map { bv.t(it) })
        assertEquals(View.GONE, bv.findViewById<View>(R.id.booking_view_ticket_options_three).visibility)
        assertEquals(listOf<Int>(), yclass(5).bookingIds)
        // Choosing the second option books with that ticket. ticketByStudent records which ticket
        // client 501 used.
        act(R.id.booking_view_ticket_options_two, "You are booked for Vinyasa Flow")
        assertEquals(9001, yclass(5).ticketByStudent[501])
        // The classes left on the chosen ticket must come down to 7 after this booking.
        assertEquals(7, member.tickets.first { it.id == 9001 }.classesLeft)
    }

    /**
     * A null date becomes the JSON literal null, because the template prints "null". The more
     * string is added as raw JSON fields.
     */
    private fun cls(id: Int, date: String?, more: String = "") = Gson().fromJson(
        """{"id":$id,"name":"C$id","start":"10:00","date":${date?.let { "\"$it\"" }}$more}""", ClassOpen::class.java)

    @Test fun classesGoToTheColumnOfTheirDateWithTheirSpots() {
        start()
        val next = monday.plusWeeks(1)
        // A ScheduleResponse for next week is pushed straight into the view model, bypassing the
        // server.
        ViewModelProviders.of(a, a.viewModelFactory).get(CalendarViewModel::class.java).onScheduleLoaded.onNext(ScheduleResponse(listOf(
            cls(1, "$next", ""","capacity":6,"booking_ids":"[7]""""),
            cls(2, "${next.plusDays(2)}T18:30:00.000Z", ""","capacity":6"""),
            cls(3, "${next.plusDays(2)} 23:59", ""","capacity":2,"booking_ids":"[7]","student_ids":"[8]""""),
            cls(4, "${next.plusDays(6)}", ""","capacity":0"""),
            cls(5, null), cls(6, "${next.plusDays(7)}"), cls(7, "${next.minusDays(1)}")),
            next.toString(), next.plusDays(6).toString()))
        // A plain date, a timestamp and a date with a time all land in their day's column. Classes
        // with a null date, with the following Monday or with the Sunday before are dropped.
        assertEquals(listOf(listOf("C1"), listOf(), listOf("C2", "C3"), listOf(), listOf(), listOf(), listOf("C4")), names())
        // C1 has 6 places and 1 booking, so 5 are available. C2 has 6 free places and shows "-".
        // C3 has 2 places, taken by one booking and one student, so it shows no spots. C4 has
        // capacity 0 and also shows "-".
        assertEquals(listOf("5 spots available", "-", "No spots available", "-"),
            columns().flatMap { it.second }.map { it.t(R.id.class_item_spots) })
    }

    @Test fun filterClassesCombinesRoomAndTeacher() {
        val classes = listOf(cls(1, null, ""","room":"MAIN hall","teacher_id":1"""), cls(2, null, ""","teacher_id":2"""),
            cls(3, null, ""","room":"","teacher_id":1"""), cls(4, null, ""","room":"Studio 2","teacher_id":2"""))
        val marco = TeacherOpen(2, "Marco Rossi", null, null)
        val main = RoomOpen(1, "Main hall", true)
        fun ids(room: RoomOpen?, teacher: TeacherOpen?) = classes.filterClasses(room, teacher).map { it.id }
        // With no room and no teacher, the very same list instance is returned.
        assertSame(classes, classes.filterClasses(null, null))
        // rooms match ignoring case; the main room also keeps classes with a null or empty room
        assertEquals(listOf(1, 2, 3), ids(main, null))
        // A lower-case room name still matches "Studio 2".
        assertEquals(listOf(4), ids(RoomOpen(2, "studio 2", false), null))
        assertEquals(listOf(2), ids(main, marco))
        // No class is in the "Garden" room, so combining it with a teacher leaves nothing.
        assertEquals(listOf<Int>(), ids(RoomOpen(3, "Garden", false), marco))
    }

    @Test fun bookingViewOffersTheActionThatFitsTheState() {
        var called = ""
        // The proxy implements the delegate, records the name of the last method called and
        // returns null for every call.
        val delegate = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BookingViewDelegate::class.java)) { _, m, _ ->
            called = m.name; null } as BookingViewDelegate
        // The one view is shown with each case in turn, so state left over from an earlier class
        // must not leak into the next one.
        val bv = BookingView(RuntimeEnvironment.getApplication()) // one view, reused for each class
        fun check(yc: String, biz: String, label: String, action: String, bookAll: Boolean) {
            bv.show(cls(9, "${today.plusDays(1)}", yc), delegate,
                Gson().fromJson("""{"client_id":501$biz}""", Business::class.java), null)
            assertEquals(label, bv.t(R.id.booking_view_action_btn_title))
            assertEquals(bookAll, bv.findViewById<View>(R.id.booking_view_book_all_btn).visibility == View.VISIBLE)
            assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.booking_view_action_btn, R.id.booking_view_loader).map { bv.findViewById<View>(it).visibility })
            bv.findViewById<View>(R.id.booking_view_action_btn).performClick()
            // The label is prefixed on both sides so a failure message names the case that failed.
            assertEquals(label + action, label + called)
        }
        check(""","capacity":10,"students":2""", "", "Book class", "bookBooking", true)
        check(""","capacity":10,"students":2,"booking_ids":"[501]"""", "", "Cancel booking", "unbookBooking", false)
        check(""","capacity":10,"students":2,"student_ids":"[501]"""", "", "Cancel booking", "unbookBooking", false)
        // A class with as many students as places is full, so it offers the waiting list without
        // "book all".
        check(""","capacity":3,"students":3""", "", "Join waiting list", "joinBookingWaitingList", false)
        check(""","capacity":3,"students":3,"waiting_ids":"[12, 501]"""", "", "Leave waiting list", "leaveBookingWaitingList", false)
        // When the business allows overbooking, a full class is offered for booking again.
        check(""","capacity":3,"students":3""", ""","allow_overbooking":true""", "Book class", "bookBooking", true)
        // A capacity of 0 does not count as full, so the class is still offered for booking.
        check(""","capacity":0,"students":3""", "", "Book class", "bookBooking", true)
        // show_book_all set to false hides "book all" even for a class that can be booked.
        check(""","capacity":10""", ""","show_book_all":false""", "Book class", "bookBooking", false)
    }
}
