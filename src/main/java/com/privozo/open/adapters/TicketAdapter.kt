/*
 * Shows a fixed list of bought tickets as inflated card rows, one per TicketOpen. Each bind fills
 * a recycled ViewHolder's four text views from the ticket at that position. Stored dates are
 * formatted through toDatabaseDate and toDisplayFormat, and the classes count becomes a labelled
 * string. The list and Context are taken once at construction and never replaced, so the rows only
 * change when a new adapter is made.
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
import com.privozo.open.extensions.toDatabaseDate
import com.privozo.open.extensions.toDisplayFormat
import com.privozo.open.repository.resources.TicketOpen

class TicketAdapter(
        private val context: Context,
        private val tickets: List<TicketOpen>) : RecyclerView.Adapter<TicketAdapter.ViewHolder>() {

    override fun getItemCount() = tickets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.ticket_item, parent, false) as CardView
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(tickets[position]) {
            // The end side shows ∞ both when end is null and when it is an empty string; otherwise
            // it goes through the same conversion as start.
            val validDates = "${start?.toDatabaseDate()?.toDisplayFormat()} - ${if (end != null) {
                if (end.isNullOrEmpty()) "∞" else end?.toDatabaseDate()?.toDisplayFormat()
            } else "∞"}"

            holder.name.text = name
            holder.dates.text = validDates
            holder.purchasedDate.text = "${context.getString(R.string.purchased)}: ${purchaseDate?.toDatabaseDate()?.toDisplayFormat()}"
            holder.classesLeft.text = classesLeftText()
        }
    }

    // -5 stands for an unlimited number of classes
    private fun TicketOpen.classesLeftText(): CharSequence =
        if (classesLeft == -5) "${context.getString(R.string.total_classes_amount)} ∞"
        else "${context.getString(R.string.total_classes_amount)} $classesLeft"

    /**
     * Only the CardView constructor sets cardView, which onCreateViewHolder always uses; a holder
     * built from a plain View leaves it unset, and reading it would throw.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        lateinit var cardView: CardView
        val name: TextView = itemView.findViewById(R.id.ticket_item_name)
        val dates: TextView = itemView.findViewById(R.id.ticket_item_dates)
        val classesLeft: TextView = itemView.findViewById(R.id.ticket_item_classes_left)
        val purchasedDate: TextView = itemView.findViewById(R.id.ticket_item_purchased_date)

        constructor(itemView: View) : super(itemView)

        constructor(v: CardView) : super(v) {
            cardView = v
        }
    }
}
