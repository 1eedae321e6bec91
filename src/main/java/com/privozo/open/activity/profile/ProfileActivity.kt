/*
 * Lets a person view and edit profile fields and a photo. A student id in the intent selects a
 * student record at a business; without one, the signed-in user's own data comes from the stored
 * session. onCreate wires the buttons and subscribes to the view model streams before any load
 * starts. Each stream result reaches showFields, the loader toggle or finish on the main thread.
 */
package com.privozo.open.activity.profile

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.RequestOptions
import com.privozo.open.R
import com.privozo.open.activity.BaseActivity
import com.privozo.open.extensions.bindView
import com.privozo.open.extensions.disposeBeforeLeaving
import com.privozo.open.extensions.setGone
import com.privozo.open.factory.AppViewModelFactory
import com.privozo.open.repository.Student.StudentOpen
import com.privozo.open.repository.network.Login.ProfileData
import com.privozo.open.utils.GlideApp
import com.privozo.open.view.ButtonWithFrame
import com.privozo.open.view.PopupViewWithTwoSections
import com.wang.avi.AVLoadingIndicatorView
import dagger.android.AndroidInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * Shows and edits a profile: the member's client profile at a business when started with a
 * student id and business id, else the signed-in user's own profile.
 */
class ProfileActivity : BaseActivity() {
    /**
     * Set by AndroidInjection.inject in onCreate; reading viewModel before that would hit an
     * uninitialized lateinit.
     */
    @Inject
    lateinit var viewModelFactory: AppViewModelFactory

    /**
     * Lazy so the factory is read only after injection; the provider returns the same view model
     * across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(ProfileActivityViewModel::class.java)
    }

    private val nameInput by bindView<EditText>(R.id.profile_name_input)
    private val emailInput by bindView<EditText>(R.id.profile_email_input)
    private val phoneInput by bindView<EditText>(R.id.profile_phone_input)
    private val addressInput by bindView<EditText>(R.id.profile_address_input)
    private val birthdayInput by bindView<EditText>(R.id.profile_birthday_input)
    private val photoView by bindView<ImageView>(R.id.profile_photo)
    private val deletePhotoButton by bindView<View>(R.id.profile_photo_delete_btn)
    private val saveButton by bindView<ButtonWithFrame>(R.id.profile_save_btn)
    private val loader by bindView<AVLoadingIndicatorView>(R.id.profile_loader)
    private val infoPopup by bindView<PopupViewWithTwoSections>(R.id.profile_info_popup)

    /**
     * -1 means the extra was not passed; a real student id switches the screen to student mode.
     */
    private var studentId = -1
    private var businessId = -1

    private fun isStudentProfile() = studentId != -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first so the lazy viewModel finds its factory whenever it is first
        // touched.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        studentId = intent.getIntExtra(STUDENT_ID, -1)
        businessId = intent.getIntExtra(BUSINESS_ID, -1)

        saveButton.setText(getString(R.string.save))
        saveButton.setIcon(null)
        saveButton.setOnClickListener { save() }
        photoView.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO)
        }
        deletePhotoButton.setOnClickListener {
            // Student mode deletes by business id with no session; own mode uses the master user
            // id and the stored session.
            if (isStudentProfile()) viewModel.deletePhoto(businessId, null)
            else viewModel.deletePhoto(getMasterUserId(), getUserSession())
        }

        // Subscriptions are made before getStudent below, so its results already have subscribers
        // when they arrive.
        bindViewModel()
        if (isStudentProfile()) {
            viewModel.getStudent(studentId, businessId)
        } else {
            // Own mode fills the fields from the stored session without a request; with no session
            // the fields stay empty.
            getUserSession()?.let { showFields(it.name, it.email, it.phone, it.address, it.birthday, it.photo) }
        }
    }

    private fun bindViewModel() {
        // Every subscription goes into compositeDisposable and is moved to the main thread, since
        // each handler touches views.
        compositeDisposable.addAll(
            viewModel.onError.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // An error also ends the loading state, so the save button comes back.
                    showProgress(false)
                    showNetworkError(it, infoPopup)
                },
            viewModel.onLoading.observeOn(AndroidSchedulers.mainThread())
                .subscribe { showProgress(it) },
            viewModel.onStudentLoaded.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    showProgress(false)
                    showFields(it.name, it.email, it.phone, it.address, it.birthday, it.photo)
                },
            viewModel.onUserLoaded.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    showProgress(false)
                    // The fresh response replaces the stored session, so later getUserSession
                    // calls see the saved data.
                    saveUserSession(it)
                    // When current is present it is shown instead of user.
                    val user = it.current ?: it.user
                    showFields(user.name, user.email, user.phone, user.address, user.birthday, user.photo)
                },
            viewModel.onClose.observeOn(AndroidSchedulers.mainThread())
                .subscribe { finish() }
        )
    }

    private fun showFields(name: String?, email: String?, phone: String?, address: String?, birthday: String?, photo: String?) {
        nameInput.setText(name)
        emailInput.setText(email)
        phoneInput.setText(phone)
        addressInput.setText(address)
        birthdayInput.setText(birthday)
        // A null or empty photo hides the delete button and shows the ic_user placeholder.
        deletePhotoButton.setGone(photo.isNullOrEmpty())
        if (photo.isNullOrEmpty()) {
            photoView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_user))
        } else {
            // Glide loads the photo with a circular crop and falls back to the same placeholder if
            // loading fails.
            GlideApp.with(this)
                .load(photo)
                .apply(RequestOptions.circleCropTransform())
                .error(R.drawable.ic_user)
                .into(photoView)
        }
    }

    private fun save() {
        // Values are trimmed but not checked here, so empty fields are sent as empty strings.
        val name = nameInput.text.toString().trim()
        val email = emailInput.text.toString().trim()
        val phone = phoneInput.text.toString().trim()
        val address = addressInput.text.toString().trim()
        val birthday = birthdayInput.text.toString().trim()
        if (isStudentProfile()) {
            // The photo is copied from the last loaded viewModel.student, so a save leaves it
            // unchanged; this screen changes photos through uploadPhoto and deletePhoto.
            viewModel.updateStudent(StudentOpen(studentId, name, email, phone, address, birthday, viewModel.student.photo), businessId)
        } else {
            // The returned subscription is held in compositeDisposable so it ends with the screen.
            viewModel.updateUser(getMasterUserId(), ProfileData(name, email, phone, address, birthday))
                .disposeBeforeLeaving(compositeDisposable)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled picks are ignored.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK) return
        // Decodes the whole picked image into a bitmap, closing the stream through use; a missing
        // uri or stream, or an undecodable image, returns before any upload.
        val photo = data?.data?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } } ?: return
        if (isStudentProfile()) viewModel.uploadPhoto(photo, businessId, null)
        else viewModel.uploadPhoto(photo, getMasterUserId(), getUserSession())
    }

    private fun showProgress(show: Boolean) {
        // The loader and save button swap, so save cannot be tapped during a request.
        loader.setGone(!show)
        saveButton.setGone(show)
    }

    override fun onDestroy() {
        viewModel.stop()
        super.onDestroy()
    }

    companion object {
        /**
         * Request code for the image picker, checked in onActivityResult.
         */
        private const val PICK_PHOTO = 7
    }
}
