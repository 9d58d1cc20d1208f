/*
 * Sets up process-wide services when the app process starts: two Timber logging trees, the default
 * Realm database configuration with its schema migration, analytics and crash reporting driven by
 * a stored consent value, and the purchases SDK. onCreate runs these steps in a fixed order. The
 * log trees are planted before anything else logs, and Realm is initialised before its default
 * configuration is set. The migration lambda upgrades an on-disk database one schema version at a
 * time, up to version 13. A companion object keeps the instance set at construction, so other code
 * can get the application Context without holding a reference to it.
 */
package com.cyrilio.cuisine

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyrilio.cuisine.utils.CuisineAppState
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.unaccent
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration

import fr.bipi.treessence.file.FileLoggerTree

import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration

import timber.log.Timber

class CuisineApplication : Application() {
    /**
     * Timber tree that feeds Crashlytics. VERBOSE through WARN only become breadcrumb log lines.
     * Any other priority, such as ERROR or ASSERT, also overwrites the three custom keys, so a
     * later crash report carries the latest such entry. For example, Log.ERROR (6) with tag "Sync"
     * and message "failed" sets priority=6, tag="Sync" and message="failed", and logs "6, Sync,
     * failed".
     */
    private class CuisineCrashReportingTree : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO || priority == Log.WARN) {
                FirebaseCrashlytics.getInstance().log(message)
                return
            }

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey(CRASHLYTICS_KEY_PRIORITY, priority)
            crashlytics.setCustomKey(CRASHLYTICS_KEY_MESSAGE, message)
            crashlytics.setCustomKey(CRASHLYTICS_KEY_TAG, tag ?: "")
            // The tag is interpolated as is, so a null tag appears as "null" in this line even
            // though the custom key above stores it as empty.
            crashlytics.log("$priority, $tag, $message")
        }

        companion object {
            const val CRASHLYTICS_KEY_PRIORITY = "priority"
            const val CRASHLYTICS_KEY_TAG = "tag"
            const val CRASHLYTICS_KEY_MESSAGE = "message"
        }
    }

    /**
     * Logs one INFO line, which both planted trees receive: Crashlytics gets it as a breadcrumb,
     * and the file log keeps it because INFO meets its minimum priority.
     */
    private fun logDeviceInfo() {
        val versionSDK = Build.VERSION.SDK_INT
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        Timber.i("Device: $manufacturer $model -- Android Version: $versionSDK -- App version: 3.4.0 (2023110402)")
    }

    override fun onCreate() {
        super.onCreate()

        // Raised first thing in onCreate; nothing in this class clears it.
        CuisineAppState.appIsLaunching = true

        // Planted first so that everything logged later in onCreate, including logDeviceInfo,
        // reaches Crashlytics.
        Timber.plant(CuisineCrashReportingTree())

        // API 33 (TIRAMISU) added the PackageInfoFlags overload and deprecated the int-flags one,
        // so the call is split by SDK level. Either way, only applicationInfo.dataDir is used from
        // the result.
        val packageInfo =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) packageManager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
            else packageManager.getPackageInfo(packageName, 0)
        // Rotating file log in the app's private data directory. %g in the name is the generation
        // index, and the set holds up to 5 files, each with a size limit of 20000. Entries are
        // appended across launches, and only INFO and above are kept.
        val fileLoggingTree = FileLoggerTree.Builder()
            .withFileName("file%g.log")
            .withDirName(packageInfo.applicationInfo.dataDir)
            .withSizeLimit(20000)
            .withFileLimit(5)
            .withMinPriority(Log.INFO)
            .appendToFile(true)
            .build()
        Timber.plant(fileLoggingTree)

        // Must run before any RealmConfiguration is built or a Realm is opened.
        Realm.init(this)

        // Realm calls this when the stored schema version is lower than the schemaVersion set
        // below. Each block handles exactly one step and bumps the local oldVersion, so the blocks
        // cascade. A database at version 9 runs blocks 9, 10, 11 and 12 in order, while one at 12
        // runs only the last block. A new step has to be appended after the last block with the
        // next number, and schemaVersion raised to match.
        val migration = RealmMigration { realm: DynamicRealm, oldVersion: Long, newVersion: Long ->
            var oldVersion = oldVersion

            val schema = realm.schema

            // REQUIRED fields added to existing objects receive the type's default value (0, false
            // or an empty string), since they cannot be null.
            if (oldVersion == 0L) {
                // The !! makes the migration throw if the class is absent from the stored schema,
                // which makes opening the database fail.
                val groceryItemSchema = schema["GroceryItem"]
                groceryItemSchema!!
                    .addField("expiryDate", Double::class.java, FieldAttribute.REQUIRED)
                    .addField("inventoryCustomStorage", String::class.java, FieldAttribute.REQUIRED)

                val storeSchema = schema["Store"]
                storeSchema!!
                    .addField("isCustom", Boolean::class.java, FieldAttribute.REQUIRED)

                oldVersion++
            }
            if (oldVersion == 1L) {
                val recipeSchema = schema["Recipe"]
                recipeSchema!!
                    .addField("isEggsFree", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("isFishFree", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("isGlutenFree", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("isLactoseFree", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("isMilkFree", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("isMustardFree", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("isNutsFree", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("isPeanutsFree", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("isSeafoodFree", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("isSesameFree", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("isSoyaFree", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("isWheatFree", Boolean::class.java, FieldAttribute.REQUIRED)
                oldVersion++
            }
            if (oldVersion == 2L) {
                val groceryItemSchema = schema["GroceryItem"]
                groceryItemSchema!!.addField("customFoodCategory", String::class.java, FieldAttribute.REQUIRED)
                oldVersion++
            }
            if (oldVersion == 3L) {
                val groceryItemSchema = schema["GroceryItem"]
                groceryItemSchema!!.addField("photoUrl", String::class.java, FieldAttribute.REQUIRED)
                oldVersion++
            }
            if (oldVersion == 4L) {
                val groceryItemSchema = schema["GroceryItem"]
                groceryItemSchema!!
                    .addField("autoAddToGrocery", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("lastPurchaseDate", Double::class.java, FieldAttribute.REQUIRED)
                    .addField("lastPurchasePrice", Double::class.java, FieldAttribute.REQUIRED)
                oldVersion++
            }
            if (oldVersion == 5L) {
                // create returns the new class directly, so unlike the lookups above it needs no
                // null check.
                val recipeNoteSchema = schema.create("RecipeNote")
                recipeNoteSchema
                    .addField("noteId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("noteText", String::class.java, FieldAttribute.REQUIRED)
                    .addField("recipeId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("noteNumber", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("firebaseId", String::class.java, FieldAttribute.REQUIRED)
                oldVersion++
            }
            if (oldVersion == 6L) {
                val storeSchema = schema["Store"]
                storeSchema!!.addField("localLogo", Int::class.java, FieldAttribute.REQUIRED)
                oldVersion++
            }
            if (oldVersion == 7L) {
                val groceryItemSchema = schema["GroceryItem"]
                groceryItemSchema!!.addField("isImportant", Boolean::class.java, FieldAttribute.REQUIRED)
                oldVersion++
            }
            if (oldVersion == 8L) {
                val recipeSchema = schema["Recipe"]
                recipeSchema!!.addField("videoUrl", String::class.java, FieldAttribute.REQUIRED)
                oldVersion++
            }
            if (oldVersion == 9L) {
                val groceryItemNoteSchema = schema.create("GroceryItemNote")
                groceryItemNoteSchema
                    .addField("noteId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("noteText", String::class.java, FieldAttribute.REQUIRED)
                    .addField("groceryItemId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("noteNumber", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("firebaseId", String::class.java, FieldAttribute.REQUIRED)
                oldVersion++
            }
            // transform runs over every existing object after the field is added. It fills the
            // normalized copy from the source field through unaccent, so rows written before this
            // step get a real value instead of the empty default.
            if (oldVersion == 10L) {
                val groceryItemSchema = schema["GroceryItem"]
                groceryItemSchema!!.addField("productNameNormalized", String::class.java, FieldAttribute.REQUIRED)
                    .transform { obj: DynamicRealmObject -> obj.set("productNameNormalized", obj.get<String>("productName").unaccent())}

                val recipeIngredientSchema = schema["RecipeIngredient"]
                recipeIngredientSchema!!.addField("nameNormalized", String::class.java, FieldAttribute.REQUIRED)
                    .transform { obj: DynamicRealmObject -> obj.set("nameNormalized", obj.get<String>("nameFrench").unaccent())}

                val recipeSchema = schema["Recipe"]
                recipeSchema!!.addField("nameNormalized", String::class.java, FieldAttribute.REQUIRED)
                    .transform { obj: DynamicRealmObject -> obj.set("nameNormalized", obj.get<String>("nameFrench").unaccent())}

                val recipeAuthorSchema = schema["RecipeAuthor"]
                recipeAuthorSchema!!.addField("authorNameNormalized", String::class.java, FieldAttribute.REQUIRED)
                    .transform { obj: DynamicRealmObject -> obj.set("authorNameNormalized", obj.get<String>("authorName").unaccent())}

                oldVersion++
            }
            if (oldVersion == 11L) {
                val groceryItemSchema = schema["GroceryItem"]
                groceryItemSchema!!.addField("recipeId", String::class.java, FieldAttribute.REQUIRED)

                // MenuItem is created here so that step 12 below can look it up and extend it.
                val menuItemSchema = schema.create("MenuItem")
                menuItemSchema.addField("defrostReminderId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("firebaseId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("menuDate", Double::class.java, FieldAttribute.REQUIRED)
                    .addField("recipeId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("reminderId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("uuid", String::class.java, FieldAttribute.REQUIRED)

                oldVersion++
            }
            // Last step, so it does not increment oldVersion. MenuMealGroceryItem must be created
            // before MenuItem's list field, because addRealmListField takes the target class.
            if (oldVersion == 12L) {
                val menuMealGroceryItemSchema = schema.create("MenuMealGroceryItem")
                menuMealGroceryItemSchema
                    .addField("groceryItemId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("qtyToUse", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("uuid", String::class.java, FieldAttribute.REQUIRED)

                val groceryItemSchema = schema["GroceryItem"]
                groceryItemSchema!!.addField("qtyToAddMenu", Int::class.java, FieldAttribute.REQUIRED)

                val menuItemSchema = schema["MenuItem"]
                menuItemSchema!!.addField("mealName", String::class.java, FieldAttribute.REQUIRED)
                    .addRealmListField("mealGroceryItems", schema["MenuMealGroceryItem"]!!)
            }
        }

        // 13 is the version the migration reaches after its last block. compactOnLaunch shrinks
        // the file on open when Realm's default policy judges it worthwhile. Queries and writes on
        // the UI thread are permitted rather than rejected.
        val config = RealmConfiguration.Builder()
            .schemaVersion(13)
            .name("cuisine-realm")
            .allowQueriesOnUiThread(true)
            .allowWritesOnUiThread(true)
            .compactOnLaunch()
            .migration(migration)
            .build()
        Realm.setDefaultConfiguration(config)

        // Both collectors are switched from the same stored consent value on every launch, so they
        // always agree with each other.
        val cookiesConsentAccepted = UserPreferencesManager.CookiesConsent.getCookiesConsentAccepted(this)
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(cookiesConsentAccepted)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(cookiesConsentAccepted)

        // Runs in Application.onCreate, so the SDK is configured before any activity starts.
        Purchases.configure(
            PurchasesConfiguration.Builder(this, "YOUR_REVENUECAT_API_KEY").build()
        )

        logDeviceInfo()
    }

    /**
     * Runs during construction, before onCreate, so instance is set as soon as the framework
     * creates the application object.
     */
    init {
        instance = this
    }

    companion object {
        private var instance: CuisineApplication? = null

        /**
         * Throws NullPointerException if called before the application object has been
         * constructed, since instance is still null then.
         */
        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }
}
