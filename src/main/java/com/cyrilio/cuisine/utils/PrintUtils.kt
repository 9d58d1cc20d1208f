package com.cyrilio.cuisine.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.cyrilio.cuisine.R

import java.io.ByteArrayOutputStream

/**
 * Object~~ PrintUtils
 *
 * Used for printing and SMS function
 *
 */

object PrintUtils {
    /**
     * Function~~ createCuisineBlock
     *
     * Creation of the HTML block that will be printed at the end of the list of steps to be able to
     * open the website of Cuisine and get the app.
     *
     * @param context The context from which the function is called
     *
     * @return A String containing 'HTML'
     *
     * @tags [HTML] [Print] [Recipe]
     */

    fun createCuisineBlock(context: Context) : String {
        var html = ""

        // The paragraph is closed on the next line.
        html += "<p style=\"font-size: 14pt; text-align: center\">${context.getString(R.string.CuisineAdInfo)}"
        html += "</p>"

        val imageStream = ByteArrayOutputStream()
        // The QR image is embedded inline as Base64, so the printed HTML needs no file access.
        val img = BitmapFactory.decodeResource(context.resources, R.drawable.qr_code)

        img.compress(Bitmap.CompressFormat.PNG, 100, imageStream)

        val bytesImage = imageStream.toByteArray()
        // Flag 0 is Base64.DEFAULT, which inserts a line break every 76 output characters.
        val imgString = Base64.encodeToString(bytesImage, 0)
        // Empty only when compress wrote no bytes; the image block is then left out.
        if (imgString.isNotEmpty()) {
            html += "<p style=\"text-align: center\">"

            html += """
            <img src="data:image/png;base64, $imgString" width="120" height="120" />
            """

            html += "</p>"
        }

        return html
    }

    /**
     * Function~~ createSmsCuisineBlock
     *
     * Function to create the string of text added at the end of SMS to be able to share the web page of Cuisine
     * in the SMS
     *
     * @param context The context from which the function is called
     *
     * @return A String containing the message
     *
     * @tags [Sharing] [Recipe] [SMS]
     */

    fun createSmsCuisineBlock(context: Context) : String {
        var message = ""

        // A blank line before and after the ad text separates it from the shared message; the link
        // follows on its own line.
        message += "\n"
        message += context.getString(R.string.CuisineAdInfo)
        message += "\n"

        // web page URL
        message += "\nhttps://www.kitchen-app.example/get_app.html\n"

        return message
    }
}
