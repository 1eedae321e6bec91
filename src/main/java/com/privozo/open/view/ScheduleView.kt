/*
 * Hosts a weekly class schedule list and a sliding class-detail panel, both inflated from one
 * layout and wired up in init. show must run first: it stores the close and reload callbacks, the
 * class types and the student id that later taps rely on, then fills the recycler or shows the
 * empty label. The week button flips weekShift between 0 and 1 and hands it to reloadWeek, and the
 * loading state set on that tap is cleared only by the next show. showClassDetailsView fills the
 * panel for one class and sends book, unbook and book-all taps to caller callbacks along with the
 * current weekShift.
 */
package com.privozo.open.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privozo.open.R
import com.privozo.open.adapters.ScheduleAdapter
import com.privozo.open.adapters.ScheduleDelegate
import com.privozo.open.extensions.getClassDateStringPair
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.jumpUp
import com.privozo.open.extensions.setGone
import com.privozo.open.extensions.slideAwayDown
import com.privozo.open.extensions.slideUp
import com.privozo.open.extensions.toDatabaseDate
import com.privozo.open.extensions.visible
import com.privozo.open.repository.resources.ClassOpen
import com.privozo.open.repository.resources.ClassTypeOpen
import com.privozo.open.repository.teacher.TeacherOpen
import java.util.Date

class ScheduleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    /**
     * Assigned only by show when the item list is non-empty, so reading it before such a call
     * throws.
     */
    lateinit var adapter: ScheduleAdapter
    private val recycler: RecyclerView
    private val noClassesLabel: TextView
    private val backBtn: ButtonWithTextAndIcon
    private val weekSwitchBtn: ButtonWithTextAndIcon
    private val classPreviewBackground: View

    // Class Preview
    private val classPreviewView: View
    private val classPreviewName: TextView
    private val classPreviewDate: TextView
    private val classPreviewDescription: TextView
    private val classPreviewValidTickets: TextView
    private val classPreviewCloseBtn: ButtonWithFrame
    private val classPreviewBookBtn: ButtonWithFrame
    private val classPreviewBookAllBtn: ButtonWithFrame


    /**
     * Starts as -1 in init and is replaced by show; isBooked looks for it among a class's booking
     * ids.
     */
    private var studentId: Int
    private lateinit var classTypes: List<ClassTypeOpen>
    /**
     * Holds only 0 or 1, and switchWeek is the only code here that changes it; it is passed to the
     * adapter and to every booking callback.
     */
    private var weekShift: Int = 0
    /**
     * Both callbacks are set by show, so a back or week-switch tap before the first show throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var close: () -> Unit
    private lateinit var reloadWeek: (weekShift: Int) -> Unit


    init {
        FrameLayout.inflate(context, R.layout.schedule_view, this)

        recycler = this.findViewById(R.id.schedule_view_recycler)
        noClassesLabel = this.findViewById(R.id.schedule_view_no_classes_label)
        backBtn = this.findViewById(R.id.schedule_view_back_btn)
        weekSwitchBtn = this.findViewById(R.id.schedule_view_week_switch)
        classPreviewBackground = this.findViewById(R.id.schedule_view_class_preview_background)

        // Class Preview
        classPreviewView = this.findViewById(R.id.class_preview_container)
        classPreviewName = this.findViewById(R.id.class_preview_name)
        classPreviewDate = this.findViewById(R.id.class_preview_date_time)
        classPreviewDescription = this.findViewById(R.id.class_preview_description)
        classPreviewValidTickets = this.findViewById(R.id.class_preview_valid_tickets)
        classPreviewCloseBtn = this.findViewById(R.id.class_preview_close_btn)
        classPreviewBookBtn = this.findViewById(R.id.class_preview_book_btn)
        classPreviewBookAllBtn = this.findViewById(R.id.class_preview_book_all_btn)

        backBtn.setIcon(R.drawable.ic_arrow_back_black_24dp)
        backBtn.setText(context.getString(R.string.back))
        backBtn.setOnClickListener {
            close()
        }

        weekSwitchBtn.setText(context.getString(R.string.next_week))
        // Reuses the back-arrow drawable; rotateIcon runs once here and again on every switch in
        // switchWeek.
        weekSwitchBtn.setIcon(R.drawable.ic_arrow_back_black_24dp)
        weekSwitchBtn.rotateIcon()
        weekSwitchBtn.setOnClickListener {
            it.jumpUp()
            // The spinner stays on until show is called again, because show resets loading to
            // false.
            weekSwitchBtn.setLoading(true)
            switchWeek()
        }

        studentId = -1

    }

    private fun switchWeek() {

        weekSwitchBtn.rotateIcon()

        // Going from 0 to 1 relabels the button to return to the current week, and going from 1 to
        // 0 relabels it to move to the next week.
        if (weekShift == 0) {
            weekShift = 1
            weekSwitchBtn.setText(context.getString(R.string.current_week))
        } else {
            weekShift = 0
            weekSwitchBtn.setText(context.getString(R.string.next_week))
        }

        // Only the callback runs here; the list is rebuilt when the caller calls show again.
        reloadWeek(weekShift)
    }

    /**
     * Stores the callbacks and state used by later taps, hides any leftover preview backdrop, and
     * shows either the list or the empty-state label.
     */
    fun show(
            items: List<Any>,
            teachers: List<TeacherOpen>,
            close: () -> Unit,
            delegate: ScheduleDelegate,
            allowOverbooking: Boolean,
            studentId: Int,
            reloadWeek: (weekShift: Int) -> Unit,
            classTypes: List<ClassTypeOpen>) {

        this.close = close
        this.reloadWeek = reloadWeek
        this.classTypes = classTypes
        this.studentId = studentId

        classPreviewBackground.gone()
        weekSwitchBtn.setLoading(false)

        if (items.isNotEmpty()) {

            // A new adapter is built on each show so that it gets the weekShift in force at that
            // moment.
            adapter = ScheduleAdapter(context, delegate, weekShift)
            recycler.adapter = adapter
            adapter.setItems(items, teachers, allowOverbooking, studentId)
            noClassesLabel.gone()
            recycler.visible()

        } else {
            showNoClassesAlert()
        }

        this.visible()
    }

    fun showClassDetailsView(yclass: ClassOpen, unbookClass: (clazz: ClassOpen, weekShift: Int) -> Any,
                             bookClass: (clazz: ClassOpen, weekShift: Int) -> Any, bookAll: (clazz: ClassOpen, weekShift: Int) -> Any) {

        classPreviewBackground.visible()
        classPreviewName.text = yclass.name
        // If date is null, or the conversion yields null, the current time is used instead.
        val date = yclass.date?.toDatabaseDate() ?: Date()
        val dateStringPair = date.getClassDateStringPair()
        // For a pair ("today", X) and start S the text is the localized today string, then " | X |
        // S"; any other first value gives just "X | S".
        var dateString = "${if (dateStringPair.first == "today") {
            context.getString(R.string.today) + " | " + dateStringPair.second
        } else {
            dateStringPair.second
        }} | ${yclass.start}"
        classPreviewDate.text = dateString

        if (yclass.description?.isNotEmpty() == true) {
            classPreviewDescription.visible()
            classPreviewDescription.text = yclass.description
        } else {
            classPreviewDescription.gone()
        }

        // Class type and class are matched by name with case ignored, and the first match wins; a
        // null class name matches only a type whose name is also null.
        val classType = classTypes.firstOrNull { it.name?.toLowerCase() == yclass.name?.toLowerCase() }
        // With no matching type or no special tickets, the text says every ticket type is valid;
        // otherwise the ticket names are joined, so tickets A and B give "A, B".
        val validTicketsText = if (classType == null || classType.specialTickets.isNullOrEmpty()) {
            context.getString(R.string.all_ticket_types)
        } else {
            classType.specialTickets?.map { it.name }?.joinToString(", ")
        }
        val validTicketsString = context.getString(R.string.valid_tickets) + ": " + validTicketsText
        classPreviewValidTickets.text = validTicketsString

        classPreviewCloseBtn.setText(context.getString(R.string.close))
        classPreviewCloseBtn.setIcon(null)
        // isBooked is checked now for the label and again at tap time, both times against the
        // bookings held by this yclass object.
        val bookButtonText = if (!isBooked(yclass)) {
            context.getString(R.string.book_class)
        } else {
            context.getString(R.string.unbook_class)
        }
        classPreviewBookBtn.setText(bookButtonText)
        classPreviewBookBtn.setIcon(null)

        classPreviewView.visible()
        classPreviewView.slideUp()
        // Book-all is hidden when the student already has a booking in this class.
        classPreviewBookAllBtn.setGone(isBooked(yclass))
        classPreviewBookAllBtn.setText(context.getString(R.string.book_all, yclass.name))
        // Listeners are replaced on each call, so they act on the class shown most recently;
        // weekShift is read when the button is tapped, not when the panel opens.
        classPreviewBookAllBtn.setOnClickListener {
            closeClassPreview()
            bookAll(yclass, weekShift)
        }
        classPreviewBookAllBtn.setIcon(null)
        classPreviewCloseBtn.setOnClickListener {
            closeClassPreview()
        }
        classPreviewView.setOnClickListener {
            closeClassPreview()
        }
        // The week button's loading state set here is cleared by the caller's next show; whether
        // to book or unbook is decided after the panel starts closing.
        classPreviewBookBtn.setOnClickListener {
            weekSwitchBtn.setLoading(true)
            closeClassPreview()
            if (!isBooked(yclass)) {
                bookClass(yclass, weekShift)
            } else {
                unbookClass(yclass, weekShift)
            }
        }
    }

    private fun isBooked(yclass: ClassOpen): Boolean {
        return yclass.studentsBookingsId().contains(studentId)
    }

    /**
     * Hides the backdrop, resets the book button and starts the slide-down. The panel is set gone
     * only after a 350 ms delay so the animation can play first; the Handler posts to the looper
     * of the calling thread.
     */
    private fun closeClassPreview() {

        classPreviewBackground.gone()
        classPreviewBookBtn.setLoading(false)
        classPreviewView.slideAwayDown()
        Handler().postDelayed( { classPreviewView.gone() }, 350)
    }

    /**
     * Empty state: the label replaces the recycler.
     */
    private fun showNoClassesAlert() {
        noClassesLabel.visible()
        recycler.gone()
    }
}
