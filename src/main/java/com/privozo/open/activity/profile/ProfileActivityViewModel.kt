/*
 * Loads and edits a student record or a user's profile through REST APIs, and stores profile
 * photos in Firebase Storage. For photos, it uploads or deletes the image, then writes the
 * download URL (or an empty string) back to the student or the user. Results reach the screen
 * through publish subjects: data on onStudentLoaded or onUserLoaded, failures on onError, busy
 * state on onLoading, and onClose after a student update. Student requests are tracked in one
 * CompositeDisposable that stop() disposes, while user updates return their Disposable instead. A
 * student must be loaded before any photo call made with a null user, because those paths read the
 * lateinit student.
 */
package com.privozo.open.activity.profile

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.repository.Student.StudentOpen
import com.privozo.open.repository.Student.StudentResponse
import com.privozo.open.repository.Student.StudentsApi
import com.privozo.open.repository.network.Login.ProfileData
import com.privozo.open.repository.network.Login.User
import com.privozo.open.repository.network.Login.UserApi
import com.privozo.open.repository.network.Login.UserResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.ByteArrayOutputStream
import javax.inject.Inject

class ProfileActivityViewModel @Inject constructor(private val studentsApi: StudentsApi,private val userApi: UserApi) : ViewModel() {

    /**
     * After stop() disposes this container, RxJava's add() disposes any new subscription at once
     * and returns false. That false value is what the Boolean-returning methods pass back.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * These are PublishSubjects, so they do not replay: an observer that subscribes after an event
     * misses it.
     */
    val onError = PublishSubject.create<Throwable>()
    val onSuccess = PublishSubject.create<Boolean>()
    val onLoggedIn = PublishSubject.create<Boolean>()
    val onLoading = PublishSubject.create<Boolean>()
    val onClose = PublishSubject.create<Boolean>()
    val onStudentLoaded = PublishSubject.create<StudentResponse>()
    val onUserLoaded = PublishSubject.create<UserResponse>()
    val onStateChanged = PublishSubject.create<Boolean>()

    private val storage: FirebaseStorage
    private val storageRef: StorageReference
    /**
     * Reassigned by createStorageReferences at the start of every upload or delete, so each call
     * works on the path chosen for its own user argument.
     */
    private lateinit var imagesRef: StorageReference
    private lateinit var photoRef: StorageReference

    init {
        storage = FirebaseStorage.getInstance()
        storageRef = storage.reference
    }

    /**
     * Reading this before getStudent or updateStudent succeeds throws
     * UninitializedPropertyAccessException.
     */
    lateinit var student: StudentResponse
    fun getStudent(id: Int, businessId: Int): Boolean {
        return subscriptions.add(
            studentsApi
                .getStudent(id, businessId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onLoading.onNext(true) }
                .subscribe({
                    student = it
                    onStudentLoaded.onNext(it)
                }, {
                    onError.onNext(it)
                })
        )
    }

    fun updateStudent(student: StudentOpen, businessId: Int): Boolean {
        return subscriptions.add(studentsApi
            .updateStudent(student.id.orMinusOne(), businessId, student)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
            .subscribe({
                // The qualified this is needed because the parameter named student shadows the
                // property.
                this@ProfileActivityViewModel.student = it
                onStudentLoaded.onNext(it)
                // onClose fires only after the updated student has been emitted, so observers get
                // the new data before the close signal.
                onClose.onNext(true)
            }, {
                onError.onNext(it)
            }))
    }

    private fun updateStudentPhoto(photo: String, businessId: Int) : Boolean {
        return subscriptions.add(studentsApi
            .updateStudentPhoto(student.id.orMinusOne(), businessId, photo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
            .subscribe({
                this@ProfileActivityViewModel.student = it
                onStudentLoaded.onNext(it)
            }, {
                onError.onNext(it)
            }))
    }

    fun stop() {
        subscriptions.dispose()
    }

    fun uploadPhoto(photo: Bitmap, userId: Int, user: User?) {

        // Loading is signalled before the compression and upload start.
        onLoading.onNext(true)

        createStorageReferences(userId, user)

        val baos = ByteArrayOutputStream()
        // The image is re-encoded as JPEG at quality 50 on a 0 to 100 scale, in memory, on the
        // calling thread.
        photo.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        val data = baos.toByteArray()

        val uploadTask = photoRef.putBytes(data)
        uploadTask.addOnFailureListener {
            onError.onNext(it)
        }.addOnSuccessListener { taskSnapshot ->
        }.continueWithTask { task ->
            // A failed upload (already reported by the failure listener) fails this task too, so
            // the complete listener below skips the profile update instead of re-setting an older
            // photo.
            if (!task.isSuccessful) {
                task.exception?.let {
                    throw it
                }
            }
            photoRef.downloadUrl
        }.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // A null download URI becomes an empty photo string rather than skipping the
                // update.
                val downloadUri = task.result
                // A non-null user selects the user endpoint; otherwise the student record is
                // updated.
                if (user != null) {
                    updateUserPhoto(downloadUri?.toString() ?: "", user.id)
                } else {
                    updateStudentPhoto(downloadUri?.toString() ?: "", userId)
                }
            }
        }

    }

    /**
     * The returned Disposable is not added to subscriptions, so stop() does not cancel this
     * request.
     */
    private fun updateUserPhoto(photo: String, userId: Int?) : Disposable {
        val photoUpdate = hashMapOf("photo" to photo)
        return userApi.updateUser(userId.orMinusOne(), photoUpdate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
                .subscribe({
                    onUserLoaded.onNext(it)
                }, {
                    onError.onNext(it)
                })

    }

    private fun createStorageReferences(userId: Int, user: User?) {
        if (user == null) {
            // Example: userId 7 and student.id 12 give students/7/student_12.jpg, while a user
            // with id 3 gives client_photos/3/user_photo_3.jpg. The student folder uses the userId
            // argument, but the file name uses the loaded student's id.
            imagesRef = storageRef.child("students/$userId")
            photoRef = imagesRef.child("student_${student.id}.jpg")
        } else {
            imagesRef = storageRef.child("client_photos/${user.id}")
            photoRef = imagesRef.child("user_photo_${user.id}.jpg")
        }
    }

    fun deletePhoto(userId: Int, user: User?) {
        onLoading.onNext(true)

        createStorageReferences(userId, user)

        // The stored photo field is cleared only after the storage delete succeeds. onLoading goes
        // false here, and doOnSubscribe in the update sets it true again.
        photoRef.delete().addOnSuccessListener {
            onLoading.onNext(false)
            if (user != null) {
                updateUserPhoto("", user.id)
            } else {
                updateStudentPhoto("", userId)
            }
        }.addOnFailureListener {
            onError.onNext(it)
        }

    }

    /**
     * The caller owns the returned Disposable and must dispose it, since stop() does not track it.
     */
    fun updateUser(userId: Int, userData: ProfileData): Disposable {

        return userApi.updateUser(userId, userData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading.onNext(true) }
            .subscribe({
                onUserLoaded.onNext(it)
            }, {
                onError.onNext(it)
            })

    }

}
