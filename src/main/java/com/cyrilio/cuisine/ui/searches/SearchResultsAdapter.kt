/*
 * Shows search results grouped under headers, one row per RecipeSearchResults with its header text
 * and a horizontal list of recipes drawn by SearchResultsRecipeAdapter. Every holder shares the
 * single progress indicator passed to the adapter. When a row's PaginationScrollListener calls
 * loadMoreItems, the holder finds the search engine from RecipeSearchManager whose header text
 * equals the row's header. It then shows the progress indicator and asks that engine for its next
 * recipes.
 */
package com.cyrilio.cuisine.ui.searches

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.cyrilio.cuisine.databinding.SearchResultRowBinding
import com.cyrilio.cuisine.recipes.RecipeSearchManager
import com.cyrilio.cuisine.ui.PaginationScrollListener

class SearchResultsAdapter(
    private val context: Context,
    private val searchResults: Array<RecipeSearchResults>,
    private val linearProgressIndicator:LinearProgressIndicator)
    :RecyclerView.Adapter<SearchResultsAdapter.SearchResultsHolder>()
{
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SearchResultsHolder {
        // inflate the layout file
        val binding = SearchResultRowBinding.inflate(
            LayoutInflater.from(context),
            viewGroup, false)
        return SearchResultsHolder(context,binding,linearProgressIndicator)
    }

    override fun getItemCount(): Int {
        return searchResults.size
    }

    override fun onBindViewHolder(searchResultHolder: SearchResultsHolder, position: Int) {
        searchResultHolder.bindSearchResults(searchResults[position])
    }

    class SearchResultsHolder(
        val context: Context,
        val binding: SearchResultRowBinding,
        val linearProgressIndicator: LinearProgressIndicator):
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            // handles the row being clicked
            binding.root.setOnClickListener(this)
        }

        fun bindSearchResults(searchResults:RecipeSearchResults) {
            binding.headerTextView.text = searchResults.headerText

            // The recipes are copied to an array at bind time, so the inner list shows that
            // snapshot until the row is bound again.
            val searchResultsRecipeAdapter = SearchResultsRecipeAdapter(context,searchResults.recipes.toTypedArray())
            binding.searchResultsRecyclerView.adapter = searchResultsRecipeAdapter
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            binding.searchResultsRecyclerView.layoutManager = layoutManager
            // Removing earlier listeners first stops a recycled row from keeping one that still
            // loads for a previous result set.
            binding.searchResultsRecyclerView.clearOnScrollListeners()

            binding.searchResultsRecyclerView.addOnScrollListener(
                object: PaginationScrollListener(layoutManager) {
                    override fun loadMoreItems() {
                        // Engines are matched by exact, case-sensitive header text, and the first
                        // match wins; with no match, nothing loads and the indicator stays as it
                        // is.
                        val engine = RecipeSearchManager.getSearchEngines().firstOrNull { it.headerText.compareTo(searchResults.headerText) == 0 }
                        if (engine != null) {
                            linearProgressIndicator.visibility = View.VISIBLE
                            engine.searchNextRecipes()
                        }
                    }
                }
            )
        }

        override fun onClick(v: View?) {
        }
    }
}
