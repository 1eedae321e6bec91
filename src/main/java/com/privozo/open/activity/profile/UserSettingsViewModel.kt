/*
 * Backs a user profile screen: it loads and updates the user, uploads or deletes the profile photo
 * in Firebase Storage, lists and cancels student bookings, changes the locale and deletes the
 * account. Each Rx request runs on the IO scheduler and delivers on the main thread, and results
 * reach observers only through the public PublishSubjects. getUser, updateUser and photo updates
 * store the response in the lateinit user field and persist it as JSON in RxSharedPreferences.
 * getUser must succeed before updateUser or updateUserLocale, since both read user.id.
 */
package com.privozo.open.activity.profile

import android.graphics.Bitmap
import android.os.Handler
import androidx.lifecycle.ViewModel
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.repository.Student.StudentsApi
import com.privozo.open.repository.network.Login.User
import com.privozo.open.repository.network.Login.UserApi
import com.privozo.open.repository.network.Login.UserResponse
import com.privozo.open.repository.network.business.Booking
import com.privozo.open.repository.network.business.BusinessApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.ByteArrayOutputStream
import javax.inject.Inject

class UserSettingsViewModel @Inject constructor(
  private val studentsApi: StudentsApi,
  private val businessApi: BusinessApi,
  private val userApi: UserApi,
  private val rxp: RxSharedPreferences
) : ViewModel() {
  /**
   * These are PublishSubjects, so an observer that subscribes after an emission never receives it;
   * the failure handlers below send their errors to onError.
   */
  val onError = PublishSubject.create<Throwable>()
  val onSuccess = PublishSubject.create<Boolean>()
  val onLoggedIn = PublishSubject.create<Boolean>()
  val onLoading = PublishSubject.create<Boolean>()
  val onClose = PublishSubject.create<Boolean>()
  val onUserLoaded = PublishSubject.create<User>()
  val onStateChanged = PublishSubject.create<Boolean>()
  val onBookingsLoaded = PublishSubject.create<List<Booking>>()
  val onMessageReceived = PublishSubject.create<String>()
  val onAccountDeleted = PublishSubject.create<Boolean>()
  /**
   * Only getUser, updateUser and updateUserPhoto add their Disposables here; the other Rx methods
   * return theirs to the caller.
   */
  private val subscriptions = CompositeDisposable()
  /**
   * Assigned only by a successful getUser, updateUser or updateUserPhoto; reading it earlier
   * throws UninitializedPropertyAccessException.
   */
  lateinit var user: User
  private val storage = FirebaseStorage.getInstance();

  fun getUser(userId: Int): Boolean {
    // Returns what CompositeDisposable.add returns, which is false once stop() has disposed the
    // container, and the new subscription is then disposed at once.
    return subscriptions.add(
        userApi.getUser(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
            .subscribe({
              // The response may carry the user in either field; current wins when both are set,
              // and user is used only when current is null.
              user = if (it.current != null) it.current else it.user
              saveUserSession(user)
              onUserLoaded.onNext(user)
            }, {
              onError.onNext(it)
            })
    )
  }

  fun updateUser(userId: Int, data: HashMap<String, String>): Boolean {
    // The request targets the currently loaded user, not userId.
    return subscriptions.add(
        userApi.updateUser(user.id.orMinusOne(), data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
            .subscribe({
                         user = if (it.current != null) it.current else it.user
                         saveUserSession(user)
                         onUserLoaded.onNext(user)
                       }, { onError.onNext(it) })
    )
  }

  /**
   * Shared by uploadPhoto and deletePhoto, this sends only the photo field, for the userId passed
   * in rather than user.id.
   */
  private fun updateUserPhoto(photo:String,userId: Int): Boolean {
    return subscriptions.add(
        userApi.updateUser(userId, hashMapOf("photo" to photo))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
            .subscribe({
                         user = if (it.current != null) it.current else it.user
                         onUserLoaded.onNext(user)
                         saveUserSession(user)
                       }, { onError.onNext(it) })
    )
  }


  fun stop() {
    // After this, later add calls dispose their subscriptions immediately, so the ViewModel cannot
    // start tracked requests again.
    subscriptions.dispose()
  }

  fun uploadPhoto(photo:Bitmap,userId:Int){
      onLoading.onNext(true)
      val storageReference = storage.reference
      // The object path depends only on userId, so for userId 7 it is
      // client_photos/7/user_photo_7.jpg and a new upload replaces the previous file.
      val ref = storageReference.child("client_photos/$userId").child("user_photo_$userId.jpg")
      val baos = ByteArrayOutputStream()
      // Quality 50 on the 0–100 JPEG scale trades image detail for a smaller upload.
      photo.compress(Bitmap.CompressFormat.JPEG, 50, baos)
      val data = baos.toByteArray()

      var uploadTask = ref.putBytes(data)

      uploadTask.addOnFailureListener {
        onError.onNext(it)
      }.addOnSuccessListener { _ ->

      }
      // Once the upload finishes, fetch its download URL and store it on the user.
      uploadTask.continueWithTask { task ->
        // A failed upload (already reported by the failure listener) fails this task too, so the
        // complete listener below skips the profile update instead of re-setting an older photo.
        if (!task.isSuccessful) {
          task.exception?.let {
            throw it
          }
        }
        ref.downloadUrl
      }.addOnCompleteListener{ task ->
        if (task.isSuccessful) {
          // The download URL from Storage becomes the photo value sent to the server.
          val url = task.result?.toString() ?: ""
          updateUserPhoto(url,userId)
        }
      }
  }

  fun deletePhoto(userId:Int) {
    onLoading.onNext(true)
    val storageReference = storage.reference
    // This must match the path built in uploadPhoto, or the stored file would not be found.
    val ref = storageReference.child("client_photos/$userId").child("user_photo_$userId.jpg")

    ref.delete().addOnSuccessListener {
      onLoading.onNext(false)
      // The profile is updated only after the storage delete succeeds, so a failed delete leaves
      // the photo field unchanged.
      updateUserPhoto("",userId)
    }.addOnFailureListener {
        onError.onNext(it)
    }
  }

  /**
   * The returned Disposable is not in subscriptions, so stop() does not cancel this request and
   * the caller must dispose it.
   */
  fun getStudentBookings(userId: Int) =
      studentsApi.getStudentBookings(userId)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSubscribe { onLoading.onNext(true) }
          .subscribe({
                       onBookingsLoaded.onNext(it)
                     }, {
                       onError.onNext(it)
                     })

  private fun saveUserSession(
    user: User?) {
    if (user != null) {
      // The user is stored as Gson JSON under the current_api_user key, and a null user writes
      // nothing.
      rxp.getString("current_api_user").set(Gson().toJson(user))
    }
  }

  fun unbookClass(booking: Booking,userId: Int) =
      businessApi.unBookClass(booking.id.orMinusOne(),booking.businessId.orMinusOne(),userId )
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSubscribe { onLoading.onNext(true) }
          .subscribe({
                       // A success response without a message emits nothing at all.
                       it.message?.let {
                         onMessageReceived.onNext(it)
                       }
                     }, {
                       onError.onNext(it)
                     })

  fun updateUserLocale(locale: String) =
      userApi.updateUserLocale(user.id.orMinusOne(), locale)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSubscribe { onLoading.onNext(true) }
          .subscribe({
                       // This local val shadows the user property, so neither the property nor the
                       // saved session changes here.
                       val user = if (it.current != null) it.current else it.user
                       onUserLoaded.onNext(user)
                       rxp.getBoolean("language_changed_event").set(true)

                       // The no-argument Handler binds to the current thread's looper, which is
                       // the main thread because of observeOn, so onClose fires 500 ms later on
                       // it.
                       Handler().postDelayed({
                                             onClose.onNext(true)
                                           }, 500)
                     }, {
                       onError.onNext(it)
                     })

  fun deleteAccount() =
      userApi.deleteAccount()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSubscribe { onLoading.onNext(true) }
          .subscribe({
                       // Loading is switched off before onAccountDeleted fires, so observers see
                       // it off by the time they react to the deletion.
                       onLoading.onNext(false)
                       onAccountDeleted.onNext(true)
                     }, {
                       onError.onNext(it)
                     })

}
