/*
 * Checks which strings ValidationUtils accepts as an email, as a password and as a Canadian or US
 * postal code. Each rule is tried with passing samples and with samples that sit just outside it.
 */
package com.cyrilio.cuisine.utils

import android.app.Application
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Patterns needs the Android classes only; the rules need no app start.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ValidationUtilsTest {

    /**
     * An email fails with no at sign, with an empty domain or an empty name, and as an empty
     * string.
     */
    @Test
    fun emailNeedsANameAnAtAndADomain() {
        assertTrue(ValidationUtils.validateEmail("marie.tremblay@exemple.ca"))
        assertFalse(ValidationUtils.validateEmail("marie.tremblay"))
        assertFalse(ValidationUtils.validateEmail("marie@"))
        assertFalse(ValidationUtils.validateEmail("@exemple.ca"))
        assertFalse(ValidationUtils.validateEmail(""))
    }

    @Test
    fun passwordNeedsAtLeastEightCharacters() {
        // Eight characters is the shortest password accepted and seven fails; spaces count as
        // characters.
        assertTrue(ValidationUtils.validatePassword("abcd1234"))
        assertTrue(ValidationUtils.validatePassword("une phrase plus longue"))
        assertFalse(ValidationUtils.validatePassword("abcd123"))
        assertFalse(ValidationUtils.validatePassword(""))
    }

    @Test
    fun postalCodeIsCanadianOrUsWithoutSpaces() {
        // Canadian codes pass in upper or lower case; US codes pass as five digits, or five
        // digits, a dash and four more.
        assertTrue(ValidationUtils.validatePostalCode("H2X1Y4"))
        assertTrue(ValidationUtils.validatePostalCode("h2x1y4"))
        assertTrue(ValidationUtils.validatePostalCode("90210"))
        assertTrue(ValidationUtils.validatePostalCode("90210-1234"))
        // Letters Canada Post never uses, a space left in, and wrong lengths
        assertFalse(ValidationUtils.validatePostalCode("D2X1Y4"))
        // A space inside the code fails.
        assertFalse(ValidationUtils.validatePostalCode("H2X 1Y4"))
        assertFalse(ValidationUtils.validatePostalCode("H2X1Y"))
        // Four or six digits fail, and so does the empty string.
        assertFalse(ValidationUtils.validatePostalCode("9021"))
        assertFalse(ValidationUtils.validatePostalCode("902101"))
        assertFalse(ValidationUtils.validatePostalCode(""))
    }
}
