/*
 * Shows one grocery rebate. It reads the merchant name, rebate id and image URL from the launching
 * intent, fetches the rebate's details on the IO dispatcher, then fills in the name, price and
 * validity text on the main thread. The fetched name and share URL are kept in two fields that the
 * toolbar share action reads, so sharing does nothing until a successful fetch has set both. A
 * progress dialog is shown before the request and is dismissed when the request returns or fails.
 * The coroutine scope is cancelled in onDestroy, so a pending request ends with the screen.
 */
package com.cyrilio.cuisine.ui.grocery

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.Menu
import android.view.MenuItem
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.RecipeAllergy
import com.cyrilio.cuisine.databinding.ActivityRebateDetailsBinding
import com.cyrilio.cuisine.services.stores.RebateDetails
import com.cyrilio.cuisine.services.stores.StoresApiClient
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.AllergyUtils
import com.cyrilio.cuisine.utils.DateUtilities
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.squareup.picasso.Picasso
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import java.text.NumberFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class RebateDetailsActivity : CuisineAppCompatActivity() {
    private lateinit var binding: ActivityRebateDetailsBinding
    /**
     * This scope runs on the main thread and is not tied to the lifecycle, except through the
     * cancel call in onDestroy.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * These two fields are written only by processRebateDetails, and shareRebate needs both to be
     * non-null.
     */
    private var rebateName: String? = null
    private var rebateUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRebateDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // Set the title.
        var merchantName = intent.getStringExtra("currentMerchantName") ?: ""
        // The match is exact and case-sensitive, so only this one merchant name is shortened for
        // the title.
        if (merchantName.compareTo("IGA Quebec") == 0) {
            merchantName = "IGA"
        }
        supportActionBar?.title = merchantName
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // A missing extra yields 0, which fails the rebateId > 0 check, so no request is made.
        val rebateId = intent.getIntExtra("currentRebate", 0)

        // Retrieve the rebate details and eventually update the UI.
        val dialog = createProgressDialog()
        dialog.show()

        if (rebateId > 0) {
            uiScope.launch {
                try {
                    // The network call runs off the main thread. The result goes back to Main only
                    // when the call succeeds and has a body, because processRebateDetails writes
                    // to views.
                    withContext(Dispatchers.IO) {
                        val response = StoresApiClient.apiService.getRebateDetails(rebateId)
                        if (response.isSuccessful && response.body() != null) {
                            dialog.dismiss()

                            withContext(Dispatchers.Main) {
                                processRebateDetails(response.body())
                            }
                        } else {
                            dialog.dismiss()
                            Timber.d("Error getting merchants ${response.errorBody()}")
                        }
                    }
                } catch (e: Exception) {
                    // Cancelled in onDestroy: leave the destroyed screen's dialog alone.
                    if (e is CancellationException) throw e
                    // Any other failure, including a parse error thrown from processRebateDetails,
                    // is logged and reported to Crashlytics instead of crashing the screen.
                    dialog.dismiss()
                    Timber.e(e)
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }

    override fun onDestroy() {
        uiScope.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.rebates_details_menu, menu)

        // Update the share menu item color.
        val shareItem = menu.findItem(R.id.nav_rebate_share)
        // The share icon is tinted white before it is assigned; if the drawable cannot be loaded,
        // the item keeps the icon from the menu resource.
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_share)
        drawable?.let {
            DrawableCompat.setTint(it, ContextCompat.getColor(this, android.R.color.white))
            shareItem?.icon = it
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_rebate_share -> {
                shareRebate()
            }
        }
        // True is returned for every item, so each selection counts as handled, even ones other
        // than share.
        return true
    }

    /**
     * Null details leave every view unchanged and leave the share fields null.
     */
    private fun processRebateDetails(rebateDetails: RebateDetails?) {
        rebateDetails?.let {
            // Load the image from the URL passed in the intent.
            val imageUrl = intent.getStringExtra("currentRebateImage") ?: ""
            Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.cuisine_transparent)
                .into(binding.rebateImageView)

            rebateName = it.item.name

            // Check if we need to highlight allergies for this coupon. The user needs to have
            // access to the allergies info.
            var recipeAllergies: List<RecipeAllergy> = emptyList()
            // Matches are computed only when the user has turned on allergy display for coupons;
            // highlighting also needs UserManager.hasAccessToAllergiesInfo and at least one match.
            if (UserPreferencesManager.Allergies.getCouponsAllergiesDisplayed(this)) {
                val itemName = it.item.name ?: ""
                val myAllergies = AllergyUtils.getMyAllergies(this)
                recipeAllergies = AllergyUtils.getAllergiesForTag(itemName, myAllergies)
            }

            if (UserManager.hasAccessToAllergiesInfo && recipeAllergies.isNotEmpty()) {
                // Each match becomes its localized string, and the strings are joined with commas,
                // for example two matches become "A, B".
                val tagNames = recipeAllergies.map { allergy ->
                    getString(allergy.stringId)
                }.joinToString(", ")

                val rebateNameSpannableString = AllergyUtils.getAllergySpannableString(
                    this@RebateDetailsActivity,
                    it.item.name ?: "",
                    tagNames,
                    false,
                    true
                )
                binding.rebateNameTextView.text = rebateNameSpannableString
            }
            else {
                binding.rebateNameTextView.text = it.item.name
            }

            // Set the rebate price text by combining all available price pieces (prelude + price + suffix).
            val currencyFormat = NumberFormat.getCurrencyInstance()
            var priceString = getString(R.string.NA)
            val currentPriceString = it.item.current_price
            currentPriceString?.let { priceStr ->
                try {
                    priceString = currencyFormat.format(currentPriceString.toDouble())
                } catch (e: NumberFormatException) {
                    priceString = getString(R.string.NA)
                }
            }

            // Empty or null pieces are dropped along with their separating space, for example pre
            // "Buy" with suffix "/lb" gives "Buy $2.99 /lb", while suffix alone gives "$2.99 /lb".
            if ((it.item.pre_price_text?.length ?: 0) > 0 && (it.item.price_text?.length ?: 0) > 0) {
                binding.rebatePriceTextView.text = String.format(
                    Locale.getDefault(),
                    "%s %s %s",
                    it.item.pre_price_text,
                    priceString,
                    it.item.price_text
                )
            } else if ((it.item.pre_price_text?.length ?: 0) > 0) {
                binding.rebatePriceTextView.text = String.format(
                    Locale.getDefault(),
                    "%s %s",
                    it.item.pre_price_text,
                    priceString
                )
            } else if ((it.item.price_text?.length ?: 0) > 0) {
                binding.rebatePriceTextView.text = String.format(
                    Locale.getDefault(),
                    "%s %s",
                    priceString,
                    it.item.price_text
                )
            } else {
                binding.rebatePriceTextView.text = priceString
            }

            // Display a short description of when this rebate is valid; it could start on, end on (or both).
            // So first, format each date in the medium local style.
            val fromDate = it.item.flyer_valid_from?.let { LocalDate.parse(it, DateTimeFormatter.ISO_DATE_TIME) }
            val toDate = it.item.flyer_valid_to?.let { LocalDate.parse(it, DateTimeFormatter.ISO_DATE_TIME) }
            val fromString = fromDate?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
            val toString = toDate?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
            // DateUtils.isToday expects milliseconds.
            val toMillis = toDate?.atStartOfDay(ZoneId.systemDefault())?.toInstant()?.toEpochMilli() ?: 0
            // Checks run in priority order: starts tomorrow, ends today, both dates, start only;
            // with no start date, ends today or end only; with neither date, the text is left
            // unchanged.
            if ((fromString?.length ?: 0) > 0) {
                // fromDate is non-null here because fromString is non-empty only when fromDate was
                // parsed.
                if (DateUtilities.isTomorrow(fromDate!!)) {
                    binding.validDatesTextView.text = getString(R.string.validFromTomorrow)
                } else if (DateUtils.isToday(toMillis)) {
                    binding.validDatesTextView.text = getString(R.string.validUntilToday)
                } else if ((toString?.length ?: 0) > 0) {
                    binding.validDatesTextView.text = String.format(getString(R.string.validFromTo), fromString, toString)
                } else {
                    binding.validDatesTextView.text = String.format(getString(R.string.validFrom), fromString)
                }
            } else if ((toString?.length ?: 0) > 0) {
                if (DateUtils.isToday(toMillis)) {
                    binding.validDatesTextView.text = getString(R.string.validUntilToday)
                } else {
                    binding.validDatesTextView.text = String.format(getString(R.string.validUntil), toString)
                }
            }

            rebateUrl = it.item.ttm_url

            // Log analytics event.
            val params = Bundle()
            params.putString("productName", it.item.name)
            // The event is sent only after a successful fetch has been processed, with the item
            // name as its only parameter.
            CuisineAnalytics.pushEvent("Grocery", "Rebate Details", "Rebate Details Fetch", "", 0, params)
        }
    }

    private fun shareRebate() {
        // A tap before the details load, or for an item with no name or URL, opens no chooser.
        if (rebateName != null && rebateUrl != null) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, rebateName)
            shareIntent.putExtra(Intent.EXTRA_TEXT, rebateUrl)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        }
    }
}
