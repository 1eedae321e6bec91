/*
 * Lists purchasable ticket types as card rows whose validity dates depend on a chosen month shift.
 * setItems swaps in the list, shift and currency together and redraws everything, while setShift
 * changes only the shift. Each bind derives start and end from the ticket and the shift's ordinal.
 * A tapped card plays jumpUp and hands the ticket id and that ordinal to the TicketTypeDelegate.
 */
package com.privozo.open.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.privozo.open.R
import com.privozo.open.extensions.cleanUp
import com.privozo.open.extensions.jumpUp
import com.privozo.open.extensions.orZero
import com.privozo.open.extensions.toTwoDigitsFormat
import com.privozo.open.repository.resources.TicketTypeOpen
import com.privozo.open.view.TicketTypeView.MonthShift

class TicketTypeAdapter(private val context: Context, private val delegate: TicketTypeDelegate): RecyclerView.Adapter<TicketTypeAdapter.ViewHolder>() {
    private var tickets = emptyList<TicketTypeOpen>()
    private var monthShift = MonthShift.CURRENT
    /**
     * Shown as the price prefix until setItems supplies another currency.
     */
    private var currency = "USD"

    fun setItems(items: List<TicketTypeOpen>, monthShift: MonthShift, currency: String) {
        tickets = items
        this.monthShift = monthShift
        this.currency = currency
        notifyDataSetChanged()
    }

    override fun getItemCount() = tickets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.ticket_type_item, parent, false) as CardView
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ticket = tickets[position]
        // The enum's ordinal is passed, so reordering MonthShift constants changes the number that
        // calculateDates and the delegate receive; a null end means open-ended and shows ∞.
        val (start, end) = ticket.calculateDates(monthShift.ordinal)
        val validDates = "${start} - ${end ?: "∞"}"

        holder.name.text = ticket.name
        holder.dates.text = validDates
        holder.validFor.text = ticket.validForText()
        holder.classesLeft.text = ticket.classesLeftText()
        // A null price becomes zero before formatting, so the row still shows the currency and a
        // number.
        holder.price.text = "$currency ${ticket.price.orZero().toTwoDigitsFormat()}"
        holder.cardView.setOnClickListener {
            it.jumpUp()
            // A ticket without an id still animates but reports nothing to the delegate.
            ticket.id?.let { id -> delegate.onTicketTypeSelected(id, monthShift.ordinal)  }
        }
    }

    class ViewHolder : RecyclerView.ViewHolder {
        lateinit var cardView: CardView
        val name: TextView = itemView.findViewById(R.id.ticket_type_item_name)
        val dates: TextView = itemView.findViewById(R.id.ticket_type_item_dates)
        val classesLeft: TextView = itemView.findViewById(R.id.ticket_type_item_classes_left)
        val validFor: TextView = itemView.findViewById(R.id.ticket_type_item_valid_for)
        val price: TextView = itemView.findViewById(R.id.ticket_type_item_price)

        constructor(itemView: View) : super(itemView)

        constructor(v: CardView) : super(v) {
            cardView = v
        }
    }

    /**
     * Falls back to the all-classes text both when classTypes is null and when cleanUp leaves an
     * empty result.
     */
    private fun TicketTypeOpen.validForText(): CharSequence =
        "${context.getString(R.string.valid_for)}: ${classTypes?.cleanUp()?.let { if (it.isEmpty()) context.getString(R.string.all_classes) else it } ?: context.getString(R.string.all_classes)}"

    // -5 stands for an unlimited number of classes
    private fun TicketTypeOpen.classesLeftText(): CharSequence =
        if (classesLeft == -5) "${context.getString(R.string.total_classes_amount)} ∞"
        else "${context.getString(R.string.total_classes_amount)} ${classesLeft}"

    /**
     * Every row is redrawn because each row's dates are computed from the shift.
     */
    fun setShift(monthShift: MonthShift) {
        this.monthShift = monthShift
        notifyDataSetChanged()
    }
}
