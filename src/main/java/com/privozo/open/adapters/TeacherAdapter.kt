/*
 * Lists teachers as rows, each with a name and a round photo, and reports taps to a
 * TeacherDelegate. setItems replaces the whole list and rebinds every row. Each bind first loads
 * the ic_user image and then, for a non-empty photo URL, starts a second load into the same
 * ImageView. In Glide a later load into a view replaces the earlier request, so the URL image
 * wins, and ic_user is shown if that load fails.
 */
package com.privozo.open.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.privozo.open.R
import com.privozo.open.repository.Student.IdNamePhoto
import com.privozo.open.utils.GlideApp

class TeacherAdapter(private val context: Context,
                     private val delegate: TeacherDelegate
) : RecyclerView.Adapter<TeacherAdapter.ViewHolder>() {

    private var teachers: List<IdNamePhoto> = emptyList()

    fun setItems(list: List<IdNamePhoto>) {
        this.teachers = list
        notifyDataSetChanged()
    }

    class ViewHolder : RecyclerView.ViewHolder {
        /**
         * Holds the row's LinearLayout root despite its name. Only the LinearLayout constructor
         * sets it.
         */
        lateinit var cardView: LinearLayout

        constructor(v: LinearLayout) : super(v) {
            cardView = v
        }

        constructor(itemView: View) : super(itemView)
    }

    override fun getItemCount(): Int = teachers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row layout's root must be a LinearLayout, or the cast throws ClassCastException.
        val cv = LayoutInflater.from(parent.context).inflate(R.layout.student_search_result_item, parent, false) as LinearLayout
        return ViewHolder(cv)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cardView = holder.cardView

        val nameView = cardView.findViewById<TextView>(R.id.student_search_item_name)
        val photoView = cardView.findViewById<ImageView>(R.id.student_search_item_photo)

        val teacher = teachers[position]
        nameView.text = teacher.name
        // Loaded on every bind, so an empty URL still leaves ic_user in place of a recycled row's
        // earlier photo.
        GlideApp.with(context)
                .load(R.drawable.ic_user)
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .into(photoView)

        val photoUri = teacher.photo
        if (photoUri != null) {
            if( photoUri.isNotEmpty()) {
                GlideApp.with(context)
                        .load(photoUri)
                        .centerCrop()
                        .apply(RequestOptions.circleCropTransform())
                        .error(R.drawable.ic_user)
                        .into(photoView)
            }
        }
        else {
            // A null URL loads ic_user a second time, over the load just above.
            GlideApp.with(context)
                    .load(R.drawable.ic_user)
                    .centerCrop()
                    .apply(RequestOptions.circleCropTransform())
                    .into(photoView)
        }

        // The listener captures this row's teacher, so a rebound row reports the new teacher's id.
        cardView.setOnClickListener { delegate.showTeacherDetails(teacher.id) }
    }
}
