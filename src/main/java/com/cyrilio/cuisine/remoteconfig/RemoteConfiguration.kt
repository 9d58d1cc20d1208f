/*
 * Exposes Firebase Remote Config boolean flags that switch seasonal recipe categories on or off,
 * each read by its own key.
 */
package com.cyrilio.cuisine.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object RemoteConfiguration {
    /**
     * The Remote Config instance is obtained only on the first flag read, not when the object
     * loads.
     */
    private val config: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig.getInstance() }

    fun isSuperBowlCategoryEnabled(): Boolean {
        // A key with no fetched or default value reads as false under Firebase's boolean default.
        return config.getBoolean("superbowl_category_enabled")
    }

    fun isHalloweenCategoryEnabled(): Boolean {
        return config.getBoolean("halloween_category_enabled")
    }

    fun isHolidaysCategoryEnabled(): Boolean {
        return config.getBoolean("holidays_category_enabled")
    }

    fun isThanksgivingCategoryEnabled(): Boolean {
        return config.getBoolean("thanksgiving_category_enabled")
    }

    fun isSugarbushCategoryEnabled(): Boolean {
        return config.getBoolean("sugarbush_category_enabled")
    }

    fun isCincoDeMayoCategoryEnabled(): Boolean {
        return config.getBoolean("cincodemayo_category_enabled")
    }

    fun isSummerCategoryEnabled(): Boolean {
        return config.getBoolean("summer_category_enabled")
    }

}
