/*
 * Runs every registered recipe search engine on the query "lasagne" against canned search pages or
 * API answers and checks the first result it returns. Each Case names an engine by the prefix of
 * its class name, the importedUrl its first result must carry, and the routes that make up the
 * site's answer. runAll serves all cases' routes together and searches with each engine in turn;
 * after each search it drains the requests the server recorded, so a failure can say what the
 * engine asked for. Requiring a parser for the first result's URL ties each engine to the import
 * side. Further tests check that the search text is percent-encoded and that time and rating
 * filters keep results lacking a time or rating.
 */
package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.html
import com.cyrilio.cuisine.json
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType
import com.cyrilio.cuisine.ui.searches.SearchFilterOption
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Every registered search engine searches "lasagne" on a small page or API answer of its site; the
 * first result must lead to the recipe page its parser reads. Failures name the site and list what
 * the engine asked for.
 */
@RunWith(AppRunner::class)
class RecipeSearchEnginesTest {
    /**
     * engine is the class name without its RecipeSearchEngine suffix. routes are keyed by host,
     * path and query exactly as the engine is expected to request them, and check runs on the
     * first result after the shared assertions.
     */
    class Case(val engine: String, val importedUrl: String, val routes: Map<String, MockResponse>, val check: (ParsedRecipe) -> Unit = {})

    /**
     * Finds the registered engine whose simple class name is the given prefix plus
     * "RecipeSearchEngine", so a name N gives NRecipeSearchEngine. first throws when nothing
     * matches, and since runAll calls this outside its runCatching, an unknown name stops the
     * whole run instead of being listed.
     */
    private fun engine(name: String) = RecipeSearchManager.getSearchEngines().first { it.javaClass.simpleName == "${name}RecipeSearchEngine" }

    /**
     * Starts a search and waits up to 10000 ms, labelled with the engine's header text, for its
     * first callback. Only the recipes of that first callback are returned, and the callback's two
     * other values are ignored.
     */
    private fun search(engine: RecipeSearchEngine, filters: SearchFilterOption = SearchFilterOption()): List<ParsedRecipe> {
        val results = mutableListOf<List<ParsedRecipe>>()
        engine.searchAllRecipes("lasagne", filters) { recipes, _, _ -> results += recipes }
        Web.waitFor(engine.headerText, 10000) { results.isNotEmpty() }
        return results.first()
    }

    /**
     * Wraps search-page markup in a bare html page and answers with it through html().
     */
    private fun page(body: String) = html("<html><body>$body</body></html>")

    /** A Jsoup engine: one page at [path] of its host. */
    private fun jsoup(engine: String, path: String, body: String, importedUrl: String, vararg more: Pair<String, MockResponse>) =
        Case(engine, importedUrl, mapOf(path to page(body)) + more)

    /**
     * An API case: the JSON answer is served at path along with any further routes the engine
     * needs, and check runs on the first result.
     */
    private fun api(engine: String, path: String, answer: String, importedUrl: String, vararg more: Pair<String, MockResponse>, check: (ParsedRecipe) -> Unit = {}) =
        Case(engine, importedUrl, mapOf(path to json(answer)) + more, check)

    private fun runAll(cases: List<Case>) {
        // All cases share one server, and their routes are merged with the last route winning on a
        // shared key. net gives access to the server's record of requests.
        Web.serve(cases.flatMap { it.routes.entries }.associate { it.key to it.value }).use { net ->
            val failures = cases.mapNotNull { case ->
                val engine = engine(case.engine)
                // Any exception from the search or the assertions becomes this case's failure; it
                // is held until the requests have been drained.
                val failure = runCatching {
                    // An empty result list is a failure of its own, "no result", rather than an
                    // index error.
                    val first = search(engine).firstOrNull() ?: error("no result")
                    assertEquals("name", "Lasagne", first.name)
                    assertEquals("importedUrl", case.importedUrl, first.importedUrl)
                    // Ties each engine to the import side: its first result must lead to a URL
                    // that some recipe parser accepts.
                    assertTrue("a parser for ${first.importedUrl}", RecipeParsingManager.urlMatchesRecipeParser(first.importedUrl) != null)
                    case.check(first)
                }.exceptionOrNull()
                val asked = generateSequence { net.server.takeRequest(0, TimeUnit.SECONDS) }.map { "${it.method} ${it.getHeader("Host") ?: it.getHeader(":authority")}${it.path}" }.toList()
                // Only failed cases are reported, each with the engine's header text, the
                // exception and the requests it made.
                failure?.let { "${engine.headerText}: $it; asked $asked" }
            }
            // All failures are reported together in one assertion message, one per line.
            assertTrue(failures.joinToString("\n"), failures.isEmpty())
        }
    }

    /**
     * The name every canned result carries and the first result must come back with.
     */
    private val title = "Lasagne"

    @Test
    fun pageEngines() = runAll(pageCases)

    /** Text with "&" in it reaches each site's search page as one search text. */
    @Test
    fun pageEnginesSendTheSearchTextEncoded() {
        // No routes are served, since only the request path matters here, and each engine is tried
        // once however many cases name it. An engine passes only when the path of its first
        // request contains %26, the percent-encoding of "&"; a raw "&" would end the search
        // parameter at "mac ", leaving " cheese" as a stray key.
        Web.serve(emptyMap()).use { net ->
            val failures = pageCases.map { engine(it.engine) }.distinct().mapNotNull { engine ->
                var path: String? = null
                engine.searchAllRecipes("mac & cheese", SearchFilterOption()) { _, _, _ -> }
                // Waits up to 10000 ms for the first recorded request and keeps its path. A
                // timeout is swallowed, leaving path null, so an engine that sends nothing is
                // listed as failing rather than stopping the test.
                runCatching { Web.waitFor(engine.headerText, 10000) { net.server.takeRequest(0, TimeUnit.SECONDS)?.path?.also { path = it } != null } }
                // Then polls for up to 1000 ms until a poll finds no further requests, taking
                // whatever the engine sends after its first request so it is not mistaken for the
                // next engine's.
                Web.waitFor("its answer", 1000) { generateSequence { net.server.takeRequest(0, TimeUnit.SECONDS) }.count() == 0 }
                "${engine.headerText}: $path".takeIf { path?.contains("%26") != true }
            }
            assertTrue(failures.joinToString("\n"), failures.isEmpty())
        }
    }

    /**
     * One case per page engine. Each route is the exact search URL the engine must ask for, so a
     * changed query shows up in the failure's list of requests. Result links are written absolute,
     * root-relative or protocol-relative, while the expected importedUrl is always absolute https.
     * Some answers put results in embedded JSON rather than markup, and one case also serves the
     * recipe page itself.
     */
    private val pageCases get() = listOf(
        jsoup("AllRecipes", "www.allrecipes.com/search/?q=lasagne", "<a class=\"mntl-card-list-items\" href=\"https://www.allrecipes.com/recipe/1/lasagne/\">" +
            "<span class=\"card__title\">$title</span><div class=\"recipe-card-meta__rating-count\"><div class=\"recipe-card-meta__rating-count-number\">12</div></div></a>",
            "https://www.allrecipes.com/recipe/1/lasagne/"),
        jsoup("CoupDePouce", "www.coupdepouce.com/recettes/recherche?search%5Bquery%5D=lasagne",
            "<section id=\"search-results\"><article class=\"result\"><a href=\"/recettes/lasagne\"><h4 class=\"title\">$title</h4></a></article></section>",
            "https://www.coupdepouce.com/recettes/lasagne"),
        jsoup("DiStasio", "www.joseedistasio.ca/recettes/?s=lasagne&cat=2%2C4", "<div class=\"three-cols__content\"><div class=\"page\">" +
            "<a href=\"https://www.joseedistasio.ca/recettes/lasagne/\"><span class=\"tile-article-condensed__title\">$title</span></a></div></div>",
            "https://www.joseedistasio.ca/recettes/lasagne/"),
        jsoup("Epicurious", "www.epicurious.com/search/lasagne", "<article class=\"recipe-content-card\"><a href=\"/recipes/food/views/lasagne\"><h4>$title</h4></a></article>",
            "https://www.epicurious.com/recipes/food/views/lasagne",
            "www.epicurious.com/recipes/food/views/lasagne" to page("<article data-testid=\"RecipePageArticle\"><img class=\"responsive-image__image\" src=\"https://www.epicurious.com/l.jpg\"></article>")),
        jsoup("FoodNetworkCanada", "www.foodnetwork.ca/search/lasagne", "<div class=\"ce_recipe\"><a href=\"https://www.foodnetwork.ca/recipe/lasagne/\"><h2 class=\"post-block__title\">$title</h2></a></div>",
            "https://www.foodnetwork.ca/recipe/lasagne/"),
        jsoup("FoodNetworkUSA", "www.foodnetwork.com/search/lasagne-", "<section class=\"o-RecipeResult\"><h3 class=\"m-MediaBlock__a-Headline\"><a href=\"//www.foodnetwork.com/recipes/lasagne-1\">$title</a></h3></section>",
            "https://www.foodnetwork.com/recipes/lasagne-1"),
        jsoup("IGA", "www.iga.net/en/search?t=%7b1A561499-DF44-4147-B4DD-7AB789834895%7d&k=lasagne",
            "<div class=\"item-block__container\"><a class=\"js-gtm-name-track\" href=\"/en/recipes/lasagne\">$title</a></div>", "https://www.iga.net/en/recipes/lasagne"),
        jsoup("Kraft", "www.kraftcanada.ca/search?searchTerm=lasagne", "<div class=\"recipe\"><a href=\"/recipes/lasagne-1\"><span data-qa=\"qa-recipe-name\">$title</span></a></div>",
            "https://www.kraftcanada.ca/recipes/lasagne-1"),
        jsoup("Metro", "www.metro.ca/recettes-et-occasions/recettes/recherche?keywords=lasagne",
            "<div class=\"li--item--300\"><a class=\"lic--title\" href=\"/en/recipes-occasions/recipes/lasagne\">$title</a></div>", "https://www.metro.ca/en/recipes-occasions/recipes/lasagne"),
        jsoup("RecettesQuebec", "www.recettes.qc.ca/recettes/recherche?search%5Bquery%5D=lasagne",
            "<article class=\"result\"><a href=\"/recettes/recette/lasagne-1\"><h4 class=\"title\">$title</h4></a></article>", "https://www.recettes.qc.ca/recettes/recette/lasagne-1"),
        jsoup("TroisFoisParJour", "www.troisfoisparjour.com/en/recipes/?s=lasagne&post_type=recette",
            "<article class=\"tile-article__single\"><a href=\"/en/recipes/lasagne/\"><div class=\"tile-article__single--title\">$title</div></a></article>",
            "https://www.troisfoisparjour.com/en/recipes/lasagne/"),
        jsoup("Zeste", "www.zeste.ca/recherche?q=lasagne", "<div class=\"comp-search-result\"><div class=\"above-title\">Recette</div><div class=\"title\">$title</div>" +
            "<a href=\"/recettes/lasagne\"></a></div>", "https://www.zeste.ca/recettes/lasagne"),
        jsoup("KPourKatrine", "www.kpourkatrine.com/fr/?s=lasagne&cat=40", "<a class=\"tile-article__wrapper\" href=\"https://www.kpourkatrine.com/recettes/lasagne/\">" +
            "<div class=\"tile-article__title\">$title</div></a>", "https://www.kpourkatrine.com/recettes/lasagne/"),
        jsoup("BobLeChef", "www.boblechef.com/?s=lasagne", "<article class=\"category-recettes\"><h2 class=\"entry-title\">$title</h2>" +
            "<a href=\"https://www.boblechef.com/en/recipes/lasagne/\"></a></article>", "https://www.boblechef.com/en/recipes/lasagne/"),
        jsoup("TheBlenderGirl", "www.theblendergirl.com/?s=lasagne", "<article class=\"type-recipe\"><h2 class=\"entry-title\">$title</h2><a href=\"/recipe/lasagne/\"></a></article>",
            "https://www.theblendergirl.com/recipe/lasagne/"),
        jsoup("BoeufCanadien", "canadabeef.ca/all-recipes/?cooked_search_s=lasagne",
            "<article class=\"cooked-recipe-card\"><a class=\"cooked-recipe-card-image\" href=\"/recipes/lasagne/\" style=\"background-image:url(https://canadabeef.ca/l.jpg)\"></a>" +
            "<a class=\"cooked-recipe-card-title\" href=\"/recipes/lasagne/\">$title</a></article>", "https://canadabeef.ca/recipes/lasagne/"),
        jsoup("InstantPot", "recipes.instantpot.com/?search=lasagne", "<div class=\"item recipe\"><div class=\"title\">$title</div><a href=\"/recipe/lasagne/\"></a></div>",
            "https://recipes.instantpot.com/recipe/lasagne/"),
        jsoup("Delish", "www.delish.com/search/?q=lasagne", "<a class=\"enk2x9t2\" href=\"/cooking/recipe-ideas/a1/lasagne/\"><h2>$title</h2></a>",
            "https://www.delish.com/cooking/recipe-ideas/a1/lasagne/"),
        jsoup("ErableDuQuebec", "maplefromcanada.ca/search/lasagne", "<article class=\"c-recipe-link\"><h3 class=\"c-recipe-link_title\">$title</h3><a href=\"/recipes/lasagne/\"></a></article>",
            "https://maplefromcanada.ca/recipes/lasagne/"),
        jsoup("BarbecueBible", "barbecuebible.com/?posttype=recipe&s=lasagne", "<article><h2><a href=\"https://barbecuebible.com/recipe/lasagne/\">$title</a></h2></article>",
            "https://barbecuebible.com/recipe/lasagne/"),
        jsoup("SeptCentCinquanteGrammes", "www.750g.com/recherche/?q=lasagne", "<article class=\"card-recipe\"><a class=\"card-link\" href=\"/lasagne-r1.htm\">$title</a></article>",
            "https://www.750g.com/lasagne-r1.htm"),
        jsoup("CuisineAZ", "www.cuisineaz.com/recettes/recherche_terme.aspx?recherche=lasagne",
            "<article class=\"searchResult\"><h2 class=\"tile_title\"><a href=\"/recettes/lasagne-1.aspx\">$title</a></h2></article>", "https://www.cuisineaz.com/recettes/lasagne-1.aspx"),
        jsoup("Tasty", "www.tasty.co/search?q=lasagne", "<script type=\"application/json\">{\"props\":{\"pageProps\":{\"initialFeed\":{\"items\":[{\"name\":\"$title\"," +
            "\"slug\":\"lasagne\",\"thumbnail_url\":\"https://img.tasty.co/l.jpg\",\"times\":{\"cook_time\":{\"iso\":\"PT45M\"},\"prep_time\":{\"iso\":\"PT20M\"}}}]}}}}</script>",
            "https://www.tasty.co/recipe/lasagne"),
        jsoup("ChefCuisto", "chefcuisto.com/recherche/lasagne", "<article class=\"type-recettes\"><h2 class=\"entry-title\">$title</h2>" +
            "<a rel=\"bookmark\" href=\"https://chefcuisto.com/recettes/lasagne/\"></a></article>", "https://chefcuisto.com/recettes/lasagne/"),
        jsoup("ChickenDotCa", "www.chicken.ca/?s=lasagne", "<a class=\"card--cfc_recipe\" href=\"https://www.chicken.ca/recipes/lasagne\"><h2 class=\"card__heading\">$title</h2></a>",
            "https://www.chicken.ca/recipes/lasagne"),
        jsoup("SusanCooksVegan", "www.susancooksvegan.com/?s=lasagne",
            // the site's logo block does not decode as a result and is passed over
            "<script type=\"application/ld+json\">{\"@type\":\"Organization\",\"image\":\"https://susancooksvegan.com/logo.png\"}</script>" +
            "<script type=\"application/ld+json\">{\"headline\":\"$title\",\"url\":\"https://susancooksvegan.com/lasagne/\",\"image\":{\"url\":\"https://susancooksvegan.com/l.jpg\"}}</script>",
            "https://susancooksvegan.com/lasagne/"),
        jsoup("ButterballCanada", "www.butterball.ca/?s=lasagne", "<div class=\"search-result\"><h4 class=\"list-group-item-heading\">$title</h4>" +
            "<a class=\"list-group-item\" href=\"/recipes/lasagne/\"></a></div>", "https://www.butterball.ca/recipes/lasagne/"),
        jsoup("CanardsLacBrome", "canardsdulacbrome.com/en/find-a-recipe/?mots-cles=lasagne", "<div class=\"product-list-item\"><h2>$title</h2><a href=\"/recettes/lasagne/\"></a></div>",
            "https://canardsdulacbrome.com/recettes/lasagne/"),
        jsoup("LesOeufs", "www.eggs.ca/search/SOLRSearchForm?terms=lasagne&facet=Recipe", "<li class=\"search-result\"><span class=\"search-result__title\">$title</span>" +
            "<a href=\"/recipes/lasagne\"></a></li>", "https://www.eggs.ca/recipes/lasagne"),
        jsoup("TheCooksCook", "thecookscook.com/?s=lasagne", "<section><h1>$title</h1><a href=\"https://thecookscook.com/recipes/lasagne/\"></a></section>",
            "https://thecookscook.com/recipes/lasagne/"),
        jsoup("RecipeMagik", "www.recipemagik.com/?s=lasagne", "<article class=\"post\"><h2 class=\"entry-title\">$title</h2><a href=\"/lasagne/\"></a></article>",
            "https://www.recipemagik.com/lasagne/"),
        jsoup("ElleATable", "www.elle.fr/recherche/simple?searchText=lasagne",
            "<div id=\"Elle_listing_infini_item_1\"><a href=\"https://www.elle.fr/Elle-a-Table/Recettes-de-cuisine/Lasagne-1\">$title</a></div>",
            "https://www.elle.fr/Elle-a-Table/Recettes-de-cuisine/Lasagne-1"),
        jsoup("SkinnyTaste", "www.skinnytaste.com/?s=lasagne", "<article class=\"post\"><a href=\"https://www.skinnytaste.com/lasagne/\"><h2 class=\"entry-title\">$title</h2></a></article>",
            "https://www.skinnytaste.com/lasagne/"),
        jsoup("RachaelRay", "www.rachaelrayshow.com/search?keywords=lasagne&f%5B0%5D=content_type%3Arecipe",
            "<article class=\"search-result\"><h3>$title</h3><a href=\"/recipes/lasagne\"></a></article>", "https://www.rachaelrayshow.com/recipes/lasagne"),
        jsoup("JamieOliver", "www.jamieoliver.com/search/?s=lasagne", "<div class=\"recipe\"><h2>$title</h2><a href=\"https://www.jamieoliver.com/recipes/pasta/lasagne/\"></a></div>",
            "https://www.jamieoliver.com/recipes/pasta/lasagne/"),
        jsoup("FoodAndWine", "www.foodandwine.com/search?q=lasagne", "<a class=\"mntl-document-card\" href=\"https://www.foodandwine.com/recipes/lasagne\">" +
            "<span class=\"card__title-text\">$title</span></a>", "https://www.foodandwine.com/recipes/lasagne"),
        jsoup("MyGourmetConnection", "www.mygourmetconnection.com/?s=lasagne", "<div class=\"each-post\"><h2 class=\"recipe-title\">$title</h2>" +
            "<a href=\"https://www.mygourmetconnection.com/lasagne/\"></a></div>", "https://www.mygourmetconnection.com/lasagne/"),
        jsoup("MyRecipes", "www.myrecipes.com/search?q=lasagne", "<div class=\"searchResult\"><a class=\"searchResult__image-link\" href=\"https://www.myrecipes.com/recipe/lasagne\"></a>" +
            "<span class=\"searchResult__titleLinkText\">$title</span></div>", "https://www.myrecipes.com/recipe/lasagne"),
        jsoup("PBSFood", "www.pbs.org/food/?s=lasagne", "<div class=\"item\"><a href=\"https://www.pbs.org/food/recipes/lasagne/\"><h2 class=\"entry-title\">$title</h2></a></div>",
            "https://www.pbs.org/food/recipes/lasagne/"),
        jsoup("TheGirlWhoAteEverything", "www.the-girl-who-ate-everything.com/?s=lasagne", "<article class=\"item\"><h2 class=\"title\">$title</h2>" +
            "<a href=\"https://www.the-girl-who-ate-everything.com/lasagne/\"></a></article>", "https://www.the-girl-who-ate-everything.com/lasagne/"),
        jsoup("Marmiton", "www.marmiton.org/recettes/recherche.aspx/?aqt=lasagne", "<script type=\"application/ld+json\">{\"itemListElement\":[{\"name\":\"$title\"," +
            "\"url\":\"/recettes/recette_lasagne_1.aspx\",\"image\":[\"https://www.marmiton.org/l.jpg\"],\"prepTime\":\"PT20M\"}]}</script>",
            "https://www.marmiton.org/recettes/recette_lasagne_1.aspx"),
        jsoup("NYTCooking", "cooking.nytimes.com/search?q=lasagne", "<div class=\"recipecard\"><article class=\"atoms_card\"><h3 class=\"atoms_cardTitle\">$title</h3>" +
            "<a href=\"/recipes/1-lasagne\"></a></article></div>", "https://cooking.nytimes.com/recipes/1-lasagne"),
        jsoup("SOSCuisine", "www.soscuisine.com/recipe/search/?search=lasagne", "<div class=\"single-result\"><h2>$title</h2><a href=\"/recipe/lasagne\"></a></div>",
            "https://www.soscuisine.com/recipe/lasagne"),
        jsoup("LeCoupDeGrace", "lecoupdegrace.ca/en/?s=lasagne", "<section class=\"page-archive__content\"><a class=\"tile-recipe__wrapper\" href=\"https://lecoupdegrace.ca/en/recipe/lasagne/\">" +
            "<div class=\"tile-recipe__title\">$title</div></a></section>", "https://lecoupdegrace.ca/en/recipe/lasagne/"),
        jsoup("IsabelleHuot", "www.isabellehuot.com/en/search?q=lasagne", "<div class=\"grid-search__page\"><span class=\"h4\">$title</span>" +
            "<a class=\"grid-search__page-link\" href=\"/en/recipe/lasagne\"></a></div>", "https://www.isabellehuot.com/en/recipe/lasagne"),
        jsoup("MarianneLefebvre", "sophiegagnon.example/?s=lasagne", "<article><h2 class=\"wpex-loop-entry-title\"><a href=\"https://mariannelefebvre.ca/recettes/lasagne/\">$title</a></h2>" +
            "<img class=\"wp-post-image\" src=\"https://mariannelefebvre.ca/l.jpg\"></article>",
            "https://mariannelefebvre.ca/recettes/lasagne/"),
        jsoup("AmericasTestKitchen", "www.americastestkitchen.com/search?q=lasagne", "<li data-qa=\"resultCard\"><h3 data-qa=\"resultCardTitle\">$title</h3>" +
            "<a href=\"https://www.americastestkitchen.com/recipes/1-lasagne\"></a></li>", "https://www.americastestkitchen.com/recipes/1-lasagne"),
        jsoup("RebelRecipes", "www.rebelrecipes.com/?s=lasagne", "<article class=\"elementor-post\"><h2 class=\"elementor-post__title\">$title</h2>" +
            "<a href=\"https://www.rebelrecipes.com/lasagne/\"></a></article>", "https://www.rebelrecipes.com/lasagne/"),
    )

    /**
     * Engines that read JSON answers, plus one HTML answer built with Case directly, since api
     * serves JSON only. Some expected URLs are assembled from relative links or slugs and may
     * carry a query, and one case also serves a token route. That case's check expects cookingTime
     * 2400, 40 * 60: a totalTime of PT1H, 3600 seconds, less the PT20M, 1200 seconds, of
     * preparation.
     */
    @Test
    fun apiEngines() = runAll(listOf(
        api("Ricardo", "www.ricardocuisine.com/en/api/search/?searchvalue=lasagne&sort=score&currentpage=1&pagesize=24",
            """{"status":"ok","content":{"results":{"rows":[{"title":"$title","thumbnail":"https://images.ricardocuisine.com/l.jpg","url":"lasagne","type":"recipe","ratingAvg":4,"ratingTotal":10}]}}}""",
            "https://www.ricardocuisine.com/en/recipes/lasagne"),
        api("CuisinezTeleQuebec", "romarinbasilic.api.telequebec.tv/v1/Recherche?categoryId=null&count=24&offset=0&page=1&term=lasagne",
            """{"items":[{"type":"recette","id":123,"titre":"$title","slug":"lasagne","dureeTotal":60,"evaluations":{"total":1,"moyenne":4.0},
            "images":[{"type":"image","path":"/img/","declinaisons":[{"file":"l.jpg"}]}]}]}""", "https://cuisinez.telequebec.tv/recettes/123/lasagne"),
        api("Mordu", "services.radio-canada.ca/neuro/sphere/v1/alimentation/mordu/pages/search?q=lasagne&pageNumber=1",
            """{"data":{"results":{"items":[{"title":"$title","link":{"url":"/mordu/recettes/1/lasagne"},"recipeDuration":{"duration":{"tickInSeconds":3600}},
            "multimediaItem":{"media":{"url":"https://images.radio-canada.ca/{0}/{1}.jpg","isVideo":false,"picture":{"url":""}}}}]}}}""",
            "https://ici.radio-canada.ca/mordu/recettes/1/lasagne"),
        api("BettyCrocker", "www.bettycrocker.com/Shared/SearchNx/Services/SearchServiceNx.asmx/GetSearchResults",
            """{"d":{"Results":[{"Title":"$title","ItemUrl":"/recipes/lasagne/1","ContentType":"Recipe","StandardImages":{"StandardImageUrl":"//www.bettycrocker.com/l.jpg","ThumbnailImageUrl":""},"InfoProperties":[],"SecondaryProperties":[]}]}}""",
            "https://www.bettycrocker.com/recipes/lasagne/1"),
        api("FoodDotCom", "api.food.com/external/v1/nlp/search",
            """{"response":{"results":[{"recordType":"Recipe","title":"$title","record_url":"https://www.food.com/recipe/lasagne-1","recipe_photo_url":"https://img.food.com/l.jpg","main_rating":"4.5","main_num_ratings":"3","recipe_preptime":"20","recipe_cooktime":"45"}]}}""",
            "https://www.food.com/recipe/lasagne-1"),
        api("HungryGirl", "www.hungry-girl.com/recipes/search.json?sq=lasagne&page=1",
            """{"recipes":[{"title":"$title","short_title":"$title","thumb_url":"//www.hungry-girl.com/l.jpg","relative_url":"recipes/lasagne"}]}""",
            "https://www.hungry-girl.com/recipes/lasagne"),
        api("Pillsbury", "www.pillsbury.com/Shared/SearchNx/Services/SearchServiceNx.asmx/GetSearchResults",
            """{"d":{"Results":[{"Title":"$title","ItemUrl":"/recipes/lasagne/1","ContentType":"Recipe","StandardImages":{"StandardImageUrl":"//www.pillsbury.com/l.jpg","ThumbnailImageUrl":""},"InfoProperties":[],"SecondaryProperties":[]}]}}""",
            "https://www.pillsbury.com/recipes/lasagne/1"),
        api("Knorr", "www.knorr.com/americas/bin/ts/public/search",
            """{"data":{"recipesList":[{"title":"$title","cookingTime":45,"preparationTime":20,"assets":{"image":{"default":[{"thumbUrl":"https://www.knorr.com/l.jpg"}]}},"aemProperties":{"path":"https://www.knorr.com/ca/en/recipes/lasagne.html"}}]}}""",
            "https://www.knorr.com/ca/en/recipes/lasagne.html"),
        api("Noovo", "www.noovomoi.ca/api/search?query=lasagne&templateType=recipe&page=1",
            """{"values":{"results":[{"templateType":"recipe","title":"$title","url":"/cuisiner/recettes/lasagne.html","image":"/l.jpg"}]}}""",
            "https://www.noovomoi.ca/cuisiner/recettes/lasagne.html"),
        Case("CrockPot", "https://www.crock-pot.ca/recipes/lasagne", mapOf("www.crock-pot.ca/search?lang=en_CA&search=lasagne&page=1" to
            page("<ul><li class=\"recipe\"><h2 class=\"recipe-title\">$title</h2><a href=\"/recipes/lasagne\"><img src=\"https://www.crock-pot.ca/l.jpg\"></a></li></ul>"))),
        api("HelloFresh", "www.hellofresh.ca/gw/recipes/recipes/search?country=CA&locale=en-CA&q=lasagne&skip=0&take=16",
            """{"items":[{"id":"1","name":"$title","slug":"lasagne","prepTime":"PT20M","totalTime":"PT1H","imagePath":"/l.jpg"}]}""",
            "https://www.hellofresh.ca/recipes/lasagne-1?locale=en-CA",
            "www.hellofresh.ca/gw/auth/token?client_id=CLIENT_ID_PLACEHOLDER&grant_type=client_credentials" to json("""{"access_token":"t"}""")
        ) { assertEquals("cooking time is the total less the preparation", 40 * 60, it.cookingTime) },
        api("Epicure", "epicure.com/api-us/recipe/search?language=en-ca&query=lasagne",
            """{"recipes":[{"recipeName":"$title","totalTime":60,"servings":6,"epicureComUrl":"/en-ca/recipe/lasagne","tileImage":{"url":"https://epicure.com/l.jpg"}}],"searchAfter":[]}""",
            "https://epicure.com/en-ca/recipe/lasagne"),
        api("StefanoFaita", "www.stefanofaita.com/wp-admin/admin-ajax.php?action=load_recipes&size=12&search=lasagne&locale=en&page=1",
            """{"data":[{"title":"$title","permalink":"https://www.stefanofaita.com/recettes/lasagne/","thumbnail":{"url":"https://www.stefanofaita.com/l.jpg"}}]}""",
            "https://www.stefanofaita.com/recettes/lasagne/"),
    ))

    @Test
    fun timeAndRatingFiltersKeepUnratedAndUntimedResults() {
        // Three results whose preparation and cooking fields both hold the given minutes: Quick
        // 10, Long 90 and Untimed 0.
        val body = listOf("Quick" to 10, "Long" to 90, "Untimed" to 0).joinToString(",") { (name, minutes) ->
            "{\"recordType\":\"Recipe\",\"title\":\"$name\",\"record_url\":\"https://www.food.com/recipe/$name\",\"recipe_preptime\":\"$minutes\",\"recipe_cooktime\":\"$minutes\"}"
        }
        // The same answer serves every search below, so only the filter changes between calls.
        Web.serve(mapOf("api.food.com/external/v1/nlp/search" to json("{\"response\":{\"results\":[$body]}}"))).use {
            // Each call runs a fresh search with only type and duration set and returns the names
            // in result order.
            fun names(type: RecipeFilteringType, duration: RecipeFilteringDuration) =
                search(engine("FoodDotCom"), SearchFilterOption().also { it.type = type; it.duration = duration }).map { it.name }
            // With no filter type the duration is not applied, and all three stay in answer order.
            assertEquals(listOf("Quick", "Long", "Untimed"), names(RecipeFilteringType.None, RecipeFilteringDuration.LessThan30mins))
            // Filtering on total time under 30 minutes drops only Long; Quick stays, and Untimed
            // stays as well.
            assertEquals(listOf("Quick", "Untimed"), names(RecipeFilteringType.TotalTime, RecipeFilteringDuration.LessThan30mins))
            // On preparation time over 60 minutes, Long's 90 passes and Quick's 10 fails. Untimed
            // is kept although its 0 is not over 60, because a result without a time is not
            // filtered out.
            assertEquals(listOf("Long", "Untimed"), names(RecipeFilteringType.PreparationTime, RecipeFilteringDuration.MoreThan60mins))
        }
        // Four results, r5 down to r0, each with a ratingAvg equal to the number in its name; r0's
        // rating of 0 is what the filters must treat as unrated.
        Web.serve(mapOf("www.ricardocuisine.com/en/api/search/?searchvalue=lasagne&sort=score&currentpage=1&pagesize=24" to json(
            "{\"content\":{\"results\":{\"rows\":[" + listOf(5, 4, 3, 0).joinToString(",") {
                "{\"title\":\"r$it\",\"thumbnail\":\"\",\"url\":\"r$it\",\"type\":\"recipe\",\"ratingAvg\":$it,\"ratingTotal\":1}"
            } + "]}}}"))).use {
            // Each call runs a fresh search with only the minimum rating set and returns the names
            // in result order.
            fun names(rating: RecipeFilteringMinimumRating) = search(engine("Ricardo"), SearchFilterOption().also { it.minimumRating = rating }).map { it.name }
            // Without a minimum all four stay, in answer order.
            assertEquals(listOf("r5", "r4", "r3", "r0"), names(RecipeFilteringMinimumRating.None))
            // Four stars and up drops only r3, while r0 is kept as unrated.
            assertEquals(listOf("r5", "r4", "r0"), names(RecipeFilteringMinimumRating.FourStarsPlus))
            // Five stars keeps r5 and, again, the unrated r0.
            assertEquals(listOf("r5", "r0"), names(RecipeFilteringMinimumRating.FiveStars))
        }
    }
}
