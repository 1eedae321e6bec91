/*
 * Runs the signed-in user's account screen: name, email and avatar, a bookings overlay, a language
 * switch, logout and account deletion. onCreate wires the buttons and subscribes to the view
 * model's streams, and onStart asks for the user. Each result comes back through those streams on
 * the main thread, where handlers update views, toggle the loader and open or refresh the bookings
 * overlay. Loaded bookings are cached in a field, and a BookingsView is added over the main layout
 * on demand and removed by closeBookingsView or the back key. Logout and a confirmed deletion both
 * clear the session and open LoginActivity.
 */
package com.privozo.open.activity.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.privozo.open.R
import com.privozo.open.activity.BaseActivity
import com.privozo.open.activity.login.LoginActivity
import com.privozo.open.adapters.BookingCell
import com.privozo.open.extensions.bindView
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.isVisible
import com.privozo.open.extensions.jumpUp
import com.privozo.open.extensions.visible
import com.privozo.open.factory.AppViewModelFactory
import com.privozo.open.repository.network.Login.User
import com.privozo.open.repository.network.business.Booking
import com.privozo.open.utils.GlideApp
import com.privozo.open.utils.LocaleHelper
import com.privozo.open.view.BookingsView
import com.privozo.open.view.PopupViewWithTwoSections
import com.wang.avi.AVLoadingIndicatorView
import dagger.android.AndroidInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Locale
import javax.inject.Inject

/**
 * Implements BookingCell so that this activity can be handed to BookingsView.show, which lets
 * bookingPreview route a selected booking back here.
 */
class UserSettingsActivity : BaseActivity() , BookingCell{
    @Inject
    lateinit var viewModelFactory : AppViewModelFactory


    /**
     * Built lazily because viewModelFactory is only injected in onCreate; touching the view model
     * before AndroidInjection.inject would hit an uninitialized lateinit.
     */
    private val viewModel : UserSettingsViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(UserSettingsViewModel::class.java)
    }

    private var studentId : Int? = -1
    private var businessId : Int? = -1

    /**
     * Null means the bookings have not been fetched yet, and the bookings button uses that to
     * choose between requesting and showing them.
     */
    private var bookings : List<Booking>? = null
    private var bookingsView : BookingsView? = null

    private val name : TextView by bindView(this, R.id.user_profile_name)
    private val email : TextView by bindView(this, R.id.user_profile_email)
    private val profileBtn : View by bindView(this, R.id.user_profile_profile_btn)
    private val bookingsBtn : View by bindView(this, R.id.user_profile_bookings_btn)
    private val logoutBtn : View by bindView(this, R.id.user_profile_logout_btn)
    private val userAvatar : ImageView by bindView(this, R.id.user_profile_photo)
    private val userAvatarContainer: View by bindView(this, R.id.photo_button_background)

    private val loader : AVLoadingIndicatorView by bindView(this, R.id.user_profile_loader)

    private val infoPopup : PopupViewWithTwoSections by bindView(this, R.id.user_settings_activity_info_popup)

    private val mainView : ViewGroup by bindView(this, R.id.user_settings_main_view)
    private val deleteAccountButton : View by bindView(this, id = R.id.user_profile_delete_btn)

    private var photo : String = ""

    /**
     * Assigned only in the onUserLoaded handler, so showUserData and setupPhoto must not run
     * before the first user arrives.
     */
    private lateinit var user : User

    private val deleteAccount : () -> Disposable =  { viewModel.deleteAccount() }

    /**
     * Handed to the overlay's class details view, and it unbooks using the master user id rather
     * than any id stored on this screen.
     */
    private val unbookClass : (Booking) -> Disposable = fun(booking: Booking) = viewModel.unbookClass(booking, getMasterUserId())

    /**
     * Also passed to BookingsView.show as its close callback. Setting the field to null makes the
     * next showBookings build a fresh view and lets onBackPressed fall through to the default
     * behaviour.
     */
    private val closeBookingsView: () -> Unit = fun() {
        mainView.removeView(bookingsView)
        bookingsView = null
    }


    /**
     * Does nothing when the overlay is not open, because bookingsView is null then.
     */
    override fun bookingPreview(booking: Booking) {
        bookingsView?.showClassDetailsView(booking, unbookClass)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so that the factory is ready before anything in
        // setup reaches the view model.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_profile_view)
        // An id of -1 means no logged-in user. finish() does not return early, so the setup calls
        // below still run on the closing activity.
        if(getMasterUserId() == -1){
            finish()
        }

        setupButtons()
        bindViewModel()
        setupLanguages()
        configureDeleteButton()
    }

    override fun onStart() {
        super.onStart()
        // The user is fetched on every onStart, so changes made in ProfileActivity show up on
        // return.
        viewModel.getUser(getMasterUserId())
    }

    private fun configureDeleteButton(){
        deleteAccountButton.setOnClickListener {
            it.jumpUp()
            // Deletion runs only from the popup's OK button; a tap on the delete button alone just
            // opens the confirmation.
            showMessage("", getString(R.string.delete_account_conf), popup = infoPopup,
                    mainButtonText = getString(R.string.ok),
                    mainButtonAction = { deleteAccount() })
        }
    }

    private fun bindViewModel(){
        // Each stream is moved to the main thread because every handler touches views. The
        // subscriptions are collected in the base class's compositeDisposable.
        compositeDisposable.addAll(
                viewModel.onError
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            // The loader is hidden before the error popup so that the spinner does
                            // not stay up after a failure.
                            showProgress(false)
                            showNetworkError(it, infoPopup)
                        }
                        .subscribe(),

                viewModel.onSuccess
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { showProgress(false) }
                        .subscribe(),

                viewModel.onLoggedIn
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {  }
                        .subscribe(),

                viewModel.onLoading
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            showProgress(it)
                        }
                        .subscribe(),

                viewModel.onUserLoaded
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            showProgress(false)
                            user = it
                            showUserData()
                            // With the "must_show_bookings" extra set, the overlay opens after the
                            // user is shown. If bookings are still null, showBookings fetches them
                            // instead, and onBookingsLoaded opens the overlay later.
                            if (intent?.extras?.getBoolean("must_show_bookings") == true) {
                                showBookings()
                            }
                        }
                        .subscribe(),

                viewModel.onMessageReceived
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {

                            // A null or empty message shows no popup, but the preview is still
                            // closed and the bookings are fetched again in either case.
                            it?.let {
                                if (it.isNotEmpty()) {
                                    showMessage(null, it, infoPopup)
                                }
                            }

                            bookingsView?.closeClassPreview()
                            requestBookings()
                        }
                        .subscribe(),

                viewModel.onBookingsLoaded
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            showProgress(false)
                            // Replacing the cache on every load means a later tap on the bookings
                            // button shows this list without a new request.
                            bookings = it
                            showBookings()
                        }
                        .subscribe(),

                viewModel.onClose
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            closeActivity()
                        }
                        .subscribe(),

                viewModel.onAccountDeleted
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            // A false result is ignored. A true one clears the session, opens
                            // login and finishes this screen, just as logout does.
                            if(it){
                                deleteUserSession()
                                startActivity(Intent(this, LoginActivity::class.java))
                                finish()
                            }

                        }
                        .subscribe()
        )
    }

    private fun showUserData(){
        name.text = user.name
        // A null email is shown as blank text.
        email.text = user.email ?: ""
        setupPhoto()
    }



    /**
     * While loading, the spinner takes the place of the avatar area, and the false branch swaps
     * them back.
     */
    private fun showProgress(show : Boolean){
        if(show){
            userAvatarContainer.gone()
            loader.visible()
            loader.smoothToShow()
        }else{
            userAvatarContainer.visible()
            loader.gone()
            loader.smoothToHide()
        }
    }

    private fun setupLanguages(){
        val eng = findViewById<TextView>(R.id.popup_lang_eng)
        val ru = findViewById<TextView>(R.id.popup_lang_ru)
        val esp = findViewById<TextView>(R.id.popup_lang_esp)

        // Locale.toString gives values such as "ru_RU" or "es_ES", so substring checks pick the
        // highlight. "ru" is tested first, and any locale containing neither tag falls back to
        // English.
        val locale = Locale.getDefault().toString()

        esp.setOnClickListener {
            esp.background = ContextCompat.getDrawable(this, R.drawable.round_white_stroke_background)
            ru.background = null
            eng.background = null

            // Each language click highlights its own label and clears the other two, applies the
            // locale locally and sends the same tag to the server. The English button uses the tag
            // "eng".
            LocaleHelper.setLocale(this, "es")
            viewModel.updateUserLocale("es")
        }

        ru.setOnClickListener {
            ru.background = ContextCompat.getDrawable(this, R.drawable.round_white_stroke_background)
            esp.background = null
            eng.background = null

            LocaleHelper.setLocale(this, "ru")
            viewModel.updateUserLocale("ru")
        }

        eng.setOnClickListener {
            eng.background = ContextCompat.getDrawable(this, R.drawable.round_white_stroke_background)
            ru.background = null
            esp.background = null

            LocaleHelper.setLocale(this, "eng")
            viewModel.updateUserLocale("eng")
        }

        if(locale.contains("ru")){
            ru.background = ContextCompat.getDrawable(this, R.drawable.round_white_stroke_background)
            esp.background = null
            eng.background = null
        }else if(locale.contains("es")){
            esp.background = ContextCompat.getDrawable(this, R.drawable.round_white_stroke_background)
            ru.background = null
            eng.background = null
        }else{
            eng.background = ContextCompat.getDrawable(this, R.drawable.round_white_stroke_background)
            esp.background = null
            ru.background = null
        }
    }

    private fun goToProfile(){
        startActivity(Intent(this, ProfileActivity::class.java))
    }

    private fun setupButtons(){
        profileBtn.setOnClickListener {
            it.jumpUp()
            goToProfile()
        }
        bookingsBtn.setOnClickListener {
            it.jumpUp()
            // The first tap only starts a fetch, and the overlay opens when onBookingsLoaded
            // delivers the list.
            if (bookings == null) {
                requestBookings()
            } else {
                showBookings()
            }
        }
        logoutBtn.setOnClickListener {
            it.jumpUp()
            deleteUserSession()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
        userAvatar.setOnClickListener {
            goToProfile()
        }
    }

    /**
     * Callers discard the returned Disposable.
     */
    private fun requestBookings() : Disposable {
        return viewModel.getStudentBookings(getMasterUserId())
    }

    private fun showBookings() {
        if (bookings == null) {
            viewModel.getStudentBookings(getMasterUserId())
        } else {
            // One BookingsView is created and reused until it is closed. Its size is set after
            // addView because addView assigns default layout params, and those params may be null
            // before that.
            if (bookingsView == null) {
                bookingsView = BookingsView(this)
                mainView.addView(bookingsView)
                bookingsView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                bookingsView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

            }
            bookingsView?.show(bookings ?: emptyList(), closeBookingsView, this)
        }
    }

    private fun setupPhoto(){
        // Loads only a non-null, non-empty photo URL. Disk and memory caching are turned off, so a
        // photo replaced at the same URL is fetched fresh each time. ic_user serves as both the
        // placeholder and the error image.
        if(user.photo != null && user.photo?.isNotEmpty() == true){
            GlideApp.with(this)
                    .load(user.photo!!)
                    .centerCrop()
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.ic_user)
                    .error(R.drawable.ic_user)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(userAvatar)
        }else{
            userAvatar.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_user))
        }
    }

    override fun onDestroy() {
        // The view model is stopped before the base class tears down.
        viewModel.stop()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first closes an open bookings overlay, and only a second press leaves the screen.
        if(bookingsView != null && bookingsView?.isVisible() == true){
            closeBookingsView()
        }else {
            super.onBackPressed()
        }
    }

    /**
     * Called when the view model emits onClose.
     */
    private fun closeActivity(){
        finish()
    }
}
