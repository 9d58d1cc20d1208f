/*
 * Imports Recipe Keeper zip exports: it checks that a file is a zip with an HTML entry, unzips it
 * into the app cache, parses the HTML into ParsedRecipe objects with jsoup, and saves a single
 * parsed recipe into Realm under the user's own author. extractRecipeKeeperRecipes drives the
 * import path: unzip extracts every entry and reports the last HTML entry, whose text then goes to
 * extractRecipeKeeperRecipeContent. That parser builds image paths relative to the extracted HTML
 * file, so the images must already be unzipped before the paths are used. convertAndSaveToCuisine
 * is called on its own, once per ParsedRecipe. Parse and archive errors are logged and turned into
 * empty lists rather than thrown.
 */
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
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.utils.AllergyUtils.getAllergiesForTag
import com.cyrilio.cuisine.utils.LanguageUtils.isAppFrench
import com.cyrilio.cuisine.utils.RecipeUtils.parseIngredientText
import com.cyrilio.cuisine.utils.UserManager.hasAccessToAllergiesInfo
import com.cyrilio.cuisine.utils.UserPreferencesManager.Allergies.getRecipeAllergiesDisplayed

import io.realm.Realm

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.nio.file.Paths
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

import org.jsoup.Jsoup

import timber.log.Timber

object RecipeKeeperUtils {
    /**
     * Size of the chunk that extractFile reads and writes on each loop pass.
     */
    private const val BUFFER_SIZE = 4096

    /**
     * Opening a ZipFile succeeds only when the file exists and its zip structure can be read; any
     * exception, such as a missing file or non-zip content, gives false, and the handle is closed
     * at once.
     */
    fun isZipFile(file: File): Boolean {
        return try {
            ZipFile(file).close()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Matches ".html" as a substring of the entry name, so a name like "x.html.bak" also counts;
     * any error while opening or listing the archive gives false.
     */
    fun isRecipeKeeperArchive(file: File): Boolean {
        if (isZipFile(file)) {
            try {
                ZipFile(file).use { zipFile ->
                    var foundHtmlFile = 0
                    for (entry in zipFile.entries()) {
                        val name = entry.name
                        if (name.contains(".html"))
                            foundHtmlFile++
                    }
                    return foundHtmlFile > 0
                }
            } catch (e: Exception) {}
        }
        return false
    }

    //--Parse the recipe content html file
    private fun extractRecipeKeeperRecipeContent(context: Context, html:String, filePath:String?): List<ParsedRecipe> {

        // One try covers all recipes, so a single failure logs and returns an empty list, dropping
        // recipes already parsed from the same HTML.
        try {
            //Use jsoup html parser
            val doc = Jsoup.parse(html)
            val parsedRecipes = ArrayList<ParsedRecipe>()

            // ----Recipe Details----
            @Suppress("RegExpSimplifiable")
            val detailsElements = doc.select("div[class*=recipe-details]")
            // Each div whose class contains "recipe-details" becomes one ParsedRecipe; every
            // selector uses *=, so attribute values only need to contain the searched text.
            for (detailsElement in detailsElements) {
                // Create a new ParsedRecipe for each html recipe element
                val parsedRecipe = ParsedRecipe()

                // - Retrieve recipe favourite content
                detailsElement.select("meta[itemprop*=recipeIsFavourite]").first()?.let {
                    val isFavorite = it.attr("content")
                    // Only the exact text "false", in any case, means not favourite; "True", "yes"
                    // or an empty content all give true.
                    parsedRecipe.isFavorite = isFavorite.lowercase(Locale.ROOT).compareTo("false") != 0
                }
                // - Rating
                detailsElement.select("meta[itemprop*=recipeRating]").first()?.let {
                    try {
                        val rating = it.attr("content")
                        // "4" gives 4.0, while an empty or non-numeric content throws
                        // NumberFormatException and falls back to 0.
                        parsedRecipe.rating = rating.toFloat()
                    }
                    catch (nfe: NumberFormatException) { parsedRecipe.rating = 0f }

                }
                // - Recipe Categories
                detailsElement.select("meta[itemprop*=recipeCategory]").first()?.let {
                    var categories = mutableSetOf<RecipeCategory>()
                    val categoriesString = it.attr("content").lowercase(Locale.ROOT)

                    // The whole lowercased content is looked up as one notation, so "dessert,
                    // snack" matches only if that exact string is a listed notation; with no
                    // match, the recipe gets OTHER alone.
                    categories = RecipeCategory.allDisplayValues().filter { category ->
                        category.parsingPossibleNotations.contains(categoriesString.lowercase())
                    }.toMutableSet()
                    if (categories.isEmpty())
                        categories.add(RecipeCategory.OTHER)
                    parsedRecipe.categories = categories.toList()
                }

                // - Recipe Name
                detailsElement.select("h2[itemprop*=name]").first()?.let {
                    // Tags and entities inside the heading are removed by htmlStripped, so only
                    // plain text is stored as the name.
                    val recipeName = it.html()
                    parsedRecipe.name = recipeName.htmlStripped()
                }
                // - Recipe Portions
                detailsElement.select("span[itemprop*=recipeYield]").first()?.let {
                    // The default is set first so that it stays in place whenever the first token
                    // is not an integer.
                    parsedRecipe.portions = Constants.defaultRecipePortions // Default value
                    val recipeYield = it.html()
                    val portionsAndWordText = recipeYield.htmlStripped()

                    // Splits on spaces and hyphens and takes the first token: "4 servings" gives
                    // 4, "4-6 people" gives 4, and "about 4" throws and keeps the default.
                    val portionsAndWord = portionsAndWordText.split(" ", "-")
                    if (portionsAndWord.isNotEmpty()) {
                        try {
                            parsedRecipe.portions = portionsAndWord[0].toInt()
                        }
                        catch (nfe: NumberFormatException) {parsedRecipe.portions = Constants.defaultRecipePortions }
                    }
                }
                // Recipe Preparation time
                detailsElement.select("meta[itemprop*=prepTime]").first()?.let {
                    val preparationTimeRaw = it.attr("content")
                    // The content is a PT-prefixed duration string that the extension converts to
                    // seconds.
                    parsedRecipe.preparationTime = preparationTimeRaw.convertPTTimeStringToSeconds()
                }

                // Recipe Cooking time
                detailsElement.select("meta[itemprop*=cookTime]").first()?.let {
                    val cookingTimeRaw = it.attr("content")
                    parsedRecipe.cookingTime = cookingTimeRaw.convertPTTimeStringToSeconds()
                }

                // Retrieve ingredients
                val ingredientsElements = detailsElement.select("div[itemprop*=recipeIngredients]").first()
                ingredientsElements?.let {
                    val ingredients = mutableListOf<ParsedIngredient>()
                    val ingredientsRaw = it.select("p")
                    for (ingredientRaw in ingredientsRaw) {
                        val ingredientsRawHTML = ingredientRaw.html()
                        val ingredientText = ingredientsRawHTML.htmlStripped()
                        if (ingredientText.isNotBlank()) {
                            // parseIngredientText splits the free text into a ParsedIngredient
                            // with name, quantity, units and description, and it needs the context
                            // for that.
                            val ingredient = parseIngredientText(context, ingredientText)
                            ingredients.add(ingredient)
                        }
                    }
                    val ingredientGroup = ParsedIngredientGroup()
                    ingredientGroup.ingredients = ingredients
                    parsedRecipe.ingredientGroups = arrayListOf(ingredientGroup)
                }

                // Retrieve preparation steps
                val stepsElements = detailsElement.select("div[itemprop*=recipeDirections]").first()
                stepsElements?.let {
                    val steps = mutableListOf<ParsedStep>()
                    val stepsRaw = it.select("p")
                    for (stepRaw in stepsRaw) {
                        val stepsRawHTML = stepRaw.html()
                        val stepText = stepsRawHTML.htmlStripped()
                        // The numbering is stripped before the blank check, so a paragraph holding
                        // only a bullet or number is dropped and the app's own step numbers are
                        // not doubled.
                        val stepTextFormatted = stepText.bulletNumberingPrefixStripped()
                        if (stepTextFormatted.isNotBlank()) {
                            val step = ParsedStep()
                            step.stepText = stepTextFormatted
                            steps.add(step)
                        }
                    }
                    val stepGroup = ParsedStepGroup()
                    stepGroup.steps = steps
                    parsedRecipe.stepGroups = arrayListOf(stepGroup)
                }
                // Retrieve recipe image
                detailsElement.select("img[class*=recipe-photo]").first()?.let { elem ->
                    filePath?.let {
                        // The src is relative to the HTML file's folder: an HTML file at
                        // cache/recipes.html with src images/a.jpg gives cache/images/a.jpg. When
                        // filePath is null, imageUrl is left unset.
                        val imagePath = Paths.get(filePath)
                        val folderPath = imagePath.parent
                        parsedRecipe.imageUrl = folderPath.toAbsolutePath().toString() + "/" + elem.attr("src")
                    }
                }
                // Add the ParsedRecipe just created to the list
                parsedRecipes.add(parsedRecipe)
            }
            return parsedRecipes
        } catch (e: Exception) {
            // The message is wrapped in a new Exception so that Timber logs it as an error with a
            // stack trace.
            Timber.e(Exception("Unexpected error reading HTML - Recipe Keeper parser: ${e.localizedMessage}"))
            return emptyList()
        }
    }

    //To retrieve all recipes from a recipe keeper zip archive
    fun extractRecipeKeeperRecipes(context: Context, file: File): List<ParsedRecipe> {

        //First unzip the file
        if(isZipFile(file)) {
            try {
                ZipFile(file).use { zipFile ->
                    val dest = context.cacheDir.absolutePath
                    // unzip opens the archive again by itself; the ZipFile here is used only to
                    // stream the chosen HTML entry back out as text.
                    val (entry, path) = unzip(file, dest)
                    // When there is no HTML entry, both lets do nothing and control falls through
                    // to the empty list at the end.
                    entry?.let { htmlEntry ->
                        path?.let { htmlPath ->
                            zipFile.getInputStream(htmlEntry).bufferedReader(StandardCharsets.UTF_8).use { reader ->
                                val htmlText = reader.readText()
                                // This return inside the inline lambdas exits the function, and
                                // the use blocks close the reader and the zip first.
                                return extractRecipeKeeperRecipeContent(context,htmlText, htmlPath)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Errors while unzipping or reading are logged and reported as an empty result.
                Timber.e(Exception("Unexpected error reading archive - Recipe Keeper parser: ${e.localizedMessage}"))
                return emptyList()
            }
        }
        return emptyList()
    }

    //To unzip the recipe keeper archive and find the html file
    @Throws(IOException::class)
    fun unzip(zipFilePath: File, destDirectory: String): Pair<ZipEntry?, String?> {
        var htmlFileWithPath: String? = null
        var htmlFileEntry: ZipEntry? = null
        val destDir = File(destDirectory)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }

        val imagesFolder = File("$destDirectory/images")
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs()
        }

        ZipFile(zipFilePath).use { zipFile ->
            for (entry in zipFile.entries()) {
                val entryInputStream = zipFile.getInputStream(entry)
                entryInputStream.use { stream ->
                    val filePath = destDirectory + File.separator + entry.name
                    // skip entries that would be written outside the destination directory
                    if (!File(filePath).canonicalPath.startsWith(destDir.canonicalPath + File.separator))
                        // Leaves only this entry's use block, which closes its stream, and the
                        // loop moves on to the next entry.
                        return@use
                    if (!entry.isDirectory) {
                        // if the entry is a file, extract it
                        if (entry.name.contains(".html")) {
                            // Later HTML entries overwrite earlier ones, so the last one in
                            // archive order wins.
                            htmlFileWithPath = filePath
                            htmlFileEntry = entry
                        }
                        // Parent folders are created here because a file entry can come before its
                        // directory entry, or the archive can have no directory entry at all.
                        File(filePath).parentFile?.mkdirs()
                        extractFile(stream, filePath)
                    } else {
                        // if the entry is a directory, create it
                        val dir = File(filePath)
                        dir.mkdir()
                    }
                }
            }
        }
        return Pair(htmlFileEntry, htmlFileWithPath)
    }

    @Throws(IOException::class)
    private fun extractFile(inputStream: InputStream, destFilePath: String) {
        // Copies in BUFFER_SIZE chunks until read returns -1, writing only the bytes actually
        // read. The output stream is closed here, while the input stream stays owned by the
        // caller.
        BufferedOutputStream(FileOutputStream(destFilePath)).use { bos ->
            val bytesIn = ByteArray(BUFFER_SIZE)
            var read: Int
            while (inputStream.read(bytesIn).also { read = it } != -1) {
                bos.write(bytesIn, 0, read)
            }
        }
    }

    /**
     * Builds the Recipe and its ingredient and step groups inside a Realm transaction, then after
     * the transaction attaches it to the author whose name is the localized own-recipe string,
     * creating that author when none exists.
     */
    fun convertAndSaveToCuisine(context: Context, parsedRecipe: ParsedRecipe) {

        val recipe = Recipe()
        val realm = Realm.getDefaultInstance()

        //---Save to Realm
        realm.executeTransaction {

            //Collect all recipe allergies from ingredients
            //Allergies that are not part of the list get their _free flag set to true, if ingredients were checked
            val recipeAllergies = ArrayList<RecipeAllergy>()

            // The single imported name fills both language fields, and the language tag follows
            // the app's current language.
            recipe.nameFrench = parsedRecipe.name
            recipe.nameEnglish = parsedRecipe.name
            recipe.nameNormalized = parsedRecipe.name.unaccent()
            recipe.language = if (isAppFrench()) RecipeLanguage.FRENCH.rawValue else
                RecipeLanguage.ENGLISH.rawValue
            // Category raw values are stored as one comma-joined string with no spaces.
            recipe.categories =
                parsedRecipe.categories.map { cat -> cat.rawValue }.joinToString(",")
            recipe.servicesQty = parsedRecipe.portions
            recipe.preparationTime = parsedRecipe.preparationTime
            recipe.cookingTime = parsedRecipe.cookingTime
            recipe.isModifiable = true
            recipe.isFavorite = parsedRecipe.isFavorite
            recipe.version = 1
            recipe.photoUrl = parsedRecipe.imageUrl
            recipe.importedUrl = parsedRecipe.importedUrl
            recipe.rating = parsedRecipe.rating.toDouble()
            recipe.numberRatings = parsedRecipe.numRatings
            // Every allergen-free flag starts false and turns true only in the final block, and
            // only when allergy info is both available and displayed.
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
            recipe.videoUrl = parsedRecipe.videoUrl

            //Ingredients
            parsedRecipe.ingredientGroups?.let {
                for (parsedIngredientGroup in it) {
                    val ingredientGroup = RecipeIngredientGroup()
                    ingredientGroup.nameEnglish = parsedIngredientGroup.name
                    ingredientGroup.nameFrench = parsedIngredientGroup.name
                    parsedIngredientGroup.ingredients?.let {
                        // Order numbers restart at 1 in each ingredient group.
                        var ingredientOrderNumber = 1

                        for (parsedIngredient in it) {
                            val recipeIngredient = RecipeIngredient()
                            recipeIngredient.nameFrench = parsedIngredient.name
                            recipeIngredient.nameFrenchEurope = parsedIngredient.name
                            recipeIngredient.nameEnglish = parsedIngredient.name
                            recipeIngredient.nameNormalized = parsedIngredient.name.unaccent()
                            recipeIngredient.descriptionFrench = parsedIngredient.description
                            recipeIngredient.descriptionFrenchEurope = parsedIngredient.description
                            recipeIngredient.descriptionEnglish = parsedIngredient.description
                            // The parsed quantity is widened to Double for the Realm field, and
                            // the units are stored by their raw value.
                            recipeIngredient.quantity = parsedIngredient.quantity.toDouble()
                            recipeIngredient.units = parsedIngredient.units.rawValue
                            recipeIngredient.orderNumber = ingredientOrderNumber
                            ingredientOrderNumber++
                            //Retrieve allergies from the tag in ingredient
                            if(hasAccessToAllergiesInfo && getRecipeAllergiesDisplayed(context))
                                recipeAllergies.addAll(
                                    getAllergiesForTag(parsedIngredient.name,
                                        RecipeAllergy.allValues()))
                            ingredientGroup.ingredients.add(recipeIngredient)
                        }
                        // A group is added only when its ingredients list is non-null, so a group
                        // with null ingredients is dropped completely.
                        recipe.ingredientGroups.add(ingredientGroup)
                    }
                }
            }
            //Steps
            parsedRecipe.stepGroups?.let {
                for (parsedStepGroup in it) {
                    val stepGroup = RecipeStepGroup()
                    stepGroup.nameEnglish = parsedStepGroup.name
                    stepGroup.nameFrench = parsedStepGroup.name
                    // Step numbers start at 1 in each step group, in the order of the parsed
                    // steps.
                    var stepNumber = 1

                    for (parsedStep in parsedStepGroup.steps) {
                        val step = RecipeStep()
                        step.textFrench = parsedStep.stepText
                        step.textEnglish = parsedStep.stepText
                        step.textFrenchEurope = parsedStep.stepText
                        step.stepNumber = stepNumber
                        stepNumber++
                        stepGroup.steps.add(step)
                    }
                    recipe.stepGroups.add(stepGroup)
                }
            }
            //Update all _free flags that are left in "false" depending of the recipe allergies calculated
            if (!(hasAccessToAllergiesInfo && getRecipeAllergiesDisplayed(context))) return@executeTransaction
            // Each allergen not found in any ingredient's tags marks the recipe free of it; if an
            // ingredient tag yields EGGS, for example, isEggsFree stays false while the others
            // turn true.
            if (!recipeAllergies.contains(RecipeAllergy.EGGS))
                recipe.isEggsFree = true
            if (!recipeAllergies.contains(RecipeAllergy.FISH))
                recipe.isFishFree = true
            if (!recipeAllergies.contains(RecipeAllergy.GLUTEN))
                recipe.isGlutenFree = true
            if (!recipeAllergies.contains(RecipeAllergy.LACTOSE))
                recipe.isLactoseFree = true
            if (!recipeAllergies.contains(RecipeAllergy.MILK))
                recipe.isMilkFree = true
            if (!recipeAllergies.contains(RecipeAllergy.MUSTARD))
                recipe.isMustardFree = true
            if (!recipeAllergies.contains(RecipeAllergy.NUTS))
                recipe.isNutsFree = true
            if (!recipeAllergies.contains(RecipeAllergy.PEANUTS))
                recipe.isPeanutsFree = true
            if (!recipeAllergies.contains(RecipeAllergy.SEAFOOD))
                recipe.isSeafoodFree = true
            if (!recipeAllergies.contains(RecipeAllergy.SESAME))
                recipe.isSesameFree = true
            if (!recipeAllergies.contains(RecipeAllergy.SOYA))
                recipe.isSoyaFree = true
            if (!recipeAllergies.contains(RecipeAllergy.WHEAT))
                recipe.isWheatFree = true
        }
        // The author lookup compares authorName with the localized string, so the user's own
        // author is matched under the current app language.
        val ownRecipeAuthorName = context.getString(R.string.ownRecipeAuthor)
        val ownRecipesAuthor = realm.where(RecipeAuthor::class.java).equalTo(RecipeAuthor::authorName.name,
            ownRecipeAuthorName).findFirst()
        if (ownRecipesAuthor != null) {
            RecipeAuthorDataManager.addRecipeToAuthor(recipe, ownRecipesAuthor)
        } else {
            RecipeAuthorDataManager.createRecipeAuthorWithRecipe(
                ownRecipeAuthorName, recipe = recipe)
        }
        // Closes the Realm instance opened at the start of this method.
        realm.close()
    }
}
