/*
 * Base activity that the app's screens build on. In onCreate it injects dependencies, records
 * today's day and month, and installs a crash handler that saves the crash message and reopens the
 * business overview. It stores and reads the logged-in user and sub user as Gson JSON in
 * RxSharedPreferences. Both reads depend on a non-empty token under API_USER_TOKEN, which
 * deleteUserSession blanks. It also turns network and login errors into localized text shown in a
 * PopupViewWithTwoSections or a toast. Subclasses add subscriptions to the shared
 * compositeDisposable, which is disposed in onDestroy and in goToMainActivity.
 */
package com.privozo.open.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.privozo.open.R
import com.privozo.open.activity.business.BusinessOverviewActivity
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.makeToast
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.extensions.translatedError
import com.privozo.open.repository.network.Login.User
import com.privozo.open.repository.network.Login.UserResponse
import com.privozo.open.utils.LocaleHelper
import com.privozo.open.view.PopupViewWithTwoSections
import dagger.android.AndroidInjection
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import javax.inject.Inject
import retrofit2.HttpException
import yogesh.firzen.filelister.FileListerDialog

open class BaseActivity : AppCompatActivity() {
    lateinit var fileListerDialog: FileListerDialog
    @Inject
    lateinit var rxPreferences: RxSharedPreferences

    /**
     * Created on first use. Once disposed, RxJava disposes anything added to it right away, so
     * subscriptions added after goToMainActivity or onDestroy never run.
     */
    val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }
    /**
     * Holds the context as the system passed it, before LocaleHelper wraps it. It is set in
     * attachBaseContext, which runs before onCreate.
     */
    lateinit var originalBaseContext: Context

    /**
     * The day of the month and the one-based month, so 5 March gives Pair(5, 3). It stays null
     * until onCreate has run.
     */
    var dayMonthToday: Pair<Int, Int>? = null

    private var context: Context? = null

    /**
     * Read once, when the activity object is constructed.
     */
    val root = Environment.getExternalStorageDirectory().toString()

    val allSubs= arrayListOf("open_subs_free", "open_subs_month", "open_subs_three_month", "open_subs_year")

    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * Injection has to happen before super.onCreate()
         */
        AndroidInjection.inject(this)
        context = this
        super.onCreate(savedInstanceState)

        val today = Calendar.getInstance()
        // Calendar.MONTH counts from zero, so one is added below: January is 0 and is stored as 1.
        val month = today[Calendar.MONTH]
        dayMonthToday = Pair(today[Calendar.DAY_OF_MONTH],  month + 1)


        /**
         * Stores the crash message and reopens the overview after an uncaught exception
         */
        // The handler outlives this activity, so it holds only the application context.
        val appContext = applicationContext
        // Each activity's onCreate replaces the process-wide default handler. Every installation
        // does the same thing through the application context, so whichever one is current gives
        // the same result.
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            // Done at once on the crashing thread, before System.exit(0) ends the process; commit()
            // writes the message to disk before returning.
            PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putString("CRASH_HAPPENED", e.message ?: "").commit()

            val i = Intent(appContext, BusinessOverviewActivity::class.java)
            // Started from the application context, the overview needs a task of its own.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            appContext.startActivity(i)

            // Ends the process right after asking for the overview, without passing the exception
            // on to any earlier handler.
            System.exit(0)
        }
    }


    fun goToMainActivity(activity: Activity) {
        // After this, compositeDisposable is disposed for good, and this activity's later
        // additions are dropped at once.
        compositeDisposable.dispose()
        startActivity(Intent(activity, BusinessOverviewActivity::class.java))
    }




    /**
     * Looks up the Material snackbar's message and action views by their library ids. The message
     * gets the regular font and the action gets the bold one.
     */
    fun setupSnackFont(snackbar: Snackbar) {
        var snackbarText = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        var typeface = ResourcesCompat.getFont(this, R.font.oswald_regular)
        snackbarText.typeface = typeface
        var snackbarAction = snackbar.view.findViewById<TextView>(R.id.snackbar_action)
        typeface = ResourcesCompat.getFont(this, R.font.oswald_bold)
        snackbarAction.typeface = typeface
    }


    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }


    /**
     * Applies the stored locale to the base context
     */
    override fun attachBaseContext(base: Context) {
        // Kept before wrapping, so code that needs the unlocalized context can still reach it.
        originalBaseContext = base
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    /**
     * Hide the keyboard if is opened
     */
    fun hideKeyboard(activity: Activity) {
        val imm =  activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Acts only while an input method is accepting text in this activity's window.
        if(imm.isAcceptingText) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0)
        }
    }

    /**
     * ########################################
     * #
     * #           SESSION
     * #
     * ########################################
     */


    /**
     * Stores the sub user in preferences
     */
    private fun saveSubUser(user: User?) {
        // Gson writes a null user as the text "null", which getSubUserSession reads back as null.
        rxPreferences.getString("api_sub_user").set(Gson().toJson(user))
    }


    /**
     * Save user Session in RxPreferences.
     * Will be used for verification of login and further api requests
     */
    fun saveUserSession(userData: UserResponse?) {
        if (userData != null) {
            // Stores current when it is present, else user. The sub slot always gets current, so
            // with no current the sub slot holds "null" and the main slot holds user.
            rxPreferences.getString("current_api_user").set(Gson().toJson(userData.current ?: userData.user))
            saveSubUser(userData.current)
            Log.d("RXP", rxPreferences.getString("current_api_user").get())
        }
    }



    // The sub user's id if there is one, else the user's id, else -1
    fun getSubOrMasterUserId(): Int? {
        // With a sub user of id 7 this gives 7. With no sub user and a user of id 3 it gives 3.
        // With neither it gives -1, so null is never returned.
        return getSubUserSession()?.id ?: getUserSession()?.id ?: -1
    }

    /**
     * Return id of the user in api
     */
    fun getMasterUserId() =
        getUserSession()?.id.orMinusOne()


    enum class UserLevel {
        CURRENT, SUB
    }

    /**
     * Return the stored user session
     */
    fun getUserSession(): User? {
        val gson = Gson()
        val user: User?
        val token = rxPreferences.getString(API_USER_TOKEN, "").get()
        // A stored user counts only while the token is non-empty. After deleteUserSession both
        // getters return null even if stale JSON remained.
        if (token.isEmpty()) {
            return null
        }
        try {
            // An empty string makes Gson return null, and malformed JSON is caught below, so this
            // method returns null instead of throwing.
            val json: String = rxPreferences.getString("current_api_user").get() ?: ""
            user = gson.fromJson(json, User::class.java)
        } catch (e: Exception) {
            return null
        }
        return user
    }


    /**
     * Return the stored sub user session
     */
    fun getSubUserSession(): User? {
        val gson = Gson()
        val user: User?
        val token = rxPreferences.getString(API_USER_TOKEN, "").get()
        // Same token gate as getUserSession. The sub user is read only while a session token
        // exists.
        if (token.isEmpty()) {
            return null
        }
        try {
            val json = rxPreferences.getString("api_sub_user").get()
            user = gson.fromJson(json, User::class.java)
        } catch (e: Exception) {
            return null
        }
        return user
    }


    /**
     * Delete user session
     */
    fun deleteUserSession() {
        // Blanks both user slots, the saved email and password, and the token. Clearing the token
        // alone already makes both session getters return null.
        rxPreferences.getString("current_api_user").set("")
        rxPreferences.getString("last_email_used").set("")
        rxPreferences.getString("last_pass_used").set("")
        rxPreferences.getString("api_sub_user").set("")
        rxPreferences.getString(API_USER_TOKEN).set("")
    }


    /**
     * ########################################
     * #
     * #           ERROR TRANSLATORS
     * #
     * ########################################
     */

    fun handleLoginError(message: String, popup: PopupViewWithTwoSections) {
        // Matches the whole exception message text. For example, "HTTP 401 Unauthorized" becomes
        // the wrong-credentials string, and anything unmatched becomes the generic string, shown
        // as a long toast at the top.
        when (message){
            "HTTP 422 Unprocessable Entity" -> getString(R.string.login_user_exists)
            "HTTP 404 Not Found" -> getString(R.string.login_user_doesnt_exist)
            "HTTP 401 Unauthorized" -> getString(R.string.login_wrong_creds)
            else -> getString(R.string.something_wrong)
        }.makeToast(this, Toast.LENGTH_LONG, Gravity.TOP)
    }

    /**
     * GENERIC BUTTON ACTION SHOW THE MESSAGE OF THE ERROR
     */
    fun showNetworkError(
        t: Throwable?,
        popup: PopupViewWithTwoSections
    ) {
        // Checked in order. A message equal to one of the five keys goes through translatedError.
        // Otherwise an HttpException is mapped by status code, and any other throwable, null
        // included, shows please_login for the message "login" and the generic text for anything
        // else.
        val errorMessage =
            if (t?.message == "HTTP 422 Unprocessable Entity") {
                t.message.translatedError(this)
            } else if (t?.message == "no_user_with_this_email") {
                t.message.translatedError(this)
            } else if (t?.message == "user_already_member") {
                t.message.translatedError(this)
            } else if (t?.message == "student_already_exist") {
                t.message.translatedError(this)
            } else if (t?.message == "payment_error") {
                t.message.translatedError(this)
            } else {
                when (t) {
                    is HttpException -> {
                        when (t.code()) {
                            422 -> getString(R.string.please_login)
                            312 -> getString(R.string.network_error_name_exists)
                            else -> getString(R.string.network_error_generic)
                        }
                    }
                    else -> when (t?.message) {
                        "login" -> getString(R.string.please_login)
                        else ->
                            getString(R.string.network_error_generic)
                    }
                }
            }

        // The popup's only button hides it. bringToFront draws it above its sibling views.
        popup.setData(
            title = getString(R.string.network_error),
            message = errorMessage,
            icon = R.drawable.ic_error_black_24dp,
            mainButtonAction = { popup.gone() },
            mainButtonText = getString(R.string.got_it)
        )

        popup.bringToFront()
    }

    fun generateQRdata(studentId: Int) = "$studentId"

    fun showMessage(title: String? = null, message: String, popup: PopupViewWithTwoSections, mainButtonText: String? = null, mainButtonAction: (() -> Unit)? = null, icon: Int? = null){
        // The wrapper always hides the popup first and then runs the caller's action, if there is
        // one. The defaults are an empty title, the error icon and the OK text.
        popup.setData(title = title ?: "", message = message, icon = icon ?: R.drawable.ic_error_black_24dp, mainButtonAction = { popup.gone(); mainButtonAction?.let { it() } }, mainButtonText = mainButtonText ?: getString(R.string.ok))
        popup.bringToFront()
    }

    /**
     * showIcon is compared with true, so passing null shows no icon, the same as false.
     */
    fun showMessage(header: String?, message: String, popup: PopupViewWithTwoSections, showIcon: Boolean? = true){
        popup.setData(
            title = header ?: "",
            message = message,
            icon = if(showIcon == true) R.drawable.open_logo else null,
            mainButtonAction = { popup.gone() },
            mainButtonText = getString(R.string.got_it)
        )
        popup.bringToFront()
    }


    /**
     * Asks for write access with request code 129. The result arrives in this activity's
     * onRequestPermissionsResult under that code.
     */
    val requestWritePermission = View.OnClickListener {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
        )

    }

    companion object{
        const val SELECTED_TICKET = "selected_ticket"

        /**
         * Separate codes let a permission result tell which action asked for it.
         */
        const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 129
        const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVE = 131
        const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SHARE = 132

        const val USER_ID = "user_id"
        const val STUDENT_ID = "student_id"
        const val BUSINESS_ID = "business_id"
        const val API_USER_TOKEN = "API_USER_TOKEN"



        /**
         * Moves cal back one week only when its week starts on Sunday and the device's current
         * date is a Sunday. It tests today's date, not cal's own date, and otherwise leaves cal
         * unchanged.
         */
        fun adjustDayIfSundayIsFirstInWeek(cal: Calendar) {
            val today = Calendar.getInstance()
            if (cal.firstDayOfWeek == Calendar.SUNDAY && today[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) {
                cal.add(Calendar.WEEK_OF_YEAR, -1)
            }
        }
    }
}
