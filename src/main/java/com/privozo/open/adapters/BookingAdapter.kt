/*
 * Shows bookings as cards with the class name, a date and start-time line, the teacher name and a
 * circular teacher photo loaded through Glide. The list starts empty and setItems replaces it
 * whole, which makes the RecyclerView rebind every row. A tap animates the card and hands its
 * Booking to the BookingCell delegate.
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
import com.privozo.open.extensions.jumpUp
import com.privozo.open.extensions.toDatabaseDate
import com.privozo.open.repository.network.business.Booking
import com.privozo.open.repository.teacher.TeacherOpen
import com.privozo.open.utils.GlideApp
import java.util.Date

class BookingAdapter(private val context: Context, private val delegate: BookingCell)
    : RecyclerView.Adapter<BookingAdapter.ViewHolder>()  {
    // Data list
    private var bookings = listOf<Booking>()
    private var teachers = listOf<TeacherOpen?>()

    /**
     * No diff is computed, so every visible row is rebound even when only one booking changed.
     */
    fun setItems(items: List<Booking>) {
        bookings = items
        notifyDataSetChanged()
    }

    // Size
    override fun getItemCount(): Int = bookings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.booking_item, parent, false) as CardView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cardView = holder.cardView
        val nameView = cardView.findViewById<TextView>(R.id.booking_item_name)
        val teacherView = cardView.findViewById<TextView>(R.id.booking_item_teacher)
        val timeView = cardView.findViewById<TextView>(R.id.booking_item_time)
        val photoView = cardView.findViewById<ImageView>(R.id.booking_item_photo)
        val photoContainer = cardView.findViewById<View>(R.id.booking_item_photo_container)

        val booking = bookings[position]

        // A null date is treated as now.
        val classDate = booking.date?.toDatabaseDate() ?: Date()
        val dateString = classDate.getClassDateStringPair()
        // Only a first value of "today" adds the localized today word, so once the start is
        // appended below a booking for today reads "<today> | <second> | <start>" and any other
        // date reads "<second> | <start>".
        val date = if (dateString.first == "today") "${context.getString(R.string.today)} | ${dateString.second}" else dateString.second
        val time = "${date} | ${booking.start}"

        nameView.text = booking.name
        timeView.text = time
        // An empty string replaces null so a recycled card shows no earlier teacher.
        teacherView.text = booking.teacherName ?: ""
        // A null or empty photo loads the default icon, so a recycled view keeps no earlier image.
        booking.teacherPhoto?.takeIf { it.isNotEmpty() }?.let {
            // A photo URL that fails to load also ends on the default user icon.
            GlideApp.with(context)
                .load(it)
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .error(R.drawable.ic_user)
                .into(photoView)
        }?: GlideApp.with(context)
            .load(R.drawable.ic_user)
            .centerCrop()
            .apply(RequestOptions.circleCropTransform())
            .into(photoView)

        cardView.setOnClickListener {
            cardView.jumpUp()
            delegate.bookingPreview(booking)
        }
    }

    /**
     * cardView is set only by the CardView constructor, which onCreateViewHolder always uses.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        lateinit var cardView: CardView

        constructor(v: CardView) : super(v) { cardView = v }

        constructor(itemView: View) : super(itemView)
    }
}
