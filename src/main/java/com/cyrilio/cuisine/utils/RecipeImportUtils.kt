/*
 * Checks a URL against the recipe parsers and, when one matches, passes the URL and that parser's
 * header text to an optional callback.
 */
package com.cyrilio.cuisine.utils

import com.cyrilio.cuisine.recipes.RecipeParsingManager

object RecipeImportUtils {
    fun detectRecipeImportUrls(
        url: String,
        successListener: ((url: String, headerText: String) -> Unit)? = null
    ) {
        // Blank or empty URLs stop here, so the parsers are never consulted for them.
        if (url.isBlank()) return

        // Nothing is invoked when no parser matches or no listener was given.
        RecipeParsingManager.urlMatchesRecipeParser(url)?.let { parser ->
            successListener?.invoke(url, parser.headerText)
        }
    }
}
