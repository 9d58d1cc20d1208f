/*
 * Shows conversion strings as two-column rows: each string is split on "-" into an imperial and a
 * metric text. Only position 0 is bound in the semibold font, marking the header row, and every
 * other row uses the regular font.
 */
package com.cyrilio.cuisine.ui.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.UnitConversionRowBinding

class MeasurementUnitsAdapter(private val context: Context,
                              private val conversions: List<String>) : RecyclerView.Adapter<MeasurementUnitsAdapter.MUHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MUHolder {
        val binding = UnitConversionRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return MUHolder(context, binding)
    }

    override fun getItemCount(): Int {
        return conversions.size
    }

    override fun onBindViewHolder(holder: MUHolder, position: Int) {
        holder.bindItem(context, conversions[position], position == 0 )
    }

    class MUHolder(val context: Context, val binding: UnitConversionRowBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * For example, "1 cup - 240 ml" gives "1 cup" and "240 ml". With no "-" both columns show
         * the whole string, and with several only the first and last parts are kept.
         */
        fun bindItem(context: Context, item: String, boldItem: Boolean) {
            val split = item.split("-")
            binding.imperialTextView.text = split.first().trim()
            binding.metricTextView.text = split.last().trim()

            // Both branches set the typeface because recycled holders keep the font from their
            // last bind.
            if (boldItem) {
                binding.imperialTextView.typeface = ResourcesCompat.getFont(context, R.font.fira_sans_semibold)
                binding.metricTextView.typeface = ResourcesCompat.getFont(context, R.font.fira_sans_semibold)
            } else {
                binding.imperialTextView.typeface = ResourcesCompat.getFont(context, R.font.fira_sans_regular)
                binding.metricTextView.typeface = ResourcesCompat.getFont(context, R.font.fira_sans_regular)
            }
        }
    }
}
