/*
 * Makes each RecyclerView child clickable while it is attached, reporting the adapter position and
 * view to the given OnItemClickListener; detaching clears the click listener.
 */
package com.cyrilio.cuisine.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.addOnItemClickListener(onClickListener: OnItemClickListener) {
    this.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {

        override fun onChildViewDetachedFromWindow(view: View) {
            view.setOnClickListener(null)
        }

        override fun onChildViewAttachedToWindow(view: View) {
            view.setOnClickListener {
                // The position is read at click time, not at attach time, so it can be
                // RecyclerView.NO_POSITION while an adapter update is pending.
                onClickListener.onItemClicked(this@addOnItemClickListener.getChildViewHolder(view).absoluteAdapterPosition, view)
            }
        }

    })
}
