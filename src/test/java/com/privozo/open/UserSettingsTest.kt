/*
 * Drives UserSettingsActivity under Robolectric against the stub server, covering loading the
 * user, the bookings list, unbooking, logout, account deletion, language choice and navigation.
 * Most tests call open(), which signs in, builds the screen and waits for the user's name. Tests
 * then click views and poll with idleUntil until the server state or the views change. Delayed UI
 * steps, such as closing the class preview or the screen after a language change, are reached by
 * advancing the main looper's clock with later(). Language tests change the default Locale, so
 * tearDown restores the value captured when the test instance was made.
 */
package com.privozo.open

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privozo.open.TestSupport.MEMBER
import com.privozo.open.TestSupport.MEMBER_PASSWORD
import com.privozo.open.TestSupport.idle
import com.privozo.open.TestSupport.idleUntil
import com.privozo.open.TestSupport.signIn
import com.privozo.open.TestSupport.text
import com.privozo.open.TestSupport.view
import com.privozo.open.activity.login.LoginActivity
import com.privozo.open.activity.profile.ProfileActivity
import com.privozo.open.activity.profile.UserSettingsActivity
import com.privozo.open.repository.network.ApiFactory
import com.privozo.open.repository.network.Login.LoginData
import com.privozo.open.stubs.StubState
import com.privozo.open.utils.LocaleHelper
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.HttpException

/**
 * The same fixed 360x640dp xhdpi screen as the profile tests, so the bookings list lays out the
 * same way.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UserSettingsTest {
    private lateinit var state: StubState
    /**
     * Captured once per test instance, before any language button runs, so tearDown can put it
     * back.
     */
    private val locale = Locale.getDefault()
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        // Only resets the server. Signing in is left to each test because the failed-load test
        // first needs a screen with no session.
        state = TestSupport.server()
    }

    @After
    fun tearDown() = Locale.setDefault(locale)

    /** Starts the screen as the overview's settings button does. */
    private fun build(showBookings: Boolean = false): UserSettingsActivity {
        val intent = Intent(app, UserSettingsActivity::class.java)
        // The extra is put only when true, so the default path starts with no extras at all.
        if (showBookings) intent.putExtra("must_show_bookings", true)
        return Robolectric.buildActivity(UserSettingsActivity::class.java, intent).setup().get()
    }

    private fun open(showBookings: Boolean = false): UserSettingsActivity {
        signIn()
        val a = build(showBookings)
        // A non-empty name shows the user has loaded and the screen is ready for clicks.
        idleUntil("user shown") { a.text(R.id.user_profile_name).isNotEmpty() }
        return a
    }

    /** Books the member into a class after today through the app's own booking call. */
    private fun bookComingClass(): StubState.YClass {
        signIn()
        val today = LocalDate.now().toString()
        // Dates compare as yyyy-MM-dd strings, so "greater than" means strictly after today. first
        // throws if the seed holds no such class with room left.
        val c = state.classes(688).first { it.date > today && !it.isFull() }
        // blockingFirst waits for the server's reply, so the booking exists before the screen
        // opens.
        ApiFactory(app).getBusinessApi().bookClass(c.id, 688, 1001).blockingFirst()
        assertTrue(state.yclass(c.id).bookingIds.contains(501))
        return c
    }

    /** The first card of the bookings list, once laid out. */
    private fun firstBooking(a: UserSettingsActivity): View {
        idleUntil("bookings list") {
            val r = a.findViewById<RecyclerView>(R.id.bookings_view_recycler)
            // The list is measured and laid out at 720x1200 px on each poll. RecyclerView creates
            // its child views only during layout, so without this childCount stays 0.
            if (r != null) { r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY)); r.layout(0, 0, 720, 1200) }
            r != null && r.childCount > 0
        }
        return a.findViewById<RecyclerView>(R.id.bookings_view_recycler).getChildAt(0)
    }

    private fun popup(a: UserSettingsActivity) = a.view<View>(R.id.user_settings_activity_info_popup)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Advances the main looper's clock by ms, running posts that fall due in that span.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun showsTheServersUserWithTheLoaderMeanwhile() {
        signIn()
        // Changed after signIn, so the screen must show the server's value rather than the user
        // cached at login.
        state.user(MEMBER).name = "Mia Server"
        lateinit var a: UserSettingsActivity
        synchronized(state) { // holds the server's answer back
            a = build()
            idle()
            // While the answer is held back, the loader shows and the photo button is hidden.
            assertEquals(View.VISIBLE, a.view<View>(R.id.user_profile_loader).visibility)
            assertEquals(View.GONE, a.view<View>(R.id.photo_button_background).visibility)
        }
        idleUntil("user shown") { a.text(R.id.user_profile_name) == "Mia Server" }
        assertEquals(MEMBER, a.text(R.id.user_profile_email))
        assertEquals(View.GONE, a.view<View>(R.id.user_profile_loader).visibility)
        assertEquals(View.VISIBLE, a.view<View>(R.id.photo_button_background).visibility)
        assertNotNull(a.view<android.widget.ImageView>(R.id.user_profile_photo).drawable)
        // The fetched user replaces the cached one under current_api_user.
        assertTrue(prefs.getString("current_api_user", "")!!.contains("Mia Server"))
    }

    @Test
    fun failedLoadShowsTheNetworkErrorAndNoSessionCloses() {
        // With no session yet, the screen finishes at once.
        assertTrue(build().isFinishing)

        signIn()
        // Signs in, then deletes the account on the server, so the screen later opens with a
        // stored session but its load fails.
        ApiFactory(app).getUserApi().deleteAccount().blockingAwait() // removed on another device
        val a = build()
        idleUntil("error shown") { popup(a).visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.network_error), popup(a).text(R.id.popup_header_1))
        assertEquals(a.getString(R.string.network_error_generic), popup(a).text(R.id.popup_body_1))
        assertEquals(View.GONE, a.view<View>(R.id.user_profile_loader).visibility)
        assertEquals("", a.text(R.id.user_profile_name))
        // On a failed load the name stays empty and the screen stays open behind the popup.
        assertFalse(a.isFinishing)
    }

    @Test
    fun mustShowBookingsOpensTheComingBookings() {
        val c = bookComingClass()
        val a = open(showBookings = true)
        val card = firstBooking(a)
        val teacher = state.business(688).teachers.first { it.id == c.teacherId }.name
        val day = LocalDate.parse(c.date).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        assertEquals(c.name, card.text(R.id.booking_item_name))
        assertEquals(teacher, card.text(R.id.booking_item_teacher))
        val time = card.text(R.id.booking_item_time)
        // The time text must end with "dd.MM.yyyy | start". Because the class is after today, it
        // must not begin with the today label.
        assertTrue(time, time.endsWith("$day | ${c.start}") && !time.startsWith(a.getString(R.string.today)))
        // Exactly one card: the single booking made by bookComingClass.
        assertEquals(1, a.findViewById<RecyclerView>(R.id.bookings_view_recycler).adapter!!.itemCount)
    }

    @Test
    fun unbookFromTheListShowsTheMessageAndReloads() {
        val c = bookComingClass()
        val a = open()
        a.view<View>(R.id.user_profile_bookings_btn).performClick()
        firstBooking(a).performClick()
        idle()
        assertEquals(View.VISIBLE, a.view<View>(R.id.class_preview_container).visibility)
        assertEquals(c.name, a.text(R.id.class_preview_name))

        // On a booked class this button unbooks, as the server checks below show.
        a.view<View>(R.id.class_preview_book_btn).performClick()
        idleUntil("message shown") { popup(a).visibility == View.VISIBLE }
        assertFalse(state.yclass(c.id).bookingIds.contains(501))
        // Ticket 9001 must read 8 classes left after the unbook.
        assertEquals(8, state.student(688, 1001).tickets.first { it.id == 9001 }.classesLeft)
        assertTrue(popup(a).text(R.id.popup_body_1).startsWith("Your booking for ${c.name} on ${c.date}"))
        // The no-tickets label showing means the list was reloaded and is now empty.
        idleUntil("list reloaded") { a.view<View>(R.id.bookings_view_no_tickets_label).visibility == View.VISIBLE }
        // The preview closes after a delay, so the clock is moved 400 ms before checking.
        later(400)
        assertEquals(View.GONE, a.view<View>(R.id.class_preview_container).visibility)
    }

    @Test
    fun logoutClearsTheSessionAndLoginStaysEmpty() {
        // Stores remembered credentials so the test can check the login screen neither fills them
        // in nor signs in again.
        prefs.edit().putString("last_email_used", MEMBER).putString("last_pass_used", MEMBER_PASSWORD).commit()
        val a = open()
        a.view<View>(R.id.user_profile_logout_btn).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertTrue(a.isFinishing)
        // Both keys are overwritten with empty strings rather than removed, since the null default
        // would otherwise show up.
        assertEquals("", prefs.getString("API_USER_TOKEN", null))
        assertEquals("", prefs.getString("current_api_user", null))

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        idle()
        assertEquals("", login.text(R.id.login_view_email_input))
        assertEquals("", login.text(R.id.login_view_password_input))
        // No activity is started, so login does not proceed on its own.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun deleteAccountAsksFirstThenDeletesAndLogsOut() {
        val a = open()
        a.view<View>(R.id.user_profile_delete_btn).performClick()
        // The confirmation popup shows at once, with no server call.
        assertEquals(View.VISIBLE, popup(a).visibility)
        assertEquals(a.getString(R.string.delete_account_conf), popup(a).text(R.id.popup_body_1))
        // After an idle pass the account still exists: nothing is deleted before OK.
        idle()
        assertNotNull(state.user(MEMBER))

        popup(a).findViewById<View>(R.id.button_ok).performClick()
        idleUntil("account deleted") { a.isFinishing }
        assertNull(state.user(MEMBER))
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertEquals("", prefs.getString("API_USER_TOKEN", null))
        val login = runCatching {
            ApiFactory(app).getUserApi().login(LoginData(MEMBER, MEMBER_PASSWORD, "", "LOGIN")).blockingGet()
        }
        // After the deletion, the server answers a login for the old account with 404.
        assertEquals(404, (login.exceptionOrNull() as HttpException).code())
    }

    @Test
    fun languageButtonsHighlightStoreSendAndClose() {
        val buttons = listOf(R.id.popup_lang_esp to "es", R.id.popup_lang_ru to "ru", R.id.popup_lang_eng to "eng")
        for ((id, code) in buttons) {
            // The flag is reset each round so the poll below sees only this round's change.
            prefs.edit().putBoolean("language_changed_event", false).commit()
            val a = open()
            a.view<View>(id).performClick()
            // Only the clicked button gets a background; the code is the failure message so a
            // failing round can be told apart.
            for ((other, _) in buttons) assertEquals(code, other == id, a.view<View>(other).background != null)
            assertEquals(code, LocaleHelper.getLanguage(a))
            idleUntil("locale $code sent") {
                state.user(MEMBER).locale == code && prefs.getBoolean("language_changed_event", false)
            }
            // The screen closes only after a delay, first checked as still open and then after
            // moving the clock 600 ms.
            assertFalse(a.isFinishing)
            later(600)
            assertTrue(code, a.isFinishing)
        }
    }

    @Test
    fun profileButtonAndPhotoOpenTheUsersProfile() {
        val a = open()
        for (id in listOf(R.id.user_profile_profile_btn, R.id.user_profile_photo)) {
            a.view<View>(id).performClick()
            val next = shadowOf(a).nextStartedActivity
            assertEquals(ProfileActivity::class.java.name, next.component?.className)
            // No student_id extra is put, so ProfileActivity opens on the signed-in user.
            assertFalse(next.hasExtra("student_id"))
        }
    }

    @Test
    fun backClosesTheBookingsListBeforeLeaving() {
        val a = open(showBookings = true)
        // The safe call allows for the list view not existing yet on early polls.
        idleUntil("bookings shown") { a.findViewById<View>(R.id.bookings_view_no_tickets_label)?.visibility == View.VISIBLE }
        a.onBackPressed()
        // The first back removes the bookings list view but keeps the screen open; the second back
        // finishes it.
        assertNull(a.findViewById<View>(R.id.bookings_view_recycler))
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
