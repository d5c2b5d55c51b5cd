/*
 * Checks that SupportedLocales.getAll is the base list joined with getShopify, and that a locale
 * matches only on an exact language and region.
 */
package com.stripe.core.locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

class SupportedLocalesTest {
    @Test
    fun allIsTheBaseAndShopifyLanguagesTogether() {
        assertEquals(54, SupportedLocales.base.size)
        assertTrue(SupportedLocales.base.containsAll(SupportedLocales.getShopify()))
        assertEquals(SupportedLocales.base + SupportedLocales.getShopify(), SupportedLocales.getAll())
        assertTrue(Locale.forLanguageTag("pt-BR") in SupportedLocales.getAll())
    }

    @Test
    fun aLocaleIsFoundOnlyWhenLanguageAndRegionMatchExactly() {
        val all = SupportedLocales.getAll()
        assertTrue(listOf("en", "ar-SA", "es", "es-419", "zh-CN").all { Locale.forLanguageTag(it) in all })
        // Locale equality compares region as well as language, so en-US does not match en, and
        // plain ar does not match ar-SA.
        assertFalse(listOf("en-US", "ar", "pt", "zh").any { Locale.forLanguageTag(it) in all })
    }
}
