/*
 * Checks JniHelpers against fixed expectations. getJniClassNames must give 19 JNI class paths in a
 * set order, with slashes between packages and a dollar sign before each nested type.
 * enumConstantAt must give the enum constant for a valid ordinal, and for a bad ordinal or a
 * non-enum class it must return an IllegalArgumentException as its value instead of throwing it.
 */
package ca.dalrerix.agnos.impl.ola.utils.jni_helpers

import com.s.emv.TagInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class JniHelpersTest {
    @Test
    fun getJniClassNamesGivesSlashedPathsWithADollarBeforeNestedTypes() {
        val names = JniHelpers.getJniClassNames().toList()
        assertEquals(19, names.size)
        assertEquals("ca/dalrerix/agnos/sdk/ola/types/OlaOutcomeParameter", names[0])
        assertEquals("ca/dalrerix/agnos/sdk/ola/types/OlaOutcomeParameter\$Outcome", names[1])
        assertEquals("ca/dalrerix/agnos/sdk/ola/utils/Holders\$SingleObjectHolder", names[16])
        assertEquals("ca/dalrerix/agnos/impl/ola/Ola", names[17])
        // The six dollar names are the five classes nested in OlaOutcomeParameter and Holders'
        // SingleObjectHolder.
        assertEquals(6, names.count { it!!.contains('$') })
        assertTrue(names.none { it!!.contains('.') })
    }

    @Test
    fun enumConstantAtReturnsTheConstantOrTheErrorForABadOrdinalOrClass() {
        assertEquals(TagInfo.Source.TERMINAL, JniHelpers.enumConstantAt(TagInfo.Source::class.java, 1))
        for ((type, ordinal) in listOf(TagInfo.Source::class.java to 2, TagInfo.Source::class.java to -1, String::class.java to 0)) {
            // The cast fails the test if anything other than the returned error comes back.
            val error = JniHelpers.enumConstantAt(type, ordinal) as IllegalArgumentException
            // There is no space before "value". For Source with ordinal 2 the message is
            // "Undefined Enum (class com.s.emv.TagInfo$Source)value for 2".
            assertEquals("Undefined Enum (${type})value for $ordinal", error.message)
        }
    }
}
