/*
 * Builds a context whose configuration uses a requested language-tag list, or the system list when
 * the request is empty, and wraps it in ContextUtils. It also replaces the process-wide default
 * LocaleList.
 */
package com.cyrilio.cuisine.utils

import android.content.Context
import android.content.ContextWrapper
import android.os.LocaleList

class ContextUtils(base: Context) : ContextWrapper(base) {

    companion object {

        fun updateLocale(c: Context, localeToSwitchTo: String): ContextWrapper {
            val configuration = c.resources.configuration

            // Read before any change, so the empty-string branch restores the list current at this
            // call.
            val systemLocaleList = LocaleList.getDefault()
            if (localeToSwitchTo!="")
            {
                var localeDefault = LocaleList.forLanguageTags(localeToSwitchTo)
                LocaleList.setDefault(localeDefault)
                configuration.setLocales(localeDefault)
                // The first tag of the list becomes the primary locale.
                configuration.setLocale(localeDefault[0])
            }
            else
            {

                LocaleList.setDefault(systemLocaleList)
                configuration.setLocales(systemLocaleList)
                configuration.setLocale(systemLocaleList[0])
            }


            val context = c.createConfigurationContext(configuration)
            return ContextUtils(context)
        }
    }
}
