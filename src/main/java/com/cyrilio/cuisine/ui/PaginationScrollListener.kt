package com.cyrilio.cuisine.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls loadMoreItems when a forward scroll brings the last item into view. It asks once per list
 * size, so the next page is requested again only after the list has grown.
 */
abstract class PaginationScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    private var requestedItemCount = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Horizontal lists scroll along dx, vertical ones along dy.
        val delta = if (layoutManager.orientation == RecyclerView.HORIZONTAL) dx else dy
        if (delta <= 0) return

        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        if (firstVisibleItemPosition >= 0 && visibleItemCount + firstVisibleItemPosition >= totalItemCount
            && totalItemCount != requestedItemCount) {
            requestedItemCount = totalItemCount
            loadMoreItems()
        }
    }

    abstract fun loadMoreItems()
}
