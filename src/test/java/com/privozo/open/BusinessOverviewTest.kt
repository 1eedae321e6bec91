/*
 * These Robolectric tests check the business overview screen against a stub server. open() signs
 * in, builds the activity, waits for the business name and lets the animations finish. Each test
 * then taps views and compares what is shown with the stub server's state, read through st. A
 * shadow replaces Geocoder: it answers every address lookup with one fixed place and records the
 * names asked, so the map checks have known coordinates. Some tests skip the server and push a
 * changed Business through the view model's onBusinessLoaded subject with show().
 */
package com.privozo.open

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.location.*
import android.os.Looper
import android.preference.PreferenceManager
import android.view.*
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.*
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.android.gms.maps.*
import com.google.zxing.*
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.privozo.open.*
import com.privozo.open.TestSupport.NEWBIE
import com.privozo.open.TestSupport.NEWBIE_PASSWORD
import com.privozo.open.TestSupport.idle
import com.privozo.open.TestSupport.idleUntil
import com.privozo.open.TestSupport.view
import com.privozo.open.activity.business.*
import com.privozo.open.adapters.ClassAdapter
import com.privozo.open.adapters.ScheduleAdapter
import com.privozo.open.activity.profile.UserSettingsActivity
import com.privozo.open.activity.schedule.CalendarActivity
import com.privozo.open.repository.network.business.Business
import com.privozo.open.stubs.StubServer
import com.privozo.open.view.*
import java.time.*
import java.util.Locale
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [BusinessOverviewTest.Geocoding::class])
class BusinessOverviewTest {
    /** The device's geocoder: answers the business address with a place. */
    @Implements(Geocoder::class)
    class Geocoding {
        /**
         * This replaces the listener form of the name lookup under Robolectric. max is ignored,
         * and the listener gets exactly one address at once, on the caller's thread.
         */
        @Implementation
        fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) {
            // Every name is recorded, including repeats, so the map check compares only the
            // distinct names asked.
            asked += name
            listener.onGeocode(mutableListOf(Address(Locale.GERMANY).apply { latitude = 52.5; longitude = 13.4 }))
        }
        /**
         * The list is kept in the companion so the shadow instances and the test share it. setUp
         * clears it before each test.
         */
        companion object { val asked = mutableListOf<String>() }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    // Being a getter, st asks StubServer.state() on every use, so it always reads the server that
    // setUp started.
    private val st get() = StubServer.state()
    // Class dates are compared with this as strings. For ISO yyyy-MM-dd text, string order is the
    // same as date order.
    private val today = LocalDate.now().toString()
    private val POPUP = R.id.business_activity_info_popup
    private val PREVIEW = R.id.class_preview_container
    // The controller is kept so tests can pause and resume the same activity.
    private lateinit var controller: ActivityController<BusinessOverviewActivity>
    private lateinit var a: BusinessOverviewActivity

    // Clearing the recorded names keeps an earlier test's lookups out of this test's map check.
    @Before fun setUp() { TestSupport.server(); Geocoding.asked.clear() }

    /** Signs in and opens the screen as the app does after login. */
    private fun open(email: String = TestSupport.MEMBER, password: String = TestSupport.MEMBER_PASSWORD) {
        TestSupport.signIn(email, password)
        // setup() drives the activity through create, start and resume, so the screen starts its
        // business load here.
        controller = Robolectric.buildActivity(BusinessOverviewActivity::class.java, Intent(app, BusinessOverviewActivity::class.java)).setup()
        a = controller.get()
        // An empty name means the business has not arrived yet.
        idleUntil("business") { t(R.id.business_item_name).isNotEmpty() }
        settle()
    }

    /** Lets the loader (500 ms) and the preview's slide (350 ms) finish. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    private fun tap(id: Int) = tap(a.view<View>(id))
    // Idling after the click runs whatever the click posted to the main looper before the next
    // check.
    private fun tap(v: View) { v.performClick(); idle() }
    private fun vis(id: Int) = a.view<View>(id).visibility
    private fun View.t(id: Int) = findViewById<TextView>(id).text.toString()
    private fun t(id: Int) = a.window.decorView.t(id)
    // This reads the inner text view that the compound buttons share by id, whatever kind of
    // button holds it.
    private fun button(id: Int) = a.view<View>(id).t(R.id.button_with_icon_and_test_text)
    private fun popup() = t(R.id.popup_body_1)

    /** Taps and returns the server's answer, shown as the business's return message. */
    private fun answer(id: Int): String {
        tap(id)
        // The server's reply arrives later as a popup, so the helper first waits for the popup and
        // then settles its animation. Tapping OK afterwards closes the popup, so the next step
        // starts without it.
        idleUntil("return message") { vis(POPUP) == VISIBLE }
        settle()
        return popup().also { tap(R.id.button_ok) }
    }

    // findViewHolderForAdapterPosition is null for rows that are not laid out. The !! therefore
    // relies on every row fitting on the configured 360x640dp screen.
    private fun RecyclerView.items() = (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    private fun items(id: Int) = a.view<RecyclerView>(id).items()
    // This assumes the recycler lists the classes in the same order as a.business.classes. The row
    // index comes from the class id.
    private fun row(classId: Int) = items(R.id.bo_classes_recycler)[a.business.classes.indexOfFirst { it.id == classId }]
    private fun booked(classId: Int) = row(classId).findViewById<View>(R.id.class_item_booking_marker).visibility == VISIBLE
    // The date must be strictly after today, so the booking tests never pick one of today's
    // classes.
    private fun future(name: String) = st.classes(688).first { it.date > today && it.name == name }
    // Overlays are added as direct children of the main view. This returns the first child of type
    // T, or null once that overlay has been removed.
    private inline fun <reified T : View> overlay(): T? =
        a.view<ViewGroup>(R.id.business_overview_main_view).let { m -> (0 until m.childCount).map { m.getChildAt(it) } }.filterIsInstance<T>().firstOrNull()

    // The activity and its own factory give back the view model instance the screen uses, so
    // values pushed into its subjects reach the screen.
    private fun vm() = ViewModelProviders.of(a, a.viewModelFactory).get(BusinessActivityViewModel::class.java)

    /** Shows a business as if the server had sent it. */
    private fun show(b: Business) {
        vm().onBusinessLoaded.onNext(b)
        // The wait uses identity rather than equality, so a business equal to the new one that is
        // already shown cannot end the wait early.
        idleUntil("business shown") { a.business === b }
        settle()
    }

    @Test fun showsTheBusiness() {
        open()
        val b = st.business(688)
        // The address is expected twice, once in the header item and once in the about section.
        assertEquals(listOf(b.name, b.address, b.address, b.description, "No free cancellation less than 12 hours before the class"),
            listOf(R.id.business_item_name, R.id.business_item_address, R.id.bo_address, R.id.bo_description, R.id.bo_canc_pol).map { t(it) })
        // twitter "@ly" is shorter than five characters
        assertEquals(listOf(VISIBLE, VISIBLE, VISIBLE, GONE), listOf(R.id.business_overview_web, R.id.business_overview_fb,
            R.id.business_overview_insta, R.id.business_overview_twitter).map { vis(it) })
        assertEquals(listOf("Anna Berg", "Marco Rossi"), items(R.id.bo_teachers_recycler).map { it.t(R.id.student_search_item_name) })
        // This counts classes from today on, today included, unlike future(), which starts after
        // today.
        assertEquals(st.classes(688).count { it.date >= today }, items(R.id.bo_classes_recycler).size)
        // no photo and no logo: the yoga placeholder and the app's logo
        assertEquals(R.drawable.yoga_white, shadowOf(a.view<ImageView>(R.id.bo_header_image).drawable).createdFromResId)
        assertEquals(R.drawable.open_logo, shadowOf(a.view<ImageView>(R.id.bo_logo).drawable).createdFromResId)
        // The tickets button shows a count; the same member's ticket list shows one ticket, while
        // a new client with no tickets shows "0".
        assertEquals("1", button(R.id.bo_tickets_btn))
        assertEquals(listOf(GONE, GONE, GONE), listOf(R.id.bo_classes_no_classes_label, R.id.business_activity_loader_container, POPUP).map { vis(it) })
        // the map: one marker titled with the name at the place the geocoder finds for the address,
        // the camera there at zoom 15, scrolling off
        assertEquals(listOf(b.address), Geocoding.asked.distinct())
        var map: GoogleMap? = null
        // The map arrives in a callback, which runs only during the idle on the next line.
        a.view<MapView>(R.id.bo_map_view).getMapAsync { map = it }
        idle()
        val marker = map!!.markers.single()
        // Both the marker and the camera must sit at 52.5, 13.4, the one place the Geocoding
        // shadow returns.
        assertEquals(listOf(b.name, 52.5, 13.4, 52.5, 13.4, 15f, false), listOf(marker.title, marker.position.latitude,
            marker.position.longitude, map!!.cameraTarget.latitude, map!!.cameraTarget.longitude, map!!.cameraZoom,
            map!!.uiSettings.isScrollGesturesEnabled))
        // a reload on resume ends its loading state
        val loading = mutableListOf<Boolean>()
        // The subscription starts after open(), so only the reload's emissions are recorded, and
        // the wait expects exactly two.
        vm().onLoading.subscribe { loading += it }
        controller.pause().resume()
        idleUntil("reload") { loading.size == 2 }
        assertEquals(listOf(true, false), loading)
    }

    // One holder is bound to a class whose teacher id (99) matches no teacher and then to a real
    // teacher's class, so the teacher view must come back when the holder is reused. The schedule
    // adapter gets the reversed order, so its reused cell must clear the earlier teacher's name to
    // empty text.
    @Test fun recycledClassRowsShowOnlyTheirOwnTeacher() {
        open()
        val anna = a.business.classes.first { it.teacherId == 1 }
        val classes = listOf(anna.copy(teacherId = 99), anna)
        val classAdapter = ClassAdapter(a, a).apply { setItems(classes, a.business.teachers, true, 501) }
        val row = classAdapter.onCreateViewHolder(FrameLayout(a), 0)
        classAdapter.onBindViewHolder(row, 0)
        classAdapter.onBindViewHolder(row, 1)
        assertEquals(VISIBLE, row.cardView.findViewById<View>(R.id.class_item_teacher).visibility)
        val scheduleAdapter = ScheduleAdapter(a, a, 0).apply { setItems(classes.reversed(), a.business.teachers, true, 501) }
        val cell = scheduleAdapter.onCreateViewHolder(FrameLayout(a), 1)
        scheduleAdapter.onBindViewHolder(cell, 0)
        scheduleAdapter.onBindViewHolder(cell, 1)
        assertEquals("", cell.cardView.t(R.id.schedule_item_teacher))
    }

    @Test fun buttonsTakeTheirIconAndTextFromTheLayout() {
        // Each button gets an attribute set with its own icon and text attributes, and both must
        // show them in the shared inner views.
        fun attrs(icon: Int, text: Int) = Robolectric.buildAttributeSet()
            .addAttribute(icon, "@drawable/ic_user").addAttribute(text, "Call").build()
        for (button in listOf<ViewGroup>(ButtonWithFrame(app, attrs(R.attr.frameButtonIcon, R.attr.frameButtonText)),
                ButtonWithTextAndIcon(app, attrs(R.attr.iconButtonIcon, R.attr.iconButtonText)))) {
            assertEquals("Call", button.t(R.id.button_with_icon_and_test_text))
            assertEquals(R.drawable.ic_user, shadowOf(button.findViewById<ImageView>(R.id.button_with_icon_and_test_icon).drawable).createdFromResId)
        }
    }

    @Test fun teacherTapOpensTheTeacherPreview() {
        open()
        // This taps the second teacher row, which the first test shows as the second name of the
        // studio's two teachers.
        tap(items(R.id.bo_teachers_recycler)[1])
        val teacher = overlay<TeacherPreview>()!!
        assertEquals(listOf("Marco Rossi", st.business(688).teachers[1].bio), listOf(teacher.t(R.id.teacher_preview_name), teacher.t(R.id.teacher_preview_bio)))
        // The photo loads later, so the test waits for a drawable before closing the preview.
        idleUntil("teacher photo") { teacher.findViewById<ImageView>(R.id.teacher_preview_photo).drawable != null }
        tap(teacher)
        assertNull(overlay<TeacherPreview>())
        // A preview opened again must close on back rather than let back leave the screen.
        tap(items(R.id.bo_teachers_recycler)[0])
        a.onBackPressed()
        assertNull(overlay<TeacherPreview>())
    }

    @Test fun classTapShowsTheClassPreview() {
        open()
        val first = st.classes(688).first { it.date == today }
        tap(row(first.id))
        assertEquals(VISIBLE, vis(PREVIEW))
        assertEquals(listOf(first.name, first.description), listOf(t(R.id.class_preview_name), t(R.id.class_preview_description)))
        val date = t(R.id.class_preview_date_time)
        // The expected format is "Today | <time part> | <start>". Only the prefix and the start
        // time are checked.
        assertTrue(date, date.startsWith("Today | ") && date.endsWith(" | ${first.start}"))
        tap(R.id.class_preview_close_btn)
        previewClosed()

        tap(row(future("Vinyasa Flow").id))
        assertFalse(t(R.id.class_preview_date_time).startsWith("Today"))
        assertEquals("Valid tickets: All ticket types", t(R.id.class_preview_valid_tickets))
        // This tap lands on the container, not on the card inside it.
        tap(PREVIEW) // outside the card
        previewClosed()

        tap(row(future("Inversions Workshop").id))
        assertEquals("Valid tickets: Workshop pass", t(R.id.class_preview_valid_tickets))
        a.onBackPressed()
        previewClosed()
    }

    private fun previewClosed() { settle(); assertEquals(GONE, vis(PREVIEW)) }

    @Test fun bookUnbookAndBookAllFromTheClassPreview() {
        open()
        val c = future("Vinyasa Flow").id
        assertFalse(booked(c))
        tap(row(c))
        assertEquals("Book class", button(R.id.class_preview_book_btn))
        assertTrue(answer(R.id.class_preview_book_btn).startsWith("You are booked for Vinyasa Flow"))
        // Both the server's booking list and the row marker must show the booking of client 501.
        assertTrue(st.yclass(c).bookingIds.contains(501) && booked(c))

        tap(row(c))
        assertEquals("Cancel booking", button(R.id.class_preview_book_btn))
        // The "book all" button is hidden for a class the member has already booked.
        assertEquals(GONE, vis(R.id.class_preview_book_all_btn))
        val loading = mutableListOf<Boolean>()
        // The loading states are recorded around the cancellation, and the check expects one true
        // followed by one false.
        vm().onLoading.subscribe { loading += it }
        assertTrue(answer(R.id.class_preview_book_btn).startsWith("Your booking for Vinyasa Flow"))
        assertFalse(st.yclass(c).bookingIds.contains(501) || booked(c))
        assertEquals(listOf(true, false), loading)

        tap(row(future("Yin Yoga").id))
        assertEquals("Book all Yin Yoga classes", button(R.id.class_preview_book_all_btn))
        val message = answer(R.id.class_preview_book_all_btn)
        // This counts the Yin Yoga classes from today on, today included. The message must name
        // that count.
        val yin = st.classes(688).filter { it.name == "Yin Yoga" && it.date >= today }
        assertTrue(message, message.startsWith("You are booked for ${yin.size} classes of Yin Yoga"))
        assertTrue(yin.all { it.bookingIds.contains(501) && booked(it.id) })
    }

    @Test fun becomeClientAsksFirstAndCreatesTheAccount() {
        // The newbie is signed in but is no client of the studio yet, so the QR and tickets
        // buttons stay hidden.
        open(NEWBIE, NEWBIE_PASSWORD)
        assertEquals("Become a client", button(R.id.bo_my_profile_btn))
        assertEquals(listOf(GONE, GONE), listOf(vis(R.id.bo_qr_btn), vis(R.id.bo_tickets_btn)))
        tap(R.id.bo_my_profile_btn)
        assertTrue(popup().startsWith("A client account for newbie@studio.test will be created at Lotus Yoga Studio"))
        // Dismissing the question this way closes the popup without creating the student record.
        tap(R.id.button_dont_show_again)
        assertEquals(GONE, vis(POPUP))
        assertNull(st.student(688, 1002))

        // Asking again brings the question back. OK then creates the client and the welcome
        // replaces the question.
        tap(R.id.bo_my_profile_btn)
        assertEquals("Welcome to Lotus Yoga Studio! You are now a client.", answer(R.id.button_ok))
        assertNotNull(st.student(688, 1002))
        // As a client, the profile button turns into account info and the tickets count starts at
        // 0.
        assertEquals(listOf("Account info", "0"), listOf(button(R.id.bo_my_profile_btn), button(R.id.bo_tickets_btn)))
        assertEquals(VISIBLE, vis(R.id.bo_qr_btn))
        tap(R.id.bo_tickets_btn) // a client without tickets
        assertEquals(VISIBLE, overlay<TicketsView>()!!.findViewById<View>(R.id.tickets_view_no_tickets_label).visibility)
    }

    @Test fun ticketsButtonListsTheTickets() {
        open()
        tap(R.id.bo_tickets_btn)
        val tickets = overlay<TicketsView>()!!
        assertEquals(listOf("10 classes"), tickets.findViewById<RecyclerView>(R.id.tickets_view_recycler).items().map { it.t(R.id.ticket_item_name) })
        tap(tickets.findViewById(R.id.tickets_view_back_btn))
        assertNull(overlay<TicketsView>())
    }

    @Test fun qrButtonShowsTheClientIdAsQrCode() {
        open()
        tap(R.id.bo_qr_btn)
        val qr = (overlay<QrView>()!!.findViewById<ImageView>(R.id.qr_view_barcode_image).drawable as BitmapDrawable).bitmap
        // The drawable's pixels are copied into an int array so ZXing can read them as a luminance
        // source. The decoded text must be client id 501.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        assertEquals("501", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text)
        a.onBackPressed()
        assertNull(overlay<QrView>())
    }

    @Test fun emailAndCallTheBusiness() {
        open()
        tap(R.id.bo_email_btn)
        val mail = shadowOf(a).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:"), listOf(mail.action, mail.dataString))
        assertArrayEquals(arrayOf("hello@lotus-studio.test"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))

        // The first tap only asks for the CALL_PHONE permission and starts no call.
        tap(R.id.bo_call_btn) // asks first
        val request = shadowOf(a).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CALL_PHONE), request.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // A result of 0 is PackageManager.PERMISSION_GRANTED, so the activity goes on to call.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        // This drains every activity started from the application and keeps only the calls, so
        // exactly one call must have been placed.
        val calls = shadowOf(app).run { generateSequence { nextStartedActivity }.toList() }.filter { it.action == Intent.ACTION_CALL }
        assertEquals(listOf("tel:+49 30 1234567"), calls.map { it.dataString })
        // With the permission already granted, the second tap calls directly.
        tap(R.id.bo_call_btn)
        assertEquals(Intent.ACTION_CALL, shadowOf(a).nextStartedActivity.action)
    }

    @Test fun moreClassesOpensTheCalendar() {
        open()
        tap(R.id.bo_classes_more_btn)
        // The start may be posted, so the test waits until an intent is queued.
        idleUntil("calendar") { shadowOf(a).peekNextStartedActivity() != null }
        val calendar = shadowOf(a).nextStartedActivity
        assertEquals(CalendarActivity::class.java.name, calendar.component!!.className)
        assertEquals(listOf(688, 501), listOf(calendar.getIntExtra("business_id", -1), calendar.getIntExtra("client_id", -1)))
        // getBooleanExtra falls back to true here, so false proves that the extra was sent
        // explicitly.
        assertFalse(calendar.getBooleanExtra("allow_overbooking", true))
    }

    @Test fun settingsButtonOpensUserSettings() {
        open()
        tap(R.id.user_settings_button)
        assertEquals(UserSettingsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun backClosesTheTopmostOverlayFirst() {
        open()
        // The first three overlays open in the order QR, tickets, then ticket types from the
        // buy-ticket button. A teacher preview and a class preview follow on top.
        listOf(R.id.bo_qr_btn, R.id.bo_tickets_btn, R.id.bo_buy_ticket_btn).forEach { tap(it) }
        tap(items(R.id.bo_teachers_recycler)[0])
        tap(row(future("Yin Yoga").id))
        // top first: class preview, ticket types, tickets, teacher, QR
        val shown = { listOf(vis(PREVIEW) == VISIBLE, overlay<TicketTypeView>() != null, overlay<TicketsView>() != null,
            overlay<TeacherPreview>() != null, overlay<QrView>() != null) }
        // Six presses are made. Before press k (counting from 0), the top k overlays are closed.
        // For example, at closed = 2 the class preview and ticket types are gone and the other
        // three remain. Only the sixth press, with nothing left to close, finishes the activity.
        for (closed in 0..5) {
            assertEquals(List(closed) { false } + List(5 - closed) { true }, shown())
            assertFalse(a.isFinishing)
            a.onBackPressed()
            settle()
        }
        assertTrue(a.isFinishing)
    }

    @Test fun languageChangeRebuildsTheScreenOnce() {
        open()
        val flag = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(app)).getBoolean("language_changed_event")
        flag.set(true)
        // On resume the screen reads the flag, clears it, starts itself again and finishes.
        controller.pause().resume()
        assertFalse(flag.get())
        assertTrue(a.isFinishing)
        val restart = shadowOf(a).nextStartedActivity
        assertEquals(BusinessOverviewActivity::class.java.name, restart.component!!.className)
        // the new screen shows the business and is not rebuilt again
        a = Robolectric.buildActivity(BusinessOverviewActivity::class.java, restart).setup().get()
        idleUntil("rebuilt screen") { t(R.id.business_item_name) == "Lotus Yoga Studio" }
        assertFalse(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun cancellationPolicyLinksMessageAndEmptyClassList() {
        open()
        val seed = a.business
        // A 4-character website is hidden, the twitter handle is null, there are no classes and a
        // message is set. The message is expected to appear in the popup.
        show(seed.copy(cancPolicy = null, web = "abcd", twitter = null, classes = listOf(), message = "Closed on Monday"))
        assertEquals("Free cancellation", t(R.id.bo_canc_pol))
        assertEquals(listOf(GONE, GONE, VISIBLE, GONE), listOf(R.id.business_overview_web, R.id.business_overview_twitter,
            R.id.bo_classes_no_classes_label, R.id.bo_classes_recycler).map { vis(it) })
        assertEquals("Closed on Monday", popup())
        // A policy that is not a number also reads as free cancellation.
        show(seed.copy(cancPolicy = "soon"))
        assertEquals("Free cancellation", t(R.id.bo_canc_pol))
        // "024" reads as 24 hours, so leading zeros are allowed.
        show(seed.copy(cancPolicy = "024", web = "abcde"))
        assertEquals("No free cancellation less than 24 hours before the class", t(R.id.bo_canc_pol))
        tap(R.id.business_overview_web)
        assertEquals("http://abcde", shadowOf(a).nextStartedActivity.dataString)
    }

    @Test fun bookedStateAndBookingAsANewClient() {
        open()
        // others' bookings do not mark a class; the member's own attendance (student_ids) does
        val pilates = future("Pilates Mat").id
        assertFalse(booked(pilates))
        // student_ids is a bracketed list kept as a string. Containing 501 is enough to mark the
        // class as booked.
        show(a.business.copy(classes = a.business.classes.map { if (it.id == pilates) it.copy(studentIds = "[505, 501]") else it }))
        assertTrue(booked(pilates))
        tap(row(pilates))
        assertEquals("Cancel booking", button(R.id.class_preview_book_btn))

        // This builds a second activity for the newbie. The member's activity stays as it is, and
        // a now points to the new one.
        open(NEWBIE, NEWBIE_PASSWORD)
        val c = future("Vinyasa Flow").id
        tap(row(c))
        tap(R.id.class_preview_book_btn)
        assertTrue(popup().startsWith("A client account for newbie@studio.test"))
        // proceeding makes a client, who has no ticket to book with yet
        assertTrue(answer(R.id.button_ok).startsWith("You have no valid ticket for Vinyasa Flow"))
        assertTrue(st.yclass(c).bookingIds.isEmpty() && st.student(688, 1002) != null)
    }
}
