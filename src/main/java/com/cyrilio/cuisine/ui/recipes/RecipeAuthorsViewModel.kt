package com.cyrilio.cuisine.ui.recipes

import androidx.lifecycle.ViewModel
import com.cyrilio.cuisine.data.recipeAuthorDao
import io.realm.Realm

class RecipeAuthorsViewModel: ViewModel() {
    /**
     * Opened lazily on first access, so the Realm belongs to whichever thread first reads this
     * property.
     */
    val realm: Realm by lazy { Realm.getDefaultInstance() }

    fun getRecipeAuthorByName(authorName: String) = realm.recipeAuthorDao().getRecipeAuthorByName(
        authorName)

    // ViewModels have a callback for when they are destroyed, and so we use it to close Realms as we don't need to keep them open all the time
    override fun onCleared() {
        realm.close()
        super.onCleared()
    }
}
