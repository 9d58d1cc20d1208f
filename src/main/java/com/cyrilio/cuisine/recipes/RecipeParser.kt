/*
 * Base for recipe parsers: subclasses implement parseRecipe and report a ParsedRecipe or null
 * through the callback. The helpers fetch a page as a jsoup Document or as raw text, or parse text
 * into a Document, all on the IO dispatcher.
 */
package com.cyrilio.cuisine.recipes

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

abstract class RecipeParser {
    abstract fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit);
    open val headerText = ""
    suspend fun downloadHTMLDocument(url: String): Document {
        return withContext(Dispatchers.IO) {
            // The get call is a blocking HTTP request, so it runs on the IO dispatcher.
            Jsoup.connect(url).get()
        }
    }


    suspend fun getHTMLDocumentAsString(url: String): String {
        return withContext(Dispatchers.IO) {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // The body is always decoded as UTF-8, whatever charset the server declares.
                val reader = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8))
                reader.readText()
            } finally {
                // Runs even if reading throws, and the exception still reaches the caller.
                connection.disconnect()
            }
        }
    }
    suspend fun parseHTMLDocument(htmlDocument: String): Document {
        return withContext(Dispatchers.IO) {
            Jsoup.parse(htmlDocument)
        }
    }
}
