/*
 * Shows a grocery list in a RecyclerView built from one flat array, where String entries become
 * section headers and GroceryItem entries become item rows. getItemViewType picks the row type for
 * each position, onCreateViewHolder inflates the matching binding, and onBindViewHolder casts the
 * entry to the type that holder expects. Item rows keep the bound item and the display mode. In
 * NORMAL mode a tap opens InventoryAddEditActivity for the item; in any other mode a tap toggles
 * its selection through GroceryItemDataManager. The plus and minus buttons log an analytics event
 * and then change the quantity to buy through GroceryItemDataManager.
 */
package com.cyrilio.cuisine.ui.grocery

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.databinding.GroceryHeaderRowBinding
import com.cyrilio.cuisine.databinding.GroceryItemRowBinding
import com.cyrilio.cuisine.ui.inventory.InventoryAddEditActivity
import com.cyrilio.cuisine.ui.inventory.InventoryAddEditMode
import com.cyrilio.cuisine.utils.UserPreferencesManager
import java.text.DecimalFormat
import kotlin.math.max

class GroceryAdapter(private val context: Context,
					 private val groceryItems: Array<Any>,
					 private val groceryListDisplayMode: GroceryListDisplayMode) :
	RecyclerView.Adapter<GroceryAdapter.GroceryItemBaseViewHolder<*>>() {

	/**
	 * View type codes returned by getItemViewType and read back in onCreateViewHolder to choose
	 * which row layout to inflate.
	 */
	companion object {
		private const val TYPE_HEADER = 0
		private const val TYPE_GROCERY_ITEM = 1
	}

	override fun onCreateViewHolder(viewGroup: ViewGroup,
									viewType: Int): GroceryAdapter.GroceryItemBaseViewHolder<*> {
		val layoutInflater = LayoutInflater.from(context)
		return if (viewType == TYPE_HEADER) {
			val binding = GroceryHeaderRowBinding.inflate(layoutInflater, viewGroup, false)
			GroceryHeaderHolder(binding)
		} else {
			val binding = GroceryItemRowBinding.inflate(layoutInflater, viewGroup, false)
			GroceryItemHolder(context, binding)
		}
	}

	override fun getItemCount(): Int = groceryItems.size

	override fun getItemViewType(position: Int): Int {
		// Any entry that is not a String is treated as an item row, and onBindViewHolder then
		// casts it to GroceryItem, so any other type in the array throws ClassCastException.
		return if (groceryItems[position] is String) {
			TYPE_HEADER
		} else {
			TYPE_GROCERY_ITEM
		}
	}

	override fun onBindViewHolder(holder: GroceryAdapter.GroceryItemBaseViewHolder<*>, position: Int) {
		if (holder is GroceryHeaderHolder) {
			val tag = groceryItems[position] as String
			holder.bindItem(context, tag, groceryListDisplayMode)
		} else {
			val item = groceryItems[position] as GroceryItem
			(holder as GroceryItemHolder).bindItem(context, item, groceryListDisplayMode)
		}
	}

	/**
	 * T is the entry type the holder binds, which lets the adapter hold header and item holders
	 * under one type.
	 */
	abstract class GroceryItemBaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
		abstract fun bindItem(context: Context, item: T, groceryListDisplayMode: GroceryListDisplayMode)
	}

	class GroceryHeaderHolder(val binding: GroceryHeaderRowBinding) : GroceryItemBaseViewHolder<String>(binding.root) {

		override fun bindItem(context: Context, item: String, groceryListDisplayMode: GroceryListDisplayMode) {
			// A header entry equal to the text "null" is shown with the localized "other" label
			// instead.
			val headerText = if (item == "null") context.getString(R.string.other) else item

			binding.headerTextView.text = headerText
		}
	}

	class GroceryItemHolder(val context: Context, val binding: GroceryItemRowBinding) : GroceryItemBaseViewHolder<GroceryItem>(binding.root), View.OnClickListener {

		/**
		 * Replaced on every bind; the click and button handlers read it and do nothing while it is
		 * still null.
		 */
		private var groceryItem: GroceryItem? = null
		private var groceryListDisplayMode = GroceryListDisplayMode.NORMAL

		init {
			binding.root.setOnClickListener(this)
		}

		override fun bindItem(context: Context, item: GroceryItem, groceryListDisplayMode: GroceryListDisplayMode) {
			groceryItem = item
			this.groceryListDisplayMode = groceryListDisplayMode
			binding.groceryItemNameTextView.text = item.productName
			// Negative quantities are shown as 0, so a qtyToBuy of -2 displays "0".
			binding.quantityTextView.text = max(0, item.qtyToBuy).toString()

			if (groceryListDisplayMode == GroceryListDisplayMode.NORMAL) {
				binding.selectionImageView.visibility = View.GONE
			} else {
				binding.selectionImageView.visibility = View.VISIBLE

				groceryItem?.let {
					if (it.isSelected) {
						binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_checked))
					} else {
						binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle))
					}
				}
			}

			// Size and unit are shown together when a unit code is set and the size is positive,
			// the size alone when only the size is positive, and nothing otherwise.
			if (item.units != 0 && item.size > 0.0) {
				binding.unitSizeTextView.visibility = View.VISIBLE
				val units = RecipeUnit.from(item.units)
				// An unknown unit code gives -1, which leaves the unit text empty while the size
				// is still shown.
				val unitStringId = units?.localizedShort ?: -1

				var unitDescription = ""
				if (unitStringId > 0) {
					unitDescription = context.getString(unitStringId)
				}

				val formattedString = context.getString(R.string.groceryItemSizeFormatting)

				// "#.##" rounds to at most two decimals and drops trailing zeros, so 3.456 shows
				// as "3.46" and 2.0 as "2".
				binding.unitSizeTextView.text = String.format(formattedString,
						DecimalFormat("#.##").format(item.size),
						unitDescription)
			} else if (item.size > 0.0) {
				binding.unitSizeTextView.visibility = View.VISIBLE
				binding.unitSizeTextView.text = DecimalFormat("#.##").format(item.size)
			} else {
				binding.unitSizeTextView.visibility = View.GONE
			}

			// The lambdas call handlers that read groceryItem, so they act on whichever item this
			// recycled holder is bound to now.
			binding.plusButton.setOnClickListener {
				plusButtonHandler(context)
			}

			binding.minusButton.setOnClickListener {
				minusButtonHandler(context)
			}

			//setup swiping view items
			binding.leftView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
			binding.rightView.setBackgroundColor(ContextCompat.getColor(context, R.color.alertColor))

			//set up for the swipe to show custom right-swipe and left-swipe animation
			if (absoluteAdapterPosition == 1) {

				if (!UserPreferencesManager.SwipeAnimations.getGroceryListAnimationShown(context)) {
					// Slides the row 150 pixels left, back, 150 pixels right, and back over 2.5
					// seconds.
					val anim = ObjectAnimator.ofFloat(binding.containerLayout, "translationX", 0f, -150f, 0f, 150f, 0f)
					anim.duration = 2500
					anim.start()

					UserPreferencesManager.SwipeAnimations.setGroceryListAnimationShown(true, context)
				}
			}
		}

		override fun onClick(v: View) {
			groceryItem?.let {
				if (groceryListDisplayMode === GroceryListDisplayMode.NORMAL) {
					val intent = Intent(context, InventoryAddEditActivity::class.java)
					intent.putExtra("mode", InventoryAddEditMode.EXISTING_ITEM.rawValue)
					intent.putExtra("groceryItem", it.firebaseId)
					intent.putExtra("groceryItemName", it.productName)
					intent.putExtra("groceryItemBarcode", it.upcCode)
					context.startActivity(intent)
				} else {
					// The circle is redrawn from isSelected as it stands after setSelection has
					// returned.
					GroceryItemDataManager.setSelection(it, !it.isSelected)

					if (it.isSelected) {
						binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_checked))
					} else {
						binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle))
					}
				}
			}
		}

		private fun plusButtonHandler(context: Context) {
			groceryItem?.let {
				val bundle = Bundle()
				bundle.putString("productName", groceryItem?.productName)
				bundle.putString("upcCode", groceryItem?.upcCode)
				CuisineAnalytics.pushEvent("Grocery", "Grocery Inventory",
						"Modify Grocery Qty", "Increase Qty Buy", 0, bundle)

				GroceryItemDataManager.increaseQtyToPurchase(context, it)
			}
		}

		private fun minusButtonHandler(context: Context) {
			groceryItem?.let {
				val bundle = Bundle()
				bundle.putString("productName", groceryItem?.productName)
				bundle.putString("upcCode", groceryItem?.upcCode)

				// A quantity of exactly 1 is logged as no longer purchasing. Any other quantity,
				// including 0 or less, is logged as a decrease.
				if (groceryItem != null && groceryItem?.qtyToBuy == 1) {
					CuisineAnalytics.pushEvent("Grocery", "Grocery Inventory",
							"Modify Grocery Qty", "No Longer Purchasing", 0, bundle)
				} else {
					CuisineAnalytics.pushEvent("Grocery", "Grocery Inventory",
							"Modify Grocery Qty", "Decrease Qty Buy", 0, bundle)
				}

				// The event label was chosen from the quantity before this call changes it.
				GroceryItemDataManager.decreaseQtyToPurchase(context, it)
			}
		}
	}
}
