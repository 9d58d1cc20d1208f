package com.cyrilio.cuisine.utils

import android.content.Context
import com.ibm.icu.text.RuleBasedNumberFormat
import com.cyrilio.cuisine.data.RecipeUnit
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.text.Normalizer
import java.text.ParseException
import java.util.Locale
import java.util.regex.PatternSyntaxException
import org.jsoup.Jsoup
import timber.log.Timber

/**
 * Finds whether a french word should lead an apostrophe before it when combined with another word (is is a vowel or a h),
 * so l'ami or d'heures, but la amie or de ami
 */
fun frenchWordShouldBePrecededWithApostrophe(word: String): Boolean {
    // An empty string returns false here because first() below would throw on it.
    return if (word.isEmpty()) false else {
        val regex = "\\p{InCombiningDiacriticalMarks}+".toRegex()
        // NFD splits an accented letter into its base letter plus combining marks, and stripping
        // the marks leaves the base, so "été" is tested as 'e' and "Heure" as 'h'.
        val unaccentedLowercase = regex.replace(Normalizer.normalize(word.lowercase(), Normalizer.Form.NFD), "")
        return "aehiou".contains(unaccentedLowercase.first())
    }
}

/**
 * Sometimes single quotes present in imported text are left as `’` which jsoup does not handle as a quote and
 * can have unexpected results. This method replaces these by normal single quotes `'`.
 */
fun normalizeApostrophes(text: String): String {
    return text.replace("’", "'")
}

/**
 * Splits by 1., 2. etc up to 20.
 */
fun String.splitByNumberedBullets(): List<String> {
    // Delimiters match anywhere in the text, not only at line starts, so "2.5 cups" is split too.
    // Any text before "1." becomes the first element.
    return split(
        "1.",
        "2.",
        "3.",
        "4.",
        "5.",
        "6.",
        "7.",
        "8.",
        "9.",
        "10.",
        "11.",
        "12.",
        "13.",
        "14.",
        "15.",
        "16.",
        "17.",
        "18.",
        "19.",
        "20."
    )
}

/**
 * Splits by the digits 1 to 0
 */
fun String.splitByDigits(): List<String> {
    // Each digit is a delimiter, so runs of digits leave empty elements: "a1b22c" gives ["a", "b",
    // "", "c"].
    return split("1", "2", "3", "4", "5", "6", "7", "8", "9", "0")
}

/**
 * Only the first space-separated word is converted, and only when it starts with a letter, e.g.
 * "two eggs" becomes "2 eggs". replaceFirst hits that word because it is at the start.
 */
fun String.replaceSpelledOutNumbersInPrefixesToIntegers(): String {
    // there must be a built in method or something for this
    var string = this
    val prefixWordsSeparatedByWhitespace = this.split(" ")
    if (prefixWordsSeparatedByWhitespace.isNotEmpty() && prefixWordsSeparatedByWhitespace[0].isNotEmpty() && prefixWordsSeparatedByWhitespace[0].first().isLetter()) {
        val spelledOutNumberInTextPrefixToInt =
            prefixWordsSeparatedByWhitespace[0].wordToInteger()
        if (spelledOutNumberInTextPrefixToInt != null) {
            string = string.replaceFirst(
                prefixWordsSeparatedByWhitespace[0],
                spelledOutNumberInTextPrefixToInt.toString()
            )
        }
    }

    return string
}

// @todo there's gotta be a better way with more languages to convert a String to a Real Real Int
fun String.wordToInteger(): Int? {
    // English spellout is tried first. Any ParseException falls back to Canadian French, and null
    // means neither parsed. The formatters are built on every call.
    val english = RuleBasedNumberFormat(Locale.ENGLISH, RuleBasedNumberFormat.SPELLOUT)
    try {
        return english.parse(lowercase()).toInt()
    } catch (exception: ParseException) {
        val french = RuleBasedNumberFormat(Locale.CANADA_FRENCH, RuleBasedNumberFormat.SPELLOUT)
        try {
            return french.parse(lowercase()).toInt()
        } catch (frenchException: ParseException) {
            return null
        }
    }
}

/**
 * Unicode fraction glyphs map directly. Otherwise "a/b" with an ASCII slash or the fraction slash
 * is divided, so "3/4" gives 0.75. "1/2/3", a zero denominator or a non-number gives null.
 */
fun String.fraction(): Float? {
    return when (this) {
        "¼" -> 1.0f / 4.0f
        "⅛" -> 1.0f / 8.0f
        "⅓" -> 1.0f / 3.0f
        "⅜" -> 3.0f / 8.0f
        "½" -> 1.0f / 2.0f
        "⅝" -> 5.0f / 8.0f
        "⅔" -> 2.0f / 3.0f
        "¾" -> 3.0f / 4.0f
        "⅞" -> 7.0f / 8.0f

        else -> {
            // fractions like 1/2 (slash is in different places lol)
            val valuesForFractions: List<String> = this.split("/", "⁄")
            if (valuesForFractions.size == 2) {
                try {
                    val numerator = valuesForFractions[0].toFloat()
                    val denominator = valuesForFractions[1].toFloat()
                    if (denominator != 0.0f) {
                        numerator / denominator
                    } else {
                        null
                    }
                } catch (nfe: NumberFormatException) {
                    null
                }
            } else {
                null
            }

        }
    }
}

/**
 * Glyphs are checked in this fixed order, not by position. In "½ and ¼" the index of "¼" (6) is
 * returned, and -1 when none is present.
 */
fun String.indexOfFraction(): Int {
    return if (this.contains("⅛")) {
        this.indexOf("⅛")
    } else if (this.contains("¼")) {
        this.indexOf("¼")
    } else if (this.contains("⅓")) {
        this.indexOf("⅓")
    } else if (this.contains("½")) {
        this.indexOf("½")
    } else if (this.contains("⅔")) {
        this.indexOf("⅔")
    } else if (this.contains("¾")) {
        this.indexOf("¾")
    } else if (this.contains("⅜")) {
        this.indexOf("⅜")
    } else if (this.contains("⅝")) {
        this.indexOf("⅝")
    } else if (this.contains("⅞")) {
        this.indexOf("⅞")
    } else {
        -1
    }
}

/**
 * Compiled once and shared by every unaccent call.
 */
private val REGEX_UNACCENT = "\\p{InCombiningDiacriticalMarks}+".toRegex()

fun String.unaccent(): String {
    // Example: "crème" decomposes to "cre" + grave mark + "me", and the mark is then removed,
    // giving "creme".
    val temp = Normalizer.normalize(this, Normalizer.Form.NFD)
    return REGEX_UNACCENT.replace(temp, "")
}

fun unitOfMeasure(word: String, context: Context): RecipeUnit? {
    return if (word.isEmpty()) {
        // In cases where there's no unit of measure (recipe..yield=4 units) RecipeUnit.UNITS is just used
        RecipeUnit.UNITS
    } else {
        // The first unit in displayUnitValues order that matches wins, so that order settles names
        // shared by units. The result is null when nothing matches.
        RecipeUnit.displayUnitValues().firstOrNull { recipeUnit ->
            word.compareToRecipeUnit(context, recipeUnit) || recipeUnit.parsingPossibleNotations.any {
                // This is a plain case-insensitive equality test.
                word.compareTo(
                    it,
                    ignoreCase = true
                ) == 0
            }
        }
    }
}

fun String.compareToRecipeUnit(context: Context, unit: RecipeUnit): Boolean {
    // Short-circuits: English, then French, then string resources. The context is only used in the
    // last check.
    return this.compareToRecipeUnitEnglish(unit) || this.compareToRecipeUnitFrench(unit) || this.compareToRecipeUnitLocalized(
        context,
        unit
    )
}

fun String.compareToRecipeUnitEnglish(unit: RecipeUnit): Boolean {
    return compareTo(unit.englishShort, ignoreCase = true) == 0 || compareTo(
        unit.englishShortPlural,
        ignoreCase = true
    ) == 0
}

fun String.compareToRecipeUnitFrench(unit: RecipeUnit): Boolean {
    return compareTo(unit.frenchShort, ignoreCase = true) == 0 || compareTo(
        unit.frenchShortPlural,
        ignoreCase = true
    ) == 0
}

fun String.compareToRecipeUnitLocalized(context: Context, unit: RecipeUnit): Boolean {
    // -1 means the unit has no localized string resource
    if (unit.localizedShort != -1) {
        if (this.compareTo(
                context.getString(unit.localizedShort),
                ignoreCase = true
            ) == 0
        ) {
            return true
        }
    }
    if (unit.localizedDisplay != -1) {
        if (this.compareTo(
                context.getString(unit.localizedDisplay),
                ignoreCase = true
            ) == 0
        ) {
            return true
        }
    }
    if (unit.localizedPluralDisplay != -1) {
        if (this.compareTo(
                context.getString(unit.localizedPluralDisplay),
                ignoreCase = true
            ) == 0
        ) {
            return true
        }
    }
    return false
}

/**
 * Sometimes Recipe Times like prepTime are returned as a weird format which is sometimes "P0Y0M0DT0H30M",
 * so let's remove all those "0Y0M0D" first, then send to [convertPTTimeStringToSeconds]
 */
fun String.convertP0Y0M0DTimeStringToSeconds(): Int {
    // Example: "P0Y0M0DT0H30M0.000S" becomes "PT0H30M", which is 1800 seconds. Any other prefix
    // gives 0.
    return if (this.startsWith("P0Y0M0DT")) {
        var weirdDate = this.replace("0Y0M0D", "")
        if (weirdDate.endsWith("0.000S")) {
            weirdDate = weirdDate.replace("0.000S", "")
        }
        return weirdDate.convertPTTimeStringToSeconds()
    } else {
        0
    }
}


/**
 * Sometimes Recipe Times like prepTime are returned as a weird format even after [convertP0Y0M0DTimeStringToSeconds] looks like P0DT3H
 */
fun String.convertP0DTTimeStringToSeconds(): Int {
    return if (this.startsWith("P0DT")) {
        // Example: "P0DT3H" becomes "PT3H", which is 10800 seconds.
        var weirdDate = this.replace("0D", "")
        weirdDate.convertPTTimeStringToSeconds()
    } else {
        0
    }
}

/**
 * Recipe times may look like PT20M for 20 mins or PT1H30M for 1 hour and a half.
 */
fun String.convertPTTimeStringToSeconds(): Int {
    return if (this.startsWith("PT")) {
        // Example: "PT1H30M" becomes "1H30M", which is 5400 seconds.
        this.replace("PT", "").convertTimeStringToSeconds()
    } else {
        0
    }
}

/**
 * Recipe times may look like 1H 30M, the spaces are removed before parsing.
 */
fun String.convertHoursSpaceMinsTimeStringToSeconds(): Int {
    return this.replace(" ", "").convertTimeStringToSeconds()
}

/**
 * Split formatted time into hours and minutes
 * Examples of formats:
 * “1H” “15M” “1H15M” “2H1M”
 */
fun String.convertTimeStringToSeconds(): Int {
    // Only one or two non-empty parts are handled. Any other count, or a part that fails to parse,
    // leaves 0. With two parts the first is hours, so "2H1M" gives 7260 and "1.5H" gives 5400.
    var timeInSeconds = 0
    val timeComponentsSeparatedByStrings: List<String> =
        this.split("H", "M").filter { it.isNotEmpty() }
    if (timeComponentsSeparatedByStrings.size == 1) {
        if (this.contains("H")) {
            try {
                timeInSeconds = (60f * 60f * timeComponentsSeparatedByStrings[0].toFloat()).toInt()
            } catch (nfe: NumberFormatException) {
            }
        } else if (this.contains("M")) {
            try {
                timeInSeconds = (60f * timeComponentsSeparatedByStrings[0].toFloat()).toInt()
            } catch (nfe: NumberFormatException) {
            }
        }
    } else if (timeComponentsSeparatedByStrings.size == 2) {
        if (this.contains("H") && this.contains("M")) {
            try {
                timeInSeconds =
                    (60f * 60f * timeComponentsSeparatedByStrings[0].toFloat()).toInt() + (60f * timeComponentsSeparatedByStrings[1].toFloat()).toInt()
            } catch (nfe: NumberFormatException) {
            }
        }
    }

    return timeInSeconds
}

/**
 * Parses times expressed in words, like "1 hour 20 mins", "45 min" or "1h30".
 */
fun String.convertTimeWordedStringToSeconds(): Int {
    // @todo use the word to integer stuff as well
    val stringToParse =
        this.replace(" 1/2", ".5").replace("(", "").replace(")", "").lowercase(Locale.ROOT)
    // " 1/2" has already become ".5", so "1 1/2 hours" splits into ["1.5", "hours"]. The number
    // must be the word right before its unit word.
    val components = stringToParse.split(" ")
    val indexOfWordsHour = components.indexOf("heures")
    val indexOfWordHour = components.indexOf("heure")
    val indexOfWordsHours = components.indexOf("hours")
    val indexOfWordHours = components.indexOf("hour")
    val indexOfWordHoursShort = components.indexOf("h")
    val indexOfWordHoursAnotherShort = components.indexOf("hr")
    val indexOfWordHoursAnotherShort2 = components.indexOf("hrs")
    val indexOfWordsMinutes = components.indexOf("minutes")
    val indexOfWordMinute = components.indexOf("minute")
    val indexOfWordsMinutesShort2 = components.indexOf("min.")
    val indexOfWordMinutesShort = components.indexOf("min")
    val indexOfWordMinutesAnotherShort = components.indexOf("mins")
    // When several hour words are present, firstOrNull picks by this list order, not by position
    // in the text.
    val indexesOfHours = listOf(
        indexOfWordsHour,
        indexOfWordHour,
        indexOfWordsHours,
        indexOfWordHours,
        indexOfWordHoursAnotherShort2,
        indexOfWordHoursAnotherShort,
        indexOfWordHoursShort
    )

    val indexesOfMinutes = listOf(
        indexOfWordsMinutes,
        indexOfWordMinute,
        indexOfWordMinutesAnotherShort,
        indexOfWordsMinutesShort2,
        indexOfWordMinutesShort
    )

    var hoursExist = indexesOfHours.any { it != -1 }
    val minutesExist = indexesOfMinutes.any { it != -1 }
    var timeInSeconds = 0


    // Minutes are added first, then hours. "1 hour 20 mins" gives 1200 + 3600 = 4800.
    if (minutesExist) {
        val indexOfMinutesWord = indexesOfMinutes.firstOrNull { it != -1 }
        if (indexOfMinutesWord != null) {
            val indexOfTimeInMinutesValue = indexOfMinutesWord - 1
            if (indexOfTimeInMinutesValue >= 0) {
                val minutes = try {
                    components[indexOfTimeInMinutesValue].toDouble()
                } catch (nfe: NumberFormatException) {
                    // this probably means that the recipe has an unparsable number in there.. like
                    // "80" instead of "80 mins"
                    // @TODO write parsing tests for this, and invalid values as well
                    // "24 Oranges, IG 74\r\nUt\u0000ilisation de l'edulcorant dans le sirop"
                    // ----> this should not be parsed as 74 as the hours or mins count!
                    0.0
                }
                minutes?.let { timeInSeconds += (minutes * 60).toInt() }
            }
        }
    }

    if (hoursExist) {
        val indexOfHoursWord = indexesOfHours.firstOrNull { it != -1 }
        if (indexOfHoursWord != null) {
            val indexOfTimeInHoursValue = indexOfHoursWord - 1
            if (indexOfTimeInHoursValue >= 0) {
                try {
                    // "1-1/2" is read as 1.5 hours.
                    val hours = components[indexOfTimeInHoursValue].replace("-1/2", ".5").toDouble()
                    hours.let { timeInSeconds += (hours * 60 * 60).toInt() }
                } catch (nfe: NumberFormatException) {
                    // this probably means that the recipe has an unparsable number in there.. like
                    // "80" instead of "80 mins"
                    // OR "hr and " where there should be a number
                    // @TODO write parsing tests for this, and invalid values as well
                    // "24 Oranges, IG 74\r\nUt\u0000ilisation de l'edulcorant dans le sirop"
                    // ----> this should not be parsed as 74 as the hours or mins count!
                }
            }

            // means maybe it's like this: "1hr 20" without a minutes word, which
            // doesn't exist in the given "minutesexist" boolean, so let's just add / update what was calculated before
            if (!minutesExist) {
                // look for minutes after a heure/hr
                // means the string is split by spaces and there must ones *after* the hour
                val indexOfPotentialTimeInMinutesValueAfterHour = indexOfHoursWord + 1
                // Handles "1 hr 20": 3600 for the hour plus 1200 for the bare number after "hr".
                if (components.size > indexOfPotentialTimeInMinutesValueAfterHour) {
                    try {
                        val minutes = components[indexOfPotentialTimeInMinutesValueAfterHour].toDouble()
                        timeInSeconds += (minutes * 60).toInt()
                    } catch (nfe: NumberFormatException) {

                    }
                }
            }
        }
    }

    // @hack @todo make logic above better
    if (timeInSeconds == 0) {
        // means neither the number of hours nor the amount of minutes was found. So maybe they were entered all together
        // like "45min" or "1h30"
        val timesSeparatedByHoursAndMinutes = this.replace(" h", "h").replace(" min", "min").split(" ")
        // This runs only while the total is still 0. It uses the original casing, not the
        // lowercased text.
        for (timeSeparatedByHoursAndMinutes in timesSeparatedByHoursAndMinutes) {
            val indexOfDash =
                timeSeparatedByHoursAndMinutes.indexOf("-") // ranges like "20-30min" are separated by a dash
            // if a range is entered, only the value after the dash is used
            val hasHoursAndMinutes = timeSeparatedByHoursAndMinutes.contains("h") &&
                    timeSeparatedByHoursAndMinutes.contains("min")
            // Example: "1h30min" becomes "1h30", parsed as 3600 + 1800.
            val timeFraction = if (hasHoursAndMinutes) {
                // both hours and minutes are present: drop the minutes marker so it's parsed like "1h30"
                timeSeparatedByHoursAndMinutes.replace("min.", "").replace("min", "")
            } else {
                timeSeparatedByHoursAndMinutes
            }

            var indexOfWholeMinutes = timeFraction.indexOf("min.")
            if (indexOfWholeMinutes == -1) {
                indexOfWholeMinutes = timeFraction.indexOf("min")
            }
            // Example: in "20-30min" the dash is at 2, so "30" is read, giving 1800.
            if (indexOfWholeMinutes != -1) {
                // minutes cases
                val minutesValueInString =
                    if (indexOfDash != -1 && indexOfDash < indexOfWholeMinutes) timeFraction.substring(
                        indexOfDash + 1,
                        indexOfWholeMinutes
                    ) else timeFraction.substring(0, indexOfWholeMinutes)
                try {
                    // Minutes must be whole numbers here, so "1.5min" adds nothing, while hours
                    // accept decimals.
                    timeInSeconds += minutesValueInString.toInt() * 60
                } catch (nfe: NumberFormatException) {

                }
            } else {
                // hours case
                // if this time string contains "1h30" (whitespace error) we'll also have to parse the minutes value directly afterwards
                val indexOfWholeHours = timeFraction.indexOf("h")
                if (indexOfWholeHours != -1) {
                    val hoursValueInString =
                        if (indexOfDash != -1 && indexOfDash < indexOfWholeHours) timeFraction.substring(
                            indexOfDash + 1,
                            indexOfWholeHours
                        ) else timeFraction.substring(0, indexOfWholeHours)

                    try {
                        timeInSeconds += (hoursValueInString.toDouble() * 60 * 60).toInt()
                    } catch (nfe: NumberFormatException) {

                    }

                    // Example: "1h30" adds 1800 for the "30" after "h". "2h" has nothing after the
                    // "h" and adds none.
                    if (!timeFraction.endsWith("h")) {
                        val minutesValueInString =
                            timeFraction.substring(indexOfWholeHours + 1)
                        if (minutesValueInString.isNotEmpty()) {
                            try {
                                timeInSeconds += minutesValueInString.toInt() * 60
                            } catch (nfe: NumberFormatException) {

                            }
                        }
                    }
                }
            }
        }
    }

    return timeInSeconds
}


fun String.encodeUrl(): String {
    if (this.isNotEmpty()) {
        try {
            val url = URL(this)
            // The multi-argument URI constructor quotes illegal characters, so a space in the path
            // becomes %20.
            val uri = try {
                url.toURI()
            } catch (use: URISyntaxException) {
                URI(
                    url.protocol,
                    url.userInfo,
                    url.host,
                    url.port,
                    url.path,
                    url.query,
                    url.ref
                )
            }
            return uri.toURL().toString()
        } catch (me: Exception) {
            Timber.e(me)
        }
    }
    return ""
}

// reads the rating from the second of five space-separated words, 0 when missing or outside 0..5
fun String.ratingAsFloat(): Float {
    var rating = 0f
    val ratingElements =
        this.split(" ")
    // Example: "Rated 4.5 out of 5" gives 4.5.
    if (ratingElements.size == 5) {
        try {
            val possibleRatingOutOfFive = ratingElements[1].toFloat()
            if (possibleRatingOutOfFive in 0f..5f) {
                rating = possibleRatingOutOfFive
            }
        } catch (nfe: NumberFormatException) {

        }
    }
    return rating
}

fun String.bulletNumberingPrefixStripped(): String {
    // remove "Step" as well when present
    val withoutStep = this.removePrefix("Step").removePrefix("Étape").removePrefix("Etape")
    // The number after "Step" goes whatever follows it; a bare one only as "1." or "1)", so "2 eggs" keeps its 2.
    val numbering = if (withoutStep != this) "^[0-9]+[.:]?" else "^[0-9]+[.)]"
    return withoutStep.trim().replace(numbering.toRegex(), "").trim()
}

fun String.htmlStripped(): String {
    val textWithJsoupTagsRemoved =
        Jsoup.parse(this.replace("%5Cn", "")).text()
    return textWithJsoupTagsRemoved.replace("\n", "").trim()
}

fun String.containsWord(word: String): Boolean {
    // @TODO test this
    return try {
        val lowercaseWord = word.lowercase()
        // Only word is lowercased, and the receiver is matched as is. Regex characters in word act
        // as pattern syntax, and an invalid pattern gives false.
        val regex = "\\b$lowercaseWord\\b".toRegex()
        regex.containsMatchIn(this)
    } catch (e: PatternSyntaxException) {
        false
    }
}

fun String.containsOneOfWords(words: List<String>): Boolean {
    for (word in words) {
        if (this.containsWord(word)) {
            return true
        }
    }
    return false
}

fun String.pluralize(): String {
    // This always appends "s", e.g. "cup" becomes "cups".
    return this + "s"
}

fun String.unpluralize(): String {
    // The last character is dropped whatever it is, and an empty string stays empty.
    return this.dropLast(1)
}
