/*
 * Renders a selectable list of studio items in card rows, where StudioDataType decides how each
 * Pair is read and which icon is drawn. For CATEGORY and PAYMENT_TYPES the pair holds a Drawable
 * and a label; for other types its first element is the display String. When a check callback is
 * given, each row shows a checkbox restored from the checked-positions list, and its changes,
 * including those made by tapping the card, are forwarded with the row position.
 */
package com.privozo.open.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privozo.open.R
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.inVisible
import com.privozo.open.extensions.isVisible
import com.privozo.open.extensions.visible
import com.privozo.open.utils.StudioDataType

class TicketTypesAdapter(private val context: Context, private var ticketTypes: List<Pair<Any?, String>>,
                         private val listOfCheckedItemsPositions: List<Int>? = null,
                         private val onTicketTypeChecked: ((Int, Boolean) -> Any)? = null
,  private val type: StudioDataType, private val membershipNames: List<String>? = null
) : RecyclerView.Adapter<TicketTypesAdapter.ViewHolder>() {

    override fun getItemCount() = ticketTypes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.card_tt, parent, false) as CardView
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cardView = holder.cardView
        val name = cardView.findViewById<TextView>(R.id.list_item_name)
        val extra = cardView.findViewById<TextView>(R.id.list_item_extra)
        val ticketType = ticketTypes[position]
        // Non-category types require first to be a String, or this cast throws.
        name.text = if(listOf(StudioDataType.CATEGORY, StudioDataType.PAYMENT_TYPES).contains(type)) ticketType.second else ticketType.first as String
        extra.gone()
        val icon = cardView.findViewById<ImageView>(R.id.list_item_icon)
        val checkBox = cardView.findViewById<CheckBox>(R.id.ticket_type_checkbox)

        if (onTicketTypeChecked != null) {
            checkBox.visible()
        } else {
            // Invisible rather than gone, so the row layout keeps the checkbox's space.
            checkBox.inVisible()
        }

        // A row is checked only when its position is listed, so a recycled row keeps no stale
        // check; the earlier row's listener is dropped first, so setting the state reports nothing.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = listOfCheckedItemsPositions?.contains(position) == true

        // The position is captured at bind time; the adapter never writes to the checked list
        // itself, so a toggle survives rebinding only if the caller records it there.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            onTicketTypeChecked?.invoke(position, isChecked)
        }

        when(type) {
            StudioDataType.TICKETS -> icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ticket_active))
            StudioDataType.TICKET_TYPES -> icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ticket_active))
            // Category and payment rows take their icon from the pair's first element, which must
            // be a Drawable.
            StudioDataType.CATEGORY -> icon.setImageDrawable(ticketType.first as Drawable)
            StudioDataType.TEACHERS -> icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_person_white_24dp))
            StudioDataType.PAYMENT_TYPES -> icon.setImageDrawable(ticketType.first as Drawable)
            else -> icon.gone()
        }

        // Tapping the card toggles the checkbox, which fires the listener above; without a
        // callback the card gets no click listener here.
        if(checkBox.isVisible()) {
            cardView.setOnClickListener {
                checkBox.isChecked = !checkBox.isChecked
            }
        }
    }

    /**
     * Only the CardView constructor sets cardView, and onBindViewHolder reads it, so holders must
     * come from onCreateViewHolder.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        lateinit var cardView: CardView

        constructor(v: CardView) : super(v) {
            cardView = v
        }

        constructor(itemView: View) : super(itemView)
    }

    interface Listener {
        fun onClick(position: Int)
        fun onLongClick(position: Int)
    }

    // The listener is not stored or used.
    fun setListener(listener: Listener) {
    }
}
