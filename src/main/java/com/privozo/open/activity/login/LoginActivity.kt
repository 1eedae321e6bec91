/*
 * Runs one screen that switches among login, registration, forgotten-password, password-reset and
 * invitation modes, and keeps the current mode in screenState. Each display…Fields method sets the
 * visible fields, the done button's label and the target of the secondary button, so any mode can
 * be entered from any other. A tap on the done button puts it into LOADING, and resolveDoneClick
 * picks a validate-then-request method for the current mode. Each view-model Rx call ends by
 * moving to another mode, opening the main activity, or showing the error in the shared popup. At
 * start, a kept session for a non-business user skips the screen, and picking a language recreates
 * the activity.
 */
package com.privozo.open.activity.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.privozo.open.R
import com.privozo.open.activity.BaseActivity
import com.privozo.open.extensions.bindView
import com.privozo.open.extensions.disposeBeforeLeaving
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.hideKeyboard
import com.privozo.open.extensions.jumpUp
import com.privozo.open.extensions.visible
import com.privozo.open.factory.AppViewModelFactory
import com.privozo.open.repository.network.Login.InviteResponse
import com.privozo.open.repository.network.Login.ResetData
import com.privozo.open.repository.network.Login.User
import com.privozo.open.utils.LocaleHelper
import com.privozo.open.view.LoadingButton
import com.privozo.open.view.LoadingButton.LoadingButtonColor.WHITE
import com.privozo.open.view.LoadingButton.LoadingButtonState.ACTIVE
import com.privozo.open.view.LoadingButton.LoadingButtonState.LOADING
import com.privozo.open.view.PopupViewWithTwoSections
import dagger.android.AndroidInjection
import java.util.Locale
import javax.inject.Inject

class LoginActivity : BaseActivity() {
    @Inject
    lateinit var viewModelFactory: AppViewModelFactory

    /**
     * Created on first access with the injected factory. The first access is the preference read
     * in onCreate, which runs after AndroidInjection.inject, so the factory is set by then.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java)
    }

    // Views
    private val emailInput by bindView<EditText>(R.id.login_view_email_input)
    private val emailInputContainer by bindView<View>(R.id.login_view_email_input_container)
    private val firstNameInput by bindView<EditText>(R.id.login_view_first_name_input)
    private val passwordInput by bindView<EditText>(R.id.login_view_password_input)
    private val inviteInput by bindView<EditText>(R.id.login_view_invite_input)
    private val inviteInputContainer by bindView<View>(R.id.login_view_invite_input_container)
    private val inviteBtn by bindView<TextView>(R.id.login_view_invite_button)
    /**
     * One action button serves every mode; each display method and showProgress reset its label
     * and its LOADING/ACTIVE state.
     */
    internal val doneButton by bindView<LoadingButton>(R.id.login_view_login_button)
    private val startRegistrationButton by bindView<TextView>(R.id.login_view_register_button)
    private val resetPasswordButton by bindView<TextView>(R.id.login_view_forgot_password)
    private val loginViewBackground by bindView<ImageView>(R.id.login_view_background)
    private val termsAndConds by bindView<View>(R.id.login_view_terms_and_conditions)
    private val nameSurnameContainer by bindView<View>(R.id.login_view_name_surname)
    private val tokenInput by bindView<EditText>(R.id.login_view_token_input)
    private val tokenInputContainer by bindView<View>(R.id.login_view_token_input_container)
    private val passwordWrapper by bindView<TextInputLayout>(R.id.password_wrapper)

    // Popup
    private var screenState = ScreenState.LOGIN
    /**
     * Shared popup for errors, invite messages, the business-account notice and the sign-up
     * confirmation.
     */
    internal val infoPopup by bindView<PopupViewWithTwoSections>(R.id.login_activity_info_popup)

    /**
     * resolveDoneClick maps each value to one request. The value's name is also sent as the state
     * argument of login and register.
     */
    private enum class ScreenState {
        LOGIN, REGISTER, FORGOT, PASSWORD_RESET, INVITE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before super.onCreate and before the lazy viewModel is first read.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login2)

        configureTermsButton()

        doneButton.setText(getString(R.string.login_view_login))
        doneButton.setColor(WHITE)

        // This email is stored after a successful login. It fills the field and allows the
        // automatic skip below.
        val lastEmailUsed = viewModel.rxp.getString("last_email_used", "").get().trim()

        // The password is never kept; one stored in plain text by an earlier version is removed.
        viewModel.rxp.getString("last_pass_used").delete()
        emailInput.setText(lastEmailUsed)


        startRegistrationButton.setOnClickListener { displayRegistrationFields() }
        resetPasswordButton.setOnClickListener { displayForgotFields() }
        inviteBtn.setOnClickListener { displayInvitationFields() }
        // The button enters LOADING before dispatch. Every branch that rejects input or is
        // cancelled sets it back to ACTIVE, either directly or through a display method.
        doneButton.setOnClickListener {
            doneButton.setState(LOADING)
            resolveDoneClick()
        }

        setupLanguages()

        // The last member who logged in and kept the session (its token) goes straight on.
        if(lastEmailUsed.length > 0 && getUserSession()?.let { !userIsBusiness(it) } == true){
            goToMainActivity(this)
            finish()
        }

    }

    private fun showNoBusinessAllowedAlert() {
        // Uses the shared popup with no title; the user stays on the login screen.
        showMessage(null, getString(R.string.business_account_login), infoPopup)
    }

    private fun configureTermsButton() {
        // Opens the privacy policy string resource as a URI with ACTION_VIEW, in whatever app
        // handles it.
        termsAndConds.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy))))
        }
    }

    /**
     * Leaves only the invite code field, so the done button leads to inviteCheck. The secondary
     * button is rebound to go back to login.
     */
    private fun displayInvitationFields() {
        showProgress(false)
        doneButton.setState(ACTIVE)
        screenState = ScreenState.INVITE
        nameSurnameContainer.gone()
        termsAndConds.gone()
        resetPasswordButton.gone()
        emailInputContainer.gone()
        passwordWrapper.gone()
        inviteBtn.gone()
        inviteInputContainer.visible()
        doneButton.setText(getString(R.string.send))
        tokenInputContainer.gone()
        startRegistrationButton.text = getString(R.string.login_title)
        startRegistrationButton.setOnClickListener { displayLoginFields() }
    }

    /**
     * Resets everything another mode may have changed, including re-enabling the email and name
     * fields that an accepted invite locks.
     */
    fun displayLoginFields() {
        showProgress(false)
        doneButton.setState(ACTIVE)
        screenState = ScreenState.LOGIN
        nameSurnameContainer.gone()
        emailInputContainer.visible()
        termsAndConds.gone()
        resetPasswordButton.visible()
        passwordWrapper.visible()
        doneButton.setText(getString(R.string.login_title))
        tokenInputContainer.gone()
        startRegistrationButton.text = getString(R.string.register)
        startRegistrationButton.setOnClickListener { displayRegistrationFields() }
        emailInput.setEnabled(true)
        firstNameInput.setEnabled(true)
        inviteBtn.gone()
        inviteInputContainer.gone()
    }

    /**
     * Does not touch the enabled state of the email and name fields. After an invite returns an
     * email, both fields are filled and disabled, this mode opens, and only the password is left
     * to enter.
     */
    private fun displayRegistrationFields() {
        showProgress(false)
        doneButton.setState(ACTIVE)
        screenState = ScreenState.REGISTER
        nameSurnameContainer.visible()
        emailInputContainer.visible()
        termsAndConds.visible()
        resetPasswordButton.gone()
        doneButton.setText(getString(R.string.sign_up))
        emailInput.visible()
        passwordWrapper.visible()
        tokenInputContainer.gone()
        startRegistrationButton.text = getString(R.string.login_title)
        startRegistrationButton.setOnClickListener { displayLoginFields() }
        inviteBtn.visible()
        inviteInputContainer.gone()
    }


    /**
     * Reached after a forgot-password request succeeds. Shows the token field beside the email and
     * new password, and sendReset submits all three.
     */
    private fun displayResetPasswordFields() {
        showProgress(false)
        doneButton.setState(ACTIVE)
        screenState = ScreenState.PASSWORD_RESET
        nameSurnameContainer.gone()
        termsAndConds.gone()
        emailInputContainer.visible()
        passwordWrapper.visible()
        doneButton.setText(getString(R.string.update_password))
        resetPasswordButton.gone()
        tokenInputContainer.visible()
        startRegistrationButton.text = getString(R.string.login_title)
        startRegistrationButton.setOnClickListener { displayLoginFields() }
        emailInput.setEnabled(true)
        firstNameInput.setEnabled(true)
        inviteBtn.gone()
        inviteInputContainer.gone()
    }

    /**
     * Only the email is needed here, so the password field is hidden.
     */
    private fun displayForgotFields() {
        showProgress(false)
        doneButton.setState(ACTIVE)
        screenState = ScreenState.FORGOT
        nameSurnameContainer.gone()
        termsAndConds.gone()
        emailInputContainer.visible()
        passwordWrapper.gone()
        doneButton.setText(getString(R.string.send_link))
        resetPasswordButton.gone()
        tokenInputContainer.gone()
        startRegistrationButton.text = getString(R.string.login_title)
        startRegistrationButton.setOnClickListener { displayLoginFields() }
        emailInput.setEnabled(true)
        firstNameInput.setEnabled(true)
        inviteBtn.gone()
        inviteInputContainer.gone()
    }


    /**
     * REGISTER first asks for confirmation in a popup instead of registering directly.
     */
    private fun resolveDoneClick() {
        hideKeyboard(this)
        when (screenState) {
            ScreenState.LOGIN -> performLogin()
            ScreenState.REGISTER -> signUpAlert()
            ScreenState.PASSWORD_RESET -> sendReset()
            ScreenState.FORGOT -> sendForgotEmail()
            ScreenState.INVITE -> inviteCheck()
        }
    }

    private fun performLogin() {
        loginViewBackground.hideKeyboard()
        if (loginFieldsValid()) {
            doneButton.setState(LOADING)

            // screenState.name is sent as it stands. When this runs after a registration, it is
            // still REGISTER, because performRegistration does not change the mode.
            viewModel.login(emailInput.text.toString().trim(), passwordInput.text.toString(), locale, screenState.name)
                .doOnSubscribe {  showProgress(true) }
                .subscribe(
                    {
                        showProgress(false)
                        // Uses the response's current user if present, otherwise user. A business
                        // account gets a notice and stays on this screen with the button active.
                        if (userIsBusiness(it.current ?: it.user)) {
                            showNoBusinessAllowedAlert()
                        } else {
                            // The trimmed email is stored only after a non-business login, so the
                            // next start fills it in and may skip this screen.
                            viewModel.saveLastLoginData(emailInput.text.toString().trim())
                            goToMainActivity(this)
                            finish()
                        }
                    },
                    {
                        showProgress(false)
                        // A throwable with no message still reaches handleLoginError, which then
                        // shows the shared popup.
                        handleLoginError(it.message ?: "", popup = infoPopup)
                    })
                .disposeBeforeLeaving(compositeDisposable)
        }else{ doneButton.setState(ACTIVE) }
    }

    /**
     * Checks an invitation code. An empty code makes the field jump and re-enters invite mode,
     * which restores the button.
     */
    private fun inviteCheck() {
        loginViewBackground.hideKeyboard()

        if (inviteFieldsValid()) {
            doneButton.setState(LOADING)

            viewModel.inviteCheck(code = inviteInput.text.toString())
                .doOnSubscribe { showProgress(true) }
                .subscribe(
                    { response: InviteResponse ->
                        showProgress(false)
                        handleInviteResponse(response)
                    },
                    {
                        showProgress(false)
                        handleLoginError(it.message ?: "", popup = infoPopup)
                    })
                .disposeBeforeLeaving(compositeDisposable)
        } else {
            displayInvitationFields()
        }
    }

    /**
     * A response with a non-null, non-empty email moves to registration with the email and name
     * filled in and locked. Otherwise an error is shown and the mode stays INVITE.
     */
    private fun handleInviteResponse( response: InviteResponse ) {
        if (response.email != null && response.email!!.length > 0) {
            emailInput.setText(response.email)
            firstNameInput.setText(response.name)
            emailInput.setEnabled(false)
            firstNameInput.setEnabled(false)
            showMessage("", getString(R.string.invite_enter_pass), infoPopup)
            displayRegistrationFields()
        } else {
            showMessage("", getString(R.string.invite_error), infoPopup)
        }
    }

    private fun inviteFieldsValid(): Boolean {
        var valid: Boolean = true
        // Only emptiness is checked; the code is sent without trimming.
        if ( inviteInput.text.length <= 0) {
            inviteInput.jumpUp()
            valid = false
        }
        return valid
    }

    private fun sendReset() {
        loginViewBackground.hideKeyboard()

        val email = emailInput.text.toString()
        val token = tokenInput.text.toString()
        val password = passwordInput.text.toString()

        // Any invalid part, even an empty token or password, is shown as an error on the email
        // field. The email only needs an '@' and a '.' somewhere, so "a@b" is rejected.
        if (email.length <= 0 || !email.contains("@") || !email.contains(".") || token.length <= 0 || password.length <= 0) {
            emailInput.error = getString(R.string.forms_invalid_input)
            doneButton.setState(ACTIVE)
        } else {
            viewModel.resetPassword(ResetData(email, password, token))
                .doOnSubscribe {  showProgress(true) }
                .subscribe(
                    {
                        showProgress(false)
                        // After a successful reset, the user returns to login with the email still
                        // filled in.
                        displayLoginFields()
                    },
                    {
                        showProgress(false)
                        handleLoginError(it.message ?: "", popup = infoPopup)
                    })
                .disposeBeforeLeaving(compositeDisposable)
        }
    }

    private fun sendForgotEmail() {
        loginViewBackground.hideKeyboard()

        val email = emailInput.text.toString()

        // Same email check as the reset. On success the reset mode opens, where the received token
        // can be entered.
        if (email.length <= 0 || !email.contains("@") || !email.contains(".")) {
            emailInput.error = getString(R.string.forms_invalid_input)
            doneButton.setState(ACTIVE)
        } else {
            viewModel.forgotPassword(email)
                .doOnSubscribe {  showProgress(true) }
                .subscribe(
                    {
                        showProgress(false)
                        showResetScreen()
                    },
                    {
                        showProgress(false)
                        handleLoginError(it.message ?: "", popup = infoPopup)
                    })
                .disposeBeforeLeaving(compositeDisposable)
        }
    }

    fun showResetScreen() {
        displayResetPasswordFields()
    }


    /**
     * On success it logs in at once with the same fields through performLogin, which validates
     * again and applies the business check. On failure the button is restored before the error is
     * shown.
     */
    internal fun performRegistration() {
        loginViewBackground.hideKeyboard()
        if (registerFieldsValid()) {
            doneButton.setState(LOADING)

            viewModel.register(
                name = firstNameInput.text.toString(),
                email = emailInput.text.toString(),
                pass = passwordInput.text.toString(),
                locale = locale,
                state = screenState.name
            )
                .doOnSubscribe {  showProgress(true) }
                .subscribe(
                    {
                        doneButton.setState(ACTIVE)
                        showProgress(false)
                        performLogin()
                    },
                    {
                        doneButton.setState(ACTIVE)
                        showProgress(false)
                        handleLoginError(it.message ?: "", popup = infoPopup)
                    })
                .disposeBeforeLeaving(compositeDisposable)
        } else {
            // Re-entering registration mode puts the button back to ACTIVE and keeps the typed
            // text and field errors.
            displayRegistrationFields()
        }
    }

    /**
     * Each failing field gets its own error, so an empty name and an empty password both show
     * errors at once. Only the email is trimmed, so a name made of spaces passes.
     */
    private fun registerFieldsValid(): Boolean {
        var valid: Boolean = true
        if (firstNameInput.text.toString().length == 0) {
            firstNameInput.error = getString(R.string.forms_requred_field)
            valid = false
        }

        if (emailInput.text.toString().trim().length== 0 || !emailInput.text.toString().trim().contains("@") || !emailInput.text.toString().trim().contains(".")) {
            emailInput.error = getString(R.string.forms_requred_field)
            valid = false
        }

        if (passwordInput.text.toString().length == 0) {
            passwordInput.error = getString(R.string.forms_requred_field)
            valid = false
        }

        return valid
    }

    /**
     * Kept as a lambda so resolveDoneClick can call it like a method. Proceed closes the popup and
     * registers. Modify email restores the button and closes the popup, leaving the typed data to
     * edit.
     */
    private val signUpAlert: () -> Unit = {
        infoPopup.setData(
            title = getString(R.string.important),
            showLanguages = false,
            message = getString(R.string.sign_up_alert),
            icon = R.drawable.ic_info,
            mainButtonAction = {
                infoPopup.close()
                performRegistration()
            },
            cancelButtonAction = {
                doneButton.setState(ACTIVE)
                showProgress(false)
                infoPopup.close()
            },
            mainButtonText = getString(R.string.proceed),
            cancelButtonText = getString(R.string.modify_email)

        )
        infoPopup.bringToFront()
    }

    /**
     * Only true gives LOADING; false and null both give ACTIVE.
     */
    internal fun showProgress(show: Boolean? = true) {
        if (show == true) { doneButton.setState(LOADING) }
        else { doneButton.setState(ACTIVE) }
    }

    private fun loginFieldsValid(): Boolean {
        var valid = true
        // Checks the untrimmed email for '@' and '.' and the password for emptiness, so both
        // errors can appear together.
        if (emailInput.text.toString().length == 0 || !emailInput.text.toString().contains("@") || !emailInput.text.toString().contains(".")) {
            emailInput.error = getString(R.string.forms_invalid_input)
            valid = false
        }
        if (passwordInput.text.toString().length == 0) {
            passwordInput.error = getString(R.string.forms_requred_field)
            valid = false
        }
        return valid
    }

    /**
     * Decided from userType alone. Used for both the kept session at start and the login response.
     */
    private fun userIsBusiness(user: User): Boolean {
        return user.userType != ""
    }


    /**
     * Sent with login and registration requests; setupLanguages sets it.
     */
    private var locale = ""
    /**
     * Marks the current language with a stroke background. A tap switches the app language through
     * LocaleHelper and recreates the activity, which runs onCreate and this setup again.
     */
    private fun setupLanguages() {
        val langEngView = findViewById<TextView>(R.id.popup_lang_eng)
        val langEspView = findViewById<TextView>(R.id.popup_lang_esp)

        val defaultLocale = Locale.getDefault().toString()

        langEspView.setOnClickListener {
            locale = ""

            langEspView.background = ContextCompat.getDrawable(this, R.drawable.round_white_stroke_background)
            langEngView.background = null

            LocaleHelper.setLocale(this, locale)
            // Recreating rebuilds the views so that strings load for the newly set locale.
            this.recreate()
        }
        langEngView.setOnClickListener {
            locale = ""

            langEngView.background = ContextCompat.getDrawable(this, R.drawable.round_white_stroke_background)
            langEspView.background = null

            LocaleHelper.setLocale(this, locale)
            this.recreate()
        }

        if(defaultLocale.contains("")){
            locale = ""
            langEspView.background = null
            langEngView.background = null
        }
        else if(defaultLocale.contains("")){
            locale = ""
            langEspView.background = ContextCompat.getDrawable(this, R.drawable.round_white_stroke_background)
            langEngView.background = null
        }
        else {
            locale = ""
            langEngView.background = ContextCompat.getDrawable(this, R.drawable.round_white_stroke_background)
            langEspView.background = null
        }
    }
}
