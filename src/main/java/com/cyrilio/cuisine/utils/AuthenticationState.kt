/*
 * Two authentication outcomes; only SUCCESS carries a true result.
 */
package com.cyrilio.cuisine.utils

enum class AuthenticationState(val result:Boolean)
{
    SUCCESS(true),
    FAILURE(false)
}
