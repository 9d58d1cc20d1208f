/*
 * Shows a list of days, each row holding a date header, a nested list of that day's menu entries,
 * and a plus button. Each row's holder builds a fresh MenuEntriesAdapter for the nested list and
 * relays that adapter's button events to the shared MenuModifier, adding its own day index in
 * front. It also attaches a swipe handler to the nested list: a left swipe asks for confirmation
 * and then deletes the entry, and a right swipe marks it cooked. The plus button either asks the
 * listener to add an entry or opens the subscription screen, depending on
 * UserManager.hasAccessToMenu.
 */
package com.cyrilio.cuisine.ui.menu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.DailyMenuItemRowBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.utils.UserManager
import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator
import java.util.Locale

/**
 * Every element of dailyMenuItems must be a DailyMenu, because both binding and swiping cast to it
 * and any other element throws ClassCastException.
 */
class MenuItemsAdapter(
    private val context: Context,
    private val activity: Activity,
    private val dailyMenuItems: Array<Any?>,
    private val groceryItemViewModel: GroceryItemViewModel,
    private val listener: MenuModifier
) : RecyclerView.Adapter<MenuItemsAdapter.DailyRowItemHolder>() {

    /**
     * The holder keeps the same array and listener as the adapter, so swipe handling can look up
     * the swiped entry without going back through the adapter.
     */
    class DailyRowItemHolder(
        val context: Context,
        val activity: Activity,
        val binding: DailyMenuItemRowBinding,
        val dailyMenuItems: Array<Any?>,
        val listener: MenuModifier,
        val groceryItemViewModel: GroceryItemViewModel
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Drag directions are 0 and swipe directions are LEFT and RIGHT, so entries can be swiped
         * away but never dragged to reorder.
         */
        private val swipeCallback: ItemTouchHelper.SimpleCallback =
            object : ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            ) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    // Returning false declines every move; with no drag directions set, this is
                    // not reached through normal dragging.
                    return false
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // Inside this object, the unqualified absoluteAdapterPosition belongs to the
                    // enclosing day holder and gives the day index. The swiped viewHolder's
                    // position gives the entry index inside that day.
                    val position = absoluteAdapterPosition
                    val subPosition = viewHolder.absoluteAdapterPosition
                    val dailyMenu = dailyMenuItems[position] as DailyMenu
                    val entry: DailyMenuEntry = dailyMenu.entries[subPosition]

                    when (direction) {
                        ItemTouchHelper.LEFT -> {
                            val activity = activity

                            // The confirmation dialog comes from CuisineAppCompatActivity, so with
                            // any other host activity a left swipe calls neither the listener nor
                            // notifyItemChanged.
                            if (activity is CuisineAppCompatActivity) {
                                val titleRes: Int
                                val messageRes: Int

                                // Entries that carry a recipe get the recipe wording; all other
                                // entries get the meal wording.
                                if (entry.recipe != null) {
                                    titleRes = R.string.confirmDeleteRecipeTitle
                                    messageRes = R.string.confirmDeleteRecipeMessage
                                } else {
                                    titleRes = R.string.confirmDeleteMealTitle
                                    messageRes = R.string.confirmDeleteMealMessage
                                }

                                activity.showYesNoQuestion(
                                    context.getString(titleRes),
                                    context.getString(messageRes)
                                ) { yes: Boolean ->
                                    if (yes) {
                                        // The position and subPosition passed here were captured
                                        // when the swipe happened, not when the user answered.
                                        listener.menuItemDeleted(position, subPosition)
                                    }

                                    // Redraw the row either way so a cancelled swipe snaps back
                                    bindingAdapter?.notifyItemChanged(position)
                                }
                            }
                        }

                        ItemTouchHelper.RIGHT -> {
                            // No confirmation is asked for a right swipe; the entry is reported as
                            // cooked at once.
                            listener.menuItemCooked(position, subPosition)
                            // Rebinding the day row rebuilds its nested adapter, which brings the
                            // swiped entry view back into place.
                            bindingAdapter?.notifyItemChanged(position)
                        }
                    }
                }

                override fun onChildDrawOver(
                    c: Canvas, recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float,
                    actionState: Int, isCurrentlyActive: Boolean
                ) {
                    // Paints the revealed area under the swiped entry: the alert colour with a
                    // trash icon when swiping left, the primary colour with a checkmark when
                    // swiping right, both icons tinted white. The default drawing runs after this
                    // decoration.
                    RecyclerViewSwipeDecorator.Builder(
                        c,
                        recyclerView,
                        viewHolder,
                        dX, dY, actionState, isCurrentlyActive
                    )
                        .addSwipeLeftBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.alertColor
                            )
                        )
                        .addSwipeLeftActionIcon(R.drawable.ic_trash_small)
                        .setSwipeLeftActionIconTint(
                            ContextCompat.getColor(
                                context,
                                android.R.color.white
                            )
                        )
                        .addSwipeRightBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorPrimary
                            )
                        )
                        .addSwipeRightActionIcon(R.drawable.ic_checkmark)
                        .setSwipeRightActionIconTint(
                            ContextCompat.getColor(
                                context,
                                android.R.color.white
                            )
                        )
                        .create()
                        .decorate()
                    super.onChildDrawOver(
                        c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive
                    )
                }
            }

        /**
         * One ItemTouchHelper per holder; it is attached to this row's nested list during binding.
         */
        private val itemTouchHelper = ItemTouchHelper(swipeCallback)

        fun bindItem(context: Context, dailyMenuItem: DailyMenu) {
            // Abbreviated weekday and date without year, first letter capitalized
            val dateReference = dailyMenuItem.date
            // With no date, the text view is not written, so a recycled row keeps the text from
            // its earlier bind.
            if (dateReference != null) {
                // DateUtils.formatDateTime takes a millisecond timestamp and formats it for the
                // given context's locale.
                var date = DateUtils.formatDateTime(
                    context,
                    dateReference.time.time,
                    DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_ABBREV_MONTH
                )

                if (date.isNotEmpty()) {
                    // Only the first character changes: for example "mon, mar 3" becomes "Mon, mar
                    // 3". Text that already starts with an upper-case letter, or with a character
                    // that is not lower case, is left as it was.
                    date = (if (date[0].isLowerCase()) date[0].titlecase(Locale.getDefault()) else date[0].toString()) + date.substring(1)
                }

                binding.dateTextView.text = date
            }

            // The nested list and the empty-menu text are always switched as a pair, so a recycled
            // row never shows both.
            if (dailyMenuItem.entries.isEmpty()) {
                // only show the empty menu text
                binding.menuItemsRecyclerView.visibility = View.GONE
                binding.emptyDailyMenuTextView.visibility = View.VISIBLE
            } else {
                // only show menu items adapter
                binding.menuItemsRecyclerView.visibility = View.VISIBLE
                binding.emptyDailyMenuTextView.visibility = View.GONE

                // A new nested adapter is built on every bind from an array copy of the day's
                // entries.
                val adapter = MenuEntriesAdapter(
                    context,
                    dailyMenuItem.entries.toTypedArray(),
                    groceryItemViewModel,
                    object : MenuEntryModifier {
                        // Each callback reads absoluteAdapterPosition when the click happens, not
                        // at bind time, so the day index passed on follows any later moves of this
                        // row. If the holder is no longer bound, RecyclerView returns NO_POSITION
                        // (-1).
                        override fun notificationButtonClicked(recipePosition: Int) {
                            listener.notificationButtonClicked(
                                absoluteAdapterPosition,
                                recipePosition
                            )
                        }

                        override fun defrostNotificationButtonClicked(recipePosition: Int) {
                            listener.defrostNotificationButtonClicked(
                                absoluteAdapterPosition,
                                recipePosition
                            )
                        }

                        override fun addToGroceryListButtonClicked(recipePosition: Int) {
                            listener.addToGroceryListButtonClicked(
                                absoluteAdapterPosition, recipePosition
                            )
                        }

                        override fun portionsModified(recipePosition: Int, newValue: Int) {
                            listener.portionsModified(
                                absoluteAdapterPosition,
                                recipePosition,
                                newValue
                            )
                        }
                    }
                )

                binding.menuItemsRecyclerView.adapter = adapter

                val layoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.VERTICAL,
                    false
                )

                binding.menuItemsRecyclerView.layoutManager = layoutManager
            }

            // Setting the click listener on each bind replaces the one left from the previous bind
            // of this recycled view.
            binding.plusButton.setOnClickListener {
                plusButtonHandler(
                    context
                )
            }

            // Attaches the swipe handling to the nested entries list, not to the outer list of
            // days.
            itemTouchHelper.attachToRecyclerView(binding.menuItemsRecyclerView)
        }

        private fun plusButtonHandler(context: Context) {
            // Users with menu access add an entry to this day; everyone else is sent to the
            // subscription screen.
            if (UserManager.hasAccessToMenu) {
                listener.addMenuItemClicked(absoluteAdapterPosition)
            } else {
                val intent = Intent(
                    context,
                    PurchaseSubscriptionActivity::class.java
                )
                // Asks the subscription screen for at least the "EXPERT" mode.
                intent.putExtra("minimumSubscriptionMode", ("EXPERT"))
                context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DailyRowItemHolder {
        val inflater = LayoutInflater.from(context)
        // attachToParent is false because RecyclerView adds the row view itself; the parent is
        // passed only so layout parameters resolve.
        val binding = DailyMenuItemRowBinding.inflate(inflater, viewGroup, false)
        return DailyRowItemHolder(context, activity, binding, dailyMenuItems, listener, groceryItemViewModel)
    }

    override fun onBindViewHolder(holder: DailyRowItemHolder, position: Int) {
        val item = dailyMenuItems[position]
        // The cast fails with ClassCastException for any element that is not a DailyMenu,
        // including null.
        holder.bindItem(context, item as DailyMenu)
    }

    override fun getItemCount(): Int {
        return dailyMenuItems.size
    }
}
