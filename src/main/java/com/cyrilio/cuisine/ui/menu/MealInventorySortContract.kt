/*
 * Opens the pantry sort screen and returns the sort order chosen there. It falls back to
 * CATEGORY_AZ when the screen is cancelled or returns no intent.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.cyrilio.cuisine.ui.pantry.InventorySorting
import com.cyrilio.cuisine.ui.pantry.PantrySortActivity

class MealInventorySortContract : ActivityResultContract<InventorySorting, InventorySorting>() {
    override fun createIntent(context: Context, input: InventorySorting) =
        Intent(context, PantrySortActivity::class.java)

    override fun parseResult(resultCode: Int, intent: Intent?): InventorySorting {
        if (resultCode != AppCompatActivity.RESULT_OK) {
            return InventorySorting.CATEGORY_AZ
        }

        intent?.let {
            // "sortChoice" holds an enum ordinal that indexes values(); when the extra is absent,
            // the CATEGORY_AZ ordinal is used instead.
            return InventorySorting.values()[it.getIntExtra(
                "sortChoice",
                InventorySorting.CATEGORY_AZ.ordinal
            )]
        }

        return InventorySorting.CATEGORY_AZ
    }
}
