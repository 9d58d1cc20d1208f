/*
 * Loads the FAQ categories asynchronously and shows them as one scrolling list, with each category
 * name followed by its questions. The callback flattens the categories into one mixed array of
 * Strings and question objects. FaqAdapter tells these apart by type to choose header rows or
 * question rows. The adapter and layout manager are set only once data arrives, so a null result
 * leaves the list empty.
 */
package com.cyrilio.cuisine.ui.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrilio.cuisine.data.FaqDataManager
import com.cyrilio.cuisine.databinding.ActivityFaqBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.LanguageUtils

class FaqActivity : CuisineAppCompatActivity() {
    private lateinit var binding: ActivityFaqBinding
    /**
     * Assigned only inside the fetch callback, so reading it before the data arrives would throw.
     */
    private lateinit var faqAdapter: FaqAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFaqBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        FaqDataManager.fetchFaq() { listOfCategories ->
            if (listOfCategories != null) {
                // Category names (String) followed by their questions, flattened for the adapter
                val faqsCategoryAndData : ArrayList<Any> = ArrayList()
                for (category in listOfCategories) {
                    // A missing name still adds a String entry, so every category keeps a header
                    // row in the chosen app language.
                    faqsCategoryAndData.add((if (LanguageUtils.isAppFrench()) category.categoryNameFR else category.categoryNameEN) ?: "")
                    // A category with null questions contributes only its header.
                    if (category.questions != null) {
                        for(faq in category.questions!!) {
                            faqsCategoryAndData.add(faq)
                        }
                    }
                }

                // Example: category A with two questions and B with none becomes ["A", q1, q2,
                // "B"], which gives four rows.
                faqAdapter = FaqAdapter(this, faqsCategoryAndData.toTypedArray())
                binding.faqsRecyclerView.adapter = faqAdapter
                linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                binding.faqsRecyclerView.layoutManager = linearLayoutManager
            }
        }
    }
}
