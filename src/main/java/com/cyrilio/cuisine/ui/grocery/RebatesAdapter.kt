/*
 * Shows a RecyclerView list that mixes merchant header rows and rebate rows drawn from one untyped
 * array. getItemViewType picks the row kind by testing whether the element is a RebateHeader,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder casts the element back to
 * the type that holder expects. Rebate rows show an image, an allergy-marked name, price text, a
 * sale story, validity dates and, outside NORMAL mode, a selection circle. The display mode is set
 * once per adapter and passed into every bind; in NORMAL mode a tap opens the rebate details
 * screen, otherwise it toggles the rebate's isSelected flag in place.
 */
package com.cyrilio.cuisine.ui.grocery

import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.RebateHeaderRowBinding
import com.cyrilio.cuisine.databinding.RebateItemRowBinding
import com.cyrilio.cuisine.services.stores.Rebate
import com.cyrilio.cuisine.utils.AllergyUtils
import com.cyrilio.cuisine.utils.DateUtilities
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.squareup.picasso.Picasso
import java.text.NumberFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * rebateItems must hold only RebateHeader and Rebate elements; anything else fails the cast in
 * onBindViewHolder.
 */
class RebatesAdapter(
    private val context: Context,
    private val rebateItems: Array<Any?>,
    private val rebatesDisplayMode: RebatesDisplayMode
) : RecyclerView.Adapter<RebatesAdapter.RebateItemBaseViewHolder<*>>() {

    /**
     * The generic base lets one adapter type hold both holder kinds; T is the element type each
     * holder receives in bindItem.
     */
    abstract class RebateItemBaseViewHolder<T> constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindItem(item: T, rebatesDisplayMode: RebatesDisplayMode)
    }

    class RebateHeaderHolder constructor(val binding: RebateHeaderRowBinding) : RebateItemBaseViewHolder<RebateHeader>(binding.root) {
        override fun bindItem(item: RebateHeader, rebatesDisplayMode: RebatesDisplayMode) {
            Picasso.get().load(item.merchantLogo).placeholder(R.drawable.cuisine_transparent).into(binding.headerImageView)
            // Only the exact, case-sensitive name "IGA Quebec" is shortened to "IGA"; any other
            // merchant name is shown as given.
            val headerTitle = if (item.merchantName.compareTo("IGA Quebec") == 0) {
                "IGA"
            } else {
                item.merchantName
            }
            binding.headerTextView.text = headerTitle
        }
    }

    class RebateItemHolder constructor(val context: Context,
                                       val binding: RebateItemRowBinding) : RebateItemBaseViewHolder<Rebate>(binding.root), View.OnClickListener {
        /**
         * The last bound rebate and mode are kept so that onClick, which runs after binding, acts
         * on this row's current data; before the first bind rebate is null and clicks do nothing.
         */
        private var rebate: Rebate? = null
        private var rebatesDisplayMode = RebatesDisplayMode.NORMAL

        init {
            binding.root.setOnClickListener(this)
        }

        override fun bindItem(item: Rebate, rebatesDisplayMode: RebatesDisplayMode) {
            rebate = item
            this.rebatesDisplayMode = rebatesDisplayMode

            Picasso.get().load(item.clean_image_url).placeholder(R.drawable.cuisine_transparent).into(binding.rebateImageView)
            // Allergies are looked up only when the user's coupon-allergy preference is on, and a
            // null name is matched as an empty string.
            val allergies = if (UserPreferencesManager.Allergies.getCouponsAllergiesDisplayed(context)) {
                AllergyUtils.getAllergiesForTag(item.name ?: "", AllergyUtils.getMyAllergies(context))
            } else {
                emptyList()
            }

            // Highlighting needs both account access and at least one match; two matched allergies
            // become one string such as "A, B" for the span builder.
            if (UserManager.hasAccessToAllergiesInfo && allergies.isNotEmpty()) {
                val allergiesString = allergies.map { context.getString(it.stringId) }.joinToString(", ")
                binding.rebateNameTextView.text = AllergyUtils.getAllergySpannableString(context, item.name ?: "", allergiesString, false, true)
            } else {
                binding.rebateNameTextView.text = item.name
            }

            val currentPriceString = NumberFormat.getCurrencyInstance().format(item.current_price)
            // Empty or null pre and post texts are dropped so no stray spaces appear; for example,
            // pre text "2 for" with no post text gives "2 for " followed by the formatted price.
            if (item.pre_price_text?.isNotEmpty() == true) {
                if (item.post_price_text?.isNotEmpty() == true) {
                    binding.rebatePriceTextView.text = String.format(Locale.getDefault(), "%s %s %s", item.pre_price_text, currentPriceString, item.post_price_text)
                } else {
                    binding.rebatePriceTextView.text = String.format(Locale.getDefault(), "%s %s", item.pre_price_text, currentPriceString)
                }
            } else if (item.post_price_text?.isNotEmpty() == true) {
                binding.rebatePriceTextView.text = String.format(Locale.getDefault(), "%s %s", currentPriceString, item.post_price_text)
            } else {
                binding.rebatePriceTextView.text = currentPriceString
            }

            // A null or empty story uses GONE so the view takes no space in the row.
            if ((item.sale_story?.length ?: 0 > 0)) {
                binding.saleStoryTextView.text = item.sale_story ?: ""
                binding.saleStoryTextView.visibility = VISIBLE
            } else {
                binding.saleStoryTextView.visibility = GONE
            }

            // valid_from and valid_to must carry a time part, as ISO_DATE_TIME requires; only the
            // date is kept, and a malformed string throws DateTimeParseException during bind.
            val fromDate = if (item.valid_from != null) {
                LocalDate.parse(item.valid_from, DateTimeFormatter.ISO_DATE_TIME)
            } else {
                null
            }

            val untilDate = if (item.valid_to != null) {
                LocalDate.parse(item.valid_to, DateTimeFormatter.ISO_DATE_TIME)
            } else {
                null
            }

            val fromString = fromDate?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
            val untilString = untilDate?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))

            // DateUtils.isToday expects milliseconds, not an epoch day
            val untilMillis = untilDate?.atStartOfDay(ZoneId.systemDefault())?.toInstant()?.toEpochMilli() ?: 0

            // The order of checks decides the text: "from tomorrow" beats "until today", which
            // beats the full range. With no until date untilMillis is 0, which is not today, so
            // those cases fall through.
            if ((fromString?.length ?: 0) > 0) {
                // fromDate cannot be null here, because a non-empty fromString could only come
                // from it.
                if (DateUtilities.isTomorrow(fromDate!!)) {
                    binding.validDatesTextView.text = context.getString(R.string.validFromTomorrow)
                } else if (DateUtils.isToday(untilMillis)) {
                    binding.validDatesTextView.text = context.getString(R.string.validUntilToday)
                } else if ((untilString?.length ?: 0 > 0)) {
                    binding.validDatesTextView.text = String.format(context.getString(R.string.validFromTo), fromString, untilString)
                } else {
                    binding.validDatesTextView.text = String.format(context.getString(R.string.validFrom), fromString)
                }
            } else if ((untilString?.length ?: 0) > 0) {
                if (DateUtils.isToday(untilMillis)) {
                    binding.validDatesTextView.text = context.getString(R.string.validUntilToday)
                } else {
                    binding.validDatesTextView.text = String.format(context.getString(R.string.validUntil), untilString)
                }
            } else {
                // The text must be cleared because holders are recycled, or a previous rebate's
                // dates would remain on this row.
                binding.validDatesTextView.text = ""
            }

            // The selection circle appears only in selection mode and mirrors the rebate's
            // isSelected flag.
            if (rebatesDisplayMode == RebatesDisplayMode.NORMAL) {
                binding.selectionImageView.visibility = GONE
            } else {
                binding.selectionImageView.visibility = VISIBLE
                if (item.isSelected) {
                    binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_checked))
                } else {
                    binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle))
                }
            }
        }

        override fun onClick(v: View) {
            rebate?.let {
                if (rebatesDisplayMode == RebatesDisplayMode.NORMAL) {
                    // The details screen receives the flyer item id, merchant name and image URL
                    // under these extra keys.
                    val intent = Intent(v.context, RebateDetailsActivity::class.java).apply {
                        putExtra("currentRebate", it.flyer_item_id)
                        putExtra("currentMerchantName", it.merchant_name)
                        putExtra("currentRebateImage", it.clean_image_url)
                    }
                    context.startActivity(intent)
                } else {
                    // The flag is flipped on the Rebate object itself, so it survives recycling
                    // and the next bind draws the same circle; the icon is updated here directly,
                    // without notifying the adapter.
                    it.isSelected = !it.isSelected
                    if (it.isSelected) {
                        binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_checked))
                    } else {
                        binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle))
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RebateItemBaseViewHolder<*>
    {
        // TYPE_HEADER comes from getItemViewType; every other type inflates a rebate row.
        if (viewType == TYPE_HEADER) {
            val binding = RebateHeaderRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
            return RebateHeaderHolder(binding)
        } else {
            val binding = RebateItemRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
            return RebateItemHolder(context, binding)
        }
    }

    override fun getItemCount() = rebateItems.size

    /**
     * The row kind is chosen by runtime type, so a Rebate or a null element gives
     * TYPE_REBATE_ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return if (rebateItems[position] is RebateHeader) TYPE_HEADER else TYPE_REBATE_ITEM
    }

    /**
     * The holder's class decides the cast, which matches because getItemViewType chose that holder
     * from the same element.
     */
    override fun onBindViewHolder(holder: RebateItemBaseViewHolder<*>, position: Int) {
        if (holder is RebateHeaderHolder) {
            holder.bindItem(rebateItems[position] as RebateHeader, rebatesDisplayMode)
        } else {
            (holder as RebateItemHolder).bindItem(rebateItems[position] as Rebate, rebatesDisplayMode )
        }
    }

    companion object {
        /**
         * These values only need to differ from each other.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_REBATE_ITEM = 1
    }
}
