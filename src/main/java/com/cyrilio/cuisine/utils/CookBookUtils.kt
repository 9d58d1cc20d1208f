package com.cyrilio.cuisine.utils

import android.content.Context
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
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.squareup.moshi.JsonDataException
import io.realm.Realm
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.zip.ZipFile
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import timber.log.Timber

/**
 * Helpers that turn CookBook zip archives, whose HTML pages embed recipes as JSON-LD, into Cuisine
 * recipes.
 */
object CookBookUtils {

    /**
     * Chunk size, in bytes, that extractFile copies per read.
     */
    private const val BUFFER_SIZE = 4096

    /**
     * Does the passed in file point to a zipped file?
     */
    private fun isZipFile(file: File): Boolean {
        // Opening the file as a ZipFile throws for anything that is not a readable zip, so any
        // exception means "not a zip".
        return try {
            ZipFile(file).close()
            true
        } catch (exception: Exception) {
            false
        }
    }

    /**
     * Does the passed in file contain a CookBook archive?
     *
     * To be considered to contain a CookBook archive, the file must:
     * - be an archive file
     * - contain at least 1 HTML file. There can be more than one HTML file if each recipe in the
     * archive was written in its own HTML file.
     */
    fun isCookBookArchive(file: File): Boolean {
        // The file must be a zip one
        if (!isZipFile(file)) return false
        return try {
            ZipFile(file).use {
                // The match is a substring test, so a name such as "a.html.bak" also counts.
                Collections.list(it.entries()).count { zipEntry ->
                    zipEntry.name.contains(".html")
                } > 0
            }
        } catch (exception: Exception) {
            false
        }
    }

    /**
     * Extract information from the passed in JSON string to create a CookBookRecipe object.
     */
    private fun extractCookBookRecipe(jsonString: String): CookBookRecipe? {
        val moshi = MoshiUtils.moshiBuilder
        moshi.let {
            val jsonAdapter = it.adapter(CookBookRecipe::class.java)
            // Only JsonDataException is caught here. Other decoding failures propagate, and
            // extractCookBookRecipes then returns an empty list.
            try {
                val cookBookRecipeDefinition = jsonAdapter.fromJson(jsonString)
                if (cookBookRecipeDefinition != null) return cookBookRecipeDefinition
            } catch (exception: JsonDataException) {
                Timber.e(Exception("JSON decode failed - CookBookRecipe: ${exception.localizedMessage}"))
            }
            return null
        }
    }

    /**
     * Extract all recipe definitions present in a zipped CookBook file.
     *
     * Returns a list possibly containing more than one recipe as a zipped CookBook file can contain
     * more than one recipe in it.
     */
    fun extractCookBookRecipes(context: Context, file: File): List<CookBookRecipe> {
        val recipeDefinitions: ArrayList<CookBookRecipe> = ArrayList()
        // A non-zip file gives an empty list, not an error.
        if (!isZipFile(file)) return recipeDefinitions
        try {
            ZipFile(file).use { zip ->
                // Files in the archive are extracted to the cache directory of the app
                val cacheDirectory = context.cacheDir.absolutePath
                zip.entries().asSequence().forEach { entry ->
                    zip.getInputStream(entry).use { input ->
                        if (!entry.isDirectory) {
                            val filePath = cacheDirectory + File.separator + entry.name
                            // The separator is appended before the prefix test so that a sibling
                            // such as "cache2" does not pass. Names containing "../" that resolve
                            // outside the cache are skipped.
                            if (entry.name.contains(".html") &&
                                    !entry.name.startsWith("__MACOSX/") &&
                                    // Entries must not be written outside of the cache directory
                                    File(filePath).canonicalPath.startsWith(
                                            File(cacheDirectory).canonicalPath + File.separator)
                            ) {
                                // We found an HTML file, let's extract its content
                                File(filePath).parentFile?.mkdirs()
                                extractFile(input, filePath)
                                // We now can read the HTML file content to find the JSON part
                                val html = BufferedReader(
                                        InputStreamReader(zip.getInputStream(entry),
                                                StandardCharsets.UTF_8)).use { it.readText() }
                                // The text parsed here comes from a second stream opened on the
                                // entry, because extractFile has already consumed the first one.
                                val doc: Document = Jsoup.parse(html)
                                // Each <script> tag of the page will now be parsed
                                for (script in doc.select("script")) {
                                    // We check if the script content is a JSON one
                                    if (script.attr("type") == "application/ld+json") {
                                        // Trimming makes a whitespace-only script count as empty,
                                        // so the search moves on to the next script.
                                        val jsonText: String = script.html().trim()
                                        if (jsonText.isNotEmpty()) {
                                            // We converted the JSON file to a recipe definition
                                            val recipeDefinition = extractCookBookRecipe(jsonText)
                                            // A non-empty script that fails to decode still ends
                                            // the search for this file, because the break runs
                                            // either way.
                                            if (recipeDefinition != null) {
                                                recipeDefinitions.add(recipeDefinition)
                                            }
                                            // Only the first non-empty JSON part is read.
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // Any failure discards every recipe already collected from the archive.
            return emptyList()
        }
        return recipeDefinitions
    }

    /**
     * Convert to Cuisine definition and save extracted recipe info.
     */
    fun convertAndSaveToCuisine(context: Context, cookBookRecipe: CookBookRecipe) {
        val recipe = Recipe()

        // The recipe is filled inside this transaction. The author lookup and linking below run
        // after it commits.
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            val recipeAllergyList = ArrayList<RecipeAllergy?>()

            // Name
            val appFrench = LanguageUtils.isAppFrench();
            // The language follows the app's language. The same name is stored in both the English
            // and the French fields.
            recipe.language = if (appFrench) RecipeLanguage.FRENCH.rawValue
            else RecipeLanguage.ENGLISH.rawValue
            recipe.nameEnglish = cookBookRecipe.name
            recipe.nameFrench = cookBookRecipe.name
            recipe.nameNormalized = cookBookRecipe.name.unaccent()

            // Category
            val categories = cookBookRecipe.recipeCategory.split(" ")

            // Add categories associated with the tag words
            val recipeCategoryList = ArrayList<RecipeCategory>()
            // Words are split on single spaces and compared in lower case against each category's
            // notations. A category matched twice is kept once, so "Dessert dessert" gives one
            // entry.
            categories.forEach { cat ->
                RecipeCategory.values().forEach {
                    if (it.parsingPossibleNotations.contains(cat.lowercase()) &&
                        !recipeCategoryList.contains(it)) {
                        recipeCategoryList.add(it)
                    }
                }
            }

            // 'Other' category
            if (recipeCategoryList.isEmpty()) {
                // This also applies to an empty recipeCategory, since "".split(" ") yields [""],
                // which matches nothing.
                recipeCategoryList.add(RecipeCategory.OTHER)
            }

            // Stored as comma-joined raw values, for example "3,7".
            recipe.categories = recipeCategoryList.joinToString(","){it.rawValue.toString()}

            // Servings quantity
            recipe.servicesQty = Constants.defaultRecipePortions
            val parts = cookBookRecipe.recipeYield.split(" ")
            if (parts.isNotEmpty()) {
                try {
                    // split always returns at least one element, so only the first word matters.
                    // "6 servings" gives 6, while "about 6" throws and falls back to 4.
                    recipe.servicesQty = parts[0].toInt()
                } catch (e: NumberFormatException) {
                    recipe.servicesQty = Constants.defaultRecipePortions
                }
            }

            // Cooking time
            recipe.cookingTime = cookBookRecipe.cookTime.convertPTTimeStringToSeconds()

            // Preparation time
            recipe.preparationTime = cookBookRecipe.prepTime.convertPTTimeStringToSeconds()

            // This is an editable recipe
            recipe.isModifiable = true

            // Favorite flag
            recipe.isFavorite = false

            // Rating
            recipe.rating = cookBookRecipe.aggregateRating.ratingValue
            // The rating value is copied, but the count of ratings starts at zero.
            recipe.numberRatings = 0

            // Allergies: set to false to know when we checked if it exists (don't want to
            // differentiate false from no info)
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

            // Video URL
            recipe.videoUrl = cookBookRecipe.video.contentUrl

            // Photos
            if (recipe.photoUrl.isEmpty() && cookBookRecipe.image.isNotEmpty())
                // Only the first image URL is kept.
                recipe.photoUrl = cookBookRecipe.image.first()

            // Ingredients
            val ingredientGroup = RecipeIngredientGroup()
            ingredientGroup.nameEnglish = String()
            ingredientGroup.nameFrench = String()
            ingredientGroup.ingredientGroupNumber = 1
            // Ingredients go into a single unnamed group and are numbered from 1 in source order.
            var ingredientIndex = 1
            cookBookRecipe.recipeIngredient.forEach {
                val ingredient = RecipeIngredient()
                // The parsed name and description are written to every language field alike.
                val parsedIngredient: ParsedIngredient = RecipeUtils.parseIngredientText(context,
                        it)
                ingredient.nameFrench = parsedIngredient.name
                ingredient.nameFrenchEurope = parsedIngredient.name
                ingredient.nameEnglish = parsedIngredient.name
                ingredient.nameNormalized = parsedIngredient.name.unaccent()
                ingredient.descriptionFrench = parsedIngredient.description
                ingredient.descriptionFrenchEurope = parsedIngredient.description
                ingredient.descriptionEnglish = parsedIngredient.description
                ingredient.quantity = parsedIngredient.quantity.toDouble()
                ingredient.units = parsedIngredient.units.rawValue
                ingredient.orderNumber = ingredientIndex

                // Allergies
                if (UserManager.hasAccessToAllergiesInfo && UserPreferencesManager.Allergies
                                .getRecipeAllergiesDisplayed(context)) {
                    // When allergy access or the display preference is off, nothing is collected
                    // here, and every "Free" flag set below stays false.
                    recipeAllergyList.addAll(AllergyUtils.getAllergiesForTag(parsedIngredient.name,
                            RecipeAllergy.allValues()))
                }
                ingredientIndex++
                ingredientGroup.ingredients.add(ingredient)
            }

            recipe.ingredientGroups.add(ingredientGroup)

            // Steps
            val instructionsStepGroup = RecipeStepGroup()
            instructionsStepGroup.nameEnglish = String()
            instructionsStepGroup.nameFrench = String()
            instructionsStepGroup.stepGroupNumber = 1
            // Steps go into a single unnamed group and are numbered from 1 in source order.
            var instructionIndex = 1
            cookBookRecipe.recipeInstructions.forEach {
                val recipeStep = RecipeStep()
                recipeStep.textEnglish = it.text
                recipeStep.textFrench = it.text
                recipeStep.textFrenchEurope = it.text
                recipeStep.stepNumber = instructionIndex
                instructionIndex++
                instructionsStepGroup.steps.add(recipeStep)
            }
            recipe.stepGroups.add(instructionsStepGroup)

            // Allergens not found in any ingredient are marked as absent
            if (!(UserManager.hasAccessToAllergiesInfo && UserPreferencesManager.Allergies
                            .getRecipeAllergiesDisplayed(context))) return@executeTransaction
            if (!recipeAllergyList.contains(RecipeAllergy.EGGS))
                recipe.isEggsFree = true
            if (!recipeAllergyList.contains(RecipeAllergy.FISH))
                recipe.isFishFree = true
            if (!recipeAllergyList.contains(RecipeAllergy.GLUTEN))
                recipe.isGlutenFree = true
            if (!recipeAllergyList.contains(RecipeAllergy.LACTOSE))
                recipe.isLactoseFree = true
            if (!recipeAllergyList.contains(RecipeAllergy.MILK))
                recipe.isMilkFree = true
            if (!recipeAllergyList.contains(RecipeAllergy.MUSTARD))
                recipe.isMustardFree = true
            if (!recipeAllergyList.contains(RecipeAllergy.NUTS))
                recipe.isNutsFree = true
            if (!recipeAllergyList.contains(RecipeAllergy.PEANUTS))
                recipe.isPeanutsFree = true
            if (!recipeAllergyList.contains(RecipeAllergy.SEAFOOD))
                recipe.isSeafoodFree = true
            if (!recipeAllergyList.contains(RecipeAllergy.SESAME))
                recipe.isSesameFree = true
            if (!recipeAllergyList.contains(RecipeAllergy.SOYA))
                recipe.isSoyaFree = true
            if (!recipeAllergyList.contains(RecipeAllergy.WHEAT))
                recipe.isWheatFree = true
        }

        // Sending data to the author associated with the recipe
        val authorName = context.getString(R.string.ownRecipeAuthor)
        // The author is looked up by the localized own-recipe author name. If none exists, one is
        // created holding this recipe.
        val recipeAuthor = realm.where(RecipeAuthor::class.java)
            .equalTo("authorName",
                    authorName)
            .findFirst()

        // Database creation
        if (recipeAuthor != null) {
            RecipeAuthorDataManager.addRecipeToAuthor(recipe, recipeAuthor)
        }
        else {
            RecipeAuthorDataManager.createRecipeAuthorWithRecipe(authorName,
                recipe = recipe)
        }
        realm.close()
    }

    /**
     * Extracts the content of a file to a particular file.
     *
     * @param inputStream the input stream of the zipped file
     * @param destFilePath the destination path
     */
    private fun extractFile(inputStream: InputStream, destFilePath: String) {
        // FileOutputStream replaces any file already at this path. The input stream stays open and
        // is closed by the caller's use block.
        BufferedOutputStream(FileOutputStream(destFilePath)).use { bos ->
            val bytesIn = ByteArray(BUFFER_SIZE)
            var read: Int
            // Only the count actually read is written, since the last chunk is usually partial.
            while (inputStream.read(bytesIn).also { read = it } != -1) {
                bos.write(bytesIn, 0, read)
            }
        }
    }
}
