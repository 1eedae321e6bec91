/*
 * Shows the user's tickets in a recycler, or a no-tickets label when the list is empty, with a
 * back button. show stores the close callback that the back button invokes, so it must be called
 * before that button is clicked. Each call with items builds a fresh adapter.
 */
package com.privozo.open.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privozo.open.R
import com.privozo.open.adapters.TicketAdapter
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.visible
import com.privozo.open.repository.resources.TicketOpen

class TicketsView(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {

    lateinit var adapter: TicketAdapter

    private lateinit var close: () -> Unit

    private val recycler: RecyclerView
    private val noTicketsLabel: TextView
    private val backBtn: ButtonWithTextAndIcon

    init {
        inflate(context, R.layout.tickets_view, this)
        recycler = findViewById(R.id.tickets_view_recycler)
        noTicketsLabel = findViewById(R.id.tickets_view_no_tickets_label)
        backBtn = findViewById(R.id.tickets_view_back_btn)

        backBtn.setIcon(R.drawable.ic_arrow_back_black_24dp)
        backBtn.setText(context.getString(R.string.back))
        backBtn.setOnClickListener { close() }
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun show(items: List<TicketOpen>, close: () -> Unit) {
        this.close = close

        // Each branch sets both visibilities, so a view reused after an empty list shows the
        // recycler again, and the reverse.
        if (items.isNotEmpty()) {
            adapter = TicketAdapter(context, items)
            recycler.adapter = adapter
            noTicketsLabel.gone()
            recycler.visible()
        } else {
            showNoTicketsAlert()
        }

        // The whole view is made visible in both cases, after its children are set.
        this.visible()
    }

    private fun showNoTicketsAlert() {
        noTicketsLabel.visible()
        recycler.gone()
    }
}
