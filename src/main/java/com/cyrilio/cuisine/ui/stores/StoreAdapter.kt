/*
 * Displays an array of stores in a RecyclerView in one of two modes. With showSwitch, each row has
 * a favorite switch that saves the store to Realm and logs an analytics event when turned on.
 * Without it, the switch is hidden, and tapping a row returns the store name as the hosting
 * activity's result and finishes that activity. The adapter only creates and binds holders, and
 * each holder keeps the store it last bound.
 */
package com.cyrilio.cuisine.ui.stores

import android.app.Activity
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
import com.cyrilio.cuisine.data.Store
import com.cyrilio.cuisine.databinding.StoreItemRowBinding
import com.squareup.picasso.Picasso
import io.realm.Realm

class StoreAdapter(
    private val context: Context,
    private val stores: Array<Store>,
    private val showSwitch: Boolean = true,
) :
    RecyclerView.Adapter<StoreAdapter.StoreHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): StoreHolder {
        val itemBinding =
            StoreItemRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return StoreHolder(
            context,
            itemBinding,
            showSwitch
        )
    }

    override fun getItemCount(): Int {
        return stores.size
    }

    override fun onBindViewHolder(holder: StoreHolder, position: Int) {
        val store = stores[position]
        holder.bindStore(store)
    }

    class StoreHolder(val context: Context, val binding: StoreItemRowBinding, private val showSwitch:Boolean) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        /**
         * Stays null until bindStore runs; onClick then falls back to an empty name.
         */
        private var store: Store? = null

        init {
            // Rows are selectable only when the favorite switch is hidden
            if (!showSwitch) {
                binding.root.setOnClickListener(this)
            }
        }

        fun bindStore(store: Store) {
            this.store = store
            // Holders are reused, so any pending image load for the previous store is cancelled
            // before this row is filled.
            Picasso.get().cancelRequest(binding.storeLogo)
            // A remote logo URL wins over a local drawable resource, which wins over the generic
            // shop icon. A localLogo of zero or below counts as absent.
            when {
                store.logo.isNotEmpty() -> {
                    Picasso.get()
                        .load(store.logo)
                        .placeholder(R.drawable.cuisine_transparent)
                        .into(binding.storeLogo)
                }
                store.localLogo > 0 -> {
                    binding.storeLogo.setImageResource(store.localLogo)
                }
                else -> {
                    binding.storeLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_shop))
                }
            }

            binding.storeNameTextView.text = store.storeName
            // The listener is cleared first so that setting isChecked for a recycled row does not
            // fire the previous listener's save and analytics.
            binding.storeSwitch.setOnCheckedChangeListener(null)
            binding.storeSwitch.isChecked =
                store.isFavorite
            binding.storeSwitch.visibility = if(!showSwitch) View.GONE else View.VISIBLE

            binding.storeSwitch.setOnCheckedChangeListener { _, isChecked ->
                val realm = Realm.getDefaultInstance()
                realm.beginTransaction()
                store.apply {
                    this.isFavorite = isChecked
                    realm.insertOrUpdate(store)
                }
                realm.commitTransaction()
                realm.close()

                if (isChecked) {
                    // State was changed, only record this if user switched it On
                    val params = Bundle()
                    params.putString("favoriteStore", store.storeName)
                    CuisineAnalytics.pushEvent("Stores", "Stores", "Favorite Store", "", 0, params)
                }
            }
        }

        override fun onClick(v: View) {
            if(!showSwitch) {
                val resultIntent = Intent()
                resultIntent.putExtra("store", store?.storeName ?: "")
                (context as Activity).setResult(Activity.RESULT_OK, resultIntent)
                context.finish()
            }
        }
    }
}
