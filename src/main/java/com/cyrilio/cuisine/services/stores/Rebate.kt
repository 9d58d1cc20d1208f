/*
 * Describes one priced flyer item with its merchant, its validity strings and its image links.
 */
package com.cyrilio.cuisine.services.stores

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; the var ids
 * and isSelected can change after construction.
 */
data class Rebate(
        var flyer_item_id:Int = 0,
        var flyer_id:Int = 0,
        val name:String? = null,
        val current_price:Double = 0.0,
        val sale_story:String? = null,
        val valid_to:String? = null,
        val valid_from:String? = null,
        var merchant_id:Int = 0,
        val merchant_logo:String? = null,
        val merchant_name:String? = null,
        val _L1:String? = null,
        val _L2:String? = null,
        val clean_image_url:String? = null,
        val clipping_image_url:String? = null,
        val pre_price_text:String? = null,
        val post_price_text:String? = null,
        var isSelected:Boolean = false
)
