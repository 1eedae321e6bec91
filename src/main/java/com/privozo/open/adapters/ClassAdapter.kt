/*
 * Binds a list of classes to CardView rows in a RecyclerView, filling each row with the class
 * name, a date-and-start text, the teacher's name and round photo, a booking marker and a
 * free-spots note. setItems supplies the classes, the teachers used to look up each class's
 * teacher by id, and the student id checked against each class's bookings, then rebinds every row.
 * Each bind reads only these fields, so rows reflect the most recent setItems call. Tapping a row
 * calls jumpUp on the card and passes the class id to the ClassCell delegate.
 */
package com.privozo.open.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.privozo.open.R
import com.privozo.open.extensions.getClassDateStringPair
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.jumpUp
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.extensions.setGone
import com.privozo.open.extensions.toDatabaseDate
import com.privozo.open.extensions.visible
import com.privozo.open.repository.resources.ClassOpen
import com.privozo.open.repository.teacher.TeacherOpen
import com.privozo.open.utils.GlideApp
import java.util.Date

class ClassAdapter constructor(private val context: Context,
                               private val delegate: ClassCell
) : RecyclerView.Adapter<ClassAdapter.ViewHolder>() {

    private var classes: List<ClassOpen> = emptyList()
    private var teachers: List<TeacherOpen> = emptyList()
    private var allowOverbooking = true
    /**
     * Starts at -1 until setItems replaces it, and is matched against each class's booking ids to
     * set the booking marker.
     */
    private var studentId: Int? = -1

    fun setItems(items: List<ClassOpen>, teachers: List<TeacherOpen>, allowOverbooking: Boolean, studentId: Int?) {
        this.classes = items
        this.teachers = teachers
        this.allowOverbooking = allowOverbooking
        this.studentId = studentId
        // notifyDataSetChanged rebinds every row, because no per-item change information is worked
        // out here.
        notifyDataSetChanged()
    }

    /**
     * Only the CardView constructor sets cardView, so a holder built from the View constructor
     * throws UninitializedPropertyAccessException when onBindViewHolder reads cardView.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        lateinit var cardView: CardView

        constructor(v: CardView) : super(v) {
            cardView = v
        }

        constructor(itemView: View) : super(itemView)
    }

    override fun getItemCount(): Int = classes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout's root must be a CardView, or the cast throws ClassCastException.
        val cardView = LayoutInflater.from(parent.context).inflate(R.layout.class_item, parent, false) as CardView
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val cardView = holder.cardView

        val nameView = cardView.findViewById<TextView>(R.id.class_item_name)
        val teacherView = cardView.findViewById<TextView>(R.id.class_item_teacher)
        val timeView = cardView.findViewById<TextView>(R.id.class_item_time)
        val spotsView = cardView.findViewById<TextView>(R.id.class_item_spots_left)
        val photoView = cardView.findViewById<ImageView>(R.id.class_item_photo)
        val photoContainerView = cardView.findViewById<View>(R.id.student_search_item_photo_container)
        val bookingMarkerView =  cardView.findViewById<View>(R.id.class_item_booking_marker)

        val classItem = classes[position]

        // A null date, or a null result from toDatabaseDate, falls back to Date(), which is the
        // current moment.
        val classDate = if( classItem.date != null) {
            classItem.date?.toDatabaseDate() ?: Date()
        }
        else {
            Date()
        }

        val dateStringPair = classDate.getClassDateStringPair()
        // plus applies to the whole if-expression. For a pair ("today", S) and start 18:00 the
        // text is "<today string> | S | 18:00". Any other first item gives "S | 18:00".
        val classDateText = if (dateStringPair.first == "today") {
            "${context.getString(R.string.today)} | ${dateStringPair.second}"
        }
        else {
            dateStringPair.second
        }.plus(" | ${classItem.start}")

        nameView.text = classItem.name
        timeView.text = classDateText

        // setGone receives true when studentId is not among the class's booking ids, so the marker
        // is set again on every bind and a recycled row keeps no earlier state.
        bookingMarkerView.setGone(!classItem.studentsBookingsId().contains(studentId))

        // Linear search on each bind; the first teacher whose id equals teacherId wins.
        val teacher = teachers.find { it.id == classItem.teacherId }

        if (teacher != null) {
            teacherView.visible()
            teacherView.text = teacher.name
            val teacherPhotoUrl = teacher.photo

            // A null URL and an empty URL both make hasPhoto false, and the container is set from
            // it before any image load.
            val hasPhoto = (teacherPhotoUrl != null) && teacherPhotoUrl.isNotEmpty()

            photoContainerView.setGone(!hasPhoto)

            // Only a non-empty URL is loaded, and Glide shows ic_user if that load fails. A null
            // URL loads ic_user directly. An empty URL starts no load at all.
            if (teacherPhotoUrl != null) {
                if( teacherPhotoUrl.isNotEmpty()) {
                    GlideApp.with(context)
                            .load(teacherPhotoUrl)
                            .centerCrop()
                            .apply(RequestOptions.circleCropTransform())
                            .error(R.drawable.ic_user)
                            .into(photoView)
                }
            }
            else {
                GlideApp.with(context)
                        .load(R.drawable.ic_user)
                        .centerCrop()
                        .apply(RequestOptions.circleCropTransform())
                        .into(photoView)
            }
        }
        else {
            // With no matching teacher, gone() is called on both the name and the photo container.
            teacherView.gone()
            photoContainerView.gone()
        }

        // Example: capacity 10 with 7 bookings gives 3, which shows spots_available with "3". With
        // 4 bookings it gives 6, so the 6..MAX branch applies. With 12 bookings it gives -2, and
        // no_spots_available is shown.
        if (classItem.capacity != null && classItem.capacity.orMinusOne() > 0) {

            spotsView.visible()
            val spotsAvailable = classItem.capacity.orMinusOne() - classItem.studentsBookingsId().size

            val spotsAvailableText = when (spotsAvailable) {
                in 1..5 -> {
                    context.getString(R.string.spots_available, spotsAvailable.toString())
                }
                in 6..Int.MAX_VALUE -> {
                    // This gone() runs after the visible() above, so it is the call that stands
                    // for six or more free spots.
                    spotsView.gone()
                    ""
                }
                else -> {
                    context.getString(R.string.no_spots_available)
                }
            }
            spotsView.text = spotsAvailableText
        }
        else {
            spotsView.gone()
        }

        // The listener captures this bind's classItem, and rebinding the holder replaces it with a
        // listener for the new class.
        cardView.setOnClickListener {
            cardView.jumpUp()
            delegate.onClicked(classItem.id.orMinusOne())
        }

    }
}
