/*
 * Shows a fixed array of grocery items in a RecyclerView list, each row giving a name, a quantity
 * and an optional size with unit. Each holder remembers the item it was last bound to, so a tap on
 * the row toggles that item's selection through GroceryItemDataManager and redraws only its check
 * circle. The selectionModeOn flag, fixed at construction, decides for every row whether the check
 * circle is visible.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.databinding.MealGroceryItemRowBinding

import java.text.DecimalFormat
import kotlin.math.max

class MealGroceryItemsAdapter(
    private val context: Context,
    private val groceryItems: Array<GroceryItem>,
    private val selectionModeOn: Boolean = false
) : RecyclerView.Adapter<MealGroceryItemsAdapter.GroceryItemHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GroceryItemHolder {
        val binding = MealGroceryItemRowBinding
            .inflate(LayoutInflater.from(context), viewGroup, false)
        return GroceryItemHolder(context, binding)
    }

    override fun getItemCount() = groceryItems.size

    override fun onBindViewHolder(holder: GroceryItemHolder, position: Int) =
        holder.bindItem(context, groceryItems[position], selectionModeOn)


    class GroceryItemHolder(val context: Context, val binding: MealGroceryItemRowBinding) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        private var groceryItem: GroceryItem? = null

        fun bindItem(context: Context, item: GroceryItem, selectionModeOn: Boolean) {
            this.groceryItem = item

            binding.groceryItemNameTextView.text = item.productName
            // Negative quantities are shown as zero; for example, a qtyToAddMenu of -3 displays
            // "0".
            binding.quantityTextView.text = max(0, item.qtyToAddMenu).toString()

            // The size is shown with a unit only when a unit code is set and the size is positive,
            // formatted to at most two decimals; for example, 2.0 shows "2" and 1.5 shows "1.5".
            if (item.units != 0 && item.size > 0) {
                binding.unitSizeTextView.visibility = View.VISIBLE

                // A unit code that RecipeUnit cannot map yields -1, and any non-positive id leaves
                // the unit text empty instead of being passed to getString.
                val unit = RecipeUnit.from(item.units)?.localizedShort ?: -1
                val unitStr = if (unit > 0) context.getString(unit) else ""

                binding.unitSizeTextView.text =
                    String.format(
                        context.getString(R.string.groceryItemSizeFormatting),
                        DecimalFormat("#.##").format(item.size), unitStr
                    )
            }
            /** If the units are undefined but we have a size, don't show the unit in the size. */
            else if (item.size > 0) {
                binding.unitSizeTextView.visibility = View.VISIBLE
                binding.unitSizeTextView.text = DecimalFormat("#.##").format(item.size)
            }
            /** If we have no size defined, don't show the size row. */
            else {
                binding.unitSizeTextView.visibility = View.GONE
            }

            binding.selectionImageView.visibility = if (selectionModeOn) View.VISIBLE
            else View.GONE

            // The drawable is set on every bind, even when the circle is hidden, so a recycled row
            // never keeps the previous item's state.
            if (groceryItem?.isSelected ?: false) {
                binding.selectionImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.circle_checked)
                )
            }
            else {
                binding.selectionImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.circle)
                )
            }
        }

        // The drawable is chosen from isSelected as read after setSelection, so the icon follows
        // whatever state the manager leaves on the item.
        override fun onClick(v: View) {
            groceryItem?.let {
                GroceryItemDataManager.setSelection(it, !it.isSelected)

                if (it.isSelected){
                    binding.selectionImageView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.circle_checked)
                    )
                }
                else {
                    binding.selectionImageView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.circle)
                    )
                }
            }
        }

        // The whole row is the click target and is registered once per holder; rebinding only
        // swaps the item that the click acts on.
        init {
            binding.root.setOnClickListener(this)
        }
    }

}
