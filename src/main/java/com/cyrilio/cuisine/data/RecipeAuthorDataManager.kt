/*
 * Keeps a signed-in user's recipe authors and their recipes in step between the Firebase Realtime
 * Database, under users/<uid>/recipeAuthors, and the local Realm database, and uploads recipe
 * photos to Firebase Storage. On the read path, fetchRecipesFromFirebase reads the whole
 * recipeAuthors subtree once and rebuilds Realm authors, recipes, ingredient groups and step
 * groups inside one transaction, then sends a package-local broadcast. On the write paths, the
 * create and add methods push new keys, store those keys as firebaseId on the Realm objects, and
 * write a FirebaseRecipe built by the createFirebase* helpers. savePhotoForRecipe then uploads the
 * photo and writes the download URL back to both stores. Every remote step is gated on
 * UserManager.getCurrentUserID(); with no user, only local Realm writes take place.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.getValue
import com.google.firebase.storage.FirebaseStorage
import com.cyrilio.cuisine.utils.Language
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.unaccent
import io.realm.Realm
import io.realm.RealmList
import timber.log.Timber

/**
 * A stateless singleton: the only shared state is the two Firebase references below, and every
 * remote path is built from them plus the current user id.
 */
object RecipeAuthorDataManager {

    /**
     * Root of the per-user data tree: recipes live at
     * users/<uid>/recipeAuthors/<authorKey>/recipes/<recipeKey>, and every read and write in this
     * object starts here.
     */
    val usersRef: DatabaseReference = FirebaseDatabase.getInstance().getReference("users")
    /**
     * Storage root for uploaded photos, stored as user/<uid>/recipePhotos/<recipeKey>.png by
     * savePhotoForRecipe.
     */
    private val storageRef = FirebaseStorage.getInstance().getReference("user")

    /**
     * Returns right away. The read is one-shot and asynchronous, so the Realm data changes later,
     * in the listener, and callers learn of it only through the broadcast. Nothing is read when no
     * user is signed in.
     */
    fun fetchRecipesFromFirebase(context: Context) {
        val listener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The Realm instance is obtained asynchronously inside the Firebase callback, and
                // all mapping happens in onSuccess once it is ready.
                Realm.getInstanceAsync(Realm.getDefaultConfiguration()!!, object : Realm.Callback() {
                    override fun onSuccess(realm: Realm) {
                        // One transaction covers every author in the snapshot, so all of them are
                        // written in a single commit rather than one commit per author.
                        realm.executeTransaction { transactionRealm ->
                            for (firebaseRecipeAuthorSnapshot in dataSnapshot.children) {
                                // Children that cannot be mapped to FirebaseRecipeAuthor give null
                                // and are skipped without affecting the others.
                                val firebaseRecipeAuthor: FirebaseRecipeAuthor = firebaseRecipeAuthorSnapshot.getValue<FirebaseRecipeAuthor>() ?: continue
                                // The author object is created before its recipes so each recipe
                                // can reference it. Its own fields are filled only after the
                                // recipe loop.
                                val recipeAuthor = RecipeAuthor()
                                val recipes = RealmList<Recipe>()
                                // The map key (the Firebase push key of the recipe) is ignored.
                                // The local firebaseId comes from the firebaseId field stored
                                // inside the recipe value.
                                for ((_, value) in firebaseRecipeAuthor.recipes) {
                                    val recipe = Recipe()
                                    recipe.nameEnglish = value.nameEnglish ?: ""
                                    recipe.nameFrench = value.nameFrench ?: ""

                                    // A missing or empty stored normalized name is rebuilt from
                                    // the display name in the current app language. Unlike
                                    // ingredients, both FRENCH and FRENCH_EUROPE use nameFrench
                                    // here, because recipes have no separate European French name.
                                    recipe.nameNormalized = when {
                                        value.nameNormalized.isNullOrEmpty() -> {
                                            when (LanguageUtils.currentAppLanguage()) {
                                                Language.FRENCH, Language.FRENCH_EUROPE -> recipe.nameFrench.unaccent()
                                                else -> recipe.nameEnglish.unaccent()
                                            }
                                        }
                                        else -> value.nameNormalized ?: ""
                                    }

                                    // Null strings from Firebase become empty strings throughout,
                                    // so later isEmpty checks can stand in for null checks.
                                    recipe.categories = value.categories ?: ""
                                    recipe.servicesQty = value.servicesQty
                                    recipe.cookingTime = value.cookingTime
                                    recipe.preparationTime = value.preparationTime
                                    recipe.photoUrl = value.photo ?: ""
                                    recipe.isFavorite = value.isFavorite
                                    recipe.isModifiable = value.isModifiable
                                    recipe.version = value.version
                                    recipe.language = value.language
                                    recipe.importedUrl = value.importedUrl ?: ""
                                    recipe.firebaseId = value.firebaseId ?: ""
                                    recipe.numberRatings = value.numberRatings
                                    recipe.rating = value.rating
                                    recipe.isEggsFree = value.isEggsFree
                                    recipe.isGlutenFree = value.isGlutenFree
                                    recipe.isFishFree = value.isFishFree
                                    recipe.isLactoseFree = value.isLactoseFree
                                    recipe.isMilkFree = value.isMilkFree
                                    recipe.isMustardFree = value.isMustardFree
                                    recipe.isNutsFree = value.isNutsFree
                                    recipe.isPeanutsFree = value.isPeanutsFree
                                    recipe.isSeafoodFree = value.isSeafoodFree
                                    recipe.isSesameFree = value.isSesameFree
                                    recipe.isSoyaFree = value.isSoyaFree
                                    recipe.isWheatFree = value.isWheatFree
                                    recipe.videoUrl = value.videoUrl ?: ""
                                    // This back-reference points at the author being built in this
                                    // iteration, which is inserted with its recipes at the end.
                                    recipe.author = recipeAuthor

                                    // Recipes without a photo get a bundled drawable picked from
                                    // their first category id. For example, categories "3, 7"
                                    // splits and trims to ["3", "7"], and RecipeCategory.from(3)
                                    // supplies the drawableId. An unknown id gives 0.
                                    if (recipe.photoUrl.isEmpty() && recipe.categories.isNotEmpty()) {
                                        val categories = recipe.categories.split(",").map { it.trim() }
                                        if (categories.isNotEmpty()) {
                                            val category: RecipeCategory? = RecipeCategory.from(categories[0].toInt())
                                            recipe.localDrawableId = category?.drawableId ?: 0
                                        }
                                    }

                                    // Group numbers keep any positive stored groupNumber and
                                    // otherwise fall back to the 1-based position. The counter
                                    // advances for every group, so stored numbers [0, 4, 0] become
                                    // 1, 4, 3.
                                    val recipeIngredientGroups = RealmList<RecipeIngredientGroup>()
                                    var ingredientGroupNumber = 1
                                    value.ingredientGroups?.forEach { firebaseIngredientGroup ->
                                        val recipeIngredientGroup = RecipeIngredientGroup()
                                        recipeIngredientGroup.nameFrench = firebaseIngredientGroup.nameFrench ?: ""
                                        recipeIngredientGroup.nameEnglish = firebaseIngredientGroup.nameEnglish ?: ""
                                        if (firebaseIngredientGroup.groupNumber > 0) {
                                            recipeIngredientGroup.ingredientGroupNumber = firebaseIngredientGroup.groupNumber
                                        } else {
                                            recipeIngredientGroup.ingredientGroupNumber = ingredientGroupNumber
                                        }

                                        // The ingredient counter restarts at 1 for each group, so
                                        // fallback order numbers are positions within the group,
                                        // not within the recipe.
                                        val recipeIngredients = RealmList<RecipeIngredient>()
                                        var ingredientNumber = 1
                                        firebaseIngredientGroup.ingredients?.forEach { firebaseIngredient ->
                                            val recipeIngredient = RecipeIngredient()
                                            recipeIngredient.nameFrench = firebaseIngredient.nameFrench ?: ""
                                            recipeIngredient.nameEnglish = firebaseIngredient.nameEnglish ?: ""
                                            recipeIngredient.nameFrenchEurope = firebaseIngredient.nameFrenchEurope ?: ""

                                            // Ingredients distinguish FRENCH_EUROPE from FRENCH,
                                            // taking nameFrenchEurope for the former, because they
                                            // carry all three names.
                                            recipeIngredient.nameNormalized = when {
                                                firebaseIngredient.nameNormalized.isNullOrEmpty() -> {
                                                    when (LanguageUtils.currentAppLanguage()) {
                                                        Language.FRENCH -> recipeIngredient.nameFrench.unaccent()
                                                        Language.FRENCH_EUROPE -> recipeIngredient.nameFrenchEurope.unaccent()
                                                        else -> recipeIngredient.nameEnglish.unaccent()
                                                    }
                                                }
                                                else -> firebaseIngredient.nameNormalized ?: ""
                                            }

                                            recipeIngredient.descriptionFrench = firebaseIngredient.descriptionFrench ?: ""
                                            recipeIngredient.descriptionEnglish = firebaseIngredient.descriptionEnglish ?: ""
                                            recipeIngredient.descriptionFrenchEurope = firebaseIngredient.descriptionFrenchEurope ?: ""
                                            recipeIngredient.quantity = firebaseIngredient.quantity
                                            recipeIngredient.units = firebaseIngredient.units

                                            // Same rule as group numbers: a positive stored
                                            // orderNumber wins, otherwise the position is used.
                                            // Ingredients stored as [2, 0, 0] become 2, 2, 3.
                                            if (firebaseIngredient.orderNumber > 0) {
                                                recipeIngredient.orderNumber = firebaseIngredient.orderNumber
                                            } else {
                                                recipeIngredient.orderNumber = ingredientNumber
                                            }
                                            // The counter is advanced even when the stored number
                                            // was used, which keeps the fallback equal to the
                                            // 1-based position.
                                            ingredientNumber++

                                            transactionRealm.insertOrUpdate(recipeIngredient)
                                            recipeIngredients.add(recipeIngredient)
                                        }

                                        // The group is handed to insertOrUpdate before its
                                        // ingredients list is filled. The filled list is stored
                                        // when the author, which reaches this group through its
                                        // recipe, is passed to insertOrUpdate at the end of the
                                        // author loop.
                                        transactionRealm.insertOrUpdate(recipeIngredientGroup)
                                        recipeIngredientGroup.ingredients.addAll(recipeIngredients)
                                        recipeIngredientGroups.add(recipeIngredientGroup)
                                        ingredientGroupNumber++
                                    }
                                    recipe.ingredientGroups.addAll(recipeIngredientGroups)

                                    // Step groups follow the same numbering scheme as ingredient
                                    // groups: a positive stored groupNumber is kept, otherwise the
                                    // 1-based position is used.
                                    val recipeStepGroups = RealmList<RecipeStepGroup>()
                                    var stepGroupNumber = 1
                                    value.stepGroups?.forEach { firebaseStepGroup ->
                                        val recipeStepGroup = RecipeStepGroup()
                                        recipeStepGroup.nameFrench = firebaseStepGroup.nameFrench ?: ""
                                        recipeStepGroup.nameEnglish = firebaseStepGroup.nameEnglish ?: ""
                                        if (firebaseStepGroup.groupNumber > 0) {
                                            recipeStepGroup.stepGroupNumber = firebaseStepGroup.groupNumber
                                        } else {
                                            recipeStepGroup.stepGroupNumber = stepGroupNumber
                                        }

                                        val recipeSteps = RealmList<RecipeStep>()
                                        // The step counter is per group, so fallback step numbers
                                        // restart at 1 in every group.
                                        var stepNumber = 1
                                        firebaseStepGroup.steps?.forEach { firebaseStep ->
                                            val recipeStep = RecipeStep()
                                            recipeStep.textFrench = firebaseStep.textFrench ?: ""
                                            recipeStep.textEnglish = firebaseStep.textEnglish ?: ""
                                            recipeStep.textFrenchEurope = firebaseStep.textFrenchEurope ?: ""

                                            // A positive stored stepNumber is kept, otherwise the
                                            // position within the group is used. Steps stored as
                                            // [0, 0, 7] become 1, 2, 7.
                                            if (firebaseStep.stepNumber > 0) {
                                                recipeStep.stepNumber = firebaseStep.stepNumber
                                            } else {
                                                recipeStep.stepNumber = stepNumber
                                            }
                                            stepNumber++

                                            transactionRealm.insertOrUpdate(recipeStep)
                                            recipeSteps.add(recipeStep)
                                        }

                                        transactionRealm.insertOrUpdate(recipeStepGroup)
                                        recipeStepGroup.steps.addAll(recipeSteps)
                                        recipeStepGroups.add(recipeStepGroup)
                                        stepGroupNumber++
                                    }
                                    recipe.stepGroups.addAll(recipeStepGroups)

                                    recipes.add(recipe)
                                }

                                // The author's own fields are set only after every recipe has been
                                // built, so its recipes already point at this same object.
                                recipeAuthor.authorName = firebaseRecipeAuthor.authorName ?: ""
                                // An empty or missing (null) stored value is rebuilt from
                                // authorName.
                                recipeAuthor.authorNameNormalized = if (firebaseRecipeAuthor.authorNameNormalized.isNullOrEmpty()) {
                                    recipeAuthor.authorName.unaccent()
                                } else {
                                    firebaseRecipeAuthor.authorNameNormalized ?: ""
                                }
                                recipeAuthor.authorDescriptionFR = firebaseRecipeAuthor.authorDescriptionFR ?: ""
                                recipeAuthor.authorDescriptionEN = firebaseRecipeAuthor.authorDescriptionEN ?: ""
                                recipeAuthor.version = firebaseRecipeAuthor.version
                                recipeAuthor.businessUrl = firebaseRecipeAuthor.businessUrl ?: ""
                                recipeAuthor.displayUrl = firebaseRecipeAuthor.displayUrl ?: ""
                                // The author's firebaseId is the snapshot key, which is the push
                                // key under recipeAuthors. It is not read from a stored field,
                                // unlike recipes.
                                recipeAuthor.firebaseId = firebaseRecipeAuthorSnapshot.key ?: ""

                                // The recipe list is assigned only when at least one recipe was
                                // mapped. Otherwise the author keeps the list it was constructed
                                // with.
                                if (recipes.isNotEmpty()) {
                                    recipeAuthor.recipes = recipes
                                }
                                // Each author, together with the recipes, groups, ingredients and
                                // steps it references, is written while the transaction is still
                                // open.
                                transactionRealm.insertOrUpdate(recipeAuthor)
                            }

                            // The broadcast is sent once per fetch, after every author in the
                            // snapshot has been handled, and not once per author.
                            sendRecipesUpdatedBroadcast(context)
                        }
                        // The instance opened by getInstanceAsync is closed here, after
                        // executeTransaction has returned.
                        realm.close()
                    }
                })

            }
            override fun onCancelled(databaseError: DatabaseError) {}
        }

        // Single-value listener: it fires once with the current subtree and is then removed, so
        // later remote changes are not observed.
        UserManager.getCurrentUserID()?.let { userId ->
            usersRef
                    .child(userId)
                    .child("recipeAuthors")
                    .addListenerForSingleValueEvent(listener)
        }
    }

    /**
     * Signals that local recipes changed. setPackage limits delivery to receivers in this app's
     * own package, listening for the action string below.
     */
    fun sendRecipesUpdatedBroadcast(context: Context) {
        val intent = Intent()
        intent.action = "com.cyrilio.cuisine.Recipes"
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    /**
     * Opens a transaction on the calling thread's default Realm and keeps it open across the
     * Firebase calls, which only start asynchronous writes. The Firebase author is created first
     * because its key is part of the recipe's path. With no signed-in user, both are still saved
     * locally, but with empty firebaseIds.
     */
    fun createRecipeAuthorWithRecipe(authorName: String,
                                     authorDescriptionEN: String = "",
                                     authorDescriptionFR: String = "",
                                     businessUrl: String = "",
                                     displayUrl: String = "",
                                     version: Int = 1,
                                     authorLogo: String = "",
                                     authorLogoHeight: Int = 0,
                                     authorLogoWidth: Int = 0,
                                     recipe: Recipe) {
        // This Realm instance belongs to the calling thread and is closed at the end of the
        // method.
        val currentRealm = Realm.getDefaultInstance()
        currentRealm.beginTransaction()

        val recipeAuthor = RecipeAuthor()
        recipeAuthor.authorName = authorName
        recipeAuthor.authorNameNormalized = authorName.unaccent()
        recipeAuthor.authorDescriptionEN = authorDescriptionEN
        recipeAuthor.authorDescriptionFR = authorDescriptionFR
        recipeAuthor.businessUrl = businessUrl
        recipeAuthor.displayUrl = displayUrl
        recipeAuthor.version = version
        recipeAuthor.authorLogo = authorLogo
        recipeAuthor.authorLogoHeight = authorLogoHeight
        recipeAuthor.authorLogoWidth = authorLogoWidth
        // The author-recipe link is set in both directions before the save, so the single
        // insertOrUpdate of the author also stores the recipe.
        recipeAuthor.recipes.add(recipe)
        recipe.author = recipeAuthor

        //create recipeAuthor in firebase
        recipeAuthor.firebaseId = createNewFirebaseRecipeAuthor(recipeAuthor)
        //add recipes to Firebase
        var newRecipeKey = ""
        // push() creates the recipe key on the client. It is stored in recipe.firebaseId before
        // createFirebaseRecipe runs, so the remote copy carries its own key too.
        UserManager.getCurrentUserID()?.let { userId ->
            val newRecipeRef = usersRef.child(userId).child("recipeAuthors").child(recipeAuthor.firebaseId).child("recipes").push()
            // A null key leaves an empty string, which is what gets stored as the recipe's
            // firebaseId.
            newRecipeKey = newRecipeRef.key ?: ""
            recipe.firebaseId = newRecipeKey
            newRecipeRef.setValue(createFirebaseRecipe(recipe))
            // The photo upload finishes later. Its callback finds the Realm recipe through the
            // firebaseId set just above.
            savePhotoForRecipe(recipe, newRecipeKey, recipeAuthor.firebaseId)
        }

        //save the new recipeAuthor and its recipe in db
        currentRealm.insertOrUpdate(recipeAuthor)
        // The commit stores the author, the recipe and both firebaseIds locally, whatever the
        // outcome of the Firebase writes.
        currentRealm.commitTransaction()
        currentRealm.close()
    }

    /**
     * Needs recipeAuthor.firebaseId to be set already, since it forms part of the new recipe's
     * Firebase path. The steps run in this order: reserve the key, commit locally, write remotely,
     * then start the photo upload.
     */
    fun addRecipeToAuthor(recipe: Recipe, recipeAuthor: RecipeAuthor) {
        //create recipe in firebase
        var newRecipeKey = ""
        // newRecipeRef is null when no user is signed in, and then the remote write below is
        // skipped.
        val newRecipeRef = UserManager.getCurrentUserID()?.let { userId ->
            val newRef = usersRef
                    .child(userId)
                    .child("recipeAuthors")
                    .child(recipeAuthor.firebaseId)
                    .child("recipes").push()
            // Only the key is taken here. The value is written after the Realm commit, once
            // recipe.firebaseId holds this key.
            newRecipeKey = newRef.key ?: ""
            newRef
        }

        val currentRealm = Realm.getDefaultInstance()
        // The transaction is opened before touching the recipe and author, because both may be
        // Realm-managed objects and changing them needs a write transaction.
        currentRealm.beginTransaction()

        // An empty string is stored when no user is signed in, so such a recipe has no remote
        // counterpart.
        recipe.firebaseId = newRecipeKey

        recipe.author = recipeAuthor
        recipeAuthor.recipes.add(recipe)
        // Appending to the author's list and saving the author also saves the recipe.
        currentRealm.insertOrUpdate(recipeAuthor)
        currentRealm.commitTransaction()
        currentRealm.close()

        // The remote write follows the local commit, so createFirebaseRecipe reads the recipe as
        // it now stands in Realm.
        newRecipeRef?.setValue(createFirebaseRecipe(recipe))

        //save photo for the newly imported recipe
        savePhotoForRecipe(recipe, newRecipeKey, recipeAuthor.firebaseId)
    }

    /**
     * A two-stage asynchronous chain: upload the file, then fetch its download URL. On success,
     * the URL goes into the remote recipe's photo field and into the local recipe's photoUrl.
     * Upload failures are logged with Timber.e, failure to get the URL with Timber.d, and nothing
     * runs without a signed-in user.
     */
    private fun savePhotoForRecipe(recipe: Recipe, recipeKey: String, recipeAuthorKey: String) {
        UserManager.getCurrentUserID()?.let { userId ->

            //add photo to Firebase
            val photoRef = storageRef.child(userId).child("recipePhotos").child("$recipeKey.png")
            // recipe.photoUrl is read as the URI of the local file to upload. The stored name is
            // the recipe key plus ".png".
            val uploadTask = photoRef.putFile(Uri.parse(recipe.photoUrl))

            uploadTask.addOnSuccessListener {
                // The download URL can only be requested once the upload has succeeded, which is
                // why it is fetched inside the success listener.
                val urlTask = photoRef.downloadUrl

                urlTask.addOnCompleteListener { firebaseTask ->
                    if (firebaseTask.isSuccessful) {
                        // The resulting Uri is written as a string to both stores, replacing the
                        // local URI used for the upload.
                        val downloadURL = firebaseTask.result

                        //update newly created recipe and imported recipe photo field in DB
                        //newly created recipe photo
                        usersRef.child(userId).child("recipeAuthors").child(recipeAuthorKey).child("recipes").child(recipeKey).child("photo").setValue(downloadURL.toString())

                        //imported recipe photo
                        Realm.getDefaultInstance().apply {
                            // This callback runs asynchronously, outside any Realm instance held
                            // by the caller, so it opens, commits and closes an instance of its
                            // own.
                            beginTransaction()

                            // The lookup uses recipe.firebaseId, not recipeKey. In every call
                            // within this object the two are equal. The lambda's recipe is the
                            // stored copy, which shadows the parameter. When no stored recipe
                            // matches, the empty transaction is still committed.
                            recipeDao().getRecipeByFirebaseId(recipe.firebaseId)?.let { recipe ->
                                recipe.photoUrl = downloadURL.toString()
                                insertOrUpdate(recipe)
                            }

                            commitTransaction()
                            close()
                        }

                    } else {
                        Timber.d("Error uploading recipe photo to remote")
                    }
                }

            }.addOnFailureListener { exception -> Timber.e(exception) }
        }
    }

    /**
     * Pushes a new author node holding the author's fields and an empty recipes map, and returns
     * its key. An empty string comes back when no user is signed in or the key is null.
     */
    private fun createNewFirebaseRecipeAuthor(recipeAuthor: RecipeAuthor): String {
        var firebaseId = ""
        UserManager.getCurrentUserID()?.let { userId ->
            val newRecipeAuthorRef = usersRef.child(userId).child("recipeAuthors").push()
            firebaseId = newRecipeAuthorRef.key ?: ""

            newRecipeAuthorRef.setValue(createFirebaseRecipeAuthor(recipeAuthor))
        }
        return firebaseId
    }

    /**
     * The arguments are positional, so their order must follow the FirebaseRecipeAuthor
     * constructor. Recipes are left as an empty map because each one is pushed separately under
     * the author's recipes child.
     */
    private fun createFirebaseRecipeAuthor(recipeAuthor: RecipeAuthor) =
            FirebaseRecipeAuthor(recipeAuthor.authorDescriptionEN, recipeAuthor.authorDescriptionFR, recipeAuthor.authorName,
                    recipeAuthor.authorNameNormalized, recipeAuthor.businessUrl, recipeAuthor.displayUrl, HashMap(), recipeAuthor.version)

    /**
     * Converts a Realm recipe into its Firebase form. Each group gets its 1-based position as a
     * fallback number, so non-positive stored numbers are replaced the same way
     * fetchRecipesFromFirebase does when reading. localDrawableId is not sent, since the read path
     * recomputes it from categories.
     */
    private fun createFirebaseRecipe(recipe: Recipe): FirebaseRecipe {
        val ingredientGroups = arrayListOf<FirebaseRecipeIngredientGroup>()
        val stepGroups = arrayListOf<FirebaseRecipeStepGroup>()

        var groupStepNumber = 1
        var groupIngredientNumber = 1

        recipe.ingredientGroups.forEach { recipeIngredientGroup ->
            val firebaseRecipeIngredientGroup = createFirebaseRecipeIngredientGroup(recipeIngredientGroup, groupIngredientNumber)
            ingredientGroups.add(firebaseRecipeIngredientGroup)
            groupIngredientNumber++
        }

        recipe.stepGroups.forEach { recipeStepGroup ->
            val firebaseRecipeStepGroup = createFirebaseRecipeStepGroup(recipeStepGroup, groupStepNumber)
            stepGroups.add(firebaseRecipeStepGroup)
            groupStepNumber++
        }

        return FirebaseRecipe(
                nameEnglish = recipe.nameEnglish,
                nameFrench = recipe.nameFrench,
                nameNormalized = recipe.nameNormalized,
                uniqueVoteId = recipe.uniqueVoteId,
                photo = recipe.photoUrl, photoCredit = recipe.photoCredit,
                preparationTime = recipe.preparationTime, cookingTime = recipe.cookingTime, servicesQty = recipe.servicesQty,
                categories = recipe.categories, importedUrl = recipe.importedUrl, version = recipe.version,
                isFavorite = recipe.isFavorite, isModifiable = recipe.isModifiable, language = recipe.language,
                numberRatings = recipe.numberRatings, rating = recipe.rating, firebaseId = recipe.firebaseId,
                isEggsFree = recipe.isEggsFree,
                isFishFree = recipe.isFishFree,
                isGlutenFree = recipe.isGlutenFree,
                isLactoseFree = recipe.isLactoseFree,
                isMilkFree = recipe.isMilkFree,
                isMustardFree= recipe.isMustardFree,
                isNutsFree = recipe.isNutsFree,
                isPeanutsFree = recipe.isPeanutsFree,
                isSeafoodFree = recipe.isSeafoodFree,
                isSesameFree = recipe.isSesameFree,
                isSoyaFree = recipe.isSoyaFree,
                isWheatFree = recipe.isWheatFree,
                videoUrl = recipe.videoUrl,
                ingredientGroups = ingredientGroups,
                stepGroups = stepGroups)
    }

    /**
     * For example, a group with ingredientGroupNumber 0 at position 2 is written with groupNumber
     * 2. Its ingredients get their 1-based position wherever their own orderNumber is not
     * positive.
     */
    private fun createFirebaseRecipeIngredientGroup(recipeIngredientGroup: RecipeIngredientGroup, ingredientGroupNumber: Int): FirebaseRecipeIngredientGroup {
        val firebaseRecipeIngredients = arrayListOf<FirebaseRecipeIngredient>()
        var newIngredientNumber = 1
        recipeIngredientGroup.ingredients.forEach { recipeIngredient ->
            val firebaseRecipeIngredient = createFirebaseRecipeIngredient(recipeIngredient, newIngredientNumber)
            firebaseRecipeIngredients.add(firebaseRecipeIngredient)
            newIngredientNumber++
        }
        return FirebaseRecipeIngredientGroup(nameEnglish = recipeIngredientGroup.nameEnglish, nameFrench = recipeIngredientGroup.nameFrench,
                groupNumber = if (recipeIngredientGroup.ingredientGroupNumber > 0) recipeIngredientGroup.ingredientGroupNumber else ingredientGroupNumber,
                ingredients = firebaseRecipeIngredients)
    }

    /**
     * Mirrors the ingredient-group conversion: groupNumber falls back to the group's position, and
     * each step's number falls back to its position inside the group.
     */
    private fun createFirebaseRecipeStepGroup(recipeStepGroup: RecipeStepGroup, stepGroupNumber: Int): FirebaseRecipeStepGroup {
        val firebaseRecipeSteps = arrayListOf<FirebaseRecipeStep>()
        var newStepNumber = 1
        recipeStepGroup.steps.forEach { recipeStep ->
            val firebaseRecipeStep = createFirebaseRecipeStep(recipeStep, newStepNumber)
            firebaseRecipeSteps.add(firebaseRecipeStep)
            newStepNumber++
        }
        return FirebaseRecipeStepGroup(nameEnglish = recipeStepGroup.nameEnglish, nameFrench = recipeStepGroup.nameFrench,
                groupNumber = if (recipeStepGroup.stepGroupNumber > 0) recipeStepGroup.stepGroupNumber else stepGroupNumber,
                steps = firebaseRecipeSteps)
    }

    /**
     * A positive orderNumber is kept, otherwise the position supplied by the caller is used, so
     * ingredients stored as [0, 5] are written as 1 and 5.
     */
    private fun createFirebaseRecipeIngredient(recipeIngredient: RecipeIngredient, ingredientNumber: Int) =
            FirebaseRecipeIngredient(
                    descriptionEnglish = recipeIngredient.descriptionEnglish,
                    descriptionFrench = recipeIngredient.descriptionFrench,
                    descriptionFrenchEurope = recipeIngredient.descriptionFrenchEurope,
                    nameEnglish = recipeIngredient.nameEnglish, nameFrench = recipeIngredient.nameFrench,
                    nameFrenchEurope = recipeIngredient.nameFrenchEurope,
                    nameNormalized = recipeIngredient.nameNormalized,
                    quantity = recipeIngredient.quantity, units = recipeIngredient.units,
                    orderNumber = if (recipeIngredient.orderNumber > 0) recipeIngredient.orderNumber else ingredientNumber)

    /**
     * A positive stepNumber is kept, otherwise the caller's 1-based position within the group is
     * used.
     */
    private fun createFirebaseRecipeStep(recipeStep: RecipeStep, stepNumber: Int) =
            FirebaseRecipeStep(textEnglish = recipeStep.textEnglish, textFrench = recipeStep.textFrench,
                    textFrenchEurope = recipeStep.textFrenchEurope, stepNumber = if (recipeStep.stepNumber > 0) recipeStep.stepNumber else stepNumber)


    /**
     * Creates a new Firebase author on every call, then pushes only the recipes marked
     * isModifiable, each with its own Realm transaction, remote write and photo upload. With no
     * signed-in user, the author key is empty and the loop never runs, so nothing is written.
     */
    fun addCustomRecipesToFirebase(recipeAuthor: RecipeAuthor) {
        //create the recipeAuthor in firebase
        val recipeAuthorFirebaseID = createNewFirebaseRecipeAuthor(recipeAuthor)

        //create its own recipes in firebase
        UserManager.getCurrentUserID()?.let { userID ->
            recipeAuthor.recipes.forEach { recipe ->
                if (recipe.isModifiable) {
                    // Every recipe path uses the author key just created, not any firebaseId the
                    // author already had.
                    val newRecipeRef = usersRef.child(userID).child("recipeAuthors").child(recipeAuthorFirebaseID).child("recipes").push()
                    // The key is taken before the Realm update so both the local record and the
                    // remote value carry it.
                    val recipeFirebaseID = newRecipeRef.key ?: ""
                    //update the dbs
                    with(Realm.getDefaultInstance()) {
                        // Each recipe gets its own open, commit and close of a default Realm
                        // instance, so one recipe's local update is committed before the next
                        // recipe is processed.
                        beginTransaction()

                        // The author's new firebaseId is saved locally only here, so it is stored
                        // only when at least one recipe is modifiable. It is written again with
                        // the same value for every further modifiable recipe.
                        recipeAuthor.firebaseId = recipeAuthorFirebaseID
                        recipe.firebaseId = recipeFirebaseID
                        recipe.author = recipeAuthor

                        insertOrUpdate(recipeAuthor)
                        insertOrUpdate(recipe)

                        commitTransaction()
                        close()
                    }

                    // The remote write comes after the local commit, so the FirebaseRecipe
                    // includes the firebaseId just stored.
                    newRecipeRef.setValue(createFirebaseRecipe(recipe))

                    //save photo for the user recipe
                    savePhotoForRecipe(recipe, recipeFirebaseID, recipeAuthorFirebaseID)
                }
            }
        }
    }

}
