/*
 * Reads Paprika recipe exports and stores them as Cuisine recipes in Realm. A single export is
 * gzip-compressed JSON, and an archive is a zip whose entries are such exports. The probe
 * functions test the format by trying to open the file and treating any exception as "no". Both
 * file readers decompress the text and turn escaped line breaks into "---" markers. They then hand
 * the text to the string overload for Moshi decoding. convertAndSaveToCuisine splits those markers
 * back into ingredient and step lists, fills a Recipe inside one Realm transaction, and then
 * attaches it to the own-recipes author.
 */
package com.cyrilio.cuisine.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.core.content.FileProvider

import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeAllergy
import com.cyrilio.cuisine.data.RecipeAuthor
import com.cyrilio.cuisine.data.RecipeAuthorDataManager
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeIngredientGroup
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.data.RecipeStep
import com.cyrilio.cuisine.data.RecipeStepGroup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException

import io.realm.Realm

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.util.Base64
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.ZipFile

import timber.log.Timber

/**
 * Object~~ PaprikaUtils
 *
 * Utility object used for Paprika functions
 *
 * Extracting recipes from Paprika files and converting them to Cuisine recipes
 *
 */

object PaprikaUtils {

    /**
     * Function~~ isZipFile
     *
     * Determine if a file is a zip file
     *
     * @param file A file object to check
     */

    fun isZipFile(file: File): Boolean {
        // The ZipFile constructor reads the zip central directory, so a file that is not a
        // readable zip throws and yields false. The handle is closed right away because only the
        // probe matters.
        return try {
            ZipFile(file).close()
            true
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Function~~ isPaprikaRecipeFile
     *
     * Determine if a file is a paprika file
     *
     * @param file A file object to check
     */

    fun isPaprikaRecipeFile(file: File): Boolean {
        // Constructing GZIPInputStream reads and checks only the gzip header. A file with a valid
        // header but damaged or non-JSON content still passes, and fails later during extraction.
        return try {
            file.inputStream().use { GZIPInputStream(it).close() }
            true
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Function~~ isPaprikaArchive
     *
     * Determine if a file is a zip file containing Paprika recipe files
     *
     * @param file An file object to check
     */

    fun isPaprikaArchive(file: File): Boolean {
        if (isZipFile(file)) {
            try {
                ZipFile(file).use { zip ->
                    var count = 0

                    // This is a substring test on the entry path, not a suffix test, so
                    // "x.paprikarecipe.bak" also counts. Any single matching entry makes the
                    // archive qualify.
                    zip.entries().asSequence().forEach {
                        val name = it.name
                        if (name.contains(".paprikarecipe")) {
                            count += 1
                        }
                    }

                    // This returns from isPaprikaArchive itself out of the inline use block, which
                    // still closes the zip first.
                    return count > 0
                }
            } catch (ex: Exception) {
                return false
            }
        }

        return false
    }

    /**
     * Function~~ extractPaprikaRecipe
     *
     * Extract a PaprikaRecipe from a json string
     *
     * @param data A json string
     *
     * @return a PaprikaRecipe
     */
    fun extractPaprikaRecipe(data: String): PaprikaRecipe? {
        val moshi = MoshiUtils.moshiBuilder
        val jsonAdapter: JsonAdapter<PaprikaRecipe> = moshi.adapter(PaprikaRecipe::class.java)
        try {
            // fromJson returns null for a JSON literal null. Only JsonDataException (wrong types
            // or missing required values) is caught here. Other Moshi exceptions, such as
            // malformed syntax, reach the caller, and both file overloads catch those with their
            // general Exception handler.
            return jsonAdapter.fromJson(data)
        } catch (ex: JsonDataException) {
            Timber.e(Exception("JSON decode failed - PaprikaRecipe: ${ex.localizedMessage}"))
        }

        return null
    }

    /**
     * Function~~ extractPaprikaRecipe
     *
     * Extract a PaprikaRecipe from a Paprika file
     *
     * @param file A Paprika recipe file object
     *
     * @return a PaprikaRecipe
     */
    fun extractPaprikaRecipe(file: File): PaprikaRecipe? {
        // The file is opened twice: once by the header probe and once here to read it. Any read or
        // decode failure after the probe is logged and gives null.
        if (isPaprikaRecipeFile(file)) {
            try {
                val zipStream = GZIPInputStream(file.inputStream())

                var content = zipStream.bufferedReader().use(BufferedReader::readText)
                // The replacements work on the raw JSON text, where a line break inside a value
                // appears as a backslash followed by n. Doubles are replaced first so a blank line
                // becomes one marker. For example, "a\n\nb" becomes "a---b", which later splits
                // into ["a","b"]. In the reverse order it would become "a------b" and split into
                // ["a","","b"].
                content = content.replace("\\n\\n", "---")
                content = content.replace("\\n", "---")

                return extractPaprikaRecipe(content)
            } catch (ex: Exception) {
                Timber.e(Exception("JSON decode failed - PaprikaRecipe: ${ex.localizedMessage}"))
                return null
            }
        }

        return null
    }

    /**
     * Function~~ extractPaprikaRecipes
     *
     * Extracts PaprikaRecipes from a zip file containing Paprika recipe files
     *
     * @param file The zip file to extract recipes from
     *
     * @return a list of PaprikaRecipe
     */

    fun extractPaprikaRecipes(file: File): List<PaprikaRecipe> {
        val recipes: ArrayList<PaprikaRecipe> = arrayListOf()

        // A file that is not a zip gives an empty list. A failure while opening or iterating the
        // zip also gives an empty list, even if some recipes were already decoded. Entries that
        // decode to null are left out.
        if (isZipFile(file)) {
            try {
                ZipFile(file).use { zip ->
                    zip.entries().asSequence().forEach { entry ->
                        try {
                            val stream = zip.getInputStream(entry)

                            // Every entry is assumed to be gzip data. An entry that cannot be
                            // read or decoded is logged and skipped, keeping the other recipes.
                            val zipStream = GZIPInputStream(stream)

                            var content = zipStream.bufferedReader().use(BufferedReader::readText)
                            content = content.replace("\\n\\n", "---")
                            content = content.replace("\\n", "---")

                            val paprikaRecipe = extractPaprikaRecipe(content)
                            if (paprikaRecipe != null) {
                                recipes.add(paprikaRecipe)
                            }
                        } catch (ex: Exception) {
                            Timber.e(Exception("JSON decode failed - PaprikaRecipe: ${ex.localizedMessage}"))
                        }
                    }

                    return recipes
                }
            } catch (ex: Exception) {
                return listOf()
            }
        } else {
            return recipes
        }
    }

    /**
     * Function~~ convertAndSaveToCuisine
     *
     * Convert a PaprikaRecipe to a Cuisine Recipe object and save in database
     *
     * @param context The context from which we call the function
     * @param paprikaRecipe The Paprika recipe to convert
     */

    fun convertAndSaveToCuisine(context: Context, paprikaRecipe: PaprikaRecipe) {
        // The Recipe is created unmanaged and only filled in inside the transaction. It is handed
        // to RecipeAuthorDataManager after the transaction has ended.
        val recipe = Recipe()
        val realm = Realm.getDefaultInstance()
        // Any exception that escapes this block cancels the Realm transaction and is rethrown to
        // the caller.
        realm.executeTransaction{
            var allergies = arrayListOf<RecipeAllergy>()
            var categories = arrayListOf<RecipeCategory>()

            // name
            recipe.language = if (LanguageUtils.isAppFrench()) RecipeLanguage.FRENCH.rawValue else RecipeLanguage.ENGLISH.rawValue
            // Paprika has a single name, so it is copied into both language fields. The unaccented
            // form is kept in nameNormalized.
            recipe.nameEnglish = paprikaRecipe.name
            recipe.nameFrench = paprikaRecipe.name
            recipe.nameNormalized = paprikaRecipe.name.unaccent()

            // category
            for (category in paprikaRecipe.categories) {
                // Each Paprika category is lowercased with Locale.ROOT and tested against every
                // RecipeCategory's notations, so one label can add several categories. Repeats
                // such as "Dessert" and "dessert" are added only once.
                for (c in RecipeCategory.values()) {
                    if (c.parsingPossibleNotations.contains(category.lowercase(Locale.ROOT))) {
                        if (!categories.contains(c)) {
                            categories.add(c)
                        }
                    }
                }
            }

            // A recipe always gets at least one category; with no match it is stored as OTHER
            // alone.
            if (categories.isEmpty()) {
                categories.add(RecipeCategory.OTHER)
            }

            // store string values
            recipe.categories = categories.map { it.rawValue.toString() }.joinToString(",")

            // servings
            recipe.servicesQty = Constants.defaultRecipePortions

            // Only the first space-separated token is read as a number. "4 servings" gives 4. "4-6
            // people" and the empty string both fail toInt, so the value stays at the default
            // portions.
            val servings = paprikaRecipe.servings.split(" ")
            if (servings.isNotEmpty()) {
                try {
                    val qtyString = servings[0]
                    val qty = qtyString.toInt()

                    recipe.servicesQty = qty
                } catch (ex: NumberFormatException) {
                    recipe.servicesQty = Constants.defaultRecipePortions
                }
            }

            // times
            recipe.cookingTime = paprikaRecipe.cook_time.convertTimeWordedStringToSeconds()
            recipe.preparationTime = paprikaRecipe.prep_time.convertTimeWordedStringToSeconds()

            // settings
            recipe.isModifiable = true

            // URLs
            recipe.importedUrl = paprikaRecipe.source_url

            // A non-empty image_url is kept as the photo, and the embedded photo_data is then
            // ignored.
            var photoUrl = paprikaRecipe.image_url
            recipe.photoUrl = photoUrl
            recipe.isFavorite = false

            // rating
            recipe.rating = paprikaRecipe.rating
            recipe.numberRatings = 0

            // allergies
            recipe.isGlutenFree = false
            recipe.isEggsFree = false
            recipe.isLactoseFree = false
            recipe.isNutsFree = false
            recipe.isPeanutsFree = false
            recipe.isFishFree = false
            recipe.isMilkFree = false
            recipe.isWheatFree = false
            recipe.isSeafoodFree = false
            recipe.isSesameFree = false
            recipe.isSoyaFree = false
            recipe.isMustardFree = false

            // video Url
            recipe.videoUrl = ""

            // photo
            if (recipe.photoUrl.isEmpty() && paprikaRecipe.photo_data.isNotEmpty()) {
                // This step decodes the embedded base64 image into a bitmap and saves it to a new
                // file in the external cache.
                val imageData = Base64.getDecoder().decode(paprikaRecipe.photo_data)
                val bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                try {
                    // Every import writes its own file, so earlier imports keep their images.
                    val tempImageFile = File.createTempFile("paprika_image", ".png", context.externalCacheDir)
                    val fOut = FileOutputStream(tempImageFile)
                    val written = fOut.use {
                        // PNG is lossless, so Android ignores the quality argument of 100. The
                        // lambda returns compress's success flag, which the provider step below
                        // depends on.
                        val compressed = bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                        fOut.flush()
                        compressed
                    }

                    // The URI is set only when the image was written. The authority must
                    // match the provider declared for the app.
                    if (written) {
                        recipe.photoUrl = FileProvider.getUriForFile(context, "com.cyrilio.cuisine.provider", tempImageFile).toString()
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            // main instructions and ingredients group
            val mainIngredientsGroup = RecipeIngredientGroup()
            mainIngredientsGroup.nameEnglish = ""
            mainIngredientsGroup.nameFrench = ""
            // All ingredients go into one unnamed group numbered 1, because Paprika text has no
            // group structure.
            mainIngredientsGroup.ingredientGroupNumber = 1
            var orderNumber = 1

            // ingredients
            val ingredients = paprikaRecipe.ingredients.split("---")
            // String.split keeps empty pieces, so an empty ingredients text still makes one
            // ingredient parsed from "". "2 eggs---1 cup flour" gives two ingredients with
            // orderNumber 1 and 2.
            for (paprikaIngredient in ingredients) {

                val realmIngredient = RecipeIngredient()
                val ingredient = RecipeUtils.parseIngredientText(context, paprikaIngredient)

                realmIngredient.nameFrench = ingredient.name
                realmIngredient.nameFrenchEurope = ingredient.name
                realmIngredient.nameEnglish = ingredient.name
                realmIngredient.nameNormalized = ingredient.name.unaccent()

                realmIngredient.descriptionFrench = ingredient.description
                realmIngredient.descriptionFrenchEurope = ingredient.description
                realmIngredient.descriptionEnglish = ingredient.description

                // Each parsed line fills all three language variants of the name and description
                // with the same text.
                realmIngredient.quantity = ingredient.quantity.toDouble()
                realmIngredient.units = ingredient.units.rawValue

                realmIngredient.orderNumber = orderNumber

                // parse for allergies
                if (UserManager.hasAccessToAllergiesInfo &&  UserPreferencesManager.Allergies.getRecipeAllergiesDisplayed(context)) {
                    // Allergies are gathered only when the user has access to allergy info and has
                    // chosen to display it. Duplicates are harmless because the later checks use
                    // only contains.
                    allergies.addAll(AllergyUtils.getAllergiesForTag(ingredient.name, RecipeAllergy.allValues()))
                }

                orderNumber += 1
                mainIngredientsGroup.ingredients.add(realmIngredient)
            }

            recipe.ingredientGroups.add(mainIngredientsGroup)

            // steps
            val mainStepsGroup = RecipeStepGroup()
            mainStepsGroup.nameEnglish = ""
            mainStepsGroup.nameFrench = ""
            mainStepsGroup.stepGroupNumber = 1
            var stepNumber = 1

            // Steps are split on the same "---" markers that replaced the line breaks. Each piece
            // becomes one step in a single group numbered 1, with identical text in every language
            // field.
            val steps = paprikaRecipe.directions.split("---")
            for (paprikaStep in steps) {
                val realmStep = RecipeStep()
                realmStep.textEnglish = paprikaStep
                realmStep.textFrench = paprikaStep
                realmStep.textFrenchEurope = paprikaStep

                realmStep.stepNumber = stepNumber

                stepNumber += 1

                mainStepsGroup.steps.add(realmStep)
            }

            recipe.stepGroups.add(mainStepsGroup)

            // allergies
            if (!(UserManager.hasAccessToAllergiesInfo && UserPreferencesManager.Allergies.getRecipeAllergiesDisplayed(context))) return@executeTransaction
            // Execution reaches this point only when allergy info is enabled; otherwise the early
            // return leaves all twelve flags false and the transaction still commits. Each allergy
            // not found in any ingredient marks the recipe free of it. For example, if only EGGS
            // is detected, isEggsFree stays false and the other eleven flags become true.
            if (!allergies.contains(RecipeAllergy.EGGS)) {
                recipe.isEggsFree = true
            }

            if (!allergies.contains(RecipeAllergy.FISH)) {
                recipe.isFishFree = true
            }

            if (!allergies.contains(RecipeAllergy.GLUTEN)) {
                recipe.isGlutenFree = true
            }

            if (!allergies.contains(RecipeAllergy.LACTOSE)) {
                recipe.isLactoseFree = true
            }

            if (!allergies.contains(RecipeAllergy.MILK)) {
                recipe.isMilkFree = true
            }

            if (!allergies.contains(RecipeAllergy.MUSTARD)) {
                recipe.isMustardFree = true
            }

            if (!allergies.contains(RecipeAllergy.NUTS)) {
                recipe.isNutsFree = true
            }

            if (!allergies.contains(RecipeAllergy.PEANUTS)) {
                recipe.isPeanutsFree = true
            }

            if (!allergies.contains(RecipeAllergy.SEAFOOD)) {
                recipe.isSeafoodFree = true
            }

            if (!allergies.contains(RecipeAllergy.SESAME)) {
                recipe.isSesameFree = true
            }

            if (!allergies.contains(RecipeAllergy.SOYA)) {
                recipe.isSoyaFree = true
            }

            if (!allergies.contains(RecipeAllergy.WHEAT)) {
                recipe.isWheatFree = true
            }
        }

        // check for own recipes author
        val ownRecipeAuthorName = context.getString(R.string.ownRecipeAuthor)
        // The author is looked up by the localized own-recipe name, so the match depends on the
        // current app language. The author is created when absent.
        val ownRecipeAuthor = realm.where(RecipeAuthor::class.java).equalTo("authorName", ownRecipeAuthorName).findFirst()
        if (ownRecipeAuthor != null) {
            RecipeAuthorDataManager.addRecipeToAuthor(recipe, ownRecipeAuthor)
        } else {
            RecipeAuthorDataManager.createRecipeAuthorWithRecipe(ownRecipeAuthorName, recipe = recipe)
        }
        // Closing releases this thread's Realm instance once the transaction and the author update
        // are finished.
        realm.close()
    }
}
