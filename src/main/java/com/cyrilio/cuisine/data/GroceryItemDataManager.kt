/*
 * Keeps grocery items in a local Realm database in step with each user's groceryItems node in
 * Firebase Realtime Database, and uploads local item photos to Firebase Storage. Remote data comes
 * in through a value listener that upserts every child into Realm by its Firebase key. Local edits
 * follow one pattern: open the default Realm, change fields inside a transaction, commit, close,
 * then push the whole item through updateFirebaseGroceryItem. That call also sends an app-scoped
 * broadcast so screens can reload. The firebaseId field links the two copies, and remote writes
 * are skipped when no user is signed in or the item has no key.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.unaccent
import io.realm.Realm
import java.util.Calendar
import kotlin.math.max
import timber.log.Timber

/**
 * Stateless singleton apart from the two database roots below, so any thread may call it, provided
 * that thread can open a Realm.
 */
object GroceryItemDataManager {

    /**
     * Root of per-user data; items live at users/<uid>/groceryItems/<key>, the same path used by
     * the listener, create, update, delete and photo code.
     */
    internal val usersRef: DatabaseReference = FirebaseDatabase.getInstance().getReference("users")
    /**
     * Photos are stored at user/<uid>/inventoryPhotos/<key>.png under this root.
     */
    private val storageRef: StorageReference = FirebaseStorage.getInstance().getReference("user")

    /**
     * Attaches a persistent value listener that fires once with the whole groceryItems node and
     * again on every remote change; the listener stays attached after this returns.
     */
    fun fetchGroceryItems(context: Context) {

        val groceryItemsListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Opens Realm asynchronously so the snapshot is applied off the calling path; the
                // instance is closed in onSuccess once the transaction ends.
                Realm.getInstanceAsync(Realm.getDefaultConfiguration()!!, object : Realm.Callback() {
                    override fun onSuccess(realm: Realm) {
                        realm.executeTransaction {
                            // Deserialises the node as a map from Firebase key to item; it is null
                            // when the node is missing, and then nothing is upserted but the
                            // broadcast is still sent.
                            val firebaseItems = dataSnapshot.getValue(object : GenericTypeIndicator<HashMap<String, FirebaseGroceryItem>>() {})
                            if (firebaseItems != null) {
                                for ((firebaseID, firebaseItem) in firebaseItems) {
                                    // Reusing the local row keeps fields that never go to
                                    // Firebase, such as isSelected, across syncs.
                                    var existingGroceryItem = it.groceryItemDao().getGroceryListItemByFirebaseId(firebaseID)
                                    if (existingGroceryItem == null) {
                                        existingGroceryItem = GroceryItem()
                                    }

                                    existingGroceryItem.category = firebaseItem.category
                                    // Falls back to the map key when the stored child has no
                                    // firebaseId of its own.
                                    existingGroceryItem.firebaseId = if (firebaseItem.firebaseId.isNullOrEmpty()) firebaseID else firebaseItem.firebaseId!!
                                    existingGroceryItem.inventoryStorage = firebaseItem.inventoryStorage
                                    existingGroceryItem.productName = firebaseItem.productName ?: ""
                                    // The condition is true for null or empty; the normalized name
                                    // is then rebuilt from productName, which must already be
                                    // assigned on the line above.
                                    existingGroceryItem.productNameNormalized = if (firebaseItem.productNameNormalized?.isEmpty() != false) {
                                        existingGroceryItem.productName.unaccent()
                                    } else {
                                        firebaseItem.productNameNormalized ?: ""
                                    }
                                    existingGroceryItem.qtyStock = firebaseItem.qtyStock
                                    existingGroceryItem.qtyToAdd = firebaseItem.qtyToAdd
                                    existingGroceryItem.qtyToBuy = firebaseItem.qtyToBuy
                                    existingGroceryItem.qtyToAddMenu = firebaseItem.qtyToAddMenu
                                    existingGroceryItem.size = firebaseItem.size
                                    existingGroceryItem.units = firebaseItem.units
                                    existingGroceryItem.upcCode = firebaseItem.upcCode ?: ""
                                    existingGroceryItem.store = firebaseItem.store ?: ""
                                    existingGroceryItem.expiryDate = firebaseItem.expiryDate
                                    existingGroceryItem.inventoryCustomStorage = firebaseItem.inventoryCustomStorage ?: ""
                                    existingGroceryItem.customFoodCategory = firebaseItem.customFoodCategory ?: ""
                                    existingGroceryItem.photoUrl = firebaseItem.photoUrl ?: ""
                                    existingGroceryItem.autoAddToGrocery = firebaseItem.autoAddToGrocery
                                    existingGroceryItem.lastPurchaseDate = firebaseItem.lastPurchaseDate
                                    existingGroceryItem.lastPurchasePrice = firebaseItem.lastPurchasePrice
                                    existingGroceryItem.isImportant = firebaseItem.isImportant
                                    existingGroceryItem.recipeId = firebaseItem.recipeId

                                    // Only upserts happen here; items missing from the snapshot
                                    // are left in Realm.
                                    it.insertOrUpdate(existingGroceryItem)
                                }
                            }

                            // Sent once per snapshot, even when it held no items.
                            sendGroceryItemsUpdatedBroadcast(context)
                        }
                        realm.close()
                    }
                })
            }

            // Errors are ignored; after a cancel the listener receives no further data.
            override fun onCancelled(databaseError: DatabaseError) {
            }
        }

        // With no signed-in user no listener is attached, so nothing syncs until this is called
        // again.
        val userID = UserManager.getCurrentUserID()
        if (userID != null) {
            usersRef.child(userID).child("groceryItems").addValueEventListener(groceryItemsListener)
        }
    }

    /**
     * Setting the package limits delivery to receivers in this app that listen for this action.
     */
    fun sendGroceryItemsUpdatedBroadcast(context: Context) {
        val intent = Intent()
        intent.action = "com.cyrilio.cuisine.GroceryItems"
        intent.`package` = context.packageName
        context.sendBroadcast(intent)
    }

    /**
     * Field writes happen inside the transaction because Realm rejects changes to a managed object
     * outside one; the same holds for every mutator below.
     */
    fun increaseQtyStock(context: Context, groceryItem: GroceryItem) {

        // Each mutator opens and closes its own instance on the calling thread; it must not be
        // called while a transaction is already open on that thread.
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyStock = groceryItem.qtyStock + 1
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        // Runs after commit, so Firebase receives the committed values; it also broadcasts and may
        // upload a local photo.
        updateFirebaseGroceryItem(context, groceryItem)

    }

    /**
     * No clamp is applied: stock 2 with byCount 3 gives 5, and a negative byCount lowers stock
     * without a floor.
     */
    fun increaseQtyStock(context: Context, groceryItem: GroceryItem, byCount: Int) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyStock = groceryItem.qtyStock + byCount
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * With autoAddToGrocery, the full decrease is added to qtyToBuy even beyond current stock. For
     * example, stock 1, decrease 3 gives qtyToBuy +3 and stock max(0, -2) = 0.
     */
    fun decreaseQtyStock(context: Context, groceryItem: GroceryItem, quantityToDecrease: Int = 1) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        if (groceryItem.autoAddToGrocery) {
            groceryItem.qtyToBuy = groceryItem.qtyToBuy + quantityToDecrease
        }
        groceryItem.qtyStock = max(0, groceryItem.qtyStock - quantityToDecrease)
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)

    }

    /**
     * Stores the link to a recipe and syncs it like the quantity changes.
     */
    fun setRecipeId(context: Context, groceryItem: GroceryItem, recipeId: String) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.recipeId = recipeId
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * Adds one by default; the caller may pass any amount, and no floor is applied.
     */
    fun increaseQtyToPurchase(context: Context, groceryItem: GroceryItem, quantityToPurchase: Int = 1) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyToBuy = groceryItem.qtyToBuy + quantityToPurchase
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * Clamped at zero, so repeated taps on an empty count stay at 0.
     */
    fun decreaseQtyToPurchase(context: Context, groceryItem: GroceryItem) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyToBuy = max(0, groceryItem.qtyToBuy - 1)
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * Clears the to-buy count outright instead of stepping it down.
     */
    fun resetQtyToPurchase(context: Context, groceryItem: GroceryItem) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyToBuy = 0
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * Steps the qtyToAdd counter up by one with no upper bound.
     */
    fun increaseQtyToAdd(context: Context, groceryItem: GroceryItem) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyToAdd = groceryItem.qtyToAdd + 1
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * Steps qtyToAdd down by one, clamped at zero like the purchase count.
     */
    fun decreaseQtyToAdd(context: Context, groceryItem: GroceryItem) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyToAdd = max(0, groceryItem.qtyToAdd - 1)
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * Menu add counters are kept apart from qtyToAdd and are reset by resetAddMenuValuesToZero.
     */
    fun increaseQtyToAddMenu(context: Context, groceryItem: GroceryItem) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyToAddMenu = groceryItem.qtyToAddMenu + 1
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * Floors the menu add count at zero.
     */
    fun decreaseQtyToAddMenu(context: Context, groceryItem: GroceryItem) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyToAddMenu = max(0, groceryItem.qtyToAddMenu - 1)
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * Writes the given value as is, without the zero floor used by decreaseQtyToAddMenu.
     */
    fun setQtyToAddMenu(context: Context, groceryItem: GroceryItem, qtyToAddMenu :Int) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyToAddMenu = qtyToAddMenu
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * Moves the whole to-buy amount into stock, so stock 2 and to-buy 3 become stock 5 and to-buy
     * 0.
     */
    fun markItemAsPurchased(context: Context, groceryItem: GroceryItem) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyStock = groceryItem.qtyStock + groceryItem.qtyToBuy
        groceryItem.qtyToBuy = 0
        // Milliseconds since the epoch divided by 1000, so the date is stored as seconds with a
        // fractional part.
        groceryItem.lastPurchaseDate = Calendar.getInstance().time.time.toDouble() / 1000
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * Zeroes stock without touching qtyToBuy, so autoAddToGrocery plays no part here.
     */
    fun markItemAsOutOfStock(context: Context, groceryItem: GroceryItem) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.qtyStock = 0
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        updateFirebaseGroceryItem(context, groceryItem)
    }

    /**
     * Local only: isSelected is not part of the Firebase payload, so there is no remote write and
     * no broadcast.
     */
    fun setSelection(groceryItem: GroceryItem, isSelected: Boolean) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.isSelected = isSelected
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()
    }

    /**
     * Clears qtyToAdd and selection on every item; each item is pushed to Firebase inside the open
     * transaction, so N items send N writes and N broadcasts.
     */
    fun resetAddValuesToZero(context: Context) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        val groceryItems = realm.groceryItemDao().getGroceryItems()

        for (groceryItem in groceryItems) {
            groceryItem.qtyToAdd = 0
            groceryItem.isSelected = false
            realm.insertOrUpdate(groceryItem)
            updateFirebaseGroceryItem(context, groceryItem)
        }
        realm.commitTransaction()
        realm.close()
    }

    /**
     * Same pass as resetAddValuesToZero, but clears the menu add counts instead.
     */
    fun resetAddMenuValuesToZero(context: Context) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        val groceryItems = realm.groceryItemDao().getGroceryItems()

        for (groceryItem in groceryItems) {
            groceryItem.qtyToAddMenu = 0
            groceryItem.isSelected = false
            realm.insertOrUpdate(groceryItem)
            updateFirebaseGroceryItem(context, groceryItem)
        }
        realm.commitTransaction()
        realm.close()
    }

    /**
     * Enum arguments are stored by rawValue, and the normalized name is derived from productName.
     */
    fun createGroceryItem(context: Context, upcCode: String, productName: String,
                          category: FoodCategory, size: Double, units: RecipeUnit, qtyStock: Int,
                          qtyToAdd: Int, qtyToBuy: Int,
                          inventoryStorage: InventoryStorage = InventoryStorage.NOT_SPECIFIED,
                          store: String = "", expiryDate: Double = 0.0, inventoryCustomStorage: String = "",
                          customFoodCategory: String = "", photoUrl: String = "", autoAddToGrocery: Boolean = false,
                          lastPurchaseDate: Double = 0.0, lastPurchasePrice: Double = 0.0, isImportant: Boolean = false,
                          recipeId: String = "", qtyToAddMenu: Int = 0)
    {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        val newGroceryItem = GroceryItem()
        newGroceryItem.upcCode = upcCode
        newGroceryItem.productName = productName
        newGroceryItem.productNameNormalized = productName.unaccent()
        newGroceryItem.category = category.rawValue
        newGroceryItem.size = size
        newGroceryItem.units = units.rawValue
        newGroceryItem.qtyToAdd = qtyToAdd
        newGroceryItem.qtyStock = qtyStock
        newGroceryItem.qtyToBuy = qtyToBuy
        newGroceryItem.inventoryStorage = inventoryStorage.rawValue
        newGroceryItem.store = store
        newGroceryItem.expiryDate = expiryDate
        newGroceryItem.inventoryCustomStorage = inventoryCustomStorage
        newGroceryItem.customFoodCategory = customFoodCategory
        newGroceryItem.photoUrl = photoUrl
        newGroceryItem.autoAddToGrocery = autoAddToGrocery
        newGroceryItem.lastPurchaseDate = lastPurchaseDate
        newGroceryItem.lastPurchasePrice = lastPurchasePrice
        newGroceryItem.isImportant = isImportant
        newGroceryItem.recipeId = recipeId
        newGroceryItem.qtyToAddMenu = qtyToAddMenu

        // Add grocery item to firebase database

        newGroceryItem.firebaseId = createNewFirebaseGroceryItem(context, newGroceryItem)

        // firebaseId was set just above, so the local row carries the remote key, or an empty
        // string when no user is signed in.
        realm.insertOrUpdate(newGroceryItem)
        realm.commitTransaction()
        realm.close()

        // Only non-blank paths that are not http or https URLs are uploaded; the upload itself
        // also needs a non-empty key.
        if (photoUrl.isNotBlank() && !URLUtil.isNetworkUrl(photoUrl)) {
            savePhotoForGroceryItem(groceryItem = newGroceryItem, groceryItemKey = newGroceryItem.firebaseId)
        }
    }

    /**
     * push() makes the key on the client, so it can be returned at once while setValue completes
     * in the background; the result is empty when no user is signed in, yet the broadcast is still
     * sent.
     */
    private fun createNewFirebaseGroceryItem(context: Context, groceryItem: GroceryItem) : String {

        var firebaseID = ""
        val userID = UserManager.getCurrentUserID()
        if (userID != null) {
            val newRef = usersRef.child(userID).child("groceryItems").push()
            firebaseID = newRef.key ?: ""
            newRef.setValue(createFirebaseGroceryItem(groceryItem))
        }

        sendGroceryItemsUpdatedBroadcast(context)

        return firebaseID
    }

    /**
     * setValue replaces the entire remote child with the item's current fields. The photo is
     * uploaded again on every update until its photoUrl is replaced by a download URL.
     */
    fun updateFirebaseGroceryItem(context: Context, groceryItem: GroceryItem) {
        val userID = UserManager.getCurrentUserID()
        if (userID != null && groceryItem.firebaseId.isNotEmpty()) {
            usersRef.child(userID).child("groceryItems").child(groceryItem.firebaseId).setValue(createFirebaseGroceryItem(groceryItem))
        }

        sendGroceryItemsUpdatedBroadcast(context)

        if (groceryItem.photoUrl.isNotBlank() && !URLUtil.isNetworkUrl(groceryItem.photoUrl)) {
            savePhotoForGroceryItem(groceryItem = groceryItem, groceryItemKey = groceryItem.firebaseId)
        }
    }

    /**
     * Creates a fresh remote entry and key on every call and stores that key locally, replacing
     * any earlier firebaseId.
     */
    fun addToFirebase(context: Context, groceryItem: GroceryItem) {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.firebaseId = createNewFirebaseGroceryItem(context, groceryItem)
        realm.insertOrUpdate(groceryItem)
        realm.commitTransaction()
        realm.close()

        if (groceryItem.photoUrl.isNotBlank() && !URLUtil.isNetworkUrl(groceryItem.photoUrl)) {
            savePhotoForGroceryItem(groceryItem = groceryItem, groceryItemKey = groceryItem.firebaseId)
        }
    }

    /**
     * Arguments are positional, so their order must match the FirebaseGroceryItem constructor.
     */
    private fun createFirebaseGroceryItem(groceryItem: GroceryItem) : FirebaseGroceryItem {
        return FirebaseGroceryItem(groceryItem.firebaseId, groceryItem.category, groceryItem.inventoryStorage, groceryItem.productName,
                groceryItem.productNameNormalized, groceryItem.qtyStock, groceryItem.qtyToAdd, groceryItem.qtyToBuy, groceryItem.size,
                groceryItem.store, groceryItem.units, groceryItem.upcCode, groceryItem.expiryDate, groceryItem.inventoryCustomStorage,
                groceryItem.customFoodCategory, groceryItem.photoUrl, groceryItem.autoAddToGrocery, groceryItem.lastPurchaseDate,
                groceryItem.lastPurchasePrice, groceryItem.isImportant, groceryItem.recipeId, groceryItem.qtyToAddMenu)
    }

    /**
     * The key is read before deleteFromRealm because the object can no longer be read once it has
     * been deleted.
     */
    fun deleteGroceryItem(context: Context, groceryItem: GroceryItem) {
        val groceryItemKey = groceryItem.firebaseId
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()
        groceryItem.deleteFromRealm()
        realm.commitTransaction()
        realm.close()

        // Delete grocery item from firebase database

        val userID = UserManager.getCurrentUserID()
        // Items that never got a key exist only locally, so there is nothing to remove remotely.
        if (userID != null && groceryItemKey.isNotEmpty()) usersRef.child(userID).child("groceryItems").child(groceryItemKey).removeValue()

        sendGroceryItemsUpdatedBroadcast(context)
    }

    /**
     * Uploads the file behind photoUrl, then writes the download URL to Firebase and to the local
     * row with that key.
     */
    private fun savePhotoForGroceryItem(groceryItem: GroceryItem, groceryItemKey: String) {
        val userID = UserManager.getCurrentUserID()
        if (userID != null && groceryItemKey.isNotEmpty()) {
            val ref = storageRef.child(userID).child("inventoryPhotos").child("$groceryItemKey.png")
            val uploadTask = ref.putFile(Uri.parse(groceryItem.photoUrl))
            uploadTask.addOnSuccessListener { taskSnapshot ->
                // TaskSnapshot contains metadata about uploaded item
                // Now we want to get the photoUrl to set on the grocery item
                ref.downloadUrl.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // The public download URI of the uploaded file, fetched as a second step
                        // after the upload succeeds.
                        val downloadUri = task.result

                        // Set photoUrl on groceryItem
                        val groceryItemPhotoUrlRef = usersRef.child(userID).child("groceryItems").child(groceryItemKey).child("photoUrl")
                        // Writes only the photoUrl child, so other remote fields are left as they
                        // are.
                        groceryItemPhotoUrlRef.setValue(downloadUri.toString())

                        // Save photoUrl locally
                        val realmGrocery = Realm.getDefaultInstance()
                        // The item is looked up again by key in a new instance instead of using
                        // groceryItem, whose Realm may already be closed.
                        realmGrocery.beginTransaction()
                        val existingGroceryListItemRealm = realmGrocery.groceryItemDao().getGroceryListItemByFirebaseId(groceryItemKey)
                        // If the item was deleted locally before the upload finished, only the
                        // remote URL is set.
                        if (existingGroceryListItemRealm != null) {
                            existingGroceryListItemRealm.photoUrl = downloadUri.toString()
                            realmGrocery.insertOrUpdate(existingGroceryListItemRealm)
                        }
                        realmGrocery.commitTransaction()
                        realmGrocery.close()
                    } else {
                        // A failed download-URL lookup is only logged; the remote and local
                        // photoUrl stay as they were.
                        Timber.d("Error uploading inventory photo to remote")
                    }
                }
            }.addOnFailureListener { exception ->
                Timber.e(exception)
            }
        }
    }
}
