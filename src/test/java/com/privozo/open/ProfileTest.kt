/*
 * Drives ProfileActivity under Robolectric against the stub server in its two modes. Started with
 * student_id and business_id extras, it edits a student record. Started with no extras, it edits
 * the signed-in user. Each test signs in during setUp, then opens the screen and types into the
 * fields or picks a photo through a faked content picker. It then polls the main looper with
 * idleUntil until the server state or the views change. Finally it asserts that only the matching
 * record, student or user, changed. The last test holds the state's monitor so it can check the
 * loader while the save is pending.
 */
package com.privozo.open

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.privozo.open.TestSupport.MEMBER
import com.privozo.open.TestSupport.NEWBIE
import com.privozo.open.TestSupport.idle
import com.privozo.open.TestSupport.idleUntil
import com.privozo.open.TestSupport.signIn
import com.privozo.open.TestSupport.text
import com.privozo.open.TestSupport.view
import com.privozo.open.activity.profile.ProfileActivity
import com.privozo.open.activity.profile.UserSettingsActivity
import com.privozo.open.stubs.StubState
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Fixes the screen at 360x640dp and xhdpi so that layouts are measured the same way on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileTest {
    /**
     * Set again in each setUp from TestSupport.server(), which resets the server to its seed data;
     * tests read and change records through it.
     */
    private lateinit var state: StubState
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The five inputs in the order the tests' expected lists use: name, email, phone, address,
     * birthday.
     */
    private val fields = listOf(R.id.profile_name_input, R.id.profile_email_input, R.id.profile_phone_input,
        R.id.profile_address_input, R.id.profile_birthday_input)

    @Before
    fun setUp() {
        // The reset must come before signIn so the login runs against fresh seed data.
        state = TestSupport.server()
        // FirebaseStorage.getInstance reads storage.root once and caches the instance. The
        // property must therefore be set before the first upload in this JVM, and is left alone if
        // already set.
        if (System.getProperty("storage.root") == null) System.setProperty("storage.root", File("target/cloud-storage").absolutePath)
        signIn()
    }

    /** As the overview's account button starts it: the member's client id and the business. */
    private fun openStudent(): ProfileActivity {
        val intent = Intent(app, ProfileActivity::class.java).putExtra("student_id", 501).putExtra("business_id", 688)
        val a = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        // setup() returns before the network load ends; a non-empty name field shows the record
        // has arrived, so callers can read the fields.
        idleUntil("student loaded") { a.text(R.id.profile_name_input).isNotEmpty() }
        return a
    }

    /** As the settings screen starts it: no extras. */
    private fun openUser(): ProfileActivity =
        Robolectric.buildActivity(ProfileActivity::class.java, Intent(app, ProfileActivity::class.java)).setup().get()

    private fun ProfileActivity.type(id: Int, value: String) = view<EditText>(id).setText(value)

    /**
     * The save is asynchronous, so callers poll for its effect after this click.
     */
    private fun ProfileActivity.save() = view<View>(R.id.profile_save_btn).performClick()

    /** Picks a picture through the system's picker, answered with a registered content uri. */
    private fun pickPhoto(a: ProfileActivity) {
        a.view<View>(R.id.profile_photo).performClick()
        // Pops the intent the photo click started; the asserts below check it is an image content
        // picker.
        val pick = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)
        // An 8x8 PNG encoded in memory gives the picker result real image bytes to decode and
        // upload.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = Uri.parse("content://com.privozo.test.photos/picked/1")
        // From here on, opening this uri through the activity's content resolver returns the PNG
        // bytes.
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
        // Replies to the same pick intent so the result reaches the request the activity made.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** The stored photo address is a file: uri of a file that exists. */
    private fun storedFile(address: String): File {
        val uri = Uri.parse(address)
        // The address is passed as the failure message so a wrong scheme shows the stored string.
        assertEquals(address, "file", uri.scheme)
        return File(uri.path!!).also { assertTrue(address, it.isFile) }
    }

    /**
     * Looks the text up inside the info popup view only.
     */
    private fun popupText(a: ProfileActivity, id: Int) =
        a.view<View>(R.id.profile_info_popup).findViewById<TextView>(id).text.toString()

    @Test
    fun studentProfileLoadsAndSavesTheClient() {
        val a = openStudent()
        assertEquals(listOf("Mia Member", MEMBER, "+49 151 1111111", "Torstrasse 10, 10119 Berlin", "1990-04-12"),
            fields.map { a.text(it) })
        a.type(R.id.profile_name_input, "Mia Client")
        a.type(R.id.profile_phone_input, "+49 151 9999999")
        a.type(R.id.profile_birthday_input, "1990-04-13")
        a.save()
        // The screen finishing marks the end of a successful save.
        idleUntil("saved and closed") { a.isFinishing }
        val s = state.student(688, 1001)
        assertEquals(listOf("Mia Client", MEMBER, "+49 151 9999999", "1990-04-13"), listOf(s.name, s.email, s.phone, s.bd))
        // The user's own name is untouched: editing a student writes only the student record.
        assertEquals("Mia Member", state.user(MEMBER).name)
    }

    @Test
    fun userProfileSavesTheUserAndSettingsShowsIt() {
        val a = openUser()
        // Unlike openStudent, only one idle pass runs before the fields are read.
        idle()
        assertEquals(listOf("Mia Member", MEMBER, "+49 151 1111111", "Torstrasse 10, 10119 Berlin", "1990-04-12"),
            fields.map { a.text(it) })
        a.type(R.id.profile_name_input, "Mia Renamed")
        a.type(R.id.profile_address_input, "Invalidenstrasse 1")
        a.save()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The saved user is kept as a string under current_api_user; finding the new name there
        // shows the save finished and was stored locally.
        idleUntil("user saved") { prefs.getString("current_api_user", "")!!.contains("Mia Renamed") }
        assertEquals("Mia Renamed", state.user(MEMBER).name)
        assertEquals("Invalidenstrasse 1", state.user(MEMBER).address)
        // The student record keeps its name, since user mode writes only the user.
        assertEquals("Mia Member", state.student(688, 1001).name)

        // A fresh settings screen must show the renamed user, read after the save.
        val settings = Robolectric.buildActivity(UserSettingsActivity::class.java,
            Intent(app, UserSettingsActivity::class.java)).setup().get()
        idleUntil("settings show the user") { settings.text(R.id.user_profile_name) == "Mia Renamed" }
    }

    @Test
    fun studentPhotoUploadsAndDeletes() {
        val a = openStudent()
        // With no photo yet, the delete button is hidden.
        assertEquals(View.GONE, a.view<View>(R.id.profile_photo_delete_btn).visibility)
        pickPhoto(a)
        // The upload runs in the background, so the test polls the server record until it holds an
        // address.
        idleUntil("photo stored on the student") { state.student(688, 1001).photo.isNotEmpty() }
        val file = storedFile(state.student(688, 1001).photo)
        // The user's photo stays empty; a student-mode upload is stored only on the student.
        assertEquals("", state.user(MEMBER).photo)
        idleUntil("delete offered") { a.view<View>(R.id.profile_photo_delete_btn).visibility == View.VISIBLE }

        a.view<View>(R.id.profile_photo_delete_btn).performClick()
        idleUntil("photo removed") { state.student(688, 1001).photo.isEmpty() }
        // Deleting clears the record and also removes the file under storage.root.
        assertFalse(file.exists())
    }

    @Test
    fun userPhotoUploadsAndDeletesOnTheUser() {
        val a = openUser()
        idle()
        pickPhoto(a)
        idleUntil("photo stored on the user") { state.user(MEMBER).photo.isNotEmpty() }
        val file = storedFile(state.user(MEMBER).photo)
        // Mirror of the student test: a user-mode upload leaves the student's photo empty.
        assertEquals("", state.student(688, 1001).photo)
        idleUntil("delete offered") { a.view<View>(R.id.profile_photo_delete_btn).visibility == View.VISIBLE }

        a.view<View>(R.id.profile_photo_delete_btn).performClick()
        idleUntil("photo removed") { state.user(MEMBER).photo.isEmpty() }
        assertFalse(file.exists())
    }

    @Test
    fun failedSaveShowsTheErrorAfterTheLoader() {
        val a = openUser()
        idle()
        // Uses the other seeded account's email, which the server refuses; the popup body below
        // expects login_user_exists.
        a.type(R.id.profile_email_input, NEWBIE)
        synchronized(state) { // holds the server's answer back
            a.save()
            idle()
            // While the answer is held back, the loader replaces the save button.
            assertEquals(View.VISIBLE, a.view<View>(R.id.profile_loader).visibility)
            assertEquals(View.GONE, a.view<View>(R.id.profile_save_btn).visibility)
        }
        // Once the monitor is released the answer arrives, so the test polls for the popup.
        idleUntil("error shown") { a.view<View>(R.id.profile_info_popup).visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.network_error), popupText(a, R.id.popup_header_1))
        assertEquals(a.getString(R.string.login_user_exists), popupText(a, R.id.popup_body_1))
        assertEquals(View.GONE, a.view<View>(R.id.profile_loader).visibility)
        assertEquals(View.VISIBLE, a.view<View>(R.id.profile_save_btn).visibility)
        // The refused email was not stored, and the screen stays open so the user can correct it.
        assertEquals(MEMBER, state.user(MEMBER).email)
        assertFalse(a.isFinishing)
    }
}
