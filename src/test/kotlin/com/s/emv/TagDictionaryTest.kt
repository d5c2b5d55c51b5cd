/*
 * Checks TagDictionary.get under Robolectric. A known tag gives its whole TagInfo, an unknown tag
 * gives null, and the same entry keeps coming back across many lookups.
 */
package com.s.emv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TagDictionaryTest {
    @Test
    fun getGivesAKnownTagsEntryAndNullForAnUnknownOne() {
        val amount = TagDictionary.get(0x9f02)
        // 0x9f02 has no templates, so it stands alone.
        assertEquals(listOf(0x9f02, "Amount, Authorized (Numeric)", emptyList<Int>(), TagInfo.Source.TERMINAL), listOf(amount.tag, amount.name, amount.templates, amount.source))
        assertEquals(listOf(TagInfo.TagUsage.ALL, TagInfo.TagUsage.TRANSACTION_PARAMS, TagInfo.TagUsage.DATA_EXCHANGE), amount.usages)
        val usageControl = TagDictionary.get(0x9f07)
        assertEquals(listOf(0x70, 0x77), usageControl.templates)
        assertEquals(TagInfo.Source.CARD, usageControl.source)
        assertNull(TagDictionary.get(0x1234))
    }

    @Test
    fun getKeepsAnsweringCallAfterCall() {
        // The tag must come back right on every one of 300 lookups in a row, so nothing the
        // dictionary keeps between calls may change the answer.
        repeat(300) { assertEquals(0x9f01, TagDictionary.get(0x9f01).tag) }
    }
}
