/*
 * Lists storage names in a RecyclerView, and tapping a row returns that name to the hosting
 * activity under the "inventoryStorage" extra with RESULT_OK, then finishes it. Each holder
 * remembers the name it was last bound to and shows a checkmark on the row that matches
 * currentStorage. The context passed in must be an Activity, because the click handler casts it to
 * one.
 */
package com.cyrilio.cuisine.ui.inventory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.databinding.InventoryStorageItemRowBinding

class InventoryStorageAdapter(
    private val context: Context,
    private val inventoryStorages: Array<String>,
    private val currentStorage: String?
) : RecyclerView.Adapter<InventoryStorageAdapter.InventoryStorageHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): InventoryStorageHolder {
        val binding = InventoryStorageItemRowBinding.inflate(
            LayoutInflater.from(context),
            viewGroup,
            false
        )
        // Every holder gets the same currentStorage, so the row that gets the checkmark depends
        // only on the bound name.
        return InventoryStorageHolder(context, binding, currentStorage)
    }

    override fun getItemCount(): Int = inventoryStorages.size

    override fun onBindViewHolder(holder: InventoryStorageHolder, position: Int) {
        holder.bindInventoryStorage(inventoryStorages[position])
    }

    class InventoryStorageHolder(
        val context: Context,
        val binding: InventoryStorageItemRowBinding,
        private val currentStorage: String?
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        /**
         * The most recently bound name; it is null before the first bind, and a click then returns
         * an empty string.
         */
        private var inventoryStorage: String? = null

        init {
            binding.root.setOnClickListener(this)
        }

        fun bindInventoryStorage(inventoryStorage: String) {
            this.inventoryStorage = inventoryStorage
            binding.storageNameTextView.text = inventoryStorage
            // With no currentStorage, the checkmark visibility is left as the layout sets it.
            if (currentStorage != null) {
                // The match is exact and case-sensitive, so "Fridge" against "fridge" gives GONE.
                if (inventoryStorage.compareTo(currentStorage) == 0) {
                    binding.storageCheckmarkImageView.visibility = View.VISIBLE
                } else {
                    binding.storageCheckmarkImageView.visibility = View.GONE
                }
            }
        }

        override fun onClick(v: View) {
            val returnIntent = Intent()
            returnIntent.putExtra("inventoryStorage", inventoryStorage ?: "")
            (context as Activity).setResult(Activity.RESULT_OK, returnIntent)
            (context as Activity).finish()
        }
    }
}
