/*
 * Shows a schedule as one RecyclerView list that mixes date headers with class cards. setItems
 * supplies a mixed list in which each String is a date header and every other element must be a
 * ClassOpen, along with the teachers and student id used when binding cards. getItemViewType and
 * onBindViewHolder both branch on the same String test, so a header always gets the header layout
 * and a class always gets the card layout. Class cards are filled much like a class list, with the
 * room added to the teacher text. A tap passes the class id and the adapter's fixed shift to the
 * ScheduleDelegate.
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
import com.privozo.open.extensions.toDayNameAndDateFormat
import com.privozo.open.extensions.visible
import com.privozo.open.repository.resources.ClassOpen
import com.privozo.open.repository.teacher.TeacherOpen
import com.privozo.open.utils.GlideApp
import java.util.Date
import java.util.Locale

class ScheduleAdapter constructor(private val context: Context,
                                  private val delegate: ScheduleDelegate,
                                  private val shift: Int)
    : RecyclerView.Adapter<ScheduleAdapter.ViewHolder>() {

    /**
     * Order matters: headers are shown where they sit, so they must precede the classes of their
     * date.
     */
    private var items: List<Any> = emptyList()
    private var teachers: List<TeacherOpen> = emptyList()
    private var allowOverbooking = true
    private var studentId: Int? = -1

    // View types: date headers are Strings, everything else is a class cell
    private val CLASS_CELL: Int = 1
    /**
     * Value 0, compared against viewType in onCreateViewHolder to choose the header layout.
     */
    private var HEADER: Int = 0

    /**
     * Replaces all four fields and then rebinds every row with notifyDataSetChanged.
     */
    fun setItems(items: List<Any>, teachers: List<TeacherOpen>, allowOverbooking: Boolean, studentId: Int?) {
        this.items = items
        this.teachers = teachers
        this.allowOverbooking = allowOverbooking
        this.studentId = studentId
        notifyDataSetChanged()
    }

    /**
     * Used for both headers and cards. Only the CardView constructor sets cardView, and both
     * binders read it.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        lateinit var cardView: CardView

        constructor(v: CardView) : super(v) {
            cardView = v
        }

        constructor(itemView: View) : super(itemView)
    }

    override fun getItemCount(): Int = items.count()

    override fun getItemViewType(position: Int): Int {
        // Any non-String element is treated as a class cell, and bindClassCell casts it to
        // ClassOpen, so an element of another type throws ClassCastException there.
        return if (items[position] is String) {
            HEADER
        }
        else {
            CLASS_CELL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == HEADER) {
            // Both layouts must have a CardView root, or the cast fails.
            val cv = LayoutInflater.from(parent.context).inflate(R.layout.schedule_section_header, parent, false) as CardView
            ViewHolder(cv)
        }
        else {
            val cv = LayoutInflater.from(parent.context).inflate(R.layout.schedule_item, parent, false) as CardView
            ViewHolder(cv)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // This repeats the getItemViewType test on the item rather than on the holder, so the two
        // checks must stay alike or a holder would get the wrong binder.
        if (items[position] is String) {
            bindHeader(holder, position)
        }
        else {
            bindClassCell(holder, position)
        }

    }

    private fun bindClassCell(holder: ViewHolder, position: Int) {

        val cardView = holder.cardView

        val nameView = cardView.findViewById<TextView>(R.id.schedule_item_name)
        val teacherView = cardView.findViewById<TextView>(R.id.schedule_item_teacher)
        val timeView = cardView.findViewById<TextView>(R.id.schedule_item_time)
        val spotsView = cardView.findViewById<TextView>(R.id.schedule_item_spots)
        val photoView = cardView.findViewById<ImageView>(R.id.schedule_item_photo)
        val photoContainerView = cardView.findViewById<View>(R.id.schedule_item_photo_container)
        val bookedMarkerView = cardView.findViewById<View>(R.id.schedule_item_booked_icon)

        val classItem = items[position] as ClassOpen

        // A null date, or a null conversion result, falls back to the current moment.
        val classDate = classItem.date?.toDatabaseDate() ?: Date()

        val dateStringPair = classDate.getClassDateStringPair()
        // For a pair ("today", S) and start 09:30 the text is "<today string> | S | 09:30".
        // Otherwise it is "S | 09:30".
        val classDateText = if (dateStringPair.first == "today") {
            "${context.getString(R.string.today)} | ${dateStringPair.second}"
        }
        else {
            dateStringPair.second
        }.plus(" | ${classItem.start}")

        nameView.text = classItem.name
        timeView.text = classDateText

        // setGone gets true when studentId is not among this class's booking ids.
        bookedMarkerView.setGone(!classItem.studentsBookingsId().contains(studentId))

        val teacher = teachers.find { it.id == classItem.teacherId }

        if (teacher != null) {
            // Teacher name N with room R1 gives "N (R1)". A null or empty room gives just N.
            // teacherView's visibility is never changed here.
            teacherView.text = if (!classItem.room.isNullOrEmpty()) {
                "${teacher.name} (${classItem.room})"
            }
            else {
                teacher.name
            }
            val teacherPhotoUrl = teacher.photo
            val hasPhoto = (teacherPhotoUrl != null) && teacherPhotoUrl.isNotEmpty()
            photoContainerView.setGone(!hasPhoto)
            // A non-empty URL is loaded with ic_user as the error image. A null URL loads ic_user.
            // An empty URL starts no load.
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
            // The text is cleared so a recycled view shows no teacher of an earlier class.
            teacherView.text = ""
            photoContainerView.gone()
        }

        // Capacity 8 with 6 bookings leaves 2, so spots_available gets "2". With 2 bookings it
        // leaves 6, and that branch ends in gone(). With 9 bookings it leaves -1, so
        // no_spots_available is shown.
        if (classItem.capacity != null && classItem.capacity.orMinusOne() > 0) {
            spotsView.visible()
            val spotsAvailable = classItem.capacity.orMinusOne() - classItem.studentsBookingsId().size

            val spotsAvailableText = when (spotsAvailable) {
                in 1..5 -> {
                    context.getString(R.string.spots_available, spotsAvailable.toString())
                }
                in 6..Int.MAX_VALUE -> {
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

        cardView.setOnClickListener {
            cardView.jumpUp()

            // The shift from the constructor goes out with every click, whatever class was tapped.
            delegate.onScheduleClassClicked(classItem.id.orMinusOne(), shift)
        }
    }

    private fun bindHeader(holder: ViewHolder, position: Int) {
        val dateView = holder.cardView.findViewById<TextView>(R.id.schedule_header_date)
        // The header String must be a date toDatabaseDate can read. Locale.US keeps the
        // upper-casing the same on any device language.
        dateView.text = (items[position] as String).toDatabaseDate().toDayNameAndDateFormat().uppercase(Locale.US)
    }
}
