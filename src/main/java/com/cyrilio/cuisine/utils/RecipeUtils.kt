/*
 * Matches recipe ingredients against the user's grocery stock, filters recipes by time, ingredient
 * availability, rating and allergens, parses free-text ingredient lines into quantity, unit and
 * name, and renders a recipe as printable HTML. Availability is built up in layers.
 * getMatchingIngredient picks one grocery item, isIngredientAvailable grades it as full, partial
 * or none, getRecipeAvailabilityPercentage averages those grades, and
 * recipeHasIngredientsAvailable compares the average with a threshold. Checks on LanguageUtils
 * decide which French or English name, description or step text is read. createHtmlVersion joins
 * the block builders in a fixed order, and the group-header builders close and reopen the list
 * tags that their callers opened.
 */
package com.cyrilio.cuisine.utils

import android.content.Context
import android.text.TextUtils
import android.webkit.URLUtil
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeAllergy
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeIngredientGroup
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.data.RecipeStep
import com.cyrilio.cuisine.data.RecipeStepGroup
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.data.UnitOfMeasureValue
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.ui.recipes.FilterOption
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringIngredientAvailability
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType
import java.net.URL
import timber.log.Timber

/**
 * Utils for Recipe data.
 */
object RecipeUtils {
	/**
	 * Returns the grocery item that best stands for the ingredient, or null. A product qualifies
	 * when its lowercased, apostrophe-normalized name equals the ingredient name ignoring case. It
	 * also qualifies when it contains the name as a word together with one of the connector
	 * variants built from ingredientsExclusions. Among several candidates, the one whose name is
	 * shortest relative to the ingredient name wins.
	 */
	fun getMatchingIngredient(ingredient: RecipeIngredient, groceryItemViewModel: GroceryItemViewModel): GroceryItem? {
		// An ingredient whose name in any language is the marker string is never matched to a
		// grocery item; isIngredientAvailable treats the same marker as fully available.
		if (ingredient.nameFrench != "\$\$available\$\$" &&
			ingredient.nameFrenchEurope != "\$\$available\$\$" &&
			ingredient.nameEnglish != "\$\$available\$\$") {
			var potentialMatches = listOf<GroceryItem>()
			val ingredientNamesWithExclusions = mutableListOf<String>()
			// Only the name for the current app language takes part in matching; the other two
			// names are ignored here.
			val ingredientName =
				if (LanguageUtils.isAppFrenchCanada()) {
					ingredient.nameFrench
				} else if (LanguageUtils.isAppFrenchEurope()) {
					ingredient.nameFrenchEurope
				} else {
					ingredient.nameEnglish
				}

			////// WE CREATE ALL POSSIBLE VARIATIONS FOR THIS RECIPE INGREDIENT /////
			for (ex in ingredientsExclusions) {
				// Each connector adds two variants, one with the connector before the name and one
				// after. With the name farine, de gives de farine and farine de, d' gives d'farine
				// and farine d', and - gives -farine and farine-.
				if (ex.endsWith("'") || ex.endsWith("’") || ex.endsWith("-")) {
					ingredientNamesWithExclusions.add("$ex$ingredientName")
				} else {
					ingredientNamesWithExclusions.add("$ex $ingredientName")
				}

				////// DE-FR is a dash and not a space ///////
				if (ex.endsWith("-")) {
					ingredientNamesWithExclusions.add("$ingredientName$ex")
				} else {
					ingredientNamesWithExclusions.add("$ingredientName $ex")
				}
			}

			////// WE GET ALL POTENTIAL MATCHES FROM GROCERIES
			val allGroceries = groceryItemViewModel.getGroceryItems()
			if (allGroceries.isNotEmpty()) {
				// Apart from an exact name match, a product needs both a whole-word hit and one of
				// the connector phrases, so a product that only contains the bare word is
				// rejected. The variants are not lowercased, but findAnyOf runs with ignoreCase
				// set to true.
				potentialMatches = allGroceries.filter {
					var normalizedProductName = it.productName.lowercase()
					normalizedProductName = normalizeApostrophes(normalizedProductName)
					var normalizedIngredientName = ingredientName.lowercase()
					normalizedIngredientName = normalizeApostrophes(normalizedIngredientName)
					normalizedProductName.compareTo(normalizedIngredientName, true) == 0 ||
							(
									normalizedProductName.containsWord(normalizedIngredientName) && normalizedProductName.findAnyOf(
										ingredientNamesWithExclusions,
										0,
										true,
									) != null
									)
				}
			}

			////// WE RETURN ONE MATCH
			if (potentialMatches.isNotEmpty()) {
				if (potentialMatches.size == 1) {
					return potentialMatches.first()
				} else { ///// We get the most trustworthy match - the largest % of similarity
					var bestMatch = potentialMatches.first()
					var bestMatchPercentage = 0.0
					for (potentialMatch in potentialMatches) {
						// Products with an empty name are scored against a length of 100, which
						// keeps the division defined.
						var nameLength = 100.0 // FOr items that don't have names.
						if (potentialMatch.productName.isNotEmpty()) {
							nameLength = potentialMatch.productName.length.toDouble()
						}
						val matchPercentage = (ingredientName.length / nameLength) * 100
						if (matchPercentage == 100.0) {
							return potentialMatch
						}
						if (matchPercentage > bestMatchPercentage) {
							bestMatchPercentage = matchPercentage
							bestMatch = potentialMatch
						}
					}

					return bestMatch
				}
			} else {
				return null
			}
		} else {
			return null
		}
	}

	/**
	 * Grades the stock of one ingredient against totalQuantity, which is given in the ingredient's
	 * own units. The checks run in this order: marker name, matching item, zero stock, zero
	 * requirement, count-only item, pinch, same units, converted units. The first check that
	 * applies decides the result. Example: 2 packs of size 500 in the same unit give 1000, so a
	 * requirement of 750 is fully available and one of 1200 is partial.
	 */
	fun isIngredientAvailable(
		ingredient: RecipeIngredient,
		totalQuantity: Float,
		groceryItemViewModel: GroceryItemViewModel,
	): IngredientAvailabilityResult {
		if (ingredient.nameFrench != "\$\$available\$\$" &&
			ingredient.nameFrenchEurope != "\$\$available\$\$" &&
			ingredient.nameEnglish != "\$\$available\$\$") {
			//////// FIND THE MATCHING INGREDIENT
			val matchingGroceryItem = getMatchingIngredient(ingredient, groceryItemViewModel)

			//// WE HAVE A MATCH
			if (matchingGroceryItem != null) {
				/////// THERE IS NO STOCK AVAILABLE
				if (matchingGroceryItem.qtyStock == 0) {
					// Zero stock is tested first, so a zero requirement or a pinch still reports
					// not available when nothing is in stock.
					return IngredientAvailabilityResult.notAvailable ///// IF THERE'S NO QTY IN STOCK, NO NEED TO COMPUTE
				}
				if (totalQuantity == 0f) { //// NO QUANTITY REQUIRED BUT WE HAVE THE ITEM
					return IngredientAvailabilityResult.fullyAvailable
				}

				//////// WE HAVE X ITEMS, NO NEED TO CHECK UNITS.
				if (matchingGroceryItem.size == 0.0 && matchingGroceryItem.units == 0) {
					// An item with neither size nor units is counted in pieces, so qtyStock is
					// compared directly: 3 in stock against 4 needed gives partially available.
					return if (matchingGroceryItem.qtyStock.toDouble() >= totalQuantity) {
						IngredientAvailabilityResult.fullyAvailable
					} else IngredientAvailabilityResult.partiallyAvailable
				}

				/////// WE HAVE UNIT BASED QTY
				val matchingGroceryQty = (matchingGroceryItem.qtyStock * matchingGroceryItem.size)
				/////// IF WE NEED A PINCH NO MATTER WHAT, IF WE HAVE ANY QUANTITY....
				if (ingredient.units == RecipeUnit.PINCH.rawValue) {
					// A pinch counts as satisfied by any stock, and stock is known to be nonzero
					// at this point.
					return IngredientAvailabilityResult.fullyAvailable
				}

				/////// IF WE HAVE MATCHING UNITS
				if (matchingGroceryItem.units == ingredient.units) {
					// When the unit codes are the same, total stock is qtyStock times size,
					// compared with the requirement without any conversion.
					return if (matchingGroceryQty >= totalQuantity) {
						IngredientAvailabilityResult.fullyAvailable
					} else IngredientAvailabilityResult.partiallyAvailable
				} else {
					///// CONVERT TO THE GROCERY ITEM UNITS
					val groceryIngredientUnit =
						RecipeUnit.from(matchingGroceryItem.units) ?: RecipeUnit.UNITS
					// Unit codes that RecipeUnit.from cannot resolve fall back to UNITS on either
					// side before conversion.
					val recipeIngredientUnit =
						RecipeUnit.from(ingredient.units) ?: RecipeUnit.UNITS
					val recipeIngredientConvertedQuantity =
						UnitUtils.convert(
							totalQuantity.toDouble(),
							recipeIngredientUnit,
							groceryIngredientUnit,
						)

					// When UnitUtils.convert returns null, the ingredient counts as not available
					// even though the item has stock.
					return if (recipeIngredientConvertedQuantity != null) {
						if (matchingGroceryQty >= recipeIngredientConvertedQuantity) {
							IngredientAvailabilityResult.fullyAvailable
						} else IngredientAvailabilityResult.partiallyAvailable
					} else {
						IngredientAvailabilityResult.notAvailable
					}
				}
			} else { /////// NO MATCH FOUND
				return IngredientAvailabilityResult.notAvailable
			}
		} else {
			// Marker-named ingredients need nothing from the groceries and always count as fully
			// available.
			return IngredientAvailabilityResult.fullyAvailable
		}
	}

	/**
	 * Connector words placed before or after an ingredient name when building match variants.
	 * Entries ending in an apostrophe or a hyphen are joined to the name without a space. Both
	 * straight and curly apostrophe forms are listed.
	 */
	private var ingredientsExclusions: Array<String> = arrayOf(
		"de",
		"des",
		"d'",
		"d’",
		"of",
		"au",
		"aux",
		"à",
		"à l'",
		"à l’",
		"-",
	)

	/**
	 * Runs a case-insensitive substring search over every ingredient of every group, in the
	 * app-language name and in nameNormalized. The return inside the inline forEach lambdas leaves
	 * the whole function on the first hit. An empty ingredientName is contained in any string, so
	 * every recipe with at least one ingredient matches, while a recipe without ingredients never
	 * does.
	 */
	fun recipeContainsIngredient(recipe: Recipe, ingredientName: String): Boolean {
		recipe.ingredientGroups.forEach { group ->
			group.ingredients.forEach { ingredient ->
				if (LanguageUtils.isAppFrenchCanada()) {
					if (ingredient.nameFrench.contains(ingredientName, true) ||
						ingredient.nameNormalized.contains(ingredientName, true)
					) {
						return true
					}
				} else if (LanguageUtils.isAppFrenchEurope()) {
					if (ingredient.nameFrenchEurope.contains(ingredientName, true) ||
						ingredient.nameNormalized.contains(ingredientName, true)
					) {
						return true
					}
				} else {
					if (ingredient.nameEnglish.contains(ingredientName, true) ||
						ingredient.nameNormalized.contains(ingredientName, true)
					) {
						return true
					}
				}
			}
		}
		return false
	}

	/**
	 * Stored times are divided by 60 with integer division, so 1799 becomes 29 minutes. The total
	 * adds the already truncated parts, so 90 plus 90 gives 2, not 3. The middle band accepts 30
	 * through 60 inclusive and the upper band starts above 60, so exactly 60 minutes falls in the
	 * middle band.
	 */
	fun recipeMatchesDuration(recipe: Recipe, currentFilterOption: FilterOption): Boolean {
		val preparationTimeMinutes = recipe.preparationTime / 60
		val cookingTimeMinutes = recipe.cookingTime / 60
		val totalCookingTimeMinutes = recipe.preparationTime / 60 + recipe.cookingTime / 60
		when (currentFilterOption.type) {
			RecipeFilteringType.PreparationTime -> {
				if (currentFilterOption.duration == RecipeFilteringDuration.LessThan30mins) {
					return preparationTimeMinutes < 30
				} else if (currentFilterOption.duration == RecipeFilteringDuration.Between30to60mins) {
					return !(30 > preparationTimeMinutes || preparationTimeMinutes >= 61)
				} else if (currentFilterOption.duration == RecipeFilteringDuration.MoreThan60mins) {
					return preparationTimeMinutes > 60
				}
			}
			RecipeFilteringType.CookingTime -> {
				if (currentFilterOption.duration == RecipeFilteringDuration.LessThan30mins) {
					return cookingTimeMinutes < 30
				} else if (currentFilterOption.duration == RecipeFilteringDuration.Between30to60mins) {
					return !(30 > cookingTimeMinutes || cookingTimeMinutes >= 61)
				} else if (currentFilterOption.duration == RecipeFilteringDuration.MoreThan60mins) {
					return cookingTimeMinutes > 60
				}
			}
			RecipeFilteringType.TotalTime -> {
				if (currentFilterOption.duration == RecipeFilteringDuration.LessThan30mins) {
					return totalCookingTimeMinutes < 30
				} else if (currentFilterOption.duration == RecipeFilteringDuration.Between30to60mins) {
					return !(30 > totalCookingTimeMinutes || totalCookingTimeMinutes >= 61)
				} else if (currentFilterOption.duration == RecipeFilteringDuration.MoreThan60mins) {
					return totalCookingTimeMinutes > 60
				}
			}
			else -> {
				// Filter types other than the three time types are logged and rejected.
				Timber.d("Not suppposed to happen - wrong filtering")
			}
		}

		// Also reached when the duration matches none of the three bands, so such a filter rejects
		// every recipe.
		return false
	}

	/**
	 * Averages per-ingredient grades: 1 for fully available, 0.5 for partial and 0 otherwise,
	 * divided by the ingredient count. The result is a fraction from 0 to 1, not a percentage.
	 * Three ingredients graded full, partial and none give 1.5 / 3 = 0.5. A recipe with no
	 * ingredients yields 0.0. Each ingredient without the marker name triggers a scan of all
	 * grocery items through getMatchingIngredient.
	 */
	fun getRecipeAvailabilityPercentage(
		recipe: Recipe,
		groceryItemViewModel: GroceryItemViewModel,
	): Double {
		var ingredientsQuantity = 0
		var availablePerRecipe = 0.0
		var availabilityOfRecipe = 0.0
		recipe.ingredientGroups.forEach { ingredientGroup ->
			ingredientGroup.ingredients.forEach { ingredient ->
				ingredientsQuantity++
				val ingredientAvailability =
					isIngredientAvailable(
						ingredient,
						ingredient.quantity.toFloat(),
						groceryItemViewModel,
					)
				if (ingredientAvailability == IngredientAvailabilityResult.fullyAvailable) {
					availablePerRecipe += 1.0
				} else if (ingredientAvailability == IngredientAvailabilityResult.partiallyAvailable) {
					availablePerRecipe += 0.5
				}
			}
		}
		if (ingredientsQuantity > 0) {
			availabilityOfRecipe = round(availablePerRecipe / ingredientsQuantity, 2)
		}
		return availabilityOfRecipe
	}

	/**
	 * Maps the averaged availability onto the selected threshold: AtLeastHalf needs 0.5, Most
	 * needs 0.8, and All needs exactly 1.0.
	 */
	fun recipeHasIngredientsAvailable(
		recipe: Recipe,
		currentFilterOption: FilterOption,
		groceryItemViewModel: GroceryItemViewModel,
	): Boolean {
		val availabilityOfRecipe =
			getRecipeAvailabilityPercentage(recipe, groceryItemViewModel)

		return when (currentFilterOption.ingredientAvailability) {
			RecipeFilteringIngredientAvailability.AtLeastHalf -> {
				availabilityOfRecipe >= 0.5
			}
			RecipeFilteringIngredientAvailability.Most -> {
				availabilityOfRecipe >= 0.8
			}
			RecipeFilteringIngredientAvailability.All -> {
				availabilityOfRecipe == 1.0
			}
			RecipeFilteringIngredientAvailability.None -> {
				// The average is never negative, so the None option accepts every recipe, although
				// the availability is still computed for it.
				availabilityOfRecipe >= 0.0
			}
		}
	}

	/**
	 * Thresholds are inclusive, so a rating of exactly 3.0 passes ThreeStarsPlus, and FiveStars
	 * accepts any rating of 5.0 or above.
	 */
	fun recipeMatchesRating(recipe: Recipe, currentFilterOption: FilterOption): Boolean {
		return when (currentFilterOption.minimumRating) {
			RecipeFilteringMinimumRating.None -> {
				true
			}
			RecipeFilteringMinimumRating.ThreeStarsPlus -> {
				recipe.rating >= 3.0
			}
			RecipeFilteringMinimumRating.FourStarsPlus -> {
				recipe.rating >= 4.0
			}
			RecipeFilteringMinimumRating.FiveStars -> {
				recipe.rating >= 5.0
			}
		}
	}

	/**
	 * Returns false as soon as one excluded allergen has its free flag unset on the recipe; the
	 * else-if chain stops at that first failure. With no exclusions selected, every recipe passes.
	 */
	fun recipeExcludesAllergens(recipe: Recipe, currentFilterOption: FilterOption): Boolean {
		var isResultOK = true
		/// IF THERE ARE ALLERGY EXCLUSIONS, IF THE RECIPE IS MISSING A LABEL
		if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.EGGS) && !recipe.isEggsFree) {
			isResultOK = false
		} else if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.FISH) && !recipe.isFishFree) {
			isResultOK = false
		} else if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.GLUTEN) && !recipe.isGlutenFree) {
			isResultOK = false
		} else if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.LACTOSE) && !recipe.isLactoseFree) {
			isResultOK = false
		} else if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.MILK) && !recipe.isMilkFree) {
			isResultOK = false
		} else if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.MUSTARD) && !recipe.isMustardFree) {
			isResultOK = false
		} else if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.NUTS) && !recipe.isNutsFree) {
			isResultOK = false
		} else if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.PEANUTS) && !recipe.isPeanutsFree) {
			isResultOK = false
		} else if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.SEAFOOD) && !recipe.isSeafoodFree) {
			isResultOK = false
		} else if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.SESAME) && !recipe.isSesameFree) {
			isResultOK = false
		} else if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.SOYA) && !recipe.isSoyaFree) {
			isResultOK = false
		} else if (currentFilterOption.allergyExclusions.contains(RecipeAllergy.WHEAT) && !recipe.isWheatFree) {
			isResultOK = false
		}
		return isResultOK
	}

	/**
	 * True when the type, the ingredient availability or the minimum rating differs from None, or
	 * when an ingredient name has been typed.
	 */
	fun needsRecipeFilterBadgeNumber(currentFilterOption: FilterOption): Boolean {
		return currentFilterOption.type != RecipeFilteringType.None ||
			currentFilterOption.ingredientAvailability != RecipeFilteringIngredientAvailability.None ||
			currentFilterOption.minimumRating != RecipeFilteringMinimumRating.None ||
			currentFilterOption.ingredientName.isNotEmpty()
	}

	/**
	 * Splits a free-text line into quantity, unit and name in three passes. The quantity comes
	 * from the first one or two words, a unit from up to three following words, and the name from
	 * the rest. startOfIngredientNameIndex holds the index of the last word consumed, so the name
	 * starts one word after it. An unparsed quantity stays 0 and unparsed units stay UNKNOWN.
	 */
	fun parseIngredientText(context: Context, ingredientText: String): ParsedIngredient {
		val result = ParsedIngredient()
		val words = ingredientText.replaceSpelledOutNumbersInPrefixesToIntegers().trim().split(" ")

		//// GET QTY AND PARSE STRING
		// add something if first entry starts with -
		/// as in -2 sucres
		var quantityStartingHyphenIndex = words[0].indexOf("-")
		val wordsMutable = words.toMutableList()
		result.units = RecipeUnit.UNKNOWN
		//// This patches - 2 tasses sucre
		if (quantityStartingHyphenIndex != -1) {
			// Everything up to and including the first hyphen in the first word is dropped, so -2
			// becomes 2. Only the mutable copy changes; words keeps the original.
			wordsMutable[0] = words[0].substring(quantityStartingHyphenIndex + 1)
		}
		if (wordsMutable.isNotEmpty()) {
			var quantity = 0f
			var units = RecipeUnit.UNKNOWN
			var startOfIngredientNameIndex = 0
			var description = ""

			/// IF IT'S A FRACTION
			val fraction = wordsMutable[0].fraction()
			// When fraction() accepts the first word on its own, that value is the whole quantity
			// and no second-word fraction is tried.
			if (fraction != null) {
				quantity = fraction
			} else {
				/// IF IT'S A NUMBER FOLLOWED BY A FRACTION.
				val fractionIndex =
					wordsMutable[0].indexOfFraction()
				// indexOfFraction locates a fraction glued to a leading number inside the first
				// word. The digits before it are parsed and the fraction value is added to them. A
				// parse failure leaves the quantity at 0.
				if (fractionIndex != -1) {
					try {
						quantity = wordsMutable[0].substring(0, fractionIndex).toFloat()
						val fractionPart = wordsMutable[0].substring(fractionIndex).fraction()
						quantity += fractionPart ?: 0f
					} catch (_: NumberFormatException) {
					}
				} else {
					////// A BASIC NUMBER AS A FLOAT OR INT
					try {
						// Commas are read as decimal points, so 1,5 gives 1.5. A first word that
						// is not a number leaves the quantity at 0 without an error.
						quantity = wordsMutable[0].replace(",", ".").toFloat()
					} catch (_: NumberFormatException) {
					}

					/// THERE IS MORE, MAY BE UNITS SPECIFIED
					if (wordsMutable.size > 1) {
						/// QUANTITY HAS A FRACTION LIKE 1 1/4 LITER
						val secondFraction = wordsMutable[1].fraction()
						// For 1 1/4, the second word's fraction is added to 1 and that word is
						// marked as consumed, so the unit lookup starts at the third word.
						if (secondFraction != null) {
							quantity += secondFraction
							startOfIngredientNameIndex = 1
						}
					}
				}
			}

			// The unit lookup tries one word, then two joined words with connector prefixes
			// stripped, then three joined words. It stops at the first that unitOfMeasure
			// recognises. Each success advances the consumed index by the number of words used.
			if (wordsMutable.size > startOfIngredientNameIndex + 1) {
				val firstUnits =
					unitOfMeasure(wordsMutable[startOfIngredientNameIndex + 1], context)
				if (firstUnits != null) {
					units = firstUnits
					startOfIngredientNameIndex++
					/// IF BOTH FLUID OUNCES AND OUNCES EXIST - CHOOSE FLUID OUNCES
					if (firstUnits == RecipeUnit.OUNCES &&
						ingredientText.contains(RecipeUnit.FLUID_OUNCES.frenchShort)
					) {
						// When ounces are matched and the original text also contains the French
						// short label for fluid ounces, the unit becomes fluid ounces and one
						// extra word is consumed.
						units = RecipeUnit.FLUID_OUNCES
						startOfIngredientNameIndex++
					}
				} else if (wordsMutable.size > startOfIngredientNameIndex + 2) {
					// The longer prefixes d'un and d’un are removed before d' and d’; in the
					// opposite order, the shorter prefix would strip first and leave un in front.
					val secondUnits =
						unitOfMeasure(
							("${wordsMutable[startOfIngredientNameIndex + 1]}" + " " +
									wordsMutable[startOfIngredientNameIndex + 2])
								.removePrefix("de ").removePrefix("d'un")
								.removePrefix("d’un").removePrefix("d'").removePrefix("d’")
								.removePrefix("of ").trim(),
							context,
						)
					if (secondUnits != null) {
						units = secondUnits
						startOfIngredientNameIndex += 2
					} else if (wordsMutable.size > startOfIngredientNameIndex + 3) {
						// Unlike the two-word attempt, the three joined words are passed without
						// any prefix stripping.
						val thirdUnits =
							unitOfMeasure(
								"${wordsMutable[startOfIngredientNameIndex + 1]}" + " " +
										wordsMutable[startOfIngredientNameIndex + 2] + " " +
										wordsMutable[startOfIngredientNameIndex + 3],
								context,
							)
						if (thirdUnits != null) {
							units = thirdUnits
							startOfIngredientNameIndex += 3
						}
					}
				}
			}

			// Fallback for a first word that mixes digits and letters, such as 100g, when nothing
			// else was parsed. The word's digits, dots and commas become the quantity, and the
			// joined result of splitByDigits is looked up as a unit. The index stays 0, so that
			// word is still skipped when the name is taken.
			if (units == RecipeUnit.UNKNOWN &&
				quantity == 0f &&
				startOfIngredientNameIndex == 0)
			{
				/////// WE DELETED THE NUMBERS
				val numbers = "0123456789.,"
				val onlyNumbers =
					wordsMutable[0].filter { it in numbers }

				// 1el  sucre j-ai 100 ans
				if (onlyNumbers.isNotEmpty()) {
					val imploded = wordsMutable[0].splitByDigits().joinToString("")

					if (imploded.isNotEmpty()) {
						try {
							// A parse failure here leaves the quantity at 0, while a unit may
							// still be set from the letters.
							quantity = onlyNumbers.toFloat()
						} catch (_: NumberFormatException) {
						}

						unitOfMeasure(imploded, context)?.let {
							units = it
						}
					} // check for imploded is > 0
				}
			}

			// When words remain after the consumed ones and the quantity is positive, a missing
			// unit defaults to UNITS and the remaining words form the name; with quantity 0 the
			// whole original line is kept. When the quantity and unit use up every word, the name
			// stays empty. A lone word such as 2 keeps 2 as the name, with quantity 2 and UNKNOWN
			// units.
			if (wordsMutable.size > startOfIngredientNameIndex + 1) {
				if (quantity > 0f && units == RecipeUnit.UNKNOWN) {
					units = RecipeUnit.UNITS
				}
				if (quantity > 0f) {
					description =
						wordsMutable.subList(startOfIngredientNameIndex + 1, wordsMutable.size)
							.joinToString(" ").trim()
				} else {
					description = ingredientText
				}
			} else if (wordsMutable.size == 1) {
				// if it's only a word, lets keep it as is.
				description = ingredientText
			}

			// A leading parenthetical is cut off, so (tamisée) farine becomes farine. Without a
			// closing parenthesis, the text is kept whole.
			if (description.startsWith("(")) {
				val parenthesesClosing = description.indexOf(")")
				if (parenthesesClosing != -1) {
					description = description.substring(parenthesesClosing).drop(1).trim()
				} // if it's (
			}

			// Strips a connector left over after the unit, so de sucre becomes sucre.
			description = description.removePrefix("de ").removePrefix("d'un")
				.removePrefix("d’un").removePrefix("d'").removePrefix("d’")
				.removePrefix("of ").trim()

			// The name and the description receive the same text.
			result.name = description
			result.description = description
			result.units = units
			result.quantity = quantity
		}
		return result
	}

	/**
	 * Returns null for a null recipe, otherwise a complete HTML document. recipeServicesQty only
	 * selects the portions wording, while recipeQtyMultiplier scales each ingredient quantity; the
	 * two are not linked here.
	 */
	fun createHtmlVersion(
		context: Context,
		recipe: Recipe?,
		recipeServicesQty: Int,
		recipeQtyMultiplier: Float,
	): String? {
		recipe?.let {
			var content = """
            <html>
            <style>
                *{font-family: 'Fira Sans', sans-serif;}
                .bold{font-weight:bold;}
                .italic{font-style: italic;}
                .oblique{font-style: oblique;}
            </style>
            <body>
            """

			content += "<p style=\"font-size: 26pt; text-align: center\">"
			// Text taken from the recipe, such as names, descriptions, steps and author fields, is
			// HTML-encoded before insertion. Resource strings, unit labels and fixed markup are
			// added raw.
			content += if (LanguageUtils.isAppFrench()) {
				TextUtils.htmlEncode(recipe.nameFrench)
			} else {
				TextUtils.htmlEncode(recipe.nameEnglish)
			}

			content += "</p>"

			// The blocks appear in printed order: times, portions, ingredients, steps, author, and
			// then the app block from PrintUtils.
			content += createTimeBlock(context, recipe)
			content += createPortionsBlock(context, recipeServicesQty)
			content += createIngredientsBlock(context, recipe, recipeQtyMultiplier)
			content += createStepsBlock(context, recipe)
			content += createChefBlock(context, recipe)
			content += PrintUtils.createCuisineBlock(context)

			content += """
            </body>
            </html>
            """

			return content
		}
		return null
	}

	/**
	 * Each time shows the NA string unless it is positive. The total is formatted from the sum, so
	 * a recipe with only a cooking time still shows a total.
	 */
	private fun createTimeBlock(context: Context, recipe: Recipe): String {
		val nAText = context.getString(R.string.NA)
		var prepTimeText = nAText
		var cookingTimeText = nAText
		var totalTimeText = nAText

		if (recipe.preparationTime > 0) {
			prepTimeText = recipe.preparationTime.convertToDuration(context)
		}

		if (recipe.cookingTime > 0) {
			cookingTimeText = recipe.cookingTime.convertToDuration(context)
		}

		val totalTime: Int = recipe.preparationTime + recipe.cookingTime

		if (totalTime > 0) {
			totalTimeText = totalTime.convertToDuration(context)
		}

		var timeBlockString = "<p style=\"font-size: 16pt\">"

		timeBlockString += context.getString(R.string.preparationTime)
		timeBlockString += ": $prepTimeText"
		timeBlockString += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"

		timeBlockString += context.getString(R.string.cookingTime)
		timeBlockString += ": $cookingTimeText"

		timeBlockString += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"

		timeBlockString += context.getString(R.string.sortTotalTime)
		timeBlockString += ": $totalTimeText"

		timeBlockString += "</p>"

		return timeBlockString
	}

	private fun createPortionsBlock(context: Context, recipeServicesQty: Int): String {
		var portionsBlockString = "<p style=\"font-size: 16pt\">"

		// Only exactly one portion takes the singular string; zero uses the plural.
		portionsBlockString += if (recipeServicesQty == 1) {
			context.getString(R.string.portionText, recipeServicesQty)
		} else {
			context.getString(R.string.portionsText, recipeServicesQty)
		}

		portionsBlockString += "</p>"

		return portionsBlockString
	}

	/**
	 * The list opened here is closed at once by the first group header's own </ul>. Each group
	 * then gets its heading followed by a fresh list, and the closing </ul> here ends the last
	 * group's list. With no groups, the opening and closing tags form an empty list.
	 */
	private fun createIngredientsBlock(
		context: Context,
		recipe: Recipe,
		recipeQtyMultiplier: Float,
	): String {
		var ingredientsBlockString = "<p class=\"bold\" style=\"font-size: 18pt\">"

		ingredientsBlockString += context.getString(R.string.ingredients)

		ingredientsBlockString += "<ul>"

		recipe.ingredientGroups.forEach { ingredientGroup ->

			ingredientsBlockString += createIngredientGroupBlock(ingredientGroup)

			ingredientGroup.ingredients.forEach { ingredient ->
				ingredientsBlockString += createIngredientBlock(
					context,
					recipe,
					recipeQtyMultiplier,
					ingredient,
				)
			}
		}
		ingredientsBlockString += "</ul>"
		ingredientsBlockString += "</p>"
		return ingredientsBlockString
	}

	/**
	 * Builds one list item. The quantity is converted to the preferred unit system, multiplied and
	 * shown as a fraction, then followed by a unit label, a connector and the encoded description.
	 * A quantity of 0.5 with multiplier 2 becomes 1, which still takes the singular label because
	 * the plural needs more than 1.
	 */
	private fun createIngredientBlock(
		context: Context,
		recipe: Recipe,
		recipeQtyMultiplier: Float,
		ingredientData: RecipeIngredient,
	): String {
		val ingredientDescription = when (LanguageUtils.currentAppLanguage()) {
			Language.FRENCH -> ingredientData.descriptionFrench
			Language.FRENCH_EUROPE -> ingredientData.descriptionFrenchEurope
			Language.ENGLISH -> ingredientData.descriptionEnglish
		}
		val encodedDescription = TextUtils.htmlEncode(ingredientDescription)

		val preferredRecipeIngredientUnitSystem =
			UserPreferencesManager.UnitSettings.getRecipeIngredientsUnitSetting(context)

		// Any stored setting other than the metric or imperial values maps to Default, which keeps
		// the stored quantity and unit unconverted.
		val preferredUnitSystem =
			when (preferredRecipeIngredientUnitSystem) {
				IngredientsUnitSystem.Metric.rawValue -> {
					IngredientsUnitSystem.Metric
				}
				IngredientsUnitSystem.Imperial.rawValue -> {
					IngredientsUnitSystem.Imperial
				}
				else -> {
					IngredientsUnitSystem.Default
				}
			}

		// Unknown unit codes are treated as UNITS, which prints the quantity with no unit label.
		var convertedQuantity =
			UnitOfMeasureValue(
				ingredientData.quantity,
				RecipeUnit.from(ingredientData.units) ?: RecipeUnit.UNITS,
			)

		if (preferredUnitSystem == IngredientsUnitSystem.Imperial) {
			convertedQuantity = UnitUtils.convertToImperial(
				ingredientData.quantity,
				RecipeUnit.from(ingredientData.units) ?: RecipeUnit.UNITS,
			)
		} else if (preferredUnitSystem == IngredientsUnitSystem.Metric) {
			convertedQuantity = UnitUtils.convertToMetric(
				ingredientData.quantity,
				RecipeUnit.from(ingredientData.units) ?: RecipeUnit.UNITS,
			)
		}

		val quantityMultiplied =
			convertedQuantity.value.toFloat() *
					recipeQtyMultiplier

		val quantityMultipliedAsFraction = convertToFraction(quantityMultiplied)

		val ingredientTextBlock =
			/////// IF THE UNITS ARE NOT UNITS
			if (convertedQuantity.units != RecipeUnit.UNITS) {
				// French labels are used for French recipes, and for all-language recipes when the
				// app is French. Every other case, including English recipes in a French app, uses
				// English labels.
				val units =
					if (recipe.language == RecipeLanguage.FRENCH.rawValue ||
						(
							recipe.language == RecipeLanguage.ALL_LANGUAGES.rawValue &&
								LanguageUtils.isAppFrench()
							)
					) {
						if (quantityMultiplied > 1) {
							convertedQuantity.units.frenchShortPlural
						} else {
							convertedQuantity.units.frenchShort
						}
					} else { ///// OTHERWISE USE ENGLISH UNITS
						if (quantityMultiplied > 1) {
							convertedQuantity.units.englishShortPlural
						} else {
							convertedQuantity.units.englishShort
						}
					}

				// A unit with an empty label, or a zero quantity, prints the description alone.
				if (units.isNotEmpty() && quantityMultiplied > 0) {
					var connector = ""

					// No connector is added before a description that opens with a parenthesis.
					// The apostrophe test reads the raw description, while the encoded one is
					// printed.
					if (!ingredientDescription.startsWith("(")) {
						if (recipe.language == RecipeLanguage.FRENCH.rawValue) {
							connector = if (frenchWordShouldBePrecededWithApostrophe(ingredientDescription)) {
								"d'"
							} else {
								"de "
							}
						} else if (recipe.language == RecipeLanguage.ENGLISH.rawValue) {
							connector = "of "
						} else if (recipe.language == RecipeLanguage.ALL_LANGUAGES.rawValue) {
							// All-language recipes, and recipes in any other language, take the
							// connector from string resources, so it follows the app language.
							connector = if (frenchWordShouldBePrecededWithApostrophe(ingredientDescription)) {
								context.getString(R.string.dapostrophe)
							} else {
								context.getString(R.string.de)
							}
						} else {
							connector = if (frenchWordShouldBePrecededWithApostrophe(ingredientDescription)) {
								context.getString(R.string.dapostrophe)
							} else {
								context.getString(R.string.de)
							}
						}
					}

					// The connector carries its own trailing space when one is needed, so the
					// format puts none between it and the description. With de the result reads as
					// quantity, unit, de and then the name; with d' the name follows the
					// apostrophe directly.
					val fullText =
						String.format(
							"%s %s %s%s",
							quantityMultipliedAsFraction,
							units,
							connector,
							encodedDescription,
						)

					"<li>$fullText"
				} else { ///// NO UNIT TEXT OR NO QUANTITY
					"<li>$encodedDescription"
				}
			} else if (quantityMultiplied > 0) {
				// Counted ingredients print as quantity followed by description, with no unit or
				// connector.
				val fullText =
					String.format("%s %s", quantityMultipliedAsFraction, encodedDescription)
				"<li>$fullText"
			} else { ///// NO QUANTITY
				"<li>$encodedDescription"
			}

		return "$ingredientTextBlock</li>"
	}

	/**
	 * Starts with </ul> to close the list opened before it and ends with <ul> to open the next
	 * group's list; createIngredientsBlock depends on this pairing.
	 */
	private fun createIngredientGroupBlock(ingredientData: RecipeIngredientGroup): String {
		var ingredientGroupBlockString = "</ul><p style=\"font-size: 18pt\">"

		ingredientGroupBlockString += if (LanguageUtils.isAppFrench()) {
			TextUtils.htmlEncode(ingredientData.nameFrench)
		} else {
			TextUtils.htmlEncode(ingredientData.nameEnglish)
		}

		ingredientGroupBlockString += "</p><ul>"

		return ingredientGroupBlockString
	}

	/**
	 * Uses the same tag pairing as the ingredients block, but with ordered lists, so numbering
	 * restarts at 1 for each group.
	 */
	private fun createStepsBlock(context: Context, recipe: Recipe): String {
		var stepsBlockString = "<p class=\"bold\" style=\"font-size: 18pt\">"

		stepsBlockString += context.getString(R.string.steps)

		stepsBlockString += "<ol>"

		recipe.stepGroups.forEach { stepGroup ->
			stepsBlockString += createStepGroupBlock(stepGroup)

			stepGroup.steps.forEach { step ->
				stepsBlockString += createStepBlock(context, step)
			}
		}
		stepsBlockString += "</ol>"
		stepsBlockString += "</p>"

		return stepsBlockString
	}

	private fun createStepBlock(context: Context, stepData: RecipeStep): String {
		val currentLanguage = LanguageUtils.currentAppLanguage()
		val textToUse =
			when (currentLanguage) {
				Language.FRENCH -> stepData.textFrench
				Language.FRENCH_EUROPE -> stepData.textFrenchEurope
				Language.ENGLISH -> stepData.textEnglish
			}

		// Any temperature setting other than Fahrenheit converts to Celsius. The conversion runs
		// on the raw text before HTML encoding.
		val preferredTemperatureUnitSetting =
			UserPreferencesManager.UnitSettings.getRecipeStepsTemperatureSetting(context)

		//// CONVERT CORRECT TEMPERATURE
		val convertedText =
			if (preferredTemperatureUnitSetting == TemperatureUnit.Fahrenheit.rawValue) {
				TemperatureUtils.convertTemperatureText(textToUse, TemperatureUnit.Fahrenheit)
			} else {
				TemperatureUtils.convertTemperatureText(textToUse, TemperatureUnit.Celsius)
			}

		return "<li>${TextUtils.htmlEncode(convertedText)}</li>"
	}

	private fun createStepGroupBlock(stepData: RecipeStepGroup): String {
		var stepGroupBlockString = "</ol><p style=\"font-size: 18pt\">"

		stepGroupBlockString += if (LanguageUtils.isAppFrench()) {
			TextUtils.htmlEncode(stepData.nameFrench)
		} else {
			TextUtils.htmlEncode(stepData.nameEnglish)
		}

		stepGroupBlockString += "</p><ol>"

		return stepGroupBlockString
	}

	/**
	 * Without an author, the result is an empty right-aligned paragraph. Each branch rebuilds the
	 * opening paragraph tag itself, and the single closing </p> is appended after all branches.
	 */
	private fun createChefBlock(context: Context, recipe: Recipe): String {
		val author = recipe.author

		var chefBlockString = "<p style=\"font-size: 14pt; text-align: right\">"

		author?.let {
			// An author name that is a URL produces an imported-from line that shows only the
			// URL's host.
			if (URLUtil.isValidUrl(author.authorName)) {
				chefBlockString = "<p style=\"font-size: 14pt; text-align: right\">"

				chefBlockString += context.getString(
					R.string.importedFrom,
					TextUtils.htmlEncode(URL(author.authorName).host),
				)
			} else if (author.authorName.compareTo(
					context.getString(R.string.ownRecipeAuthor),
				) == 0
			) {
				// The app's own-recipe author label is printed as it is, with no prepared-by line.
				chefBlockString = "<p style=\"font-size: 14pt; text-align: right\">"
				chefBlockString += TextUtils.htmlEncode(author.authorName)
			} else {
				val authorDescription =
					if (LanguageUtils.isAppFrench()) {
						TextUtils.htmlEncode(author.authorDescriptionFR)
					} else {
						TextUtils.htmlEncode(author.authorDescriptionEN)
					}

				val authorName = TextUtils.htmlEncode(author.authorName)
				val displayUrl = TextUtils.htmlEncode(author.displayUrl)
				val preparedBy = context.getString(R.string.preparedBy)

				// With a description, the block lists prepared-by, name and description, plus the
				// display URL and then, only in that case, a photo credit. Without a description,
				// it lists prepared-by, name and the URL if there is one. The photo credit is
				// never printed when displayUrl is empty.
				if (authorDescription.isNotEmpty()) {
					chefBlockString = ""

					/// AUTHOR BLOCK
					if (displayUrl.isNotEmpty()) {
						/// Photo Credit if any
						val photoCreditString =
							if (recipe.photoCredit.isEmpty()) {
								""
							} else {
								val photoCredit = context.getString(R.string.photoCredit)
								// The photoCredit resource is used as a format string, with the
								// encoded credit as its argument.
								val creditMessage = String.format(photoCredit, TextUtils.htmlEncode(recipe.photoCredit))
								"<br><br>$creditMessage"
							}

						chefBlockString +=
							"$preparedBy<br>" +
									"${authorName}<br>" +
									"${authorDescription}<br>" +
									"$displayUrl" +
									photoCreditString
					} else {
						chefBlockString +=
							"$preparedBy<br>" +
									"${authorName}<br>" +
									"$authorDescription"
					}

					chefBlockString =
						"<p style=\"font-size: 14pt; text-align: right\">$chefBlockString"
				} else {
					chefBlockString = "<p style=\"font-size: 14pt; text-align: right\">"
					if (displayUrl.isNotEmpty()) {
						chefBlockString += "$preparedBy<br>" +
								"${authorName}<br>" +
								"$displayUrl"
					} else {
						chefBlockString += "$preparedBy<br>" +
								"${authorName}"
					}
				}
			}
		}

		chefBlockString += "</p>"

		return chefBlockString
	}
}
