/*
 * Shows a user's bookings as a list and a slide-up preview of one booked class from which it can
 * be unbooked. show() stores the close callback used by the back button, then either fills the
 * recycler through a new BookingAdapter or shows the empty-list label. showClassDetailsView()
 * fills the preview and wires its buttons for one booking. The preview stays open until
 * closeClassPreview() resets the unbook button's loader and slides the container away. Views are
 * looked up once, right after the layout is inflated, and reused on every call.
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
import com.privozo.open.adapters.BookingAdapter
import com.privozo.open.adapters.BookingCell
import com.privozo.open.extensions.getClassDateStringPair
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.slideAwayDown
import com.privozo.open.extensions.slideUp
import com.privozo.open.extensions.toDatabaseDate
import com.privozo.open.extensions.visible
import com.privozo.open.repository.network.business.Booking

import io.reactivex.disposables.Disposable

import java.util.Date

class BookingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * Assigned only by show() with a non-empty list, so it stays uninitialized if show() has only
     * been given empty lists.
     */
    lateinit var adapter: BookingAdapter

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this inflate must
     * stay above the findViewById properties below, or they would find no views.
     */
    init {
        inflate(context, R.layout.bookings_view, this)
    }

    private val recycler = findViewById<RecyclerView>(R.id.bookings_view_recycler)
    private val noBookingLabel = findViewById<TextView>(R.id.bookings_view_no_tickets_label)
    private val backBtn = findViewById<ButtonWithTextAndIcon>(R.id.bookings_view_back_btn)

    /**
     * Set by show(); the back button reads it, so show() must run before the back button is
     * clicked or reading this lateinit throws.
     */
    private lateinit var close: () -> Unit

    private val classPreviewView = findViewById<View>(R.id.class_preview_container)
    private val classPreviewName = findViewById<TextView>(R.id.class_preview_name)
    private val classPreviewDate = findViewById<TextView>(R.id.class_preview_date_time)
    private val classPreviewDescription = findViewById<TextView>(R.id.class_preview_description)
    private val classPreviewValidTickets = findViewById<TextView>(R.id.class_preview_valid_tickets)
    private val classPreviewCloseBtn = findViewById<ButtonWithFrame>(R.id.class_preview_close_btn)
    private val classPreviewBookBtn = findViewById<ButtonWithFrame>(R.id.class_preview_book_btn)

    private val classPreviewBookAllBtn = findViewById<ButtonWithFrame>(R.id.class_preview_book_all_btn)

    init {
        with(backBtn) {
            setIcon(R.drawable.ic_arrow_back_black_24dp)
            setText(context.getString(R.string.back))
            setOnClickListener {
                this@BookingsView.close()
            }
        }

        // Hidden at construction, and nothing in this view makes it visible again.
        classPreviewBookAllBtn.gone()
    }

    /**
     * Each call with items builds a fresh adapter and replaces the previous one, and each call
     * replaces the stored close callback.
     */
    fun show(items: List<Booking>, close: () -> Unit, delegate: BookingCell) {
        this.close = close

        if (items.isNotEmpty()) {
            adapter = BookingAdapter(context, delegate)
            recycler.adapter = adapter
            adapter.setItems(items)
            noBookingLabel.gone()
            recycler.visible()
        } else
            showNoBookingsAlert()

        this.visible()
    }

    fun showClassDetailsView(booking: Booking, unbookClass: (booking: Booking) -> Disposable) {

        classPreviewName.text = booking.name

        // A booking without a date uses the current time. When the pair's first part is "today",
        // the text becomes the localized today string, " | ", the second part, " | ", start;
        // otherwise it is the second part, " | ", start.
        val date = (booking.date?.toDatabaseDate() ?: Date()).getClassDateStringPair()
        val dateString = StringBuilder().append(if (date.first == "today") context.getString(R.string.today) + " | " + date.second else date.second)
                .append(" | ")
                .append(booking.start)
                .toString()
        classPreviewDate.text = dateString

        // hide
        classPreviewDescription.gone()
        classPreviewValidTickets.gone()

        // setup button
        classPreviewCloseBtn.setText(context.getString(R.string.close))
        classPreviewCloseBtn.setIcon(null)

        classPreviewBookBtn.setText(context.getString(R.string.unbook_class))
        classPreviewBookBtn.setIcon(null)

        classPreviewView.visible()
        classPreviewView.slideUp()

        // Listeners are set again on every call, so they always refer to the latest booking; a tap
        // on the container itself also closes the preview.
        classPreviewCloseBtn.setOnClickListener { closeClassPreview() }
        classPreviewView.setOnClickListener { closeClassPreview() }
        classPreviewBookBtn.setOnClickListener {
            // The spinner stays on until closeClassPreview() is called; the Disposable returned by
            // unbookClass is not stored here.
            classPreviewBookBtn.setLoading(true)
            unbookClass(booking)

        }
    }

    fun closeClassPreview() {
        classPreviewBookBtn.setLoading(false)
        classPreviewView.slideAwayDown()
        // The container is marked gone 350 ms later, on the calling thread's looper, so the slide
        // started above has time to play first.
        Handler().postDelayed({ classPreviewView.gone() }, 350)
    }

    private fun showNoBookingsAlert() {
        noBookingLabel.visible()
        recycler.gone()

    }
}
