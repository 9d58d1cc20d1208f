/*
 * Renders a flat array that mixes String headers and FirebaseFaq entries, choosing the row type
 * from each element's runtime class. Question rows always show the question but show the answer
 * only for the single expanded position. A tap updates currentExpandedPosition and notifies both
 * the previously and the newly expanded rows. RecyclerView then rebinds them, and each rebind
 * recomputes answer visibility from the current position.
 */
package com.cyrilio.cuisine.ui.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.data.FirebaseFaq
import com.cyrilio.cuisine.databinding.FaqCategoryRowBinding
import com.cyrilio.cuisine.databinding.FaqRowBinding
import com.cyrilio.cuisine.utils.LanguageUtils

class FaqAdapter(private val context: Context, private val faqs: Array<Any>) :
    RecyclerView.Adapter<FaqAdapter.FaqBaseViewHolder<*>>() {

    /**
     * The last position that was bound as expanded, or -1 if none has been, so a later tap can
     * collapse it.
     */
    private var previousExpandedPosition = -1
    /**
     * The position whose answer is shown, or -1 when all rows are collapsed, so at most one row is
     * open at a time.
     */
    private var currentExpandedPosition = -1

    abstract class FaqBaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindItem(context: Context, item: T)
    }

    class FaqHolder(val context: Context, val binding: FaqRowBinding) : FaqBaseViewHolder<FirebaseFaq>(binding.root) {
        override fun bindItem(context: Context, item: FirebaseFaq) {
            binding.faqQuestionTextView.text = if (LanguageUtils.isAppFrench()) item.questionFR else item.questionEN
            binding.faqAnswerTextView.text = if (LanguageUtils.isAppFrench()) item.answerFR else item.answerEN
        }
    }

    class FaqCategoryHolder(val context: Context, val binding: FaqCategoryRowBinding) : FaqBaseViewHolder<String>(binding.root) {
        override fun bindItem(context: Context, item: String) {
            binding.headerTextView.text = item
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): FaqBaseViewHolder<*> {
        return if (viewType == TYPE_HEADER) {
            val binding = FaqCategoryRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
            FaqCategoryHolder(
                context = context,
                binding = binding
            )
        } else {
            val binding = FaqRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
            FaqHolder(
                context = context,
                binding = binding
            )
        }
    }

    override fun getItemCount(): Int {
        return faqs.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any element that is not a String is treated as a question, and onBindViewHolder casts it
        // to FirebaseFaq.
        return if (faqs[position] is String) TYPE_HEADER else TYPE_FAQ
    }


    override fun onBindViewHolder(holder: FaqBaseViewHolder<*>, position: Int) {
        if (holder is FaqCategoryHolder) {
            (faqs[position] as String).let { holder.bindItem(context, it) }
        }
        else {
            // The click listener below captures this value at bind time. It stays correct because
            // every change of expansion rebinds the affected rows.
            val isExpanded = (position == currentExpandedPosition)
            (faqs[position] as FirebaseFaq).let { (holder as FaqHolder).bindItem(context, it) }
            (holder as FaqHolder).binding.faqAnswerTextView.visibility = if (isExpanded) View.VISIBLE else View.GONE
            holder.itemView.isActivated = isExpanded

            // Recording the open row here lets the next tap on any row collapse it.
            if (isExpanded) previousExpandedPosition = position
            // Tapping an expanded row collapses it, otherwise it becomes the expanded one
            holder.itemView.setOnClickListener {
                // Example: row 3 is open and row 5 is tapped. Current becomes 5 and previous is 3,
                // so both rows are rebound: 3 collapses, 5 expands and becomes previous. Tapping 5
                // again sets current to -1.
                currentExpandedPosition = if (isExpanded) -1 else position

                notifyItemChanged(previousExpandedPosition)
                notifyItemChanged(currentExpandedPosition)
            }
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_FAQ    = 1
    }

}
