package com.privozo.open.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privozo.open.R
import com.privozo.open.adapters.TicketTypesAdapter
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.visible
import com.privozo.open.utils.StudioDataType

/**
 * Popup list of named studio items (teachers, rooms, ...) to pick one from, with "all" and cancel.
 */
class ListOfStringsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    init {
        inflate(context, R.layout.list_of_strings_view, this)
    }

    /**
     * These lookups must stay below init: properties initialise in declaration order, so above it
     * the layout is not yet inflated and they would get null.
     */
    private val recycler = findViewById<RecyclerView>(R.id.list_of_strings_recycler)
    private val allButton = findViewById<TextView>(R.id.list_of_strings_all_btn)
    private val cancelButton = findViewById<TextView>(R.id.list_of_strings_cancel_btn)

    /**
     * Lists the names of the one list given for the type (name to id pairs); choosing one calls
     * onItemSelected with its position, "all" calls showAll and cancel calls close.
     */
    fun setData(
        type: StudioDataType,
        close: () -> Unit,
        cancelText: String,
        teachers: List<Pair<String, Long>>?,
        tickets: List<Pair<String, Long>>?,
        ticketTypes: List<Pair<String, Long>>?,
        categories: List<Pair<String, Long>>?,
        paymentTypes: List<Pair<String, Long>>?,
        onItemSelected: (Unit, Int) -> Unit,
        rooms: List<Pair<String, Long>>?,
        showAll: () -> Unit
    ) {
        // The first non-null list is shown whatever type says, so callers pass exactly one. All
        // null gives an empty list.
        val items = teachers ?: tickets ?: ticketTypes ?: categories ?: paymentTypes ?: rooms ?: listOf()
        // Ids go to the adapter as strings. A selection reports only the position, so the caller
        // maps it back to its own list.
        recycler.adapter = TicketTypesAdapter(context, items.map { Pair(it.first, it.second.toString()) },
            onTicketTypeChecked = { position, _ -> onItemSelected(Unit, position) }, type = type)
        allButton.text = context.getString(if (type == StudioDataType.ROOMS) R.string.all_rooms else R.string.all_teachers)
        allButton.setOnClickListener { showAll() }
        cancelButton.text = cancelText
        cancelButton.setOnClickListener { close() }
        // Shown only after the adapter and both listeners are in place.
        visible()
    }

    fun close() {
        gone()
    }
}
