/*
 * Keeps one shared registry of recipe search engines, one instance per recipe source, and hands it
 * out on request. The object builds all 61 engines in a single list the first time it is touched.
 * getSearchEngines then returns that same list on every call, so all callers see the same
 * instances in the same order. Adding a source takes two steps: import its engine class and add an
 * instance to the list. An import alone puts nothing in the registry.
 */
package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.recipes.allrecipes.AllRecipesRecipeSearchEngine
import com.cyrilio.cuisine.recipes.americastestkitchen.AmericasTestKitchenRecipeSearchEngine
import com.cyrilio.cuisine.recipes.barbecuebible.BarbecueBibleRecipeSearchEngine
import com.cyrilio.cuisine.recipes.bettycrocker.BettyCrockerRecipeSearchEngine
import com.cyrilio.cuisine.recipes.boblechef.BobLeChefRecipeSearchEngine
import com.cyrilio.cuisine.recipes.boeufcanadien.BoeufCanadienRecipeSearchEngine
import com.cyrilio.cuisine.recipes.butterballcanada.ButterballCanadaRecipeSearchEngine
import com.cyrilio.cuisine.recipes.canardslacbrome.CanardsLacBromeRecipeSearchEngine
import com.cyrilio.cuisine.recipes.chefcuisto.ChefCuistoRecipeSearchEngine
import com.cyrilio.cuisine.recipes.chickendotca.ChickenDotCaRecipeSearchEngine
import com.cyrilio.cuisine.recipes.coupdepouce.CoupDePouceRecipeSearchEngine
import com.cyrilio.cuisine.recipes.crockpot.CrockPotRecipeSearchEngine
import com.cyrilio.cuisine.recipes.cuisineaz.CuisineAZRecipeSearchEngine
import com.cyrilio.cuisine.recipes.cuisineztelequebec.CuisinezTeleQuebecRecipeSearchEngine
import com.cyrilio.cuisine.recipes.delish.DelishRecipeSearchEngine
import com.cyrilio.cuisine.recipes.distasio.DiStasioRecipeSearchEngine
import com.cyrilio.cuisine.recipes.elleatable.ElleATableRecipeSearchEngine
import com.cyrilio.cuisine.recipes.epicure.EpicureRecipeSearchEngine
import com.cyrilio.cuisine.recipes.epicurious.EpicuriousRecipeSearchEngine
import com.cyrilio.cuisine.recipes.erableduquebec.ErableDuQuebecRecipeSearchEngine
import com.cyrilio.cuisine.recipes.foodandwine.FoodAndWineRecipeSearchEngine
import com.cyrilio.cuisine.recipes.fooddotcom.FoodDotComRecipeSearchEngine
import com.cyrilio.cuisine.recipes.foodnetworkcanada.FoodNetworkCanadaRecipeSearchEngine
import com.cyrilio.cuisine.recipes.foodnetworkusa.FoodNetworkUSARecipeSearchEngine
import com.cyrilio.cuisine.recipes.hellofresh.HelloFreshRecipeSearchEngine
import com.cyrilio.cuisine.recipes.hungrygirl.HungryGirlRecipeSearchEngine
import com.cyrilio.cuisine.recipes.iga.IGARecipeSearchEngine
import com.cyrilio.cuisine.recipes.instantpot.InstantPotRecipeSearchEngine
import com.cyrilio.cuisine.recipes.isabellehuot.IsabelleHuotRecipeSearchEngine
import com.cyrilio.cuisine.recipes.jamieoliver.JamieOliverRecipeSearchEngine
import com.cyrilio.cuisine.recipes.knorr.KnorrRecipeSearchEngine
import com.cyrilio.cuisine.recipes.kpourkatrine.KPourKatrineRecipeSearchEngine
import com.cyrilio.cuisine.recipes.kraft.KraftRecipeSearchEngine
import com.cyrilio.cuisine.recipes.lecoupdegrace.LeCoupDeGraceRecipeSearchEngine
import com.cyrilio.cuisine.recipes.lesoeufs.LesOeufsRecipeSearchEngine
import com.cyrilio.cuisine.recipes.mariannelefebvre.MarianneLefebvreRecipeSearchEngine
import com.cyrilio.cuisine.recipes.marmiton.MarmitonRecipeSearchEngine
import com.cyrilio.cuisine.recipes.metro.MetroRecipeSearchEngine
import com.cyrilio.cuisine.recipes.mordu.MorduRecipeSearchEngine
import com.cyrilio.cuisine.recipes.mygourmet.MyGourmetConnectionRecipeSearchEngine
import com.cyrilio.cuisine.recipes.myrecipes.MyRecipesRecipeSearchEngine
import com.cyrilio.cuisine.recipes.noovo.NoovoRecipeSearchEngine
import com.cyrilio.cuisine.recipes.nytcooking.NYTCookingRecipeSearchEngine
import com.cyrilio.cuisine.recipes.pbsfood.PBSFoodRecipeSearchEngine
import com.cyrilio.cuisine.recipes.pillsbury.PillsburyRecipeSearchEngine
import com.cyrilio.cuisine.recipes.rachaelray.RachaelRayRecipeSearchEngine
import com.cyrilio.cuisine.recipes.rebelrecipes.RebelRecipesRecipeSearchEngine
import com.cyrilio.cuisine.recipes.recettesquebec.RecettesQuebecRecipeSearchEngine
import com.cyrilio.cuisine.recipes.recipemagik.RecipeMagikRecipeSearchEngine
import com.cyrilio.cuisine.recipes.ricardo.RicardoRecipeSearchEngine
import com.cyrilio.cuisine.recipes.septcentcinquantegrammes.SeptCentCinquanteGrammesRecipeSearchEngine
import com.cyrilio.cuisine.recipes.skinnytaste.SkinnyTasteRecipeSearchEngine
import com.cyrilio.cuisine.recipes.soscuisine.SOSCuisineRecipeSearchEngine
import com.cyrilio.cuisine.recipes.stefanofaita.StefanoFaitaRecipeSearchEngine
import com.cyrilio.cuisine.recipes.susancooksvegan.SusanCooksVeganRecipeSearchEngine
import com.cyrilio.cuisine.recipes.tasty.TastyRecipeSearchEngine
import com.cyrilio.cuisine.recipes.theblendergirl.TheBlenderGirlRecipeSearchEngine
import com.cyrilio.cuisine.recipes.thecookscook.TheCooksCookRecipeSearchEngine
import com.cyrilio.cuisine.recipes.thegirlwhoateeverything.TheGirlWhoAteEverythingRecipeSearchEngine
import com.cyrilio.cuisine.recipes.troisfoisparjour.TroisFoisParJourRecipeSearchEngine
import com.cyrilio.cuisine.recipes.zeste.ZesteRecipeSearchEngine

/**
 * As a Kotlin object this is a JVM singleton. Its initializer runs once, on first access, under
 * the class initialization lock, so concurrent first callers cannot build two lists. Nothing here
 * runs until some code touches RecipeSearchManager. If any engine constructor throws during that
 * first access, the JVM raises ExceptionInInitializerError. Later accesses in the same process
 * then fail with NoClassDefFoundError instead of retrying, so one throwing constructor leaves the
 * whole registry unusable.
 */
object RecipeSearchManager {
    /**
     * Holds 61 entries, each built with no arguments once per process. The order here, from
     * Ricardo first to RebelRecipes last, is the order every caller gets, so any code that
     * iterates or reports in list order inherits it. listOf yields a read-only List, so holders of
     * the returned reference cannot add or remove engines through the List interface. The property
     * is private and nothing in this object reassigns it, so the list set at initialization stays
     * for the life of the process. A class listed twice would give two separate instances, because
     * nothing removes duplicates.
     */
    private var searchEngines: List<RecipeSearchEngine> = listOf(
        RicardoRecipeSearchEngine(),
        AllRecipesRecipeSearchEngine(),
        CoupDePouceRecipeSearchEngine(),
        CuisinezTeleQuebecRecipeSearchEngine(),
        DiStasioRecipeSearchEngine(),
        EpicuriousRecipeSearchEngine(),
        FoodNetworkCanadaRecipeSearchEngine(),
        FoodNetworkUSARecipeSearchEngine(),
        IGARecipeSearchEngine(),
        KraftRecipeSearchEngine(),
        MetroRecipeSearchEngine(),
        RecettesQuebecRecipeSearchEngine(),
        TroisFoisParJourRecipeSearchEngine(),
        MorduRecipeSearchEngine(),
        ZesteRecipeSearchEngine(),
        KPourKatrineRecipeSearchEngine(),
        BobLeChefRecipeSearchEngine(),
        TheBlenderGirlRecipeSearchEngine(),
        BoeufCanadienRecipeSearchEngine(),
        InstantPotRecipeSearchEngine(),
        DelishRecipeSearchEngine(),
        ErableDuQuebecRecipeSearchEngine(),
        BarbecueBibleRecipeSearchEngine(),
        SeptCentCinquanteGrammesRecipeSearchEngine(),
        CuisineAZRecipeSearchEngine(),
        TastyRecipeSearchEngine(),
        ChefCuistoRecipeSearchEngine(),
        ChickenDotCaRecipeSearchEngine(),
        SusanCooksVeganRecipeSearchEngine(),
        ButterballCanadaRecipeSearchEngine(),
        CanardsLacBromeRecipeSearchEngine(),
        LesOeufsRecipeSearchEngine(),
        TheCooksCookRecipeSearchEngine(),
        RecipeMagikRecipeSearchEngine(),
        ElleATableRecipeSearchEngine(),
        SkinnyTasteRecipeSearchEngine(),
        RachaelRayRecipeSearchEngine(),
        JamieOliverRecipeSearchEngine(),
        BettyCrockerRecipeSearchEngine(),
        FoodAndWineRecipeSearchEngine(),
        FoodDotComRecipeSearchEngine(),
        HungryGirlRecipeSearchEngine(),
        MyGourmetConnectionRecipeSearchEngine(),
        MyRecipesRecipeSearchEngine(),
        PBSFoodRecipeSearchEngine(),
        PillsburyRecipeSearchEngine(),
        TheGirlWhoAteEverythingRecipeSearchEngine(),
        KnorrRecipeSearchEngine(),
        NoovoRecipeSearchEngine(),
        CrockPotRecipeSearchEngine(),
        MarmitonRecipeSearchEngine(),
        HelloFreshRecipeSearchEngine(),
        NYTCookingRecipeSearchEngine(),
        SOSCuisineRecipeSearchEngine(),
        LeCoupDeGraceRecipeSearchEngine(),
        IsabelleHuotRecipeSearchEngine(),
        EpicureRecipeSearchEngine(),
        StefanoFaitaRecipeSearchEngine(),
        MarianneLefebvreRecipeSearchEngine(),
        AmericasTestKitchenRecipeSearchEngine(),
        RebelRecipesRecipeSearchEngine()
    )

    /**
     * Returns the stored reference, not a copy, so every call yields the identical list object.
     * The first call anywhere is what triggers the one-time build of all engines. The property
     * type is non-null, so an empty engine list would come back as an empty list, never null.
     */
    fun getSearchEngines(): List<RecipeSearchEngine> = searchEngines
}
