/*
 * Keeps the signed-in user's menu items in step between the local Realm database and the Firebase
 * node users/<userId>/menuItems. Local changes (adding a recipe or meal, updating a meal,
 * deleting) run in a transaction on the default Realm instance and write the matching Firebase
 * change from inside that transaction. New items get a Firebase push key, which is stored locally
 * as firebaseId and later used to find the remote record. In the other direction, fetchMenuItems
 * copies every remote snapshot into Realm and then sends an in-app broadcast so listeners can
 * reload. Every Firebase write is skipped when there is no current user id.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import android.content.Intent
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.uniqueGroceryItemId
import io.realm.Realm
import io.realm.RealmList
import java.util.Calendar
import java.util.UUID

object MenuItemDataManager {
    /**
     * Shared root for every Firebase path here; each method narrows it with
     * child(userId).child("menuItems").
     */
    private val usersRef: DatabaseReference = FirebaseDatabase.getInstance().getReference("users")

    /*
    Populate the realm database with updated menu items data from firebase
     */
    fun fetchMenuItems(context: Context) {
        val currentUserID = UserManager.getCurrentUserID()
        currentUserID?.let {
            // addValueEventListener stays registered, so onDataChange runs once with the current
            // data and again after every remote change; each call to fetchMenuItems registers one
            // more listener.
            usersRef.child(it).child("menuItems").addValueEventListener(
                    object: ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // The snapshot is applied in a Realm opened asynchronously, and that
                            // instance is closed at the end of onSuccess once the transaction has
                            // run.
                            Realm.getInstanceAsync(Realm.getDefaultConfiguration()!!, object: Realm.Callback() {
                                override fun onSuccess(realm: Realm) {
                                     realm.executeTransaction { r ->
                                         val menuItemsMap = dataSnapshot.getValue(object: GenericTypeIndicator<HashMap<String,FirebaseMenuItem>>() {})

                                         menuItemsMap?.let {
                                             it.forEach {
                                                 val firebaseMenuItem = it.value

                                                 // Items are matched by their Firebase key, so
                                                 // repeated snapshots update the existing row instead
                                                 // of adding a duplicate; an unknown key gets a fresh
                                                 // MenuItem.
                                                 val menuItem = r.menuItemDao().getMenuItemByFirebaseId(it.key) ?: MenuItem()

                                                 // A stored firebaseId wins and an empty or null one
                                                 // falls back to the map key. Records written by
                                                 // createNewFirebaseMenuItem hold an empty
                                                 // firebaseId, so a node under key "k1" is saved
                                                 // locally with firebaseId "k1".
                                                 menuItem.firebaseId = if (!firebaseMenuItem.firebaseId.isNullOrEmpty()) firebaseMenuItem.firebaseId!! else it.key

                                                 menuItem.defrostReminderId = firebaseMenuItem.defrostReminderId
                                                 menuItem.reminderId = firebaseMenuItem.reminderId
                                                 menuItem.uuid = firebaseMenuItem.uuid
                                                 menuItem.recipeId = firebaseMenuItem.recipeId
                                                 menuItem.menuDate = firebaseMenuItem.menuDate
                                                 menuItem.mealName = firebaseMenuItem.mealName

                                                 val mealGroceryItems = RealmList<MenuMealGroceryItem>()

                                                 firebaseMenuItem.mealGroceryItems?.forEach {
                                                     val menuGroceryItem = MenuMealGroceryItem()
                                                     // Null ids from Firebase become "" because the Realm
                                                     // fields are non-null strings.
                                                     menuGroceryItem.groceryItemId = it.groceryItemId ?: ""
                                                     menuGroceryItem.uuid = it.uuid ?: ""
                                                     menuGroceryItem.qtyToUse = it.qtyToUse
                                                     r.insertOrUpdate(menuGroceryItem)
                                                     mealGroceryItems.add(menuGroceryItem)
                                                 }

                                                 // The list is cleared and refilled, so its order and
                                                 // contents match the snapshot rather than merging
                                                 // with the earlier local list.
                                                 menuItem.mealGroceryItems.clear()
                                                 menuItem.mealGroceryItems.addAll(mealGroceryItems)

                                                 r.insertOrUpdate(menuItem)

                                             }
                                         }
                                         // Sent once per snapshot, even when the map is null and
                                         // nothing was written.
                                         sendMenuItemsUpdatedBroadcast(context)
                                     }

                                    realm.close()
                                }
                            })
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                        }
                    }
            )
        }
    }


    /*
    Add a new menu item. Pass in data to add to the menu.
     */
    fun addRecipe(date: Calendar, recipeId: String) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()

        val menuItem = MenuItem()

        menuItem.recipeId = recipeId
        menuItem.uuid = UUID.randomUUID().toString()
        menuItem.menuDate = date.timeInMillis / 1000.toDouble()
        // The key is assigned after the remote record is built, so that record carries an empty
        // firebaseId while the local copy holds the key. With no user signed in the key is "", and
        // later updates and deletes then skip Firebase.
        menuItem.firebaseId = createNewFirebaseMenuItem(menuItem)

        realm.insertOrUpdate(menuItem)
        realm.commitTransaction()
        realm.close()
    }

    /*
    Add a new meal. Pass in data to add to the menu.
    */
    fun addMeal(date: Calendar, mealName: String, groceryItems: Array<GroceryItem>) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()

        val menuItem = MenuItem()

        menuItem.mealName = mealName
        menuItem.uuid = UUID.randomUUID().toString()
        menuItem.menuDate = date.timeInMillis / 1000.toDouble()

        groceryItems.forEach {
            val menuGroceryItem = MenuMealGroceryItem()
            menuGroceryItem.uuid = UUID.randomUUID().toString()
            menuGroceryItem.groceryItemId = it.uniqueGroceryItemId
            menuGroceryItem.qtyToUse = it.qtyToAddMenu

            realm.insertOrUpdate(menuGroceryItem)
            menuItem.mealGroceryItems.add(menuGroceryItem)
        }

        // Called after the grocery items are linked, so the pushed record already contains them.
        menuItem.firebaseId = createNewFirebaseMenuItem(menuItem)

        realm.insertOrUpdate(menuItem)
        realm.commitTransaction()
        realm.close()
    }

    /*
    Update existing meal
     */
    fun updateMeal(menuItem: MenuItem, mealName: String, groceryItems: Array<GroceryItem>) {
        // menuItem must be a Realm-managed object, because its list is deleted from Realm and then
        // refilled. Every grocery entry gets a new uuid, even when it is unchanged.
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()

        // reset mealMenuItems
        menuItem.mealGroceryItems.deleteAllFromRealm()

        // update mealName
        menuItem.mealName = mealName

        // update mealMenuItems
        groceryItems.forEach {
            val menuGroceryItem = MenuMealGroceryItem()
            menuGroceryItem.uuid = UUID.randomUUID().toString()
            menuGroceryItem.groceryItemId = it.uniqueGroceryItemId
            menuGroceryItem.qtyToUse = it.qtyToAddMenu

            realm.insertOrUpdate(menuGroceryItem)
            menuItem.mealGroceryItems.add(menuGroceryItem)
        }

        // update firebase
        if (menuItem.firebaseId.isNotEmpty()) UserManager.getCurrentUserID()?.let {
            // setValue replaces the whole remote record with the converted item, including its
            // current grocery list.
            usersRef.child(it)
                    .child("menuItems")
                    .child(menuItem.firebaseId)
                    .setValue(createFirebaseMenuItem(menuItem))
        }

        realm.insertOrUpdate(menuItem)
        realm.commitTransaction()
        realm.close()
    }


    /*
    Create a new menu item within firebase and return its key.
     */
    private fun createNewFirebaseMenuItem(menuItem: MenuItem): String {
        // Stays "" when no user id is available or push() yields no key.
        var newFirebaseMenuItemId = ""
        val currentUserID = UserManager.getCurrentUserID()
        currentUserID?.let {
            // push() creates a new unique child key on the client. setValue then writes the record
            // without waiting for the server.
            val newFirebaseMenuItem = usersRef.child(it).child("menuItems").push()
            newFirebaseMenuItemId = newFirebaseMenuItem.key ?: ""
            val firebaseMenuItem = createFirebaseMenuItem(menuItem)
            newFirebaseMenuItem.setValue(firebaseMenuItem)
        }

        return newFirebaseMenuItemId
    }

    /*
    Convert form menuItem to a firebase friendly menuItem
     */
    private fun createFirebaseMenuItem(menuItem: MenuItem): FirebaseMenuItem {
        // Copies the Realm list into plain data objects that Firebase can serialize.
        val mealGroceryItems = ArrayList<FirebaseMealGroceryItem>()

        menuItem.mealGroceryItems.forEach {
            mealGroceryItems.add(FirebaseMealGroceryItem(
                    groceryItemId = it.groceryItemId,
                    uuid = it.uuid,
                    qtyToUse = it.qtyToUse
            ))
        }

        return FirebaseMenuItem(
            firebaseId = menuItem.firebaseId,
            defrostReminderId = menuItem.defrostReminderId,
            menuDate = menuItem.menuDate,
            recipeId = menuItem.recipeId,
            reminderId = menuItem.reminderId,
            uuid = menuItem.uuid,
            mealName = menuItem.mealName,
            mealGroceryItems = mealGroceryItems
        )
    }

    /*
    Delete a menu item locally and from firebase
     */
    fun deleteMenuItem(menuItem: MenuItem) {
        val realm = Realm.getDefaultInstance()
        // Read before deleteFromRealm, because the object can no longer be accessed once it is
        // deleted.
        val firebaseId = menuItem.firebaseId

        realm.beginTransaction()

        menuItem.deleteFromRealm()

        if (firebaseId.isNotEmpty()) UserManager.getCurrentUserID()?.let {
            usersRef.child(it)
                    .child("menuItems")
                    .child(firebaseId)
                    .removeValue()
        }

        realm.commitTransaction()
        realm.close()
    }

    /*
    Delete any recipe menu items given a specific date
     */
    fun deleteRecipeMenuItemsForDate(date: Calendar) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()

        val menuItems = realm.menuItemDao().getRecipeMenuItemsForDate(date)
        // The ids are copied into a plain list before the results are deleted, for the same reason
        // as in deleteMenuItem.
        val deleteFirebaseItemIds = menuItems.toTypedArray().map { menuItem -> menuItem.firebaseId }
        menuItems.deleteAllFromRealm()

        deleteFirebaseItemIds.forEach { firebaseId ->
            if (firebaseId.isNotEmpty()) UserManager.getCurrentUserID()?.let {
                usersRef.child(it)
                        .child("menuItems")
                        .child(firebaseId)
                        .removeValue()
            }
        }

        realm.commitTransaction()
        realm.close()
    }

    /*
    Send broadcast letting listeners that there has been a change in data
     */
    fun sendMenuItemsUpdatedBroadcast(context: Context) {
        val intent = Intent().apply {
            // Receivers must filter on this exact action string.
            action = "com.cyrilio.cuisine.MenuItems"
            // Limits delivery to receivers inside this app's own package.
            setPackage(context.packageName)
        }

        context.sendBroadcast(intent)
    }
}
