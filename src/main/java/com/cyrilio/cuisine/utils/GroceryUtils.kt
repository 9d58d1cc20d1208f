/*
 * Renders a mixed list of section headers and grocery items as an HTML page or a plain-text SMS
 * message. In the Array<Any>, String entries become headers and GroceryItem entries become item
 * lines. createGroceryListBlock walks the array in order and passes the GroceryListRenderType on,
 * which picks markup or newlines. Each entry point adds a localized title before the list and a
 * PrintUtils block after it.
 */
package com.cyrilio.cuisine.utils

import android.content.Context

import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.RecipeUnit

import java.text.DecimalFormat

object GroceryUtils {

    enum class GroceryListRenderType {
        HTML, SMS
    }

    fun createHtmlVersion(context: Context, groceryItems: Array<Any>): String? {

        // An empty array yields null rather than a page holding only the title.
        if (groceryItems.isNotEmpty()) {
            var htmlText = ""

            htmlText += """
            <html>
            <style>
                *{font-family: 'Fira Sans', sans-serif;}
                .bold{font-weight:bold;}
                .italic{font-style: italic;}
                .oblique{font-style: oblique;}
                p.groceryItem {line-height: 0.25cm;}
                p.groceryHeader {line-height: 0.5cm;}
            </style>
            <body>
            """

            htmlText += "<p style=\"font-size: 18pt; text-align: center\">";
            htmlText += context.getString(R.string.add_to_grocery_list)
            htmlText += "</p>"

            htmlText += createGroceryListBlock(context, groceryItems, GroceryListRenderType.HTML)

            htmlText += PrintUtils.createCuisineBlock(context)

            htmlText += """
            </body>
            </html>
            """

            return htmlText
        }

        return null
    }

    private fun createGroceryListBlock(context: Context, groceryItems: Array<Any>, renderType: GroceryListRenderType): String {
        var block = ""

        for (groceryItem in groceryItems) {
            // Entries that are neither String nor GroceryItem are skipped, so output order follows
            // array order.
            when (groceryItem) {
                is String -> {
                    block += createGroceryListHeaderBlock(groceryItem, renderType)
                }
                is GroceryItem -> {
                    block += createGroceryItemBlock(context, groceryItem, renderType)
                }
            }
        }
        return block
    }

    private fun createGroceryListHeaderBlock(header: String, renderType: GroceryListRenderType): String {
        var block = ""

        // Only an empty header is dropped; a header of spaces still yields a paragraph, or a line
        // ending in a colon for SMS, such as "Dairy:" and a newline.
        if (header.count() > 0) {

            if (renderType == GroceryListRenderType.HTML) {
                block += "<p class=\"groceryHeader\" style=\"font-size: 15pt\">"
            }

            block += header

            if (renderType == GroceryListRenderType.HTML) {
                block += "</p>"
            } else if (renderType == GroceryListRenderType.SMS) {
                block += ":\n"
            }
        }

        return block
    }

    private fun createGroceryItemBlock(context: Context, groceryItem: GroceryItem, renderType: GroceryListRenderType): String {
        var block = ""

        // Negative values print as 0, so qtyToBuy -2 gives "0x".
        val qtyToBuyString = kotlin.math.max(0, groceryItem.qtyToBuy).toString()

        var groceryItemSize = ""

        // A size with a unit goes through the localized format string with the unit's short name,
        // a size without a unit prints as a bare number, and a size of 0 or less adds nothing.
        if (groceryItem.units != 0 && groceryItem.size > 0.0) {
            val groceryItemUnit = RecipeUnit.from(groceryItem.units)
            // localizedShort is used as a string resource id; an unknown unit or a non-positive id
            // leaves the unit text empty.
            val groceryItemUnitText = if ((groceryItemUnit?.localizedShort ?: -1) > 0) context.getString(groceryItemUnit!!.localizedShort) else ""
            val groceryItemSizeFormatString = context.getString(R.string.groceryItemSizeFormatting)
            // "#.##" keeps at most two decimals and drops trailing zeros: 2.0 prints as 2, 1.256
            // as 1.26.
            groceryItemSize = String.format(groceryItemSizeFormatString, DecimalFormat("#.##").format(groceryItem.size), groceryItemUnitText)

        } else if (groceryItem.size > 0.0) {
            groceryItemSize = DecimalFormat("#.##").format(groceryItem.size)
        }

        if (renderType == GroceryListRenderType.HTML) {
            block += "<p class=\"groceryItem\">"
            block += "&#x2610  "
            block += qtyToBuyString + "x " + groceryItem.productName
        } else if (renderType == GroceryListRenderType.SMS) {
            block += qtyToBuyString + "x " + groceryItem.productName
        }

        // qtyToBuy 3, productName Milk, size 2.0 and units 0 give "3x Milk (2)".
        if (groceryItemSize.count() > 0) {
            block += " (" + groceryItemSize + ")"
        }

        if (renderType == GroceryListRenderType.HTML) {
            block += "</p>"
        } else if (renderType == GroceryListRenderType.SMS) {
            block += "\n"
        }

        return block
    }

    /**
     * Same order as the HTML version, without markup: title, a blank line, the item lines, then
     * the PrintUtils SMS block.
     */
    fun createSmsVersion(context: Context, groceryItems: Array<Any>): String? {

        if (groceryItems.isNotEmpty()) {
            var smsText = ""

            smsText += context.getString(R.string.add_to_grocery_list)
            smsText += "\n\n"

            smsText += createGroceryListBlock(context, groceryItems, GroceryListRenderType.SMS)

            smsText += PrintUtils.createSmsCuisineBlock(context)

            return smsText
        }

        return null
    }
}
