package com.privozo.open.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.privozo.open.R
import com.privozo.open.extensions.getBackgroundPlaceholder
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.repository.network.business.Business
import com.privozo.open.utils.GlideApp

/**
 * Shows businesses as cards; selectBusiness receives the business id, or -1 when it has none.
 */
class BusinessItemAdapter(
	private val context: Context,
	items: List<Business>,
	private val selectBusiness: (Int) -> Unit
): RecyclerView.Adapter<BusinessItemAdapter.ViewHolder>() {
	private var businesses: List<Business>

	init { this.businesses = items }

	/**
	 * Fills the datasource with new items.
	 *
	 * @param list - List of businesses to show.
	 */
	fun setItems(list: List<Business>) {
		this.businesses = list
		// Rebinds every item since no per-item diff is computed.
		this.notifyDataSetChanged()
	}

	// Size
	override fun getItemCount(): Int = businesses.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
		ViewHolder(
			LayoutInflater.from(parent.context)
			.inflate(R.layout.business_item, parent, false) as MaterialCardView
		)

	/**
	 * Inflate the views with content from the datasource.
	 *
	 * @param holder - The business item viewholder.
	 * @param position - The item view position.
	 */
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		// Find views
		val cardView = holder.cardView
		val nameView 			= cardView.findViewById<TextView>(R.id.business_item_name)
		val addressView 	= cardView.findViewById<TextView>(R.id.business_item_address)
		val logoView 			= cardView.findViewById<ImageView>(R.id.business_item_logo)
		val photoView 		= cardView.findViewById<ImageView>(R.id.business_item_image)

		// Populate views with data, get business by position
		val business = businesses[position]
		nameView.text = business.name
		addressView.text = business.address
		setupLogo(business.logo, logoView)
		setupPhoto(business, photoView)

		// Set click event
		cardView.setOnClickListener {
			// The business captured here is the one bound at this position, so the click reports
			// its id even after setItems until rebinding.
			selectBusiness(business.id.orMinusOne())
		}
	}

	/**
	 * Sets up the view to show the logo. If no logo for the given business an place holder is shown
	 * instead.
	 *
	 * @param logo - The business logo url.
	 * @param view - The logo view to inflate.
	 */
	private fun setupLogo(logo: String?, view: ImageView) {
		// Get the logo and put into the view or a placeholder if not available.
		if (logo != null && logo.isNotEmpty()) {
			// A failed load falls back to the same logo used when no logo is given.
			GlideApp
				.with(context)
				.load(logo)
				.error(R.drawable.open_logo)
				.into(view)
		} else {
			// Setting the placeholder directly also replaces any image left from a recycled view.
			val placeholder = ContextCompat.getDrawable(context, R.drawable.open_logo)
			view.setImageDrawable(placeholder)
		}
	}

	/**
	 * Sets up the view to show the header/background/environment picture. If no picture for the
	 * given business an place holder is shown instead.
	 *
	 * @param business - The business to show.
	 * @param view - The photo view to inflate.
	 */
	private fun setupPhoto(business: Business, view: ImageView) {
		// Get the photo and put into the view or a placeholder if not available.
		if (business.photo != null && business.photo!!.isNotEmpty()) {
			GlideApp
				.with(context)
				.load(business.photo)
				.centerCrop()
				.error(R.drawable.back_placeholder)
				.into(view)
		} else {
			val placeholder = business.getBackgroundPlaceholder(context)
			view.setImageDrawable(placeholder)
		}
	}

	/**
	 * Holds the view item.
	 */
	class ViewHolder : RecyclerView.ViewHolder {
		/**
		 * Set only by the MaterialCardView constructor; the View constructor leaves it
		 * uninitialized.
		 */
		lateinit var cardView: MaterialCardView

		constructor(v: MaterialCardView) : super(v) { cardView = v }

		constructor(itemView: View) : super(itemView)
	}
}
