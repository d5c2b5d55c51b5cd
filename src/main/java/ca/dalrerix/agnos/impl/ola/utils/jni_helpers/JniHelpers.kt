/*
 * Provides JNI-side helpers: a list of class paths in the slash-separated form JNI uses, and a
 * lookup of an enum constant by ordinal. getJniClassNames builds each path through getSignature,
 * and marks nested types so that the last segment is joined with '$'. enumConstantAt turns any
 * lookup failure into a returned IllegalArgumentException instead of a thrown one.
 */
package ca.dalrerix.agnos.impl.ola.utils.jni_helpers

import ca.dalrerix.agnos.impl.ola.Ola
import ca.dalrerix.agnos.sdk.ola.OlaPublicKey
import ca.dalrerix.agnos.sdk.ola.types.AID
import ca.dalrerix.agnos.sdk.ola.types.BCD
import ca.dalrerix.agnos.sdk.ola.types.BCD_6B
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorIndicator
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorL2
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorL3
import ca.dalrerix.agnos.sdk.ola.types.OlaOutcomeParameter
import ca.dalrerix.agnos.sdk.ola.types.OlaStatus
import ca.dalrerix.agnos.sdk.ola.types.OlaUiRequest
import ca.dalrerix.agnos.sdk.ola.types.OlaValueQualifier
import ca.dalrerix.agnos.sdk.ola.types.PublicKeyData
import ca.dalrerix.agnos.sdk.ola.utils.Holders

object JniHelpers {

    @JvmStatic
    fun getJniClassNames(): Array<String?> {
        // Holds 19 entries; qualifiedName is nullable, and toString() turns a null into the text
        // "null" instead of failing.
        return arrayOf(
            getSignature(OlaOutcomeParameter::class.qualifiedName.toString(), false),
            getSignature(OlaOutcomeParameter.Outcome::class.qualifiedName.toString(), true),
            getSignature(OlaOutcomeParameter.StartingPoint::class.qualifiedName.toString(), true),
            getSignature(OlaOutcomeParameter.OnlineResponseData::class.qualifiedName.toString(), true),
            getSignature(OlaOutcomeParameter.CVMethodContactless::class.qualifiedName.toString(), true),
            getSignature(OlaOutcomeParameter.AlternateInterfacePreference::class.qualifiedName.toString(), true),
            getSignature(OlaUiRequest::class.qualifiedName.toString(), false),

            getSignature(OlaErrorIndicator::class.qualifiedName.toString(), false),

            getSignature(OlaErrorL2::class.qualifiedName.toString(), false),
            getSignature(OlaValueQualifier::class.qualifiedName.toString(), false),
            getSignature(OlaStatus::class.qualifiedName.toString(), false),

            getSignature(BCD_6B::class.qualifiedName.toString(), false),
            getSignature(OlaPublicKey::class.qualifiedName.toString(), false),

            getSignature(PublicKeyData::class.qualifiedName.toString(), false),
            getSignature(BCD::class.qualifiedName.toString(), false),
            getSignature(AID::class.qualifiedName.toString(), false),

            getSignature(Holders.SingleObjectHolder::class.qualifiedName.toString(), true),
            getSignature(Ola::class.qualifiedName.toString(), false),
            getSignature(OlaErrorL3::class.qualifiedName.toString(), false),

            )
    }

    // Turns a qualified class name into a JNI class path; nested classes are joined with '$'.
    private fun getSignature(qualifiedName: String, isNested: Boolean): String {
        val result = qualifiedName.replace(".", "/")
        return if (isNested) {
            // Example: "a.b.Outer.Inner" becomes "a/b/Outer/Inner", and splitting at the last
            // slash gives "a/b/Outer$Inner"; only that last separator is changed.
            val lastIndexOfSlash = result.lastIndexOf("/")
            result.substring(0, lastIndexOfSlash) + "$" + result.substring(lastIndexOfSlash + 1)

        } else result
    }

    // On failure the IllegalArgumentException is returned, not thrown.
    @JvmStatic
    fun enumConstantAt(enumClass: Class<*>, ordinal: Int): Any? {
        return try {
            // A non-enum class has null enumConstants, so the !! throws, and an ordinal outside 0
            // until size throws an index error; the catch below handles both.
            val enumConstants = enumClass.enumConstants!!
            enumConstants[ordinal]
        } catch (e: Exception) {
            val message = "Undefined Enum ($enumClass)value for $ordinal"
            try {
                // The exception is built by reflection, and a failure there is rethrown with its
                // underlying cause, so reflective wrappers such as InvocationTargetException are
                // unwrapped.
                IllegalArgumentException::class.java
                    .getDeclaredConstructor(String::class.java)
                    .newInstance(message)
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
        }
    }


}
