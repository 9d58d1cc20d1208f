/*
 * Imports a small Lasagne page for every registered recipe parser through RecipeParsingManager and
 * checks the recipe each one builds. Each Case pairs the URL to import with the page served at
 * that URL and any extra routes. runAll serves all of them at once through Web.serve, imports the
 * cases one after another and gathers every failure, with the log lines that mention an error,
 * into a single assertion. The JSON-LD cases come from one recipe template whose image, yield,
 * instructions, rating and type fields take the JSON shapes different sites use, while the HTML
 * cases spell out the markup each scraper reads. Other tests check that an import calls back once
 * and that unusable URLs give nothing.
 */
package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.html
import com.cyrilio.cuisine.json
import java.net.URL
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import timber.log.Timber

/**
 * Every registered parser reads a small page of its site through RecipeParsingManager; a family
 * fails listing the sites that broke.
 */
@RunWith(AppRunner::class)
class RecipeParsersTest {
    /**
     * A page to import and what to expect of it. url is both the address handed to the import and,
     * through key, the route its page is served at. routes adds further answers the parser
     * fetches, keyed the same way. steps defaults to 2, the count in the shared step lists, and
     * check runs after the common assertions for site-specific fields.
     */
    class Case(
        val url: String,
        val page: String,
        val routes: Map<String, MockResponse> = emptyMap(),
        val steps: Int = 2,
        val check: (ParsedRecipe) -> Unit = {},
    )

    private fun key(url: String) = URL(url).let { it.host + it.file }

    /**
     * Starts an import and blocks, for up to 10000 ms, until its callback has run at least once.
     * Only the first value is returned, so a later second callback does not change what the caller
     * sees; null is returned when that first callback carried null.
     */
    private fun import(url: String): ParsedRecipe? {
        val results = mutableListOf<ParsedRecipe?>()
        RecipeParsingManager.importRecipe(Web.context, url, 0f) { results += it }
        Web.waitFor(url, 10000) { results.isNotEmpty() }
        return results.first()
    }

    /** Imports each case; the failures name their site. */
    private fun runAll(cases: List<Case>) {
        // Serves each case's page at its key, then every extra route. With Map plus the right side
        // wins on a shared key, so an extra route naming a page's own key would replace that page,
        // and duplicate extra routes keep the last one listed.
        val routes = cases.associate { key(it.url) to html(it.page) } + cases.flatMap { it.routes.entries }.associate { it.key to it.value }
        val logged = mutableListOf<String>()
        // Captures every message logged during the run so that a failure can show what the parser
        // reported.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
        })
        Web.serve(routes).use {
            val failures = cases.mapNotNull { case ->
                logged.clear()
                // Any exception, whether from the null check or from an assertion, becomes the
                // case's failure; a case that passes gives null, and mapNotNull drops it.
                runCatching {
                    val recipe = import(case.url) ?: error("no recipe")
                    assertEquals("name", "Lasagne", recipe.name)
                    // Counts ingredients across all groups, treating a group with null ingredients
                    // as none; every case must yield two, the two lines the template and the HTML
                    // pages hold.
                    assertEquals("ingredients", 2, recipe.ingredientGroups.sumOf { it.ingredients?.size ?: 0 })
                    // Steps are summed over the step groups, so a parser may keep or drop
                    // sections: a HowToSection holding two steps still counts 2.
                    assertEquals("steps", case.steps, recipe.stepGroups.sumOf { it.steps.size })
                    // The recipe must keep the URL exactly as it was passed in, with the same
                    // scheme, host and trailing slash.
                    assertEquals(case.url, recipe.importedUrl)
                    case.check(recipe)
                }.exceptionOrNull()?.let { "${URL(case.url).host}: $it ${logged.filter { "error" in it || "failed" in it }}" }
            }
            // One assertion for the whole family, with every failure joined on its own line as the
            // message, so a single run reports all broken sites instead of stopping at the first.
            assertTrue(failures.joinToString("\n"), failures.isEmpty())
        }
    }

    /**
     * JSON fragments spliced into the recipe template. img is a quoted JSON string, imgList wraps
     * it in an array and imgObj in an ImageObject, the three image shapes the cases use.
     */
    private val img = "\"https://cdn.test/lasagne.jpg\""
    private val imgList = "[$img]"
    private val imgObj = "{\"@type\":\"ImageObject\",\"url\":$img}"
    /**
     * Two HowToStep objects. sections nests the same two under one named HowToSection and
     * stringList gives them as bare strings, so each instruction shape still adds up to two steps.
     */
    private val steps = """[{"@type":"HowToStep","text":"Layer the noodles."},{"@type":"HowToStep","text":"Bake."}]"""
    private val sections = """[{"@type":"HowToSection","name":"Assembly","itemListElement":$steps}]"""
    private val stringList = """["Layer the noodles.","Bake."]"""
    /**
     * The same rating written with numeric values and with string values, since the cases use both
     * forms of aggregateRating.
     */
    private val num = """{"@type":"AggregateRating","ratingValue":4.5,"ratingCount":12}"""
    private val str = """{"@type":"AggregateRating","ratingValue":"4.5","ratingCount":"12"}"""

    /** One recipe object; the fields whose JSON type varies between sites are parameters. */
    private fun recipe(image: String = img, yield: String = "\"6 servings\"", instructions: String = steps, rating: String? = null,
                       type: String = "\"Recipe\"", vararg more: Pair<String, String>) =
        "{\"@context\":\"https://schema.org\",\"@type\":$type,\"name\":\"Lasagne\",\"image\":$image,\"prepTime\":\"PT20M\"," +
            "\"cookTime\":\"PT45M\",\"recipeYield\":$yield,\"recipeIngredient\":[\"2 cups ricotta\",\"12 lasagna noodles\"]," +
            "\"recipeInstructions\":$instructions" + (rating?.let { ",\"aggregateRating\":$it" } ?: "") +
            more.joinToString("") { ",\"${it.first}\":${it.second}" } + "}"

    private fun graph(recipe: String) = "{\"@context\":\"https://schema.org\",\"@graph\":[$recipe]}"
    /**
     * Builds a JSON-LD case whose page is Web.ldPage of the given JSON plus any extra body markup,
     * which some cases need for fields read from HTML, such as a video link or a picture.
     */
    private fun ld(url: String, json: String, body: String = "", routes: Map<String, MockResponse> = emptyMap(), check: (ParsedRecipe) -> Unit = {}) =
        Case(url, Web.ldPage(json, body = body), routes, check = check)
    /**
     * Returns a check that the recipe's importedFrom equals the given base URL, scheme included.
     */
    private fun from(host: String): (ParsedRecipe) -> Unit = { assertEquals("importedFrom", host, it.importedFrom) }

    @Test
    fun jsonLdParsers() = runAll(jsonLdCases)

    /**
     * A page whose first block is not a recipe still gives its recipe, and a page with no recipe
     * gives null: each with one call back, as the import screen ends at the first.
     */
    @Test
    fun jsonLdParsersCallBackOnceWhateverTheOtherBlocks() {
        // A JSON-LD block of type WebSite that holds no recipe; it is put before the recipe block
        // or served alone.
        val site = "{\"@context\":\"https://schema.org\",\"@type\":\"WebSite\",\"name\":\"Site\"}"
        // Returns the names from every callback of one import. The first wait is wrapped so that
        // an import that never calls back still yields an empty list to report, and the extra 300
        // ms wait catches a second callback: one call gives ["Lasagne"] or [null], while two calls
        // give two entries.
        fun calls(url: String): List<String?> {
            val results = mutableListOf<ParsedRecipe?>()
            RecipeParsingManager.importRecipe(Web.context, url, 0f) { results += it }
            runCatching { Web.waitFor(url, 5000) { results.isNotEmpty() } }
            val settled = System.currentTimeMillis() + 300
            Web.waitFor("later calls") { System.currentTimeMillis() > settled }
            return results.map { it?.name }
        }
        // Two page variants, each with the single result it must give. The first inserts the
        // WebSite script before the first "<script" of the case's own page, so the recipe block
        // becomes the second; the second serves a page holding only the WebSite block, whose
        // import must give null.
        for ((page, expected) in listOf({ case: Case -> case.page.replaceFirst("<script", "<script type=\"application/ld+json\">$site</script><script") } to "Lasagne",
                                         { _: Case -> Web.ldPage(site) } to null)) {
            val cases = jsonLdCases
            // Same routes as runAll, but each case's page is replaced by the variant.
            Web.serve(cases.associate { key(it.url) to html(page(it)) } + cases.flatMap { it.routes.entries }.associate { it.key to it.value }).use {
                // A case passes only when there is exactly one callback and it equals the expected
                // name; none, two, or a wrong value all fail and are listed with what came back.
                val failures = cases.mapNotNull { case -> calls(case.url).takeIf { it != listOf(expected) }?.let { "${URL(case.url).host}: $it" } }
                assertTrue(failures.joinToString("\n"), failures.isEmpty())
            }
        }
    }

    private val jsonLdCases get() = listOf(
        ld("https://www.ricardocuisine.com/en/recipes/1-lasagne", recipe(imgList, instructions = sections, rating = num),
            body = "<div class=\"c-recipe-picture\" data-react-app-props='{\"video\":{\"url\":\"https://www.ricardocuisine.com/video/1.json\"}}'></div>",
            routes = mapOf("www.ricardocuisine.com/video/1.json" to json("""{"playlist":[{"sources":[{"file":"https://www.ricardocuisine.com/v/1.mp4","type":"video/mp4"}]}]}"""))
        ) { assertEquals("https://www.ricardocuisine.com/v/1.mp4", it.videoUrl); assertEquals(4.5f, it.rating) },
        ld("https://www.joseedistasio.ca/recettes/lasagne/", recipe(instructions = sections, rating = num)),
        ld("https://www.allrecipes.com/recipe/1/lasagne/", "[" + recipe(imgObj, "[\"6\"]", rating = str, type = "[\"Recipe\"]", more = arrayOf("recipeCategory" to "[\"Dinner\"]")) + "]",
            check = from("https://www.allrecipes.com")),
        ld("https://www.foodnetwork.ca/recipe/lasagne/", recipe(imgList, rating = num)) { assertEquals(6, it.portions) },
        ld("https://www.foodnetwork.com/recipes/lasagne-1", "[" + recipe(imgObj, rating = num) + "]"),
        ld("https://www.epicurious.com/recipes/food/views/lasagne", recipe(imgList, rating = num)),
        ld("https://www.kraftcanada.ca/recipes/lasagne-1", recipe(img, rating = num)),
        ld("https://ici.radio-canada.ca/mordu/recettes/1/lasagne", recipe(imgList, "6", sections, str)),
        ld("https://www.zeste.ca/recettes/lasagne", graph(recipe(img, "\"6\"", "\"Layer the noodles. Bake.\"", num)),
            body = "<section class=\"preparation-steps\"><ol><li class=\"recipe-item\">Layer the noodles.</li><li class=\"recipe-item\">Bake.</li></ol></section>" +
                "<section class=\"ingredients\"><ul class=\"recipe-sublist\"><li class=\"recipe-item\">2 cups ricotta</li><li class=\"recipe-item\">12 lasagna noodles</li></ul></section>"),
        ld("https://www.boblechef.com/en/recipes/lasagne/", recipe(imgList, "6", rating = str)),
        ld("https://recipes.instantpot.com/recipe/lasagne/", recipe(imgList, instructions = stringList, rating = str)),
        ld("https://www.delish.com/cooking/recipe-ideas/a1/lasagne/", recipe("[$imgObj]", instructions = sections, rating = num)),
        ld("https://erableduquebec.ca/recettes/lasagne/", recipe(instructions = sections, rating = num),
            body = "<div class=\"c-recipe-overview_image\"><img src=\"https://erableduquebec.ca/l.jpg\"></div>", check = from("https://erableduquebec.ca")),
        ld("https://maplefromcanada.ca/recipes/lasagne/", recipe(instructions = sections, rating = num),
            body = "<div class=\"c-recipe-overview_image\"><img src=\"https://maplefromcanada.ca/l.jpg\"></div>"),
        ld("https://www.750g.com/lasagne-r1.htm", recipe(imgObj, instructions = "\"Étape 1 : Layer the noodles. Étape 2 : Bake.\"", rating = str)),
        ld("https://www.cuisineaz.com/recettes/lasagne-1.aspx", graph(recipe(imgList, instructions = stringList, rating = str))),
        ld("https://www.tasty.co/recipe/lasagne", recipe(img, rating = str)),
        ld("https://susancooksvegan.com/lasagne/", graph(recipe(imgList, "\"6\"", sections, more = arrayOf("keywords" to "\"pasta, dinner\"")))),
        ld("https://www.recipemagik.com/lasagne/", graph(recipe(imgList, "[\"6\"]", sections, str))),
        ld("https://www.elle.fr/Elle-a-Table/Recettes-de-cuisine/Lasagne-1", recipe(img, instructions = stringList, rating = str)),
        ld("https://www.skinnytaste.com/lasagne/", recipe(imgList, "[\"6\"]", sections, str)),
        ld("https://www.rachaelrayshow.com/recipes/lasagne", recipe(imgObj, rating = num, more = arrayOf("headline" to "\"Lasagne\""))),
        ld("https://www.jamieoliver.com/recipes/pasta/lasagne/", recipe(imgList, instructions = "\"<ol class=\\\"recipeSteps\\\"><li>Layer the noodles.</li><li>Bake.</li></ol>\"", rating = num)),
        ld("https://www.bettycrocker.com/recipes/lasagne/1", recipe(img, rating = num)),
        ld("https://www.foodandwine.com/recipes/lasagne", "[" + recipe(imgObj, rating = str, type = "[\"Recipe\"]") + "]"),
        ld("https://www.food.com/recipe/lasagne-1", recipe(img, rating = str)),
        ld("https://www.hungry-girl.com/recipes/lasagne", recipe("[\"//www.hungry-girl.com/l.jpg\"]", "6", rating = str)),
        ld("https://www.mygourmetconnection.com/lasagne/", graph(recipe(imgList, "[\"6\"]", rating = str))),
        ld("https://www.myrecipes.com/recipe/lasagne", "[" + recipe(imgObj, rating = num) + "]"),
        ld("https://www.pillsbury.com/recipes/lasagne/1", recipe(img, rating = str)),
        ld("https://www.the-girl-who-ate-everything.com/lasagne/", graph(recipe(imgList, "[\"6\"]", rating = str))),
        ld("https://www.knorr.com/ca/en/recipes/lasagne.html", recipe(imgList, "6", rating = str, instructions =
            """[{"@type":"HowToSection","name":"Steps","itemListElement":[{"type":"HowToStep","text":"Layer the noodles."},{"type":"HowToStep","text":"Bake."}]}]""")),
        ld("https://www.noovomoi.ca/cuisiner/recettes/lasagne.html", recipe(img, rating = str)),
        ld("https://www.marmiton.org/recettes/recette_lasagne_1.aspx", recipe(imgList, rating = num)),
        ld("https://www.hellofresh.ca/recipes/lasagne-1", recipe(img, "6", rating = str, more = arrayOf("totalTime" to "\"PT65M\""))) {
            // PT20M in prepTime must give 1200, 20 * 60, so preparationTime is kept in seconds;
            // the totalTime of PT65M present beside it must not replace the preparation value.
            from("https://www.hellofresh.ca")(it); assertEquals("preparation time", 20 * 60, it.preparationTime)
        },
        ld("https://hellofresh.com/recipes/lasagne-2", recipe(img, "6", rating = str), check = from("https://www.hellofresh.ca")),
        ld("https://cooking.nytimes.com/recipes/1-lasagne", recipe(imgList, instructions = sections, rating = num)),
        ld("https://www.soscuisine.com/recipe/lasagne", recipe(img, "6", stringList, num)),
        ld("https://lecoupdegrace.ca/en/recipe/lasagne/", recipe(imgList, instructions = stringList)),
        ld("https://www.isabellehuot.com/en/recipe/lasagne", recipe(imgList, rating = str)),
        ld("https://mariannelefebvre.ca/recettes/lasagne/", recipe(imgList, rating = str), check = from("https://sophiegagnon.example")),
        ld("https://www.americastestkitchen.com/recipes/1-lasagne", recipe(img, rating = num)),
        ld("https://www.rebelrecipes.com/lasagne/", graph(recipe(imgList, "6", sections, str))),
    )

    /**
     * Two ingredient and two step list items shared by the HTML pages, matching the counts runAll
     * checks.
     */
    private val ingredientItems = "<li>2 cups ricotta</li><li>12 lasagna noodles</li>"
    private val stepItems = "<li>Layer the noodles.</li><li>Bake.</li>"
    /**
     * An HTML case: the body is wrapped in a bare html page, and steps can be lowered for pages
     * whose instructions form one step.
     */
    private fun page(url: String, body: String, steps: Int = 2) = Case(url, "<html><body>$body</body></html>", steps = steps)

    /** Quebec sites built on the same page layout. */
    private val quebecLayout = "<header class=\"recipe-header\"><h1>Lasagne</h1></header>" +
        "<section class=\"recipe-infos\"><span class=\"cat\">Préparation</span><span class=\"value\">20 min</span>" +
        "<span class=\"cat\">Portion(s)</span><span class=\"value\">6</span></section>" +
        "<section class=\"ingredients\"><ul><li class=\"itemListe\"><label>2 cups ricotta</label></li>" +
        "<li class=\"itemListe\"><label>12 lasagna noodles</label></li></ul></section>" +
        "<section class=\"method\"><p>Layer the noodles.</p><p>Bake.</p></section>"

    /**
     * Each page holds only the markup its scraper selects: the name heading, the ingredient items
     * and the step items, sometimes with times or servings. Sites sharing one layout reuse a
     * single body, and the spread lists serve one body under two domains.
     */
    @Test
    fun htmlParsers() = runAll(listOf(
        page("https://www.recettes.qc.ca/recettes/recette/lasagne-1", quebecLayout),
        page("https://www.coupdepouce.com/recettes/lasagne", quebecLayout),
        page("https://www.troisfoisparjour.com/fr/recettes/lasagne/", "<h1 itemprop=\"name\">Lasagne</h1><meta itemprop=\"prepTime\" content=\"PT20M\">" +
            "<meta itemprop=\"cookTime\" content=\"PT45M\"><meta itemprop=\"recipeYield\" content=\"6\">" +
            "<div class=\"article-recipe__content--inner\"><ul>$ingredientItems</ul><ol>$stepItems</ol></div>"),
        page("https://www.metro.ca/en/recipes-occasions/recipes/lasagne", "<span itemprop=\"name\">Lasagne</span><span itemprop=\"prepTime\">PT20M</span>" +
            "<span itemprop=\"recipeIngredient\">2 cups ricotta</span><span itemprop=\"recipeIngredient\">12 lasagna noodles</span>" +
            "<div itemprop=\"recipeInstructions\"><span>Layer the noodles.</span><span>Bake.</span></div>"),
        page("https://www.iga.net/en/recipes/lasagne", "<h3 itemprop=\"name\">Lasagne</h3><time itemprop=\"prepTime\" datetime=\"PT20M\"></time>" +
            "<ul><li itemprop=\"ingredients\">2 cups ricotta</li><li itemprop=\"ingredients\">12 lasagna noodles</li></ul>" +
            "<div itemprop=\"recipeInstructions\"><p>Layer the noodles.</p><p>Bake.</p></div>"),
        page("https://www.kpourkatrine.com/recettes/lasagne/", "<section class=\"recette-single\"><h1 class=\"recette-single__title\">Lasagne</h1>" +
            "<div class=\"recette-single__ingredients-preparations\"><ul>$ingredientItems</ul></div>" +
            "<div class=\"recette-single__preparations\"><ol>$stepItems</ol></div></section>"),
        page("https://www.theblendergirl.com/recipe/lasagne/", "<h2 class=\"wprm-recipe-name\">Lasagne</h2>" +
            "<div class=\"wprm-recipe-servings-container\">6 servings</div>" +
            "<div class=\"wprm-recipe-ingredient-group\"><ul><li class=\"wprm-recipe-ingredient\">2 cups ricotta</li><li class=\"wprm-recipe-ingredient\">12 lasagna noodles</li></ul></div>" +
            "<div class=\"wprm-recipe-instruction-group\"><ul><li class=\"wprm-recipe-instruction\">Layer the noodles.</li><li class=\"wprm-recipe-instruction\">Bake.</li></ul></div>"),
        *listOf("https://canadabeef.ca/recipes/lasagne/", "https://fr.canadabeef.ca/recettes/lasagne/").map {
            // The same markup is served under both domains, so one scraper is expected to cover
            // each of them.
            page(it, "<h1 class=\"post-title\">Lasagne</h1><span class=\"cooked-servings\">6 servings</span>" +
                "<div class=\"cooked-recipe-ingredients\"><div class=\"cooked-ingredient\">2 cups ricotta</div><div class=\"cooked-ingredient\">12 lasagna noodles</div></div>" +
                "<div class=\"cooked-recipe-directions\"><div class=\"cooked-direction\"><p>Layer the noodles.</p></div><div class=\"cooked-direction\"><p>Bake.</p></div></div>")
        }.toTypedArray(),
        page("https://barbecuebible.com/recipe/lasagne/", "<div class=\"recipe_details\"><h3>Lasagne</h3></div>" +
            "<div class=\"ingredient_set\"><ul class=\"ingredients\">$ingredientItems</ul></div>" +
            "<div class=\"recipe_steps\"><div class=\"step\"><p>Layer the noodles.</p><p>Bake.</p></div></div>"),
        page("https://chefcuisto.com/recettes/lasagne/", "<h1 class=\"entry-title\">Lasagne</h1><div class=\"entry-content\"><ul>$ingredientItems</ul><ol>$stepItems</ol></div>"),
        *listOf("https://www.chicken.ca/recipes/lasagne", "https://www.poulet.ca/recettes/lasagne").map {
            // Ingredients are divs and the steps an ordered list, served under both domains.
            page(it, "<h1 itemprop=\"name\">Lasagne</h1><div class=\"ingredients__list\"><div class=\"ingredient\">2 cups ricotta</div>" +
                "<div class=\"ingredient\">12 lasagna noodles</div></div><div class=\"recipe__stepsSection\"><ol>$stepItems</ol></div>")
        }.toTypedArray(),
        page("https://www.butterball.ca/recipes/lasagne/", "<article class=\"recipes\"><h1 itemprop=\"name\">Lasagne</h1>" +
            "<span itemprop=\"ingredients\">2 cups ricotta</span><span itemprop=\"ingredients\">12 lasagna noodles</span>" +
            "<div class=\"cook-directions\"><ol>$stepItems</ol></div></article>"),
        page("https://canardsdulacbrome.com/recettes/lasagne/", "<div class=\"recette-details\"><h1>Lasagne</h1>" +
            "<ul class=\"list\">$ingredientItems</ul><ol class=\"list-numbers\">$stepItems</ol></div>"),
        *listOf("https://www.eggs.ca/recipes/lasagne", "https://www.lesoeufs.ca/recettes/lasagne").map {
            // Served under both domains, with the ingredient list and the steps inside the main
            // recipe container.
            page(it, "<main class=\"recipe-page-content\"><h1 itemprop=\"name\">Lasagne</h1><ul class=\"ingredients__list\">$ingredientItems</ul>" +
                "<section class=\"steps\"><ol>$stepItems</ol></section></main>")
        }.toTypedArray(),
        page("https://thecookscook.com/recipes/lasagne/", "<h1 class=\"entry-title\">Lasagne</h1><div class=\"ingredient-list\"><ul>$ingredientItems</ul></div>" +
            "<div class=\"preparation-list\"><ol>$stepItems</ol></div>"),
        page("https://www.pbs.org/food/recipes/lasagne/", "<div id=\"recipe\"><h1 class=\"recipe-title\">Lasagne</h1>" +
            "<ul class=\"ingredients\">$ingredientItems</ul><ol class=\"directions\">$stepItems</ol></div>"),
        // read with HttpURLConnection; the instructions are one step
        page("https://www.crock-pot.ca/recipes/lasagne", "<article class=\"recipe\"><h1 itemprop=\"name\">Lasagne</h1>" +
            "<p itemprop=\"ingredients\">2 cups ricotta\n12 lasagna noodles</p><p itemprop=\"recipeInstructions\">Layer the noodles, then bake.</p></article>", steps = 1),
        page("https://epicure.com/en-ca/recipe/lasagne", "<main class=\"container\"><h4>Lasagne</h4>" +
            "<div><h3 class=\"text-primary\">Ingredients</h3><div class=\"my-1\">2 cups ricotta</div><div class=\"my-1\">12 lasagna noodles</div></div>" +
            "<div><h3 class=\"text-primary\">Preparation</h3><ol>$stepItems</ol></div></main>"),
        page("https://www.stefanofaita.com/recettes/lasagne/", "<main class=\"single-recipe\"><h1 class=\"post-heading__title\">Lasagne</h1>" +
            "<div class=\"details__list-item\"><strong>Préparation</strong><span>20 minutes</span></div>" +
            "<div class=\"ingredients__item\"><p>2 cups ricotta</p></div><div class=\"ingredients__item\"><p>12 lasagna noodles</p></div>" +
            "<ul><li class=\"steps-list__item\">Layer the noodles.</li><li class=\"steps-list__item\">Bake.</li></ul></main>"),
    ))

    /**
     * The recipe page itself is served empty, so the parser must take everything from the API
     * route, whose path carries the 123 from the recipe URL. Portions come from rendement, 6, and
     * the image URL is a fixed base followed by the image's path "/img/" and its first declinaison
     * file "l.jpg".
     */
    @Test
    fun teleQuebecReadsItsApi() = runAll(listOf(Case("https://cuisinez.telequebec.tv/recettes/123/lasagne", "", mapOf(
        "romarinbasilic.api.telequebec.tv/v1/recettes/123" to json("""{"titre":"Lasagne","dureeTotal":60,"rendement":6,
            "evaluations":{"total":3,"moyenne":4.0},"images":[{"type":"image","path":"/img/","declinaisons":[{"file":"l.jpg"}]}],
            "temps":[{"typeTemps":"Préparation","duree":20},{"typeTemps":"Cuisson","duree":40}],
            "sectionIngredients":[{"type":"sectionIngredients","titre":"","listeItems":[{"type":"ingredient","texteSansHtml":"2 cups ricotta"},{"type":"ingredient","texteSansHtml":"12 lasagna noodles"}]}],
            "sectionInstructions":[{"type":"sectionInstructions","titre":"","listeItems":[{"type":"etape","texteSansHtml":"Layer the noodles."},{"type":"etape","texteSansHtml":"Bake."}]}],
            "media":{"id":0}}""")
    )) { assertEquals(6, it.portions); assertEquals("https://cdn.telequebec.tv/cuisinez2021/img/l.jpg", it.imageUrl) }))

    /**
     * Three inputs: a host with no parser, text that is not a URL, and the http form of a site
     * whose https form has a parser. Each must match no parser, and its import must still call
     * back within the wait, with null.
     */
    @Test
    fun aUrlOfNoParserOrNoUrlGivesNullAndNoParserIsOffered() {
        for (url in listOf("https://www.example.com/lasagne", "not a url", "http://www.foodnetwork.ca/recipe/lasagne/")) {
            assertNull(url, RecipeParsingManager.urlMatchesRecipeParser(url))
            assertNull(url, import(url))
        }
    }
}
