/*
 * Binds each ClassOpen in a fixed list to a schedule card and reports taps to the
 * ClassScheduleCell delegate, passing the class id through orMinusOne. Each bind sets the name in
 * the class colour, the start time in timeFormat and the teacher. It also sets a spots label,
 * which spotsInfo builds from capacity and bookings and which shows only for classes dated after
 * now, and a status icon chosen by whether studentId is booked or waiting.
 */
package com.privozo.open.activity.schedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privozo.open.R
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.jumpUp
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.extensions.setGone
import com.privozo.open.extensions.toColor
import com.privozo.open.extensions.toDatabaseDate
import com.privozo.open.extensions.toFormattedStringTime
import com.privozo.open.extensions.visible
import com.privozo.open.repository.resources.ClassOpen
import com.privozo.open.utils.Constants
import java.util.Date

/**
 * Card widths are only fixed when the list is short; recyclerWidth null leaves the inflated layout
 * width untouched.
 */
class ScheduleClassesAdapter(private val classes: List<ClassOpen>, private val delegate: ClassScheduleCell, private val recyclerWidth: Int? = null, private val maxNumberOfFixedItems: Int = 4, private val timeFormat: String, private val context: Context, private val studentId: Int)
    : RecyclerView.Adapter<ScheduleClassesAdapter.ViewHolder>() {

    override fun getItemCount(): Int = classes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.class_item_schedule, parent, false) as CardView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cardView = holder.cardView
        // Few items share the recycler width equally
        if (this.itemCount <= maxNumberOfFixedItems) {
            recyclerWidth?.let {
                // Integer division: with recyclerWidth 1000 and 3 items each card gets 333 pixels,
                // while 5 items with the default limit of 4 keep the inflated width.
                cardView.layoutParams.width = it / this.itemCount
            }
        }
        val container = cardView.findViewById<CardView>(R.id.schedule_class_item_container)
        val nameView = cardView.findViewById<TextView>(R.id.class_item_name)
        val teacherView = cardView.findViewById<TextView>(R.id.class_item_teacher)
        val timeView = cardView.findViewById<TextView>(R.id.class_item_time)
        val spotsView = cardView.findViewById<TextView>(R.id.class_item_spots)
        val statusIcon = cardView.findViewById<ImageView>(R.id.schedule_class_item_status_icon)

        val cla = classes[position]
        // A null colour falls back to the first entry of Constants.openColors.
        nameView.setTextColor(cla.color?.toColor() ?: Constants.openColors.first().toColor())
        nameView.text = cla.name
        timeView.text = cla.start?.toFormattedStringTime(timeFormat)
        teacherView.text = cla.teacherName

        // A null date becomes a Date created just before the right-hand Date(), so it is never
        // later and the spots label is hidden.
        if ((cla.date?.toDatabaseDate() ?: Date()) > Date()) {
            val spots = spotsInfo(cla)
            spotsView.setGone(spots == null)
            spotsView.text = spots
        } else { spotsView.gone() }

        // Returning true consumes the long press, so the click listener below does not also fire
        // for it.
        cardView.setOnLongClickListener { cardView.jumpUp(); true }

        // Set status
        if (cla.studentsBookingsId().contains(studentId)) {
            with (statusIcon) {
                visible()
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_done_white_24dp))
            }
        } else if (cla.studentWaitingIds().contains(studentId)) {
            with (statusIcon) {
                visible()
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_access_time_black_24dp))
            }
        } else {
            statusIcon.gone()
        }

        cardView.setOnClickListener {
            cardView.jumpUp()
            delegate.onClicked(cla.id.orMinusOne())
        }
    }

    /**
     * Returns text only when capacity is positive and free places are at most 5. Capacity 10 with
     * 7 bookings leaves 3 and gives the spots_available text with "3", and 10 bookings give
     * no_spots_available. Capacity 20 with 5 bookings leaves 15 and returns null.
     */
    private fun spotsInfo(cl: ClassOpen): String? {
        var spots: String? = null
        if (cl.capacity != null && cl.capacity.orMinusOne() > 0) {
            val actualCapacity = cl.capacity.orMinusOne() - cl.studentsBookingsId().count()
            if (actualCapacity < 1) {
                spots = context.getString(R.string.no_spots_available)
            } else if (actualCapacity in 1..5) {
                spots = context.getString(R.string.spots_available, actualCapacity.toString())
            }
        }

        return spots
    }

    /**
     * Only the CardView constructor sets cardView, and onCreateViewHolder uses that one.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        lateinit var cardView: CardView

        constructor(v: CardView) : super(v) { cardView = v }

        constructor(itemView: View) : super(itemView)
    }
}
