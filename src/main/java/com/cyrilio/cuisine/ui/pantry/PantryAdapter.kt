/*
 * Shows a pantry list that mixes section headers and grocery items in a RecyclerView, and lets the
 * user change quantities or selections on each item row. The adapter picks the row type from each
 * array element's class: String elements become headers, and every other element is bound as a
 * GroceryItem. Item rows act on the two modes given to the adapter. PantryDisplayMode decides
 * which quantity is shown and whether a tap opens the edit screen or toggles selection. In the
 * normal mode, GroceryDisplayMode decides whether plus and minus change stock at once or collect
 * taps first. Changes go through GroceryItemDataManager, and plus and minus actions also log
 * events through CuisineAnalytics.
 */
package com.cyrilio.cuisine.ui.pantry

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max

/**
 * The array and both modes are set once at construction and passed to every bind, so a change of
 * mode needs a new adapter. getItemCount is the array's length.
 */
internal class PantryAdapter constructor(
    private val context: Context,
    private val groceryItems: Array<Any>,
    private val displayMode: GroceryDisplayMode,
    private val pantryDisplayMode: PantryDisplayMode
) : RecyclerView.Adapter<PantryAdapter.GroceryItemBaseViewHolder<*>>() {

    /**
     * TYPE_HEADER marks String elements; every other element maps to TYPE_GROCERY_ITEM.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_GROCERY_ITEM = 1
    }

    /**
     * Any viewType other than TYPE_HEADER gets an item row, so only these two layouts are ever
     * inflated.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GroceryItemBaseViewHolder<*> {
        return if (viewType == TYPE_HEADER) {
            val itemBinding = GroceryHeaderRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
            GroceryHeaderHolder(itemBinding)
        } else {
            val itemBinding = GroceryItemRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
            GroceryItemHolder(context, itemBinding)
        }
    }

    override fun getItemCount(): Int {
        return groceryItems.size
    }

    /**
     * Only the element's runtime class decides the type. onBindViewHolder then casts any
     * non-String element to GroceryItem, so the array must hold only Strings and GroceryItems or
     * binding throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when (groceryItems[position]) {
            is String -> TYPE_HEADER
            else -> TYPE_GROCERY_ITEM
        }
    }

    /**
     * The holder is typed with a star projection, so bindItem cannot be called through the base
     * type. Each branch therefore casts the holder and the element to the concrete types that
     * match getItemViewType.
     */
    override fun onBindViewHolder(holder: GroceryItemBaseViewHolder<*>, position: Int) {
        when (holder) {
            is GroceryHeaderHolder -> {
                holder.bindItem(
                    context,
                    groceryItems[position] as String,
                    displayMode,
                    pantryDisplayMode
                )
            }
            else -> {
                (holder as GroceryItemHolder).bindItem(
                    context,
                    groceryItems[position] as GroceryItem,
                    displayMode,
                    pantryDisplayMode
                )
            }
        }
    }

    /**
     * T is contravariant (in), so each subclass fixes the element type that its bindItem accepts.
     * The adapter must pick the matching subclass before calling it.
     */
    internal abstract class GroceryItemBaseViewHolder<in T : Any>(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        abstract fun bindItem(
            context: Context,
            item: T,
            displayMode: GroceryDisplayMode,
            pantryDisplayMode: PantryDisplayMode
        )
    }

    internal class GroceryHeaderHolder constructor(val binding: GroceryHeaderRowBinding) : GroceryItemBaseViewHolder<String>(binding.root) {

        override fun bindItem(
            context: Context,
            item: String,
            displayMode: GroceryDisplayMode,
            pantryDisplayMode: PantryDisplayMode
        ) {
            var headerValue = item
            // A header whose text is exactly the four letters "null" is shown as the localized
            // R.string.other label. Any other string, including an empty one, is shown as is.
            if (headerValue == "null") {
                headerValue = context.getString(R.string.other)
            }
            binding.headerTextView.text = headerValue
        }

    }

    internal class GroceryItemHolder constructor(
        val context: Context,
        val binding: GroceryItemRowBinding
    ) : GroceryItemBaseViewHolder<GroceryItem>(binding.root), View.OnClickListener {

        /**
         * Set on every bind and read by the click and button handlers. It stays null until the
         * first bind, and while it is null those handlers do nothing.
         */
        var groceryItem: GroceryItem? = null
        private var pantryDisplayMode = PantryDisplayMode.NORMAL
        /**
         * This is the timer for the pending batch of out-of-stock plus taps. Each new plus tap
         * replaces it, and it is cleared when its batch is applied on the main thread.
         */
        private var outOfStockTimer: Timer? = null
        /**
         * Counts plus taps not yet applied to stock in the out-of-stock case. Minus taps lower it,
         * but never below 0.
         */
        var increaseCount: Int = 0

        init {
            binding.root.setOnClickListener(this)
        }

        override fun bindItem(
            context: Context,
            item: GroceryItem,
            displayMode: GroceryDisplayMode,
            pantryDisplayMode: PantryDisplayMode
        ) {
            // The comparison is by reference, so even an equal but different GroceryItem instance
            // resets the batch state. The old timer is only dropped, not cancelled, so it still
            // fires and applies its own captured count to its own item. Rebinding the same
            // instance keeps the pending count and timer.
            if (groceryItem !== item) {
                outOfStockTimer = null
                increaseCount = 0
            }
            // This must come before displayQtySpecialMode, which reads the groceryItem field
            // rather than its parameter to choose the selection icon.
            groceryItem = item

            this.pantryDisplayMode = pantryDisplayMode
            binding.groceryItemNameTextView.text = item.productName

            when (pantryDisplayMode) {
                PantryDisplayMode.NORMAL -> {
                    binding.selectionImageView.visibility = View.GONE
                    // Negative stock is shown as 0. For example, qtyStock -2 displays "0".
                    binding.quantityTextView.text = max(0, item.qtyStock).toString()
                }
                else -> {
                    displayQtySpecialMode(item, pantryDisplayMode)
                }
            }

            // There are three cases. A unit code plus a positive size shows the formatted size
            // with the unit, a positive size alone shows just the number, and a size of 0 or below
            // hides the label.
            if (item.units != 0 && item.size > 0) {

                binding.unitSizeTextView.visibility = View.VISIBLE
                var unitStr = ""
                // An unknown unit code gives null, which falls back to -1. That fails the > 0
                // check, so the unit text stays empty and only the size is filled into the format
                // string.
                val stringResource = RecipeUnit.from(item.units)?.localizedShort ?: -1

                if (stringResource > 0) {
                    unitStr = context.getString(stringResource)
                }
                // "#.##" keeps at most two decimals and drops trailing zeros. For example, 2.50
                // gives "2.5", 1.0 gives "1", and 0.333 gives "0.33".
                val itemSize = DecimalFormat("#.##").format(item.size)
                binding.unitSizeTextView.text = String.format(context.getString(R.string.groceryItemSizeFormatting), itemSize, unitStr)
            } else if (item.size > 0.0) {

                // This branch is reached when units is 0 but the size is positive, so the bare
                // number is shown without the unit format string.
                binding.unitSizeTextView.visibility = View.VISIBLE
                binding.unitSizeTextView.text = DecimalFormat("#.##").format(item.size)
            } else {
                binding.unitSizeTextView.visibility = View.GONE
            }

            // The listeners are replaced on every bind. Each lambda captures the modes passed to
            // this bind, not values read later.
            binding.plusButton.setOnClickListener {
                plusButtonHandler(
                    context,
                    displayMode,
                    pantryDisplayMode
                )
            }
            binding.minusButton.setOnClickListener {
                minusButtonHandler(
                    context,
                    displayMode,
                    pantryDisplayMode
                )
            }

            // Both side views are recolored on every bind, whatever the modes are.
            binding.leftView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.alertQuestion
                )
            )
            binding.rightView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.alertColor
                )
            )

            // Shake the row once to hint at the swipe actions
            if (absoluteAdapterPosition == 1 && !UserPreferencesManager.SwipeAnimations.getPantryListAnimationShown(context)) {
                // The shake starts one second after the bind. Its keyframes move the row 150 px
                // left, back, 150 px right and back over 2500 ms.
                Handler(Looper.getMainLooper()).postDelayed({
                    val animator = ObjectAnimator.ofFloat(
                        binding.containerLayout,
                        "translationX",
                        0f,
                        -150f,
                        0f,
                        150f,
                        0f
                    )
                    animator.duration = 2500
                    animator.start()

                    // The flag is written when the animation starts, so binds after this point no
                    // longer schedule the shake.
                    UserPreferencesManager.SwipeAnimations.setPantryListAnimationShown(
                        true,
                        context
                    )
                }, 1000)
            }
        }

        /**
         * In NORMAL mode a tap opens the existing item for editing. In every other mode it flips
         * the item's selection and updates the circle icon.
         */
        override fun onClick(v: View) {

            groceryItem?.let { groceryItem ->

                if (pantryDisplayMode == PantryDisplayMode.NORMAL) {

                    // Selection is cleared before the edit screen opens.
                    GroceryItemDataManager.setSelection(groceryItem, false)

                    val intent = Intent(context, InventoryAddEditActivity::class.java)
                    // The edit screen gets the mode raw value, plus the item's firebaseId,
                    // productName and upcCode under string keys that the receiving activity must
                    // read back.
                    intent.putExtra(
                        "mode",
                        InventoryAddEditMode.EXISTING_ITEM.rawValue
                    )
                    intent.putExtra("groceryItem", groceryItem.firebaseId)
                    intent.putExtra("groceryItemName", groceryItem.productName)
                    intent.putExtra("groceryItemBarcode", groceryItem.upcCode)
                    context.startActivity(intent)
                } else {
                    // After the call, isSelected is read back from the item to choose the icon.
                    // The icon shows the stored state rather than the value asked for.
                    GroceryItemDataManager.setSelection(
                        groceryItem,
                        !groceryItem.isSelected
                    )

                    if (groceryItem.isSelected) {
                        binding.selectionImageView.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.circle_checked)
                        )
                    } else {
                        binding.selectionImageView.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.circle)
                        )
                    }
                }
            }
        }

        /**
         * In the special modes the quantity is the count to add, not stock. GROCERY_EDIT shows
         * qtyToAdd, and every other non-NORMAL mode shows qtyToAddMenu. Both are clamped at 0.
         */
        private fun displayQtySpecialMode(
            item: GroceryItem,
            pantryDisplayMode: PantryDisplayMode
        ) {
            binding.selectionImageView.visibility = View.VISIBLE
            val qtyToAdd = when {
                pantryDisplayMode === PantryDisplayMode.GROCERY_EDIT -> item.qtyToAdd
                else -> item.qtyToAddMenu
            }

            binding.quantityTextView.text = max(0, qtyToAdd).toString()

            // The field is read with a safe call, so a null groceryItem shows the empty circle.
            if (groceryItem?.isSelected == true) {
                binding.selectionImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.circle_checked)
                )
            } else {
                binding.selectionImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.circle)
                )
            }
        }

        /**
         * Two modes get their own handlers. Every other mode, including NORMAL, goes to the
         * normal-mode handler, which then branches on displayMode.
         */
        private fun plusButtonHandler(
            context: Context,
            displayMode: GroceryDisplayMode,
            pantryDisplayMode: PantryDisplayMode
        ) {
            when (pantryDisplayMode) {
                PantryDisplayMode.GROCERY_EDIT -> increaseGroceryItemInEditMode(context)
                PantryDisplayMode.MEAL_GROCERY_SELECTION -> increaseGroceryItemInMealSelectionMode(
                    context
                )
                else -> increaseGroceryItemInNormalMode(context, displayMode)
            }
        }

        /**
         * This logs the increase, then calls the data manager and reads qtyToAdd back from the
         * item.
         */
        private fun increaseGroceryItemInEditMode(context: Context) {
            groceryItem?.let { groceryItem ->
                val gaParams = Bundle()
                gaParams.putString("productName", groceryItem.productName)
                gaParams.putString("upcCode", groceryItem.upcCode)
                CuisineAnalytics.pushEvent(
                    "Pantry",
                    "Inventory",
                    "Modify Pantry Item",
                    "Increase Qty To Add",
                    0,
                    gaParams
                )

                GroceryItemDataManager.increaseQtyToAdd(context, groceryItem)

                // Selection follows the count: a positive qtyToAdd selects the row and shows the
                // checked icon, and 0 or less deselects it. The quantity text is not updated here.
                if (groceryItem.qtyToAdd > 0) {
                    GroceryItemDataManager.setSelection(groceryItem, true)
                    binding.selectionImageView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.circle_checked)
                    )
                } else {
                    GroceryItemDataManager.setSelection(groceryItem, false)
                    binding.selectionImageView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.circle)
                    )
                }
            }
        }




        /**
         * This works like the edit-mode increase but logs under Menu and uses qtyToAddMenu.
         */
        private fun increaseGroceryItemInMealSelectionMode(
            context: Context
        ) {
            groceryItem?.let { groceryItem ->
                val gaParams = Bundle()
                gaParams.putString("productName", groceryItem.productName)
                gaParams.putString("upcCode", groceryItem.upcCode)
                CuisineAnalytics.pushEvent(
                    "Menu",
                    "Menu Meal Inventory",
                    "Modify Menu Grocery Item",
                    "Increase Qty To Add Menu",
                    0,
                    gaParams
                )

                GroceryItemDataManager.increaseQtyToAddMenu(context, groceryItem)

                if (groceryItem.qtyToAddMenu > 0) {
                    GroceryItemDataManager.setSelection(groceryItem, true)
                    binding.selectionImageView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.circle_checked)
                    )
                } else {
                    GroceryItemDataManager.setSelection(groceryItem, false)
                    binding.selectionImageView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.circle)
                    )
                }
            }
        }

        /**
         * This uses the same mode dispatch as plusButtonHandler, sending each mode to the matching
         * decrease handler.
         */
        private fun minusButtonHandler(
            context: Context,
            displayMode: GroceryDisplayMode,
            pantryDisplayMode: PantryDisplayMode
        ) {
            when (pantryDisplayMode) {
                PantryDisplayMode.GROCERY_EDIT -> decreaseGroceryItemInEditMode(context)
                PantryDisplayMode.MEAL_GROCERY_SELECTION -> decreaseGroceryItemInMealSelectionMode(
                    context
                )
                else -> decreaseGroceryItemInNormalMode(context, displayMode)
            }
        }

        /**
         * For IN_STOCK, each tap logs and updates stock right away. Otherwise taps are collected
         * locally and the displayed quantity runs ahead of the stored stock until the timer fires.
         */
        private fun increaseGroceryItemInNormalMode(
            context: Context,
            displayMode: GroceryDisplayMode
        ) {
            if (displayMode === GroceryDisplayMode.IN_STOCK) {
                groceryItem?.let { groceryItem ->
                    val gaParams = Bundle()
                    gaParams.putString("productName", groceryItem.productName)
                    gaParams.putString("upcCode", groceryItem.upcCode)
                    CuisineAnalytics.pushEvent(
                        "Pantry",
                        "Inventory",
                        "Modify Pantry Item",
                        "Increase Qty Stock",
                        0,
                        gaParams
                    )

                    GroceryItemDataManager.increaseQtyStock(context, groceryItem)
                }
            } else {
                // The display shows stock plus pending taps. For example, qtyStock 0 and three
                // taps shows "3" before anything is stored.
                increaseCount++
                binding.quantityTextView.text =
                    ((groceryItem?.qtyStock ?: 0) + increaseCount).toString()

                // Collect repeated taps and apply them together once tapping pauses for a second
                outOfStockTimer?.cancel()
                // The item and count are captured now, so the timer can still apply them to the
                // right item if the holder has moved to another item by then.
                val pendingItem = groceryItem
                val pendingCount = increaseCount
                val timer = Timer()
                outOfStockTimer = timer
                // The delay restarts with every tap, because the previous timer is cancelled
                // first. A steady stream of taps less than a second apart therefore applies
                // nothing until the taps stop.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // Cancelling inside run ends this Timer's background thread once its
                        // single task has run.
                        timer.cancel()
                        // TimerTask.run executes on the Timer's thread. The post moves the field
                        // reads, the resets and the data-manager call onto the main thread, where
                        // the bind and tap handlers also run.
                        Handler(Looper.getMainLooper()).post {

                            // A later tap on the same item replaced this timer and carries the whole count.
                            if (outOfStockTimer !== timer && groceryItem === pendingItem) return@post
                            // Still this row's timer: the live count also holds minus taps made after the last plus.
                            val count = if (outOfStockTimer === timer) increaseCount else pendingCount
                            // Only the timer that is still current clears the batch. A timer
                            // orphaned by a rebind to another item leaves the new item's count
                            // alone.
                            if (outOfStockTimer === timer) {
                                outOfStockTimer = null
                                increaseCount = 0
                            }

                            // pendingItem is used instead of the field, so the taps reach the item
                            // they were made on even after a rebind.
                            pendingItem?.let { groceryItem ->
                                val gaParams = Bundle()
                                gaParams.putString("productName", groceryItem.productName)
                                gaParams.putString("upcCode", groceryItem.upcCode)
                                CuisineAnalytics.pushEvent(
                                    "Pantry",
                                    "Inventory",
                                    "Modify Pantry Item",
                                    "Now In Stock",
                                    0,
                                    gaParams
                                )

                                // All taps in the batch are applied in one call. For example,
                                // three plus taps and one minus tap pass 2.
                                GroceryItemDataManager.increaseQtyStock(
                                    context,
                                    groceryItem,
                                    count
                                )
                            }
                        }
                    }
                }, 1_000)
            }
        }

        /**
         * This mirrors the edit-mode increase. After the decrease, qtyToAdd read back decides
         * whether the row stays selected, and 0 or less deselects it.
         */
        private fun decreaseGroceryItemInEditMode(context: Context) {
            groceryItem?.let { groceryItem ->

                val gaParams = Bundle()
                gaParams.putString("productName", groceryItem.productName)
                gaParams.putString("upcCode", groceryItem.upcCode)
                CuisineAnalytics.pushEvent(
                    "Pantry",
                    "Inventory",
                    "Modify Pantry Item",
                    "Decrease Qty To Add",
                    0,
                    gaParams
                )

                GroceryItemDataManager.decreaseQtyToAdd(context, groceryItem)
                if (groceryItem.qtyToAdd > 0) {

                    GroceryItemDataManager.setSelection(groceryItem, true)

                    binding.selectionImageView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.circle_checked)
                    )
                } else {
                    GroceryItemDataManager.setSelection(groceryItem, false)

                    binding.selectionImageView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.circle)
                    )
                }
            }
        }

        /**
         * This is the menu counterpart of the edit-mode decrease, logging under Menu and checking
         * qtyToAddMenu.
         */
        private fun decreaseGroceryItemInMealSelectionMode(
            context: Context
        ) {
            groceryItem?.let { groceryItem ->

                val gaParams = Bundle()
                gaParams.putString("productName", groceryItem.productName)
                gaParams.putString("upcCode", groceryItem.upcCode)
                CuisineAnalytics.pushEvent(
                    "Menu",
                    "Menu Meal Inventory",
                    "Modify Menu Grocery Item",
                    "Decrease Qty To Add Menu",
                    0,
                    gaParams
                )

                GroceryItemDataManager.decreaseQtyToAddMenu(context, groceryItem)
                if (groceryItem.qtyToAddMenu > 0) {
                    GroceryItemDataManager.setSelection(groceryItem, true)

                    binding.selectionImageView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.circle_checked)
                    )
                } else {
                    GroceryItemDataManager.setSelection(groceryItem, false)

                    binding.selectionImageView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.circle)
                    )
                }
            }
        }

        /**
         * For IN_STOCK, stock is decreased at once. Otherwise only the pending tap count changes.
         */
        private fun decreaseGroceryItemInNormalMode(
            context: Context,
            displayMode: GroceryDisplayMode
        ) {
            if (displayMode === GroceryDisplayMode.IN_STOCK) {
                groceryItem?.let { groceryItem ->

                    val gaParams = Bundle()
                    gaParams.putString("productName", groceryItem.productName)
                    gaParams.putString("upcCode", groceryItem.upcCode)
                    CuisineAnalytics.pushEvent(
                        "Pantry",
                        "Inventory",
                        "Modify Pantry Item",
                        "Decrease Qty Stock",
                        0,
                        gaParams
                    )

                    GroceryItemDataManager.decreaseQtyStock(context, groceryItem)
                }
            } else {
                // The count floors at 0, so minus taps cannot show less than the stored stock. For
                // example, stock 1 with no pending taps still shows "1".
                increaseCount = max(0, increaseCount - 1)
                binding.quantityTextView.text =
                    ((groceryItem?.qtyStock ?: 0) + increaseCount).toString()

                // Nothing is sent to the data manager here. The lowered count takes effect only if
                // a pending timer later reads increaseCount. Name and code come through safe
                // calls, so they may be null in the bundle.
                val gaParams = Bundle()
                gaParams.putString("productName", groceryItem?.productName)
                gaParams.putString("upcCode", groceryItem?.upcCode)
                CuisineAnalytics.pushEvent(
                    "Pantry",
                    "Inventory",
                    "Modify Pantry Item",
                    "Out Of Stock",
                    0,
                    gaParams
                )
            }
        }
    }
}
