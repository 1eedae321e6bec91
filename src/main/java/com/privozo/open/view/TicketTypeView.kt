/*
 * Shows ticket types in a recycler, or a no-tickets label when the list is empty, with a back
 * button and a button that toggles between current and next month. show must run before either
 * button is used, because it stores the close callback for back and creates the adapter that
 * switchMonth updates. monthShift outlives later show calls and is handed to each new adapter.
 */
package com.privozo.open.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privozo.open.R
import com.privozo.open.adapters.TicketTypeAdapter
import com.privozo.open.adapters.TicketTypeDelegate
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.jumpUp
import com.privozo.open.extensions.visible
import com.privozo.open.repository.resources.TicketTypeOpen

class TicketTypeView(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {

    /**
     * The selected month, passed to the adapter when items are set and on every toggle.
     */
    enum class MonthShift(shift: Int) { CURRENT(0), NEXT(1) }

    lateinit var adapter: TicketTypeAdapter
    var monthShift: MonthShift = MonthShift.CURRENT
    private lateinit var close: () -> Unit

    private val recycler: RecyclerView
    private val noTicketsLabel: TextView
    private val backBtn: ButtonWithTextAndIcon
    private val monthBtn: ButtonWithTextAndIcon

    init {
        inflate(context, R.layout.ticket_types_view, this)
        recycler = findViewById(R.id.tt_view_recycler)
        noTicketsLabel = findViewById(R.id.tt_view_no_tickets_label)
        backBtn = findViewById(R.id.tt_view_back_btn)
        monthBtn = findViewById(R.id.tt_view_month_btn)

        backBtn.setIcon(R.drawable.ic_arrow_back_black_24dp)
        backBtn.setText(context.getString(R.string.back))
        backBtn.setOnClickListener { close() }

        // The view starts on CURRENT, so the label offers the month a click will switch to.
        monthBtn.setText(context.getString(R.string.next_month))
        monthBtn.setIcon(R.drawable.ic_arrow_back_black_24dp)
        // Reuses the back arrow icon, rotated once here; switchMonth rotates it again on each
        // toggle.
        monthBtn.rotateIcon()
        monthBtn.setOnClickListener {
            it.jumpUp()
            switchMonth()
        }
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun switchMonth() {
        monthBtn.rotateIcon()
        // Two-state toggle: CURRENT becomes NEXT, and any other value becomes CURRENT.
        when (monthShift) {
            MonthShift.CURRENT -> {
                monthShift = MonthShift.NEXT
                monthBtn.setText(context.getString(R.string.current_month))
            }
            else -> {
                monthShift = MonthShift.CURRENT
                monthBtn.setText(context.getString(R.string.next_month))
            }
        }
        adapter.setShift(monthShift)
    }

    fun show(delegate: TicketTypeDelegate, items: List<TicketTypeOpen>, currency: String, close: () -> Unit) {
        this.close = close

        // An empty list hides the month button, so switchMonth cannot be reached without an
        // adapter.
        if (items.isNotEmpty()) {
            adapter = TicketTypeAdapter(context, delegate)
            recycler.adapter = adapter
            adapter.setItems(items, monthShift, currency)
            noTicketsLabel.gone()
            recycler.visible()
            monthBtn.visible()
        } else {
            showNoTicketsAlert()
        }

        this.visible()
    }

    private fun showNoTicketsAlert() {
        noTicketsLabel.visible()
        recycler.gone()
        monthBtn.gone()
    }
}
