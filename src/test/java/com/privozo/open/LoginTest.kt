/*
 * Drives LoginActivity under Robolectric through login, registration, password reset, invite
 * codes, the terms link and the language buttons, after TestSupport.server() runs in setUp. Each
 * test opens the screen with launch(), fills fields and clicks through the small helpers. It then
 * uses idleUntil to run the main looper until a popup, toast, started activity or visible view
 * shows the outcome. Results are checked in three places: the views, the default SharedPreferences
 * the activity writes, and the StubServer state that the requests change. The default Locale is
 * captured when the test object is built and restored after each test.
 */
package com.privozo.open

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.gson.Gson
import com.privozo.open.TestSupport.idleUntil
import com.privozo.open.TestSupport.text
import com.privozo.open.TestSupport.view
import com.privozo.open.activity.business.BusinessOverviewActivity
import com.privozo.open.activity.login.LoginActivity
import com.privozo.open.repository.network.Login.User
import com.privozo.open.stubs.StubServer
import com.privozo.open.utils.LocaleHelper
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LoginTest {
    /**
     * Getters rather than stored values, so each use reads the current application and its default
     * preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Captured once per test instance so restoreLocale can undo any change the language buttons
     * make to the process-wide default.
     */
    private val locale = Locale.getDefault()
    private lateinit var controller: ActivityController<LoginActivity>
    /**
     * Reads through the controller on every use, so after launch() replaces the controller, every
     * helper acts on the newest activity.
     */
    private val a get() = controller.get()

    @Before fun setUp() { TestSupport.server() }
    /**
     * Runs even when a test fails, so a changed default locale cannot leak into later tests.
     */
    @After fun restoreLocale() = Locale.setDefault(locale)

    /** Starts the login screen as the launcher does. */
    private fun launch(): LoginActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.privozo.open", LoginActivity::class.java.name)
        // setup() runs create, start and resume, and the idle afterwards lets the start-up
        // requests and posted work finish before the test types anything.
        controller = Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
        TestSupport.idle()
        return a
    }

    /**
     * setText goes straight into the field, so no key events or IME are involved.
     */
    private fun type(id: Int, value: String) = a.view<EditText>(id).setText(value)
    /**
     * Asserts that performClick returned true, meaning a click listener was attached; a test fails
     * here if the id has no listener.
     */
    private fun click(id: Int) = assertTrue(a.view<View>(id).performClick())
    /**
     * The main action button is reused for login, sign-up, the forgot request, the reset and the
     * invite code, depending on which mode the screen is in.
     */
    private fun done() = click(R.id.login_view_login_button)
    private fun shown(id: Int) = a.view<View>(id).visibility == View.VISIBLE
    private fun s(id: Int) = app.getString(id)
    /**
     * A missing key reads as the empty-string default, so the non-null assertion only guards the
     * platform's nullable return type.
     */
    private fun pref(key: String) = prefs.getString(key, "")!!
    /**
     * Null when the email field has no error set; otherwise the error text, compared against the
     * form string resources.
     */
    private fun emailError() = a.view<EditText>(R.id.login_view_email_input).error?.toString()
    /**
     * Peeks without consuming, so awaitOverview can read the same started intent twice.
     */
    private fun started() = shadowOf(app).peekNextStartedActivity()
    /**
     * Returns the first body line only while the info popup is visible; a hidden popup with stale
     * text reads as null.
     */
    private fun popup() = if (shown(R.id.login_activity_info_popup)) a.text(R.id.popup_body_1) else null
    private fun awaitPopup(text: String) = idleUntil("popup '$text'") { popup() == text }
    /**
     * Compares only the latest toast, so an earlier toast with the same text does not satisfy the
     * wait again.
     */
    private fun awaitToast(text: String) = idleUntil("toast '$text'") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Fills both fields before submitting, so a previous value in either field is always
     * overwritten.
     */
    private fun login(email: String, password: String) {
        type(R.id.login_view_email_input, email)
        type(R.id.login_view_password_input, password)
        done()
    }

    /**
     * Passes only if the next started activity is BusinessOverviewActivity and the login screen
     * has begun finishing.
     */
    private fun awaitOverview() {
        idleUntil("overview") { started() != null }
        assertEquals(BusinessOverviewActivity::class.java.name, started().component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun loginStoresSessionAndOpensOverview() {
        launch()
        login(TestSupport.MEMBER, TestSupport.MEMBER_PASSWORD)
        awaitOverview()
        assertEquals(1001, Gson().fromJson(pref("current_api_user"), User::class.java).id)
        assertTrue(pref("API_USER_TOKEN").isNotEmpty())
        assertEquals(TestSupport.MEMBER, pref("last_email_used"))
        assertFalse(prefs.contains("last_pass_used"))
    }

    @Test
    fun loginRefusesInvalidFieldsWrongCredentialsAndBusinessAccounts() {
        launch()
        // Covers an empty email, one with no @ and one with no dot after the @; each must set the
        // invalid-input error on the email field.
        for ((email, password, error) in listOf(
            Triple("", "x", R.string.forms_invalid_input),
            Triple("member.studio.test", "x", R.string.forms_invalid_input),
            Triple("member@studiotest", "x", R.string.forms_invalid_input))) {
            login(email, password)
            assertEquals(s(error), emailError())
        }
        login(TestSupport.MEMBER, "")
        assertEquals(s(R.string.forms_requred_field), a.view<EditText>(R.id.login_view_password_input).error?.toString())
        login(TestSupport.MEMBER, "wrong")
        awaitToast(s(R.string.login_wrong_creds))
        login("nobody@studio.test", "x")
        awaitToast(s(R.string.login_user_doesnt_exist))
        // the invalid attempts sent nothing: only the two requests above answered
        assertEquals(2, ShadowToast.shownToastCount())
        // No token is stored after the wrong-password and unknown-user answers.
        assertEquals("", pref("API_USER_TOKEN"))

        // A business account is answered with a popup, and the screen neither navigates, finishes
        // nor stores the email.
        login("studio@studio.test", "studio123")
        awaitPopup(s(R.string.business_account_login))
        assertNull(started())
        assertFalse(a.isFinishing)
        assertEquals("", pref("last_email_used"))
    }

    @Test
    fun storedSessionLogsInOnStartAndDropsAPlainPassword() {
        TestSupport.signIn()
        val rxp = RxSharedPreferences.create(prefs)
        rxp.getString("last_email_used").set(TestSupport.MEMBER)
        rxp.getString("last_pass_used").set(TestSupport.MEMBER_PASSWORD) // left by an earlier version
        launch()
        awaitOverview()
        assertEquals(1001, Gson().fromJson(pref("current_api_user"), User::class.java).id)
        assertFalse(prefs.contains("last_pass_used"))
    }

    @Test
    fun registerConfirmsThenSignsUpAndLogsIn() {
        launch()
        click(R.id.login_view_register_button)
        assertTrue(shown(R.id.login_view_name_surname))
        type(R.id.login_view_first_name_input, "Nina New")
        login("nina@studio.test", "nina123")
        awaitPopup(s(R.string.sign_up_alert))
        click(R.id.button_dont_show_again) // modify_email
        assertFalse(shown(R.id.login_activity_info_popup))
        assertEquals("nina@studio.test", a.text(R.id.login_view_email_input))
        assertEquals("Nina New", a.text(R.id.login_view_first_name_input))
        assertNull(StubServer.state().user("nina@studio.test"))

        done()
        awaitPopup(s(R.string.sign_up_alert))
        click(R.id.button_ok) // proceed
        awaitOverview()
        val user = StubServer.state().user("nina@studio.test")
        assertEquals("Nina New", user.name)
        assertEquals("nina123", user.password)
        assertEquals(user.id, Gson().fromJson(pref("current_api_user"), User::class.java).id)
    }

    @Test
    fun registerRefusesMissingNameAndTakenEmail() {
        launch()
        click(R.id.login_view_register_button)
        login("nina@studio.test", "nina123")
        awaitPopup(s(R.string.sign_up_alert))
        click(R.id.button_ok)
        assertEquals(s(R.string.forms_requred_field), a.view<EditText>(R.id.login_view_first_name_input).error?.toString())
        assertTrue(shown(R.id.login_view_name_surname))

        type(R.id.login_view_first_name_input, "Mia Member")
        login(TestSupport.MEMBER, "other123")
        awaitPopup(s(R.string.sign_up_alert))
        click(R.id.button_ok)
        awaitToast(s(R.string.login_user_exists))
        assertEquals(1, ShadowToast.shownToastCount()) // the missing name sent nothing
        assertNull(StubServer.state().user("nina@studio.test"))
        assertEquals(TestSupport.MEMBER_PASSWORD, StubServer.state().user(TestSupport.MEMBER).password)
        assertNull(started())
    }

    /** Asks for a reset mail through the forgot screen and waits for the reset fields. */
    private fun requestReset() {
        // Forgot mode hides the password field and keeps only the email field.
        click(R.id.login_view_forgot_password)
        assertFalse(shown(R.id.password_wrapper))
        assertTrue(shown(R.id.login_view_email_input_container))
        type(R.id.login_view_email_input, TestSupport.MEMBER)
        done()
        // The token field appears only after the reset request has been answered.
        idleUntil("reset fields") { shown(R.id.login_view_token_input_container) }
    }

    @Test
    fun forgotPasswordMailsATokenAndShowsTheResetFields() {
        launch()
        requestReset()
        assertNotNull(StubServer.state().lastResetToken())
        assertTrue(shown(R.id.password_wrapper))
        assertEquals(s(R.string.update_password), a.text(R.id.button_with_icon_and_test_text))
    }

    @Test
    fun resetPasswordSetsTheNewPassword() {
        launch()
        requestReset()
        // The token is read back from the stub state, as a user would copy it from the mail.
        type(R.id.login_view_token_input, StubServer.state().lastResetToken())
        type(R.id.login_view_password_input, "fresh123")
        done()
        // After a successful reset, the token field hides and the screen returns to plain login
        // mode with its login label and forgot link.
        idleUntil("login fields") { !shown(R.id.login_view_token_input_container) }
        assertEquals("fresh123", StubServer.state().user(TestSupport.MEMBER).password)
        assertTrue(shown(R.id.login_view_forgot_password))
        assertEquals(s(R.string.login_title), a.text(R.id.button_with_icon_and_test_text))
    }

    @Test
    fun forgotAndResetRefuseMissingFields() {
        launch()
        click(R.id.login_view_forgot_password)
        type(R.id.login_view_email_input, "member@studiotest")
        done()
        assertEquals(s(R.string.forms_invalid_input), emailError())
        assertTrue("the button is active again", shown(R.id.button_with_icon_and_test_text))
        assertNull(StubServer.state().lastResetToken())

        type(R.id.login_view_email_input, TestSupport.MEMBER)
        done()
        idleUntil("reset fields") { shown(R.id.login_view_token_input_container) }
        // Clearing the earlier error makes the assertion below prove that the missing token sets a
        // new one.
        a.view<EditText>(R.id.login_view_email_input).error = null
        type(R.id.login_view_password_input, "fresh123") // no token
        done()
        assertEquals(s(R.string.forms_invalid_input), emailError())
        assertTrue("the button is active again", shown(R.id.button_with_icon_and_test_text))
        assertTrue(shown(R.id.login_view_token_input_container))
        assertEquals(TestSupport.MEMBER_PASSWORD, StubServer.state().user(TestSupport.MEMBER).password)
    }

    @Test
    fun inviteCodeFillsAndLocksTheRegistration() {
        launch()
        click(R.id.login_view_register_button)
        click(R.id.login_view_invite_button)
        assertTrue(shown(R.id.login_view_invite_input_container))
        assertFalse(shown(R.id.login_view_email_input_container))
        type(R.id.login_view_invite_input, "LOTUS-WELCOME")
        done()
        awaitPopup(s(R.string.invite_enter_pass))
        val email = a.view<EditText>(R.id.login_view_email_input)
        val name = a.view<EditText>(R.id.login_view_first_name_input)
        assertEquals("invited@studio.test", email.text.toString())
        assertEquals("Ines Invited", name.text.toString())
        assertFalse(email.isEnabled || name.isEnabled)
        assertTrue(shown(R.id.login_view_name_surname) && shown(R.id.login_view_email_input_container))
        assertEquals(s(R.string.sign_up), a.text(R.id.button_with_icon_and_test_text))
    }

    @Test
    fun inviteRefusesEmptyAndUnknownCodes() {
        launch()
        click(R.id.login_view_register_button)
        click(R.id.login_view_invite_button)
        var jumps = 0 // the field's animator keeps this listener for jumpUp's animations
        a.view<EditText>(R.id.login_view_invite_input).animate().setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) { jumps++ }
        })
        done()
        TestSupport.idle()
        assertTrue("the code field jumps", jumps > 0)
        assertNull(popup())
        assertTrue(shown(R.id.login_view_invite_input_container))

        type(R.id.login_view_invite_input, "NOT-A-CODE")
        done()
        awaitPopup(s(R.string.invite_error))
        assertTrue(a.view<EditText>(R.id.login_view_email_input).isEnabled)
        assertFalse(shown(R.id.login_view_name_surname))
    }

    @Test
    fun termsLinkOpensThePrivacyPolicy() {
        launch()
        click(R.id.login_view_register_button)
        click(R.id.login_view_terms_and_conditions)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(s(R.string.privacy_policy), intent.dataString)
    }

    @Test
    fun languageButtonsStoreTheLocaleAndRecreateTheScreen() {
        for (button in listOf(R.id.popup_lang_eng, R.id.popup_lang_esp)) {
            prefs.edit().clear().commit()
            Locale.setDefault(locale)
            val before = launch()
            assertNotEquals("", LocaleHelper.getLanguage(app))
            click(button)
            TestSupport.idle()
            assertEquals("", LocaleHelper.getLanguage(app))
            assertTrue(before.isDestroyed)
            assertNotSame(before, a)
            assertTrue(shown(R.id.login_view_email_input_container))
        }
    }
}
