/*
 * Full-screen panel that shows one class's name, date, time, room, teacher, valid tickets and
 * description, and turns taps into booking calls on a BookingViewDelegate. show must run first: it
 * stores the class, business and delegate that every click handler and the booked and waiting-list
 * checks later read. Once a delegate call starts, showMessage swaps the panel to a result text,
 * and showTicketOptions swaps it to a ticket choice whose pick goes back to the delegate. The
 * action button's title and its click choose from the same four cases: unbook, join the waiting
 * list, leave it, or book.
 */
package com.privozo.open.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.privozo.open.R
import com.privozo.open.extensions.getBusinessAvatar
import com.privozo.open.extensions.getClassDateStringPair
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.jumpUp
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.extensions.setGone
import com.privozo.open.extensions.toDatabaseDate
import com.privozo.open.extensions.visible
import com.privozo.open.repository.network.business.Business
import com.privozo.open.repository.resources.ClassOpen
import com.privozo.open.repository.resources.ClassTypeOpen
import com.privozo.open.utils.GlideApp
import com.wang.avi.AVLoadingIndicatorView
import java.util.Date

class BookingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : FrameLayout(context, attrs, defStyle) {

    /**
     * These three are set by show; reading any of them before show runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var delegate: BookingViewDelegate
    lateinit var business: Business
    lateinit var yclass: ClassOpen

    // the layout must be inflated before the views below are looked up
    init {
        inflate(context, R.layout.booking_view, this)
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so these lookups see
     * the inflated children; moved above the init block they would find nothing.
     */
    private val backButton = findViewById<View>(R.id.booking_view_back_btn)
    private val actionButton = findViewById<View>(R.id.booking_view_action_btn)
    private val actionButtonTitleLabel = findViewById<TextView>(R.id.booking_view_action_btn_title)
    private val bookAllButton = findViewById<View>(R.id.booking_view_book_all_btn)
    private val bookAllButtonTitleLabel = findViewById<TextView>(R.id.booking_view_book_all_btn_title)
    private val nameLabel = findViewById<TextView>(R.id.booking_view_class_name)
    private val timeLabel = findViewById<TextView>(R.id.booking_view_time)
    private val dateLabel = findViewById<TextView>(R.id.booking_view_date)
    private val roomLabel = findViewById<TextView>(R.id.booking_view_room)
    private val teacherLabel = findViewById<TextView>(R.id.booking_view_teacher_name)
    private val teacherPhotoContainer = findViewById<View>(R.id.booking_view_teacher_photo_container)
    private val teacherPhoto = findViewById<ImageView>(R.id.booking_view_teacher_photo)
    private val detailLabel = findViewById<TextView>(R.id.booking_view_details)
    private val typeIcon = findViewById<ImageView>(R.id.booking_view_type_icon)
    private val loader = findViewById<AVLoadingIndicatorView>(R.id.booking_view_loader)

    // ticket selection options
    private val ticketOptionsView = findViewById<View>(R.id.booking_view_ticket_options_container)
    private val ticketOptionOne = findViewById<View>(R.id.booking_view_ticket_options_one)
    private val ticketOptionTwo = findViewById<View>(R.id.booking_view_ticket_options_two)
    private val ticketOptionThree = findViewById<View>(R.id.booking_view_ticket_options_three)
    private val ticketOptionOneText = findViewById<TextView>(R.id.booking_view_ticket_options_one_text)
    private val ticketOptionTwoText = findViewById<TextView>(R.id.booking_view_ticket_options_two_text)
    private val ticketOptionThreeText = findViewById<TextView>(R.id.booking_view_ticket_options_three_text)

    /**
     * Binds the panel to one class and resets it to the booking state; classType may be null and
     * only supplies the special tickets listed in the details.
     */
    fun show(yclass: ClassOpen, delegate: BookingViewDelegate, business: Business, classType: ClassTypeOpen?) {
        this.delegate = delegate
        this.business = business
        this.yclass = yclass

        backButton.setOnClickListener {
            delegate.onBookingViewClosed()
        }

        // A reused view may still show the loader or ticket options of an earlier booking action.
        loader.gone()
        ticketOptionsView.gone()
        typeIcon.visible()
        actionButton.visible()

        nameLabel.text = yclass.name
        // A missing or unparsable class date falls back to the current time, so the label then
        // shows today.
        val classDate =
            if (yclass.date != null) {
                yclass.date?.toDatabaseDate() ?: Date()
            } else Date()
        val dateResult = classDate.getClassDateStringPair()
        // Only the tag "today" from getClassDateStringPair adds the localized today prefix before
        // the formatted string; any other tag shows the string alone.
        val dateLabelText = if (dateResult.first == "today") {
            context.getString(R.string.today) + " | " + dateResult.second
        } else {
            dateResult.second
        }
        dateLabel.text = dateLabelText
        roomLabel.text = yclass.room ?: ""
        timeLabel.text = "${yclass.start} - ${yclass.end}"

        if (yclass.teacher.isNullOrEmpty() && yclass.teacherName.isNullOrEmpty()) {
            teacherPhotoContainer.gone()
            teacherLabel.gone()
        } else {
            // A non-empty teacherName wins over teacher; the empty fallback is never shown because
            // the branch above already hides the label when both are null or empty.
            val teacherName = yclass.teacherName?.takeIf { it.isNotEmpty() } ?: yclass.teacher ?: ""
            teacherLabel.visible()
            teacherLabel.text = teacherName
            teacherPhotoContainer.visible()

            // Without a teacher photo the business logo is loaded instead; both loads crop to a
            // circle and use the gym avatar as placeholder and on error.
            if (yclass.teacherPhoto.isNullOrEmpty()) {
                GlideApp.with(context).load(business.logo).centerCrop()
                    .placeholder(R.drawable.gym_avatar)
                    .apply(RequestOptions.circleCropTransform()).error(R.drawable.gym_avatar)
                    .into(teacherPhoto)
            } else {
                GlideApp.with(context).load(yclass.teacherPhoto).centerCrop()
                    .placeholder(R.drawable.gym_avatar)
                    .apply(RequestOptions.circleCropTransform()).error(R.drawable.gym_avatar)
                    .into(teacherPhoto)
            }



        }


        // detail label text
        var detailText = ""

        // With no class type, or an empty special-ticket list, the details say all ticket types
        // are valid; otherwise names are joined, so tickets "A" and "B" give "A, B".
        val validTickets = classType?.specialTickets
        var validTicketText = ""
        validTicketText = if ((validTickets != null) && validTickets.isNotEmpty()) {
            validTickets.map { it.name }.joinToString(", ")
        } else {
            context.getString(R.string.all_ticket_types)
        }
        validTicketText = context.getString(R.string.valid_tickets) + ": " + validTicketText

        // The room gets its own first line of the details only when it has non-blank text, while
        // roomLabel above shows it in every case.
        if (!(yclass.room.isNullOrBlank())) {
            detailText += yclass.room + "\n"
        }
        detailText += validTicketText
        detailText += "\n"
        detailText += yclass.description ?: ""

        detailLabel.text = detailText

        // book all button title
        bookAllButtonTitleLabel.text = context.getString(R.string.book_all, yclass.name)

        val gymImg = business.type.getBusinessAvatar(context)
        typeIcon.setImageDrawable(gymImg)

        // Book-all is offered unless showAllBook is false, the user is booked or waiting, or
        // isOverbooked is true; a null showAllBook counts as allowed, while a null
        // allowOverbooking is passed as false.
        val allowBookingButtons = (business.showAllBook != false) &&
                !isBooked() && !isOnWaitingList() && !yclass.isOverbooked(business.allowOverbooking == true)
        bookAllButton.setGone(!allowBookingButtons)
        // Each press shows the loader and hides both buttons before the delegate call, so no
        // second request can be started from this panel until it is shown again.
        bookAllButton.setOnClickListener {
            showLoader(true)
            delegate.bookAllBookings(yclass.id.orMinusOne())
        }

        actionButtonTitleLabel.text = getBookingButtonText()
        // Branch order matches getBookingButtonText so the click does what the title says; being
        // booked is checked first, so a booked user in an overbooked class unbooks.
        actionButton.setOnClickListener {
            showLoader(true)
            if (isBooked()) {
                delegate.unbookBooking(yclass.id.orMinusOne())
            } else if (yclass.isOverbooked(business.allowOverbooking == true) && !isOnWaitingList()) {
                delegate.joinBookingWaitingList(yclass.id.orMinusOne())
            } else if (yclass.isOverbooked(business.allowOverbooking == true) && isOnWaitingList()) {
                delegate.leaveBookingWaitingList(yclass.id.orMinusOne())
            } else {
                delegate.bookBooking(yclass.id.orMinusOne())
            }

        }

        // type icon
        typeIcon.jumpUp()

        // With no layout params yet, the safe calls skip both lines and the view keeps whatever
        // size its parent gives it.
        this.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.visible()
    }

    /**
     * Replaces the booking state with up to three ticket rows from business.availableTickets, each
     * showing id and name; the third row appears only when the list has more than two entries.
     */
    fun showTicketOptions(business: Business, message: String) {
        this.business = business

        ticketOptionsView.visible()
        typeIcon.gone()

        val firstTicket = business.availableTickets?.first()
        val secondTicket = business.availableTickets?.get(1)
        val thirdTicket = if ((business.availableTickets?.size ?: 0) > 2) business.availableTickets?.get(2) else null

        ticketOptionOne.visible()
        ticketOptionTwo.visible()

        ticketOptionOneText.text = "" + firstTicket?.id + " " + firstTicket?.name
        ticketOptionTwoText.text = "" + secondTicket?.id + " " + secondTicket?.name
        if (thirdTicket != null)  {
            ticketOptionThreeText.text = "" + thirdTicket?.id + " " + thirdTicket?.name
            ticketOptionThree.visible()
        } else {
            ticketOptionThree.gone()
        }

        // Listeners read the list of the business passed to this call when tapped, not the one a
        // later show stores.
        ticketOptionOne.setOnClickListener {
            bookWithTicket(business.availableTickets?.first()?.id.orMinusOne())
        }

        ticketOptionTwo.setOnClickListener {
            bookWithTicket(business.availableTickets?.get(1)?.id.orMinusOne())
        }

        ticketOptionThree.setOnClickListener {
            bookWithTicket(business.availableTickets?.get(2)?.id.orMinusOne())
        }


        detailLabel.text = message

        actionButtonTitleLabel.text = context.getString(R.string.ok)

        actionButton.gone()
        bookAllButton.gone()
        loader.gone()
    }

    /**
     * Goes back to the loading state and forwards the chosen ticket; with a null class id no
     * delegate call is made.
     */
    private fun bookWithTicket(ticketId: Int) {
        ticketOptionsView.gone()
        typeIcon.visible()
        loader.visible()

        yclass.id?.let {
            delegate.bookWithTicket(it, ticketId)
        }
    }

    /**
     * Shows a result text and turns the action button into an OK that closes the panel, replacing
     * the booking listener from show; a later show puts that listener back.
     */
    fun showMessage(message: String) {
        ticketOptionsView.gone()
        typeIcon.visible()

        detailLabel.text = message

        actionButtonTitleLabel.text = context.getString(R.string.ok)
        actionButton.setOnClickListener {
            delegate.onBookingViewClosed()
        }

        actionButton.visible()
        bookAllButton.gone()
        loader.gone()

    }

    /**
     * The parameter only toggles the loader; both buttons are hidden either way and come back only
     * through show or showMessage.
     */
    private fun showLoader(show: Boolean = true) {
        loader.setGone(!show)
        bookAllButton.gone()
        actionButton.gone()
    }

    /**
     * Waiting-list titles appear only when isOverbooked is true for the business's overbooking
     * flag; a user who is neither booked nor in that case sees the book title.
     */
    private fun getBookingButtonText(): String {
        return if (isBooked()) {
            context.getString(R.string.unbook_class)
        } else if (yclass.isOverbooked(business.allowOverbooking == true) && !isOnWaitingList()) {
            context.getString(R.string.to_waiting_list)
        } else if (yclass.isOverbooked(business.allowOverbooking == true) && isOnWaitingList()) {
            context.getString(R.string.leave_waiting_list)
        } else {
            context.getString(R.string.book_class)
        }
    }

    /**
     * Both membership checks compare business.clientId with ids taken from the class, so they need
     * yclass and business to be set first.
     */
    private fun isBooked(): Boolean {
        return yclass.studentsBookingsId().contains(business.clientId)
    }

    private fun isOnWaitingList(): Boolean {
        return yclass.studentWaitingIds().contains(business.clientId)
    }


}
