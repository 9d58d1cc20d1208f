/*
 * Routes a recipe URL to the site-specific parser registered for its scheme and host, then hands
 * the parsed result to the caller's callback. The parsers map is the one lookup table.
 * importRecipe and urlMatchesRecipeParser both build the same "<protocol>://<host>" key from
 * java.net.URL, so a site is supported only when its key appears there exactly. importRecipe adds
 * one step after parsing: it fills in a caller-supplied rating when the page yields none. It turns
 * each failure path (unknown host, null parse, malformed URL or thrown exception) into a null
 * result. urlMatchesRecipeParser answers the same lookup directly, without parsing.
 */
package com.cyrilio.cuisine.recipes

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyrilio.cuisine.recipes.allrecipes.AllRecipesRecipeParser
import com.cyrilio.cuisine.recipes.americastestkitchen.AmericasTestKitchenRecipeParser
import com.cyrilio.cuisine.recipes.barbecuebible.BarbecueBibleRecipeParser
import com.cyrilio.cuisine.recipes.bettycrocker.BettyCrockerRecipeParser
import com.cyrilio.cuisine.recipes.boblechef.BobLeChefRecipeParser
import com.cyrilio.cuisine.recipes.boeufcanadien.BoeufCanadienRecipeParser
import com.cyrilio.cuisine.recipes.butterballcanada.ButterballCanadaRecipeParser
import com.cyrilio.cuisine.recipes.canardslacbrome.CanardsLacBromeRecipeParser
import com.cyrilio.cuisine.recipes.chefcuisto.ChefCuistoRecipeParser
import com.cyrilio.cuisine.recipes.chickendotca.ChickenDotCaRecipeParser
import com.cyrilio.cuisine.recipes.coupdepouce.CoupDePouceRecipeParser
import com.cyrilio.cuisine.recipes.crockpot.CrockPotRecipeParser
import com.cyrilio.cuisine.recipes.cuisineaz.CuisineAZRecipeParser
import com.cyrilio.cuisine.recipes.cuisineztelequebec.CuisinezTeleQuebecRecipeParser
import com.cyrilio.cuisine.recipes.delish.DelishRecipeParser
import com.cyrilio.cuisine.recipes.distasio.DiStasioRecipeParser
import com.cyrilio.cuisine.recipes.elleatable.ElleATableRecipeParser
import com.cyrilio.cuisine.recipes.epicure.EpicureRecipeParser
import com.cyrilio.cuisine.recipes.epicurious.EpicuriousRecipeParser
import com.cyrilio.cuisine.recipes.erableduquebec.ErableDuQuebecRecipeParser
import com.cyrilio.cuisine.recipes.foodandwine.FoodAndWineRecipeParser
import com.cyrilio.cuisine.recipes.fooddotcom.FoodDotComRecipeParser
import com.cyrilio.cuisine.recipes.foodnetworkcanada.FoodNetworkCanadaRecipeParser
import com.cyrilio.cuisine.recipes.foodnetworkusa.FoodNetworkUSAReciperParser
import com.cyrilio.cuisine.recipes.hellofresh.HelloFreshRecipeParser
import com.cyrilio.cuisine.recipes.hungrygirl.HungryGirlRecipeParser
import com.cyrilio.cuisine.recipes.iga.IGARecipeParser
import com.cyrilio.cuisine.recipes.instantpot.InstantPotRecipeParser
import com.cyrilio.cuisine.recipes.isabellehuot.IsabelleHuotRecipeParser
import com.cyrilio.cuisine.recipes.jamieoliver.JamieOliverRecipeParser
import com.cyrilio.cuisine.recipes.knorr.KnorrRecipeParser
import com.cyrilio.cuisine.recipes.kpourkatrine.KPourKatrineRecipeParser
import com.cyrilio.cuisine.recipes.kraft.KraftRecipeParser
import com.cyrilio.cuisine.recipes.lecoupdegrace.LeCoupDeGraceRecipeParser
import com.cyrilio.cuisine.recipes.lesoeufs.LesOeufsRecipeParser
import com.cyrilio.cuisine.recipes.mariannelefebvre.MarianneLefebvreRecipeParser
import com.cyrilio.cuisine.recipes.marmiton.MarmitonRecipeParser
import com.cyrilio.cuisine.recipes.metro.MetroRecipeParser
import com.cyrilio.cuisine.recipes.mordu.MorduRecipeParser
import com.cyrilio.cuisine.recipes.mygourmet.MyGourmetConnectionRecipeParser
import com.cyrilio.cuisine.recipes.myrecipes.MyRecipesRecipeParser
import com.cyrilio.cuisine.recipes.noovo.NoovoRecipeParser
import com.cyrilio.cuisine.recipes.nytcooking.NYTCookingRecipeParser
import com.cyrilio.cuisine.recipes.pbsfood.PBSFoodRecipeParser
import com.cyrilio.cuisine.recipes.pillsbury.PillsburyRecipeParser
import com.cyrilio.cuisine.recipes.rachaelray.RachaelRayRecipeParser
import com.cyrilio.cuisine.recipes.rebelrecipes.RebelRecipesRecipeParser
import com.cyrilio.cuisine.recipes.recettesquebec.RecettesQuebecRecipeParser
import com.cyrilio.cuisine.recipes.recipemagik.RecipeMagikRecipeParser
import com.cyrilio.cuisine.recipes.ricardo.RicardoRecipeParser
import com.cyrilio.cuisine.recipes.septcentcinquantegrammes.SeptCentCinquanteGrammesRecipeParser
import com.cyrilio.cuisine.recipes.skinnytaste.SkinnyTasteRecipeParser
import com.cyrilio.cuisine.recipes.soscuisine.SOSCuisineRecipeParser
import com.cyrilio.cuisine.recipes.stefanofaita.StefanoFaitaRecipeParser
import com.cyrilio.cuisine.recipes.susancooksvegan.SusanCooksVeganRecipeParser
import com.cyrilio.cuisine.recipes.tasty.TastyRecipeParser
import com.cyrilio.cuisine.recipes.theblendergirl.TheBlenderGirlRecipeParser
import com.cyrilio.cuisine.recipes.thecookscook.TheCooksCookRecipeParser
import com.cyrilio.cuisine.recipes.thegirlwhoateeverything.TheGirlWhoAteEverythingRecipeParser
import com.cyrilio.cuisine.recipes.troisfoisparjour.TroisFoisParJourRecipeParser
import com.cyrilio.cuisine.recipes.zeste.ZesteRecipeParser

import java.net.URL

import timber.log.Timber

/**
 * Because this is a singleton, the parser instances in the map are created once, when the object
 * is first accessed, and shared by every import; hosts mapped to the same parser class still get
 * separate instances.
 */
object RecipeParsingManager {
    
    // Parsers keyed by "<protocol>://<host>" of the recipe site
    var parsers: Map<String, RecipeParser> = mapOf(
        "https://www.ricardocuisine.com" to RicardoRecipeParser(),
        "https://www.recettes.qc.ca" to RecettesQuebecRecipeParser(),
        "https://cuisinez.telequebec.tv" to CuisinezTeleQuebecRecipeParser(),
        "https://www.joseedistasio.ca" to DiStasioRecipeParser(),
        "https://www.allrecipes.com" to AllRecipesRecipeParser(),
        "https://www.coupdepouce.com" to CoupDePouceRecipeParser(),
        "https://www.troisfoisparjour.com" to TroisFoisParJourRecipeParser(),
        "https://www.foodnetwork.ca" to FoodNetworkCanadaRecipeParser(),
        "https://www.metro.ca" to MetroRecipeParser(),
        "https://www.iga.net" to IGARecipeParser(),
        "https://www.foodnetwork.com" to FoodNetworkUSAReciperParser(),
        "https://www.epicurious.com" to EpicuriousRecipeParser(),
        "https://www.kraftcanada.ca" to KraftRecipeParser(),
        "https://ici.radio-canada.ca" to MorduRecipeParser(),
        "https://www.zeste.ca" to ZesteRecipeParser(),
        "https://www.kpourkatrine.com" to KPourKatrineRecipeParser(),
        "https://www.boblechef.com" to BobLeChefRecipeParser(),
        "https://www.theblendergirl.com" to TheBlenderGirlRecipeParser(),
        "https://canadabeef.ca" to BoeufCanadienRecipeParser(),
        "https://fr.canadabeef.ca" to BoeufCanadienRecipeParser(),
        "https://recipes.instantpot.com" to InstantPotRecipeParser(),
        "https://www.delish.com" to DelishRecipeParser(),
        "https://maplefromcanada.ca" to ErableDuQuebecRecipeParser(),
        "https://erableduquebec.ca" to ErableDuQuebecRecipeParser(),
        "https://barbecuebible.com" to BarbecueBibleRecipeParser(),
        "https://www.750g.com" to SeptCentCinquanteGrammesRecipeParser(),
        "https://www.cuisineaz.com" to CuisineAZRecipeParser(),
        "https://www.tasty.co" to TastyRecipeParser(),
        "https://chefcuisto.com" to ChefCuistoRecipeParser(),
        "https://www.chicken.ca" to ChickenDotCaRecipeParser(),
        "https://www.poulet.ca" to ChickenDotCaRecipeParser(),
        "https://susancooksvegan.com" to SusanCooksVeganRecipeParser(),
        "https://www.butterball.ca" to ButterballCanadaRecipeParser(),
        "https://canardsdulacbrome.com" to CanardsLacBromeRecipeParser(),
        "https://www.eggs.ca" to LesOeufsRecipeParser(),
        "https://www.lesoeufs.ca" to LesOeufsRecipeParser(),
        "https://thecookscook.com" to TheCooksCookRecipeParser(),
        "https://www.recipemagik.com" to RecipeMagikRecipeParser(),
        "https://www.elle.fr" to ElleATableRecipeParser(),
        "https://www.skinnytaste.com" to SkinnyTasteRecipeParser(),
        "https://www.rachaelrayshow.com" to RachaelRayRecipeParser(),
        "https://www.jamieoliver.com" to JamieOliverRecipeParser(),
        "https://www.bettycrocker.com" to BettyCrockerRecipeParser(),
        "https://www.foodandwine.com" to FoodAndWineRecipeParser(),
        "https://www.food.com" to FoodDotComRecipeParser(),
        "https://www.hungry-girl.com" to HungryGirlRecipeParser(),
        "https://www.mygourmetconnection.com" to MyGourmetConnectionRecipeParser(),
        "https://www.myrecipes.com" to MyRecipesRecipeParser(),
        "https://www.pbs.org" to PBSFoodRecipeParser(),
        "https://www.pillsbury.com" to PillsburyRecipeParser(),
        "https://www.the-girl-who-ate-everything.com" to TheGirlWhoAteEverythingRecipeParser(),
        "https://www.knorr.com" to KnorrRecipeParser(),
        "https://www.noovomoi.ca" to NoovoRecipeParser(),
        "https://www.crock-pot.ca" to CrockPotRecipeParser(),
        "https://www.marmiton.org" to MarmitonRecipeParser(),
        "https://www.hellofresh.ca" to HelloFreshRecipeParser(),
        "https://hellofresh.com" to HelloFreshRecipeParser(),
        "https://cooking.nytimes.com" to NYTCookingRecipeParser(),
        "https://www.soscuisine.com" to SOSCuisineRecipeParser(),
        "https://lecoupdegrace.ca" to LeCoupDeGraceRecipeParser(),
        "https://www.isabellehuot.com" to IsabelleHuotRecipeParser(),
        "https://epicure.com" to EpicureRecipeParser(),
        "https://www.stefanofaita.com" to StefanoFaitaRecipeParser(),
        "https://mariannelefebvre.ca" to MarianneLefebvreRecipeParser(),
        "https://www.americastestkitchen.com" to AmericasTestKitchenRecipeParser(),
        "https://www.rebelrecipes.com" to RebelRecipesRecipeParser(),
    )
    
    /**
     * Looks up the parser for url, runs it, and reports the outcome through completionHandler with
     * either the parsed recipe or null. recipeRating is used only as a fallback rating. Callers
     * get a null result for unsupported sites rather than an exception.
     */
    fun importRecipe(
        context: Context,
        url: String,
        recipeRating: Float,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {
        // The lookup and the start of parsing sit inside this try. A malformed URL, or an
        // exception thrown while parseRecipe runs on this thread, ends in the catch below instead
        // of reaching the caller.
        try {
            val urlObject = URL(url)
            
            RecipeParsingManager.parsers[urlObject.protocol + "://" + urlObject.host]?.let {
                // The parser receives the original url string, not the derived key, so it sees the
                // full path and query.
                matchedParser -> matchedParser.parseRecipe(
                    context, url
                ) { parsedRecipe ->
                    parsedRecipe?.let {
                        // Fall back to the given rating when the page has none
                        if (parsedRecipe.rating == 0.0f && recipeRating != 0.0f) {
                            // Only an exact 0.0f from the page counts as missing. A page rating of
                            // 0.0 with recipeRating 4.5 becomes 4.5, a page rating of 3.0 stays
                            // 3.0, and a recipeRating of 0.0 never overwrites anything.
                            parsedRecipe.rating = recipeRating
                        }
                        // The same ParsedRecipe object is passed on, with its rating possibly
                        // changed in place by the step above.
                        completionHandler(parsedRecipe)
                    } ?: completionHandler(null)
                }
            } ?: completionHandler(null)
        } catch (exc: Exception) {
            // The message is the prefix plus the caught exception's localized message; when that
            // message is null, the text ends in "null".
            val ex = Exception("Failure during recipe parsing: " + exc.localizedMessage)
            // The failure is logged locally through Timber and also reported to Crashlytics as a
            // non-fatal, so a parsing failure does not crash the app.
            Timber.e(ex)
            FirebaseCrashlytics.getInstance().recordException(ex)
            // Callers see the same null as for an unsupported site, so the result alone does not
            // tell the two cases apart.
            completionHandler(null)
        }
    }
    
    /**
     * Returns the registered parser for url, or null, without doing any parsing. It builds the key
     * the same way as importRecipe, so both agree on which URLs are supported.
     */
    fun urlMatchesRecipeParser(url: String): RecipeParser? {
        try {
            val urlObject = URL(url)
            return this.parsers[urlObject.protocol + "://" + urlObject.host]
        } catch (e: Exception) {
            // A malformed URL counts as unsupported here and, unlike in importRecipe, is neither
            // logged nor reported.
            return null
        }
    }
}
