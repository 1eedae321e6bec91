/*
 * Shows a teacher's name, bio and round photo in an overlay inflated from one layout. show fills
 * the views and loads the photo through Glide. It then makes the whole overlay a click target that
 * calls the caller's closeView, shows it and raises it above its siblings; close hides it again.
 */
package com.privozo.open.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.privozo.open.R
import com.privozo.open.extensions.setGone
import com.privozo.open.extensions.visible
import com.privozo.open.repository.teacher.TeacherOpen
import com.privozo.open.utils.GlideApp

class TeacherPreview @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : FrameLayout(context, attrs, defStyle) {

    private val photoView: ImageView
    private val nameLabel: TextView
    private val bioLabel: TextView

    init {
        FrameLayout.inflate(context, R.layout.teacher_preview, this)
        photoView = this.findViewById(R.id.teacher_preview_photo)
        nameLabel = this.findViewById(R.id.teacher_preview_name)
        bioLabel = this.findViewById(R.id.teacher_preview_bio)
    }

    fun close() {
        this.setGone(true)
    }

    fun show(teacher: TeacherOpen, closeView: () -> Unit) {
        nameLabel.text = teacher.name
        // The bio is hidden only when it is an empty string; a null bio leaves the label visible
        // with no text.
        bioLabel.setGone(teacher.bio?.isEmpty() == true)
        bioLabel.text = teacher.bio

        val teacherPhotoURL = teacher.photo
        // A non-empty URL is loaded with the user icon as the error fallback; otherwise the icon
        // itself is loaded with the same circle crop, so both cases look alike.
        if (!teacherPhotoURL.isNullOrEmpty()) {
            GlideApp.with(context)
                    .load(teacherPhotoURL)
                    .centerCrop()
                    .apply(RequestOptions.circleCropTransform())
                    .error(R.drawable.ic_user)
                    .into(photoView)
        } else {
            GlideApp.with(context)
                    .load(R.drawable.ic_user)
                    .centerCrop()
                    .apply(RequestOptions.circleCropTransform())
                    .into(photoView)
        }

        // Any tap on the overlay calls closeView; this view does not hide itself on tap.
        this.setOnClickListener {
            closeView()
        }
        this.visible()
        // Raised so it draws above its sibling views in the parent.
        this.bringToFront()
    }
}
